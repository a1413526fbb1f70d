/*
 * Gives a character a green spirit that regularly heals it. Each update pins the spirit at a fixed
 * offset from its character, spins the sprite and runs the shared Spirit update. While the
 * character lives, a one-second timer heals 4% of max HP, capped so HP never passes the maximum.
 */
package com.renvirex.starrows.entity;

import com.badlogic.gdx.math.Vector2;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.graphics.Colors;

public class SpiritGreen extends Spirit {

    private static final float HEAL_TIME = 1f;

    private float timer = 0;

    protected SpiritGreen() {
    }

    SpiritGreen(Character character, Vector2 sumPosition, Team team) {
        super(character, sumPosition, team);
        follow = false;
    }

    @Override
    public void loadTransient() {
        super.loadTransient();
        sprite.setColor(Colors.LIGHT_GREEN);
        sprite.setScale(0.25f);
        sprite.setOrigin(50f, 50f);
    }

    @Override
    public void update(float dt) {
        // The position is re-pinned every frame before super.update, so the spirit tracks the
        // character at (-50, -45) from its center.
        centerPosition.set(character.centerPosition.x - 50f, character.centerPosition.y - 45f);

        sprite.rotate(80 * dt);

        super.update(dt);

        if (!character.isAlive()) return;
        // The timer only advances while the character lives, and resetting it to 0 drops any time
        // past one second. The heal goes through Stats.heal, so online it only takes effect
        // through the host.
        timer += dt;
        if (timer >= HEAL_TIME) {
            timer = 0;
            if (character.stats.hpCur < character.stats.hpMax) {
                // For example, hpMax 250 gives round(10.0) = 10; with hpCur 245 the clamp below
                // cuts this to 5.
                int healAmount = Math.round(character.stats.hpMax * 0.04f); // 4% heal per second
                if (character.stats.hpCur + healAmount > character.stats.hpMax) {
                    healAmount = character.stats.hpMax - character.stats.hpCur;
                }
                character.stats.heal(healAmount);
            }
        }
    }

    @Override
    protected float duration() {
        return 0.5f;
    }

    @Override
    protected float floatMax() {
        return 3f;
    }

}
