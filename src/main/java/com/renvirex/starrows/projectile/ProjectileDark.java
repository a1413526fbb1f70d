/*
 * Darkness projectile with the base homing flight and damage, differing only in its image, the
 * DARKNESS type and return to ProjectileFactory.magicDarkPool.
 */
package com.renvirex.starrows.projectile;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.renvirex.starrows.projectile.ProjectileFactory.TYPE;

public class ProjectileDark extends Projectile {
    private static Sprite spriteLoaded;

    public static void loadImage(TextureAtlas atlas) {
        spriteLoaded = atlas.createSprite("graphics/dark");
    }

    /**
     * Reapplies the loaded image at the sprite's current position; loadImage must have run first.
     */
    @Override
    public void loadTransient() {
        float posX = sprite.getX();
        float posY = sprite.getY();

        sprite.set(spriteLoaded);
        sprite.setPosition(posX, posY);
    }

    @Override
    protected Sprite baseSprite() {
        return spriteLoaded;
    }

    @Override
    public void free() {
        ProjectileFactory.magicDarkPool.free(this);
    }

    @Override
    protected TYPE getType() {
        return TYPE.DARKNESS;
    }

}
