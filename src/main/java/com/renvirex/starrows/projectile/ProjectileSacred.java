/*
 * Makes an arrow that, on impact, also damages nearby enemies. onHit runs the parent hit, collects
 * characters from Game.findCloseCharacters around the target that are not allied with the owner
 * and are close to the arrow, then damages each one by temporarily pointing target at it. The
 * shared sprite comes from the atlas, and instances go back to the sacred pool through free.
 */
package com.renvirex.starrows.projectile;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.Character;
import com.renvirex.starrows.entity.Entity;

public class ProjectileSacred extends ProjectileParticle {
    private static Sprite spriteLoaded;

    public static void loadImage(TextureAtlas atlas) {
        spriteLoaded = atlas.createSprite("graphics/sacredArrow");
    }

    ProjectileSacred() {
        super(Game.particleManager.playSacredArrow());
    }

    @Override
    protected boolean onHit(Vector2 aim) {
        super.onHit(aim);

        // The original target is kept aside because the damage loop overwrites target, and it is
        // left out of the list.
        final Entity e = target;
        initMultipleTargetsArray();

        for (Character c : Game.findCloseCharacters(100, target.getPosition())) {
            // dst2 is squared distance, so 3500 means a radius of about 59.2 units around the
            // arrow.
            if (!c.getTeam().isOnTheSameAllianceAs(owner.team) && c != e
                    && c.getCenterPosition().dst2(this.position) < 3500) {
                characters.add(c);
            }
        }

        // Damage every nearby enemy, then restore the original target
        for (Character character : characters) {
            target = character;
            dealDamageToTarget(aim);
        }

        target = e;
        return true;
    }

    @Override
    public void loadTransient() {
        float x = sprite.getX();
        float y = sprite.getY();
        // Sprite.set also copies the shared sprite's position, so x and y are saved first and put
        // back afterwards.
        sprite.set(spriteLoaded);
        sprite.setPosition(x, y);
        particle = Game.particleManager.playSacredArrow();
    }

    @Override
    public void die() {
        Game.getSoundManager().playGoldArrowHit(position);
        // The hit effect is centred on the sprite by adding half its width and height to its
        // corner position.
        Game.particleManager.playSacredHit(position.x + sprite.getWidth() / 2f,
                position.y + sprite.getHeight() / 2f);
        super.die();
    }

    @Override
    protected Sprite baseSprite() {
        return spriteLoaded;
    }

    @Override
    public void free() {
        ProjectileFactory.sacredPool.free(this);
    }

    @Override
    protected ProjectileFactory.TYPE getType() {
        return ProjectileFactory.TYPE.SACRED;
    }
}
