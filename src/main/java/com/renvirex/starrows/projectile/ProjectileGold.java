/*
 * Slow golden arrow with a particle trail that chains between enemies. Each die() plays a hit
 * sound and a hit effect, then either retargets to a nearby enemy not yet hit or ends the arrow.
 * touched remembers earlier targets so the chain does not return to one, and init clears it for
 * pooled reuse.
 */
package com.renvirex.starrows.projectile;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.Character;
import com.renvirex.starrows.entity.Entity;

public class ProjectileGold extends ProjectileParticle {

    /**
     * Number of die() calls that ends the chain, which allows at most two bounces.
     */
    private static final short MAX_REACH = 3;

    private static Sprite spriteLoaded;
    private short reached;

    /**
     * Targets already left behind. The list is sized for MAX_REACH entries and created only in the
     * constructor.
     */
    private transient Array<Entity> touched;

    ProjectileGold() {
        super(Game.particleManager.playGoldArrow());
        this.touched = new Array<>(MAX_REACH);
    }

    public static void loadImage(TextureAtlas atlasEntities) {
        spriteLoaded = atlasEntities.createSprite("graphics/goldArrow");
    }

    @Override
    public void init(Character owner, Entity target) {
        super.init(owner, target);
        reached = 0;
        touched.clear();
        // Reset on every init so each shot starts at 0.7.
        speedModifier = 0.7f;
    }

    @Override
    public void loadTransient() {
        float oldX = sprite.getX();
        float oldY = sprite.getY();

        sprite.set(spriteLoaded);
        sprite.setPosition(oldX, oldY);

        particle = Game.particleManager.playGoldArrow();
    }

    @Override
    public void die() {
        Game.getSoundManager().playGoldArrowHit(position);
        Game.particleManager.playGoldHit(position.x + sprite.getWidth() / 2, position.y + sprite.getHeight() / 2);

        // Bounce to an enemy not hit yet until MAX_REACH hits
        if (++reached != MAX_REACH) {
            boolean foundTarget = false;
            for (Character character : Game.findCloseCharacters(100, target.getPosition())) {
                if (character != target
                        && !touched.contains(character, true)
                        && !character.getTeam().isOnTheSameAllianceAs(owner.getTeam())
                        && character.getPosition().dst(getPosition()) < 80f) {
                    foundTarget = true;
                    touched.add(target);
                    target = character;
                    break;
                }
            }
            if (!foundTarget) {
                super.die();
                // Called without a null check, so particle must be set when the chain ends.
                particle.allowCompletion();
            }
        } else {
            super.die();
            particle.allowCompletion();
        }
    }

    @Override
    protected Sprite baseSprite() {
        return spriteLoaded;
    }

    @Override
    public void free() {
        ProjectileFactory.goldPool.free(this);
    }

    @Override
    protected ProjectileFactory.TYPE getType() {
        return ProjectileFactory.TYPE.GOLD;
    }
}
