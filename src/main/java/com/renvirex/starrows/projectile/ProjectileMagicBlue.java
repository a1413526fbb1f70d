/*
 * Blue fireball that carries a blue particle emitter through ProjectileParticle, with its own
 * sprite, pool and MAGIC_BLUE tag.
 */
package com.renvirex.starrows.projectile;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.Character;
import com.renvirex.starrows.entity.Entity;

public class ProjectileMagicBlue extends ProjectileParticle {

    private static Sprite spriteLoaded;
    public static void loadImage(TextureAtlas atlasEntities) {
        spriteLoaded = atlasEntities.createSprite("graphics/bluefireball");
    }

    ProjectileMagicBlue() {
        // The emitter is requested once per instance. Pooled reuse restarts it through
        // ProjectileParticle.init rather than creating a new one.
        super(Game.particleManager.playBlueProjectile());
    }

    @Override
    public void init(Character owner, Entity target) {
        // Only delegates; ProjectileParticle.init positions and starts the emitter.
        super.init(owner, target);
    }

    @Override
    public void loadTransient() {
        float oldX = sprite.getX();
        float oldY = sprite.getY();

        sprite.set(spriteLoaded);
        sprite.setPosition(oldX, oldY);

        // particle is transient, so a new blue emitter replaces it after the sprite image and
        // position are restored.
        particle = Game.particleManager.playBlueProjectile();
    }

    @Override
    protected Sprite baseSprite() {
        return spriteLoaded;
    }

    @Override
    public void free() {
        ProjectileFactory.magicBluePool.free(this);
    }

    @Override
    protected ProjectileFactory.TYPE getType() {
        return ProjectileFactory.TYPE.MAGIC_BLUE;
    }
}
