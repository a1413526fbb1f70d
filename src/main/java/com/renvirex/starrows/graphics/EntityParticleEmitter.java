/*
 * Particle emitter that follows one entity: before each draw it moves to the entity's center, and
 * once the entity is dead it is parked at -500,-500 instead.
 */
package com.renvirex.starrows.graphics;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.renvirex.starrows.entity.Entity;

public class EntityParticleEmitter extends ParticleEmitter {
    public Entity entity;

    EntityParticleEmitter(ParticleEmitter emitter, Entity entity) {
        super(emitter);
        this.entity = entity;
    }

    @Override
    public void draw(Batch batch, float delta) {
        this.setPosition(this.entity.getCenterPosition().x, this.entity.getCenterPosition().y);
        // This is checked after positioning, so a dead entity's emitter stays parked instead of
        // following it.
        if (!this.entity.isAlive()) {
            this.setPosition(-500F, -500F);
        }
        super.draw(batch, delta);
    }
}
