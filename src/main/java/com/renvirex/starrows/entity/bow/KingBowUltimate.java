/*
 * A large bow that, instead of firing one shot, hits each nearby enemy inside the owner's range
 * with a KING projectile once its attack time has elapsed, without drawing a projectile.
 */
package com.renvirex.starrows.entity.bow;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.renvirex.starrows.entity.Character;
import com.renvirex.starrows.projectile.ProjectileFactory;

public class KingBowUltimate extends Bow {

    private static Sprite bowImage;

    protected KingBowUltimate() {
    }

    public KingBowUltimate(int attackMin, int attackMax) {
        super(new Sprite(bowImage), attackMin, attackMax, 1);
    }

    public static void loadImage(TextureAtlas textureAtlas) {
        bowImage = textureAtlas.createSprite("graphics/emperorBow");
    }

    @Override
    public void loadTransient() {
        bowSprite = new Sprite(bowImage);
    }

    @Override
    public ProjectileFactory.TYPE getProjectileType() {
        return ProjectileFactory.TYPE.KING;
    }


    @Override
    public void update(float delta) {
        // Replaces the base update entirely. The timer advances only while it is below attackTime
        // and is clamped to it, so the volley fires at the moment the timer reaches that value.
        if(currentTime < attackTime) {
            currentTime += delta;
            if(currentTime >= attackTime) {
                currentTime = attackTime;
                for(Character c : owner.findCloseCharacters()) {
                    // Allies and characters outside the owner's range are skipped, and one
                    // projectile is spawned per remaining enemy.
                    if(!c.getTeam().isOnTheSameAllianceAs(owner.getTeam()) && owner.getRange().contains(c.getCenterPosition()))
                        ProjectileFactory.addProjectileToEntityHandler(getProjectileType(), owner, c);
                }

                // One sound plays for the whole volley, and no projectile is passed.
                playSound(null);
            }
        }
    }

    @Override
    protected boolean displayProjectile() {
        return false;
    }

    @Override
    public boolean isBig() {
        return true;
    }
}
