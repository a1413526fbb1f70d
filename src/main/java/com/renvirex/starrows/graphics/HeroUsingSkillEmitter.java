/*
 * Entity emitter for a hero's active skill. The constructor tints it by the hero's id, and each
 * draw lets the effect run out once the hero is no longer using the skill.
 */
package com.renvirex.starrows.graphics;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.renvirex.starrows.entity.Hero;

public class HeroUsingSkillEmitter extends EntityParticleEmitter {
    HeroUsingSkillEmitter(ParticleEmitter emitter, Hero hero) {
        super(emitter, hero);

        Color c = new Color();

        switch (hero.getHeroBean().getId()) {
            case INSIPID:
                c.set(Colors.PURPLE);
                break;
            case FROST:
                c.set(Color.CYAN);
                break;
            case LANAYA1:
                c.set(Color.RED);
                break;
            case GODRIK:
                c.set(Color.YELLOW);
                break;
            case ASSASSIN:
                c.set(Color.BLACK);
                break;
            default:
                c.set(Color.WHITE);
                break;
        }

        c.a = 0.25f;

        // The tint takes a flat array of RGB triples; a single triple gives one constant tint over
        // each particle's life.
        float[] tint = {c.r, c.g, c.b};
        this.getTint().setColors(tint);
    }

    @Override
    public void draw(Batch batch, float delta) {
        super.draw(batch, delta);
        if (!((Hero) this.entity).isUsingActiveSkill()) {
            // allowCompletion stops new particles from spawning but lets live ones finish, so the
            // effect fades out instead of vanishing.
            this.allowCompletion();
        }
        if (!this.entity.isAlive()) {
            this.setPosition(-500F, -500F);
        }
    }
}
