/*
 * Base for projectiles that carry a particle emitter. init places the emitter at the sprite centre
 * and starts it. Each update and each default-position reset moves the emitter with the sprite and
 * aligns its angle to the sprite rotation. Dying or leaving aim mode lets the emitter wind down
 * instead of cutting it off.
 */
package com.renvirex.starrows.projectile;

import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.renvirex.starrows.entity.Character;
import com.renvirex.starrows.entity.Entity;

public abstract class ProjectileParticle extends Projectile {

    protected transient ParticleEmitter particle;

    /**
     * Private, so subclasses must pass an emitter to the other constructor.
     */
    private ProjectileParticle() {}

    ProjectileParticle(ParticleEmitter particle) {
        this.particle = particle;
    }

    @Override
    public void init(Character owner, Entity target) {
        super.init(owner, target);
        // Runs after super.init so position already holds the new shot's start. For example,
        // position (100, 50) with a 32x8 sprite puts the emitter at (116, 54). Unlike the other
        // methods, this one has no null check.
        particle.setPosition(position.x + sprite.getWidth() / 2, position.y + sprite.getHeight() / 2);
        particle.start();
    }

    @Override
    public void draw(SpriteBatch spriteBatch, boolean hidden) {
        super.draw(spriteBatch, hidden);
    }

    @Override
    public void update(float deltaTime) {
        super.update(deltaTime);
        updateParticlePosition();
    }

    @Override
    public void setDefaultPosition(Character owner, Entity target) {
        super.setDefaultPosition(owner, target);
        updateParticlePosition();
    }

    // Keeps the emitter centered on the sprite and aligned with its rotation
    private void updateParticlePosition() {
        if (particle != null) {
            particle.setPosition(position.x + sprite.getWidth() / 2, position.y + sprite.getHeight() / 2);
            float angle = sprite.getRotation();
            // Sets both bounds of the emitter's high angle range to the sprite rotation, so
            // particles follow the arrow's heading.
            particle.getAngle().setHigh(angle, angle);
        }
    }

    @Override
    public void die() {
        // allowCompletion stops new emission but lets the particles already alive run out.
        if (particle != null) particle.allowCompletion();
        super.die();
    }

    @Override
    public void enterDrawAimingMode(Character owner, Entity target) {
        super.enterDrawAimingMode(owner, target);
        // Aiming restarts the emitter; leaveAimMode lets it wind down again.
        if (particle != null) particle.start();
    }

    @Override
    public void leaveAimMode() {
        super.leaveAimMode();
        if (particle != null) particle.allowCompletion();
    }
}
