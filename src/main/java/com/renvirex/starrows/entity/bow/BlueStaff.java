/*
 * Staff that fires MAGIC_BLUE projectiles. Its charge speeds up once owner.stats.getPercent()
 * drops below 0.5, and it then hands off to BasicStaff.update for the volley.
 */
package com.renvirex.starrows.entity.bow;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.projectile.Projectile;
import com.renvirex.starrows.projectile.ProjectileFactory;

public class BlueStaff extends BasicStaff {
    private static Sprite bowImage;

    protected BlueStaff() {
        super();
    }

    public BlueStaff(int attackMin, int attackMax, float attackTime) {
        super(new Sprite(bowImage), attackMin, attackMax, attackTime);
    }


    @Override
    public void update(float delta) {
        float hpPercent = owner.stats.getPercent();
        if (isAttacking() && hpPercent < 0.5f) {
            // The extra charge is (3 - 6p) * delta, which is zero at p = 0.5. At p = 0.25 the
            // charge runs at 2.5 times normal speed, and at p = 0 at four times.
            currentTime += (3f - hpPercent * 6f) * delta;
            if (currentTime >= attackTime) {
                // Capped just below attackTime so that BasicStaff.update still sees an attack in
                // progress and does the firing itself. Reaching attackTime here would skip the
                // volley.
                currentTime = attackTime - 0.0001f;
            }
        }
        super.update(delta);
    }

    @Override
    public void loadTransient() {
        bowSprite = new Sprite(bowImage);
    }

    public static void loadImage(TextureAtlas atlas) {
        bowImage = atlas.createSprite("graphics/bluewand");
    }

    @Override
    public ProjectileFactory.TYPE getProjectileType() {
        return ProjectileFactory.TYPE.MAGIC_BLUE;
    }

    @Override
    public void playSound(Projectile projectile) {
        Game.getSoundManager().playFireBall(owner.getCenterPosition());
    }
}
