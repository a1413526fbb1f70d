/*
 * A bow that fires KING projectiles with a 0.8 attack time and abandons a shot still in its early
 * phase once the target moves out of reach.
 */
package com.renvirex.starrows.entity.bow;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.renvirex.starrows.projectile.ProjectileFactory;

public class KingBow extends Bow {

    private static Sprite bowImage;

    protected KingBow() {}

    public KingBow(int attackMin, int attackMax) {
        super(new Sprite(bowImage), attackMin, attackMax, 0.8f);
    }

    @Override
    public void loadTransient() {
        bowSprite = new Sprite(bowImage);
    }

    public static void loadImage(TextureAtlas textureAtlas){
        bowImage = textureAtlas.createSprite("graphics/kingbow");
    }

    @Override
    public ProjectileFactory.TYPE getProjectileType() {
        return ProjectileFactory.TYPE.KING;
    }


    @Override
    public void update(float delta) {
        super.update(delta);

        // The cutoff is 75% of attackTime, so with 0.8 a shot is cancelled only while currentTime
        // is below 0.6 and the owner then stops chasing. Later in the draw the shot is kept even
        // if the target leaves range.
        if (target != null && currentTime < attackTime * 0.75 && !owner.isInRangeToAttack(target)) {
            cancel();
            owner.setChased(null);
        }
    }
}
