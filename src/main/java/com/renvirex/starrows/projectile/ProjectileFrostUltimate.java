/*
 * Top-tier frost arrow. On each die() it retargets itself to a nearby enemy, up to three times,
 * and really dies on the fourth call or when no enemy qualifies.
 */
package com.renvirex.starrows.projectile;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.Character;
import com.renvirex.starrows.entity.Entity;

public class ProjectileFrostUltimate extends Projectile {
    
    private static Sprite spriteLoaded;
    private short reached;

    public static void loadImage(TextureAtlas atlasEntities) {
        spriteLoaded = atlasEntities.createSprite("graphics/frostArrow3");
    }

    @Override
    public void loadTransient() {
        float oldX = sprite.getX();
        float oldY = sprite.getY();

        sprite.set(spriteLoaded);
        sprite.setPosition(oldX, oldY);
    }

    @Override
    public void init(Character owner, Entity target) {
        super.init(owner, target);
        // Reset on every init because a pooled instance keeps the previous shot's count.
        reached = 0;
    }

    @Override
    public void die() {
        // Bounce to a nearby enemy until the fourth hit
        if (++reached != 4) {
            boolean foundTarget = false;
            // reached becomes 1, 2 and 3 on the first three calls, and each of these can bounce.
            // owner is dereferenced without a check, so it must be set. The search passes 120
            // around the target, while the 80-unit limit is measured from the arrow.
            for (Character character : Game.findCloseCharacters(120, target.getPosition())) {
                if (character != target
                        && !character.getTeam().isOnTheSameAllianceAs(owner.getTeam())
                        && character.getPosition().dst(getPosition()) < 80f) {
                    foundTarget = true;
                    target = character;
                    break;
                }
            }
            if (!foundTarget) super.die();
        } else {
            super.die();
        }

    }

    @Override
    protected Sprite baseSprite() {
        return spriteLoaded;
    }

    @Override
    public void free() {
        ProjectileFactory.frost3Pool.free(this);
    }

    @Override
    protected ProjectileFactory.TYPE getType() {
        return ProjectileFactory.TYPE.FROST3;
    }
}
