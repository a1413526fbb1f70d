/*
 * Plain arrow that keeps all of Projectile's homing flight and damage, adding only its image, the
 * BASIC type and return to ProjectileFactory.basicPool.
 */
package com.renvirex.starrows.projectile;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.renvirex.starrows.projectile.ProjectileFactory.TYPE;

public class ProjectileBase extends Projectile {
    private static Sprite spriteLoaded;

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

    public static void loadImage(TextureAtlas atlas) {
        spriteLoaded = atlas.createSprite("graphics/arrow");
    }

    @Override
    protected Sprite baseSprite() {
        return spriteLoaded;
    }

    @Override
    public void free() {
        ProjectileFactory.basicPool.free(this);
    }

    @Override
    protected TYPE getType() {
        return TYPE.BASIC;
    }


}
