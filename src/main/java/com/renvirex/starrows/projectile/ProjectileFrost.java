/*
 * Frost arrow with no behaviour of its own beyond its sprite, its pool and its FROST type tag.
 */
package com.renvirex.starrows.projectile;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public class ProjectileFrost extends Projectile {

    private static Sprite spriteLoaded;
    public static void loadImage(TextureAtlas atlasEntities) {
        spriteLoaded = atlasEntities.createSprite("graphics/frostArrow");
    }

    @Override
    public void loadTransient() {
        // Sprite.set also copies the loaded sprite's position, so x and y are saved first and put
        // back afterwards.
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
        ProjectileFactory.frostPool.free(this);
    }

    @Override
    protected ProjectileFactory.TYPE getType() {
        return ProjectileFactory.TYPE.FROST;
    }
}
