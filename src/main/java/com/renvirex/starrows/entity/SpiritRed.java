/*
 * Gives a character a red spirit that fires magic projectiles at nearby enemies. A one-second
 * cycle runs while the owner lives. In its last sixth the spirit scans for a hostile, attackable
 * target, checking characters before structures. It grows and shifts color while a target holds,
 * then fires a MAGIC projectile from the sprite center. A particle emitter, created in
 * loadTransient, follows the sprite every frame, so update needs loadTransient to have run first.
 */
package com.renvirex.starrows.entity;

import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.graphics.Colors;
import com.renvirex.starrows.projectile.Projectile;
import com.renvirex.starrows.projectile.ProjectileFactory;
import com.renvirex.starrows.structure.Structure;

public class SpiritRed extends Spirit {

    private static final float ATTACK_TIME = 1f;

    private float timer = 0;
    private Entity target;

    /**
     * Transient and only assigned in loadTransient, so it must be recreated there before update
     * dereferences it.
     */
    private transient ParticleEmitter em;

    protected SpiritRed() {
    }

    SpiritRed(Character character, Vector2 sumPosition, Team team) {
        super(character, sumPosition, team);
    }

    /**
     * Delegates to the plain constructor first, then stores the given offsets in the inherited
     * fields.
     */
    SpiritRed(Hero hero, Vector2 sumPosition, Team team, float offsetX, float offsetY) {
        this(hero, sumPosition, team);
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    @Override
    public void loadTransient() {
        super.loadTransient();
        sprite.setColor(Colors.LIGHT_RED);
        sprite.setScale(0.5f);

        em = Game.particleManager.playRedSpirit();
    }

    @Override
    public void update(float dt) {
        super.update(dt);
        // When the owner is dead, the cycle is cleared and the emitter is parked at (-500, -500)
        // instead of following the sprite.
        if (!character.isAlive()) {
            target = null;
            timer = 0;
            em.setPosition(-500, -500);
            return;
        }

        timer += dt;
        // From 5/6 s on, the target is re-picked every frame. The first match in list order wins,
        // and losing all targets resets the whole cycle to 0.
        if (timer >= ATTACK_TIME * (5f / 6f)) {
            target = null;
            // This loop variable shadows the spirit's own character field, so inside the loop it
            // means the candidate.
            for (Character character : Game.entityHandler.characterList) {
                if (character.canBeAttacked(this) && character.isAlive() && !character.getTeam().isOnTheSameAllianceAs(getTeam())) {
                    // A squared distance under 15000 is a radius of about 122 pixels.
                    if (character.getCenterPosition().dst2(centerPosition) < 15000) {
                        target = character;
                        break;
                    }
                }
            }

            if (target == null) {
                for (Structure structure : Game.entityHandler.structureList) {
                    if (structure.canBeAttacked(this) && structure.isAlive() && !structure.getTeam().isOnTheSameAllianceAs(getTeam())) {
                        // Structures get a wider reach: 35000 squared is a radius of about 187
                        // pixels.
                        if (structure.getCenterPosition().dst2(centerPosition) < 350 * 100) {
                            target = structure;
                            break;
                        }
                    }
                }
            }

            if (target == null) {
                timer = 0;
                sprite.setScale(0.5f);
                sprite.setColor(Colors.LIGHT_RED);
            } else {
                // The scale runs linearly from -1 toward 1 as timer goes 0 to 1. At timer 0.9 it
                // is -1 + 2 * 0.9 = 0.8, giving a green channel of about 0.27.
                float scale = Interpolation.linear.apply(-1f, 1f, timer * ATTACK_TIME);
                sprite.setScale(scale);
                sprite.setColor(sprite.getColor().set(1f, scale / 3f, 0f, 1f));
            }
        }

        // This check runs after the scan in the same frame, so the shot uses the target just
        // found, aimed from the character at the sprite's center.
        if (timer >= ATTACK_TIME) {
            sprite.setScale(0.5f);
            sprite.setColor(Colors.LIGHT_RED);
            timer = 0;
            if (target != null) {
                Projectile projectile = ProjectileFactory.projectile(ProjectileFactory.TYPE.MAGIC, this.character, target);
                projectile.setPosition(sprite.getX() + sprite.getWidth() / 2f, sprite.getY() + sprite.getHeight() / 2f);
                projectile.isImmune = true;
                Game.entityHandler.add(projectile);
            }
        }
        em.setPosition(sprite.getX() + sprite.getWidth() / 2f, sprite.getY() + sprite.getHeight() / 2f);
    }

    @Override
    protected float duration() {
        return 2f;
    }

    @Override
    protected float floatMax() {
        return 10f;
    }

}
