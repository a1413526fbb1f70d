/*
 * King arrow defined only by its sprite, its pool and its KING type tag. It adds no flight or hit
 * behaviour.
 */
package com.renvirex.starrows.projectile;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public class ProjectileKing extends Projectile {

    private static Sprite spriteLoaded;
    public static void loadImage(TextureAtlas atlasEntities) {
        spriteLoaded = atlasEntities.createSprite("graphics/kingArrow");
    }

    @Override
    public void loadTransient() {
        // The position is saved because Sprite.set would overwrite it with the loaded sprite's
        // coordinates.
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
        ProjectileFactory.kingPool.free(this);
    }

    @Override
    protected ProjectileFactory.TYPE getType() {
        return ProjectileFactory.TYPE.KING;
    }
}
