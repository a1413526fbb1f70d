/*
 * Fire arrow that carries a fire particle emitter through ProjectileParticle. It draws the fire
 * sprite set by loadImage and returns itself to the fire pool when freed.
 */
package com.renvirex.starrows.projectile;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.renvirex.starrows.Game;

public class ProjectileFire extends ProjectileParticle {

    /**
     * Shared by all instances. loadImage must run before any instance calls loadTransient or
     * baseSprite.
     */
    private static Sprite spriteLoaded;
    public static void loadImage(TextureAtlas atlasEntities) {
        spriteLoaded = atlasEntities.createSprite("graphics/fireArrow");
    }

    /**
     * The emitter is obtained once per instance, so a pooled arrow keeps reusing the same emitter.
     */
    ProjectileFire() {
        super(Game.particleManager.playFireArrow());
    }

    @Override
    public void draw(SpriteBatch batch, boolean hidden) {
        super.draw(batch, hidden);
    }

    @Override
    public void loadTransient() {
        float oldX = sprite.getX();
        float oldY = sprite.getY();

        sprite.set(spriteLoaded);
        sprite.setPosition(oldX, oldY);

        // particle is transient, so a fresh fire emitter replaces it once the sprite image is
        // restored.
        particle = Game.particleManager.playFireArrow();
    }

    @Override
    protected Sprite baseSprite() {
        return spriteLoaded;
    }

    @Override
    public void free() {
        ProjectileFactory.firePool.free(this);
    }

    @Override
    protected ProjectileFactory.TYPE getType() {
        return ProjectileFactory.TYPE.FIRE;
    }
}
