/*
 * Frost arrow that may jump to another nearby enemy instead of dying. init sets a counter from the
 * owner's hero evolution level, and die() increments it. The arrow keeps bouncing while the
 * counter stays at or below zero.
 */
package com.renvirex.starrows.projectile;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.Character;
import com.renvirex.starrows.entity.Entity;
import com.renvirex.starrows.entity.Hero;

public class ProjectileFrostAdvanced extends Projectile {
    
    private static Sprite spriteLoaded;
    /**
     * Bounce counter, reset by init because pooled instances are reused.
     */
    private short reached;

    public static void loadImage(TextureAtlas atlasEntities) {
        spriteLoaded = atlasEntities.createSprite("graphics/frostArrow2");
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
        // Higher hero evolution levels allow more bounces
        if (owner instanceof Hero) {
            Hero hero = (Hero) owner;
            // For example, evolution level 3 gives -2, so die() sees -1 and 0 (two bounces) and
            // ends at 1. Level 1 gives 0, so the first die() ends the arrow. Non-heroes start at
            // -1, which allows one bounce.
            reached = (short) (hero.getEvolutionLevel() * -1 + 1);
        } else {
            reached = -1;
        }
    }

    @Override
    public void die() {
        // Bounce to a nearby enemy while bounces remain
        if (++reached <= 0) {
            boolean foundTarget = false;
            // The search is centred on the current target. The first character that differs from
            // that target, is outside the owner's alliance and lies under 80 units from the arrow
            // becomes the new target, and super.die() is skipped.
            for (Character character : Game.findCloseCharacters(100, target.getPosition())) {
                if (character != target
                        && owner != null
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
        ProjectileFactory.frost2Pool.free(this);
    }

    @Override
    protected ProjectileFactory.TYPE getType() {
        return ProjectileFactory.TYPE.FROST2;
    }
}
