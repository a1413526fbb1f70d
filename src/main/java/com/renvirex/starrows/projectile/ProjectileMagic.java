/*
 * Fireball projectile that differs from the base only in how it dies. It draws the fireball sprite
 * and returns to the magic pool when freed.
 */
package com.renvirex.starrows.projectile;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.renvirex.starrows.Game;

public class ProjectileMagic extends Projectile {

    private static Sprite spriteLoaded;
    public static void loadImage(TextureAtlas atlasEntities) {
        spriteLoaded = atlasEntities.createSprite("graphics/fireball");
    }

    @Override
    public void loadTransient() {
        float oldX = sprite.getX();
        float oldY = sprite.getY();

        sprite.set(spriteLoaded);
        sprite.setPosition(oldX, oldY);
    }

    @Override
    protected Sprite baseSprite() {
        return spriteLoaded;
    }

    @Override
    public void free() {
        ProjectileFactory.magicPool.free(this);
    }

    @Override
    protected ProjectileFactory.TYPE getType() {
        return ProjectileFactory.TYPE.MAGIC;
    }

    @Override
    public void die() {
        // The death is skipped in one case: the target is Game.player, the owner is Game.lanaya
        // and the player is no longer alive. Any other combination goes through the normal death.
        if (!(target == Game.player && owner == Game.lanaya && !Game.player.isAlive()))
            super.die();
    }
}
