/*
 * Loads particle effects once and plays them on demand for hits, projectiles, status effects,
 * structures and map weather, then advances and draws them each frame. Short bursts come from
 * libGDX pools and are tracked in one list until they complete, when they are freed. Each other
 * effect is a ParticleEffect whose emitter at index 0 is the loaded template; each play call
 * appends a copy, sometimes tied to an entity, which ownDraw draws and removes once it ends.
 * Weather and the blizzard are loaded per map by loadMapEffects, which must run before drawAbove,
 * and are re-anchored to the camera each frame. draw and drawAbove both read the game's pause and
 * cutscene state to decide whether time passes and how fast.
 */
package com.renvirex.starrows.graphics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.Character;
import com.renvirex.starrows.entity.Hero;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.gui.menu.HeroBean;
import com.renvirex.starrows.gui.menu.MapBean;
import com.renvirex.starrows.structure.Structure;
import com.renvirex.starrows.utils.Global;
import com.renvirex.starrows.utils.Save;

public class ParticleManager {
    /**
     * Weather and blizzard effects, each paired with the copied emitter that moves with the
     * camera. All stay null until loadMapEffects finds the matching weather or skill.
     */
    private ParticleEffect blizzard;
    private ParticleEmitter blizzardEmitter;
    private ParticleEffect rain;
    private ParticleEmitter rainEmitter;
    private ParticleEffect snow;
    private ParticleEmitter snowEmitter;
    private ParticleEffect lava;
    private ParticleEmitter lavaEmitter;

    /**
     * Pooled effects now playing; draw frees each one to its pool and drops it from this list once
     * it completes.
     */
    private Array<ParticleEffectPool.PooledEffect> effects;
    /**
     * Pools clone a loaded burst effect on obtain; the constructor sets their sizes.
     */
    private ParticleEffectPool hits;
    private ParticleEffectPool goldHits;
    private ParticleEffectPool sacredHits;
    private ParticleEffectPool circleBurstsActivation;

    /**
     * Each effect below keeps its loaded emitter at index 0 as a template. Play methods append
     * copies to the same effect, and ownDraw draws and prunes them from index size-1 down to 1.
     */
    private ParticleEffect heal;
    private ParticleEffect gold;
    private ParticleEffect goldArrow;
    private ParticleEffect blueProjectile;
    private ParticleEffect circleBurst;
    private ParticleEffect sacredArrow;
    private ParticleEffect fireArrow;
    private ParticleEffect building;
    private ParticleEffect redSpirit;
    private ParticleEffect charm;
    private ParticleEffect explosion;
    private ParticleEffect godrikExplosion;
    private ParticleEffect structureExplosion;
    private ParticleEffect levelup;
    private ParticleEffect clone;
    private ParticleEffect frostPassive;
    private ParticleEffect valkyriePassive;
    private ParticleEffect darkMagePassive;
    private ParticleEffect burningPassive;
    private ParticleEffect burningStructure;
    private ParticleEffect revealStealth;
    private ParticleEffect blink;
    private ParticleEffect usingSkill;

    /**
     * Loads every effect from graphics/particles up front and resolves images from the same
     * folder. The four pooled effects become pool templates, and the rest keep their loaded
     * emitter at index 0 for play methods to copy.
     */
    public ParticleManager() {
        effects = new Array<>();

        ParticleEffect e1 = new ParticleEffect();
        e1.load(Gdx.files.internal("graphics/particles/blood.p"), Gdx.files.internal("graphics/particles"));
        // The free list of blood bursts starts with room for 32, and at most 256 freed effects are
        // kept for reuse. obtain still builds a new copy when none is free, so the number of live
        // hits is not capped.
        hits = new ParticleEffectPool(e1, 32, 256);

        ParticleEffect e2 = new ParticleEffect();
        e2.load(Gdx.files.internal("graphics/particles/goldHit.p"), Gdx.files.internal("graphics/particles"));
        goldHits = new ParticleEffectPool(e2, 12, 32);

        ParticleEffect e3 = new ParticleEffect();
        e3.load(Gdx.files.internal("graphics/particles/sacredHit.p"), Gdx.files.internal("graphics/particles"));
        sacredHits = new ParticleEffectPool(e3, 4, 32);

        ParticleEffect e4 = new ParticleEffect();
        e4.load(Gdx.files.internal("graphics/particles/circle_burst_activation.p"), Gdx.files.internal("graphics/particles"));
        circleBurstsActivation = new ParticleEffectPool(e4, 2, 8);

        heal = new ParticleEffect();
        heal.load(Gdx.files.internal("graphics/particles/heal2.p"), Gdx.files.internal("graphics/particles"));
        gold = new ParticleEffect();
        gold.load(Gdx.files.internal("graphics/particles/gold.p"), Gdx.files.internal("graphics/particles"));
        goldArrow = new ParticleEffect();
        goldArrow.load(Gdx.files.internal("graphics/particles/stars.p"), Gdx.files.internal("graphics/particles"));
        blueProjectile = new ParticleEffect();
        blueProjectile.load(Gdx.files.internal("graphics/particles/blueProjectile.p"), Gdx.files.internal("graphics/particles"));
        circleBurst = new ParticleEffect();
        circleBurst.load(Gdx.files.internal("graphics/particles/circle_burst.p"), Gdx.files.internal("graphics/particles"));
        sacredArrow = new ParticleEffect();
        sacredArrow.load(Gdx.files.internal("graphics/particles/sacredArrow.p"), Gdx.files.internal("graphics/particles"));
        fireArrow = new ParticleEffect();
        fireArrow.load(Gdx.files.internal("graphics/particles/fireArrow.p"), Gdx.files.internal("graphics/particles"));
        building = new ParticleEffect();
        building.load(Gdx.files.internal("graphics/particles/building.p"), Gdx.files.internal("graphics/particles"));
        redSpirit = new ParticleEffect();
        redSpirit.load(Gdx.files.internal("graphics/particles/redSpirit.p"), Gdx.files.internal("graphics/particles"));
        charm = new ParticleEffect();
        charm.load(Gdx.files.internal("graphics/particles/charm.p"), Gdx.files.internal("graphics/particles"));
        explosion = new ParticleEffect();
        explosion.load(Gdx.files.internal("graphics/particles/explosion.p"), Gdx.files.internal("graphics/particles"));
        godrikExplosion = new ParticleEffect();
        godrikExplosion.load(Gdx.files.internal("graphics/particles/godrik.p"), Gdx.files.internal("graphics/particles"));
        structureExplosion = new ParticleEffect();
        structureExplosion.load(Gdx.files.internal("graphics/particles/structureExplosion.p"), Gdx.files.internal("graphics/particles"));
        levelup = new ParticleEffect();
        levelup.load(Gdx.files.internal("graphics/particles/levelup.p"), Gdx.files.internal("graphics/particles"));
        clone = new ParticleEffect();
        clone.load(Gdx.files.internal("graphics/particles/clone.p"), Gdx.files.internal("graphics/particles"));
        frostPassive = new ParticleEffect();
        frostPassive.load(Gdx.files.internal("graphics/particles/frostPassive.p"), Gdx.files.internal("graphics/particles"));
        valkyriePassive = new ParticleEffect();
        valkyriePassive.load(Gdx.files.internal("graphics/particles/feather.p"), Gdx.files.internal("graphics/particles"));
        darkMagePassive = new ParticleEffect();
        darkMagePassive.load(Gdx.files.internal("graphics/particles/darkness.p"), Gdx.files.internal("graphics/particles"));
        burningPassive = new ParticleEffect();
        burningPassive.load(Gdx.files.internal("graphics/particles/firePassive.p"), Gdx.files.internal("graphics/particles"));

        burningStructure = new ParticleEffect();
        burningStructure.load(Gdx.files.internal("graphics/particles/burning.p"), Gdx.files.internal("graphics/particles"));

        revealStealth = new ParticleEffect();
        revealStealth.load(Gdx.files.internal("graphics/particles/stealth.p"), Gdx.files.internal("graphics/particles"));
        blink = new ParticleEffect();
        blink.load(Gdx.files.internal("graphics/particles/blink.p"), Gdx.files.internal("graphics/particles"));

        usingSkill = new ParticleEffect();
        usingSkill.load(Gdx.files.internal("graphics/particles/usingSkill.p"), Gdx.files.internal("graphics/particles"));
    }

    /**
     * Loads only the map effects this match needs: the blizzard when any team's commander has that
     * active skill, and at most one weather effect chosen by the map's weather. Call it after
     * Game.teams and Game.map are set and before drawAbove, whose weather branches assume the
     * matching effect was loaded.
     */
    public void loadMapEffects() {
        boolean hasBlizzard = false;
        for (Team team : Game.teams) {
            // Stops at the first commander with the skill; one blizzard effect serves all teams.
            if (team.commanderBean.getActiveSkill() == HeroBean.ActiveSkill.BLIZZARD) {
                hasBlizzard = true;
                break;
            }
        }
        if (hasBlizzard) {
            blizzard = new ParticleEffect();
            blizzard.load(Gdx.files.internal("graphics/particles/blizzard.p"), Gdx.files.internal("graphics/particles"));
            // The copy, not the template, is the emitter that drawAbove repositions each frame.
            // Its spawn area is twice the screen in each direction, so it still covers the view
            // when anchored at the camera's lower-left corner.
            blizzardEmitter = new ParticleEmitter(blizzard.getEmitters().get(0));
            blizzardEmitter.getSpawnWidth().setHigh(Global.width * 2);
            blizzardEmitter.getSpawnHeight().setHigh(Global.height * 2);
            blizzard.getEmitters().add(blizzardEmitter);
            // allowCompletion makes the emitters ignore the continuous setting until they are
            // started again, so the blizzard stays idle until playBlizzard starts it.
            blizzard.allowCompletion();
        }
        if (Game.map.getWeather() == MapBean.Weather.THUNDER) {
            rain = new ParticleEffect();
            rain.load(Gdx.files.internal("graphics/particles/rain.p"), Gdx.files.internal("graphics/particles"));
            rainEmitter = new ParticleEmitter(rain.getEmitters().get(0));
            // Weather starts at once and plays for the whole match, unlike the blizzard, which
            // waits for playBlizzard.
            rainEmitter.start();
            // Rain's spawn width and height are ranges from 0 to twice the screen, while snow and
            // lava set a single high value of twice the screen.
            rainEmitter.getSpawnWidth().setHigh(0, Global.width * 2);
            rainEmitter.getSpawnHeight().setHigh(0, Global.height * 2);
            rain.getEmitters().add(rainEmitter);
        } else if (Game.map.getWeather() == MapBean.Weather.SNOWY) {
            snow = new ParticleEffect();
            snow.load(Gdx.files.internal("graphics/particles/snow.p"), Gdx.files.internal("graphics/particles"));
            snowEmitter = new ParticleEmitter(snow.getEmitters().get(0));
            snowEmitter.start();
            snowEmitter.getSpawnWidth().setHigh(Global.width * 2);
            snowEmitter.getSpawnHeight().setHigh(Global.height * 2);
            snow.getEmitters().add(snowEmitter);
        } else if (Game.map.getWeather() == MapBean.Weather.LAVA) {
            lava = new ParticleEffect();
            lava.load(Gdx.files.internal("graphics/particles/lava.p"), Gdx.files.internal("graphics/particles"));
            lavaEmitter = new ParticleEmitter(lava.getEmitters().get(0));
            lavaEmitter.start();
            lavaEmitter.getSpawnWidth().setHigh(Global.width * 2);
            lavaEmitter.getSpawnHeight().setHigh(Global.height * 2);
            lava.getEmitters().add(lavaEmitter);
        }
    }

    /**
     * degree is the spray direction in degrees.
     */
    public void playHit(float x, float y, float degree) {
        // Hits outside the clip bound are skipped, so off-screen combat takes no pooled effect.
        if (Game.clipBound.contains(x, y)) {
            ParticleEffectPool.PooledEffect e = hits.obtain();
            e.setPosition(x, y);
            // Aims the spray 25 degrees either side of the given direction for both the high and
            // low angle ranges: a degree of 90 yields 65 to 115. Pooled effects are reused, so the
            // angle must be set again on every obtain.
            e.getEmitters().get(0).getAngle().setHigh(degree - 25, degree + 25);
            e.getEmitters().get(0).getAngle().setLow(degree - 25, degree + 25);
            e.getEmitters().get(0).start();
            effects.add(e);
        }
    }

    /**
     * Does nothing when no commander has the blizzard skill, since the emitter is then null.
     */
    public void playBlizzard() {
        if (blizzardEmitter != null) {
            blizzardEmitter.start();
        }
    }

    /**
     * Lets the flakes already out fall away instead of cutting them off; playBlizzard can start
     * the emitter again.
     */
    public void stopBlizzard() {
        if (blizzardEmitter != null) {
            blizzardEmitter.allowCompletion();
        }
    }

    /**
     * Unlike playHit, the gold, sacred and activation bursts play wherever they are, with no clip
     * check.
     */
    public void playGoldHit(float x, float y) {
        ParticleEffectPool.PooledEffect e = goldHits.obtain();
        e.setPosition(x, y);
        e.getEmitters().get(0).start();
        effects.add(e);
    }

    public void playSacredHit(float x, float y) {
        ParticleEffectPool.PooledEffect e = sacredHits.obtain();
        e.setPosition(x, y);
        e.getEmitters().get(0).start();
        effects.add(e);
    }

    public void playCircleBurstActivation(float x, float y) {
        ParticleEffectPool.PooledEffect e = circleBurstsActivation.obtain();
        e.setPosition(x, y);
        e.getEmitters().get(0).start();
        effects.add(e);
    }

    /**
     * Plays a charm burst at a point. The DARKMESMER variant turns off additive blending and uses
     * one dark red tint, so it darkens rather than glows.
     */
    public void playCharm(float x, float y, HeroBean.Hero hero) {
        ParticleEmitter emitter = new ParticleEmitter(charm.getEmitters().get(0));
        if (hero == HeroBean.Hero.DARKMESMER) {
            emitter.setAdditive(false);
            emitter.getTint().setColors(new float[] {0.45f, 0, 0});
        }
        emitter.setPosition(x, y);
        charm.getEmitters().add(emitter);
        emitter.start();
    }

    /**
     * Each call adds a one-shot copy at a point; ownDraw drops it once it completes, unless the
     * template is continuous.
     */
    public void playExplosion(float x, float y) {
        ParticleEmitter emitter = new ParticleEmitter(explosion.getEmitters().get(0));
        emitter.setPosition(x, y);
        explosion.getEmitters().add(emitter);
        emitter.start();
    }

    public void playGodrikExplosion(float x, float y) {
        ParticleEmitter emitter = new ParticleEmitter(godrikExplosion.getEmitters().get(0));
        emitter.setPosition(x, y);
        godrikExplosion.getEmitters().add(emitter);
        emitter.start();
    }

    /**
     * Spreads the burst over the structure by sizing the spawn area to its hitbox width and
     * height, placed at its centre.
     */
    public void playStructureExplosion(Structure structure) {
        ParticleEmitter emitter = new ParticleEmitter(structureExplosion.getEmitters().get(0));
        emitter.setPosition(structure.getCenterPosition().x, structure.getCenterPosition().y);
        emitter.getSpawnWidth().setHigh(structure.getHitbox().width);
        emitter.getSpawnHeight().setHigh(structure.getHitbox().height);
        explosion.getEmitters().add(emitter);
        emitter.start();
    }

    /**
     * Ties the copy to the character through EntityParticleEmitter; nothing here sets its
     * position.
     */
    public void playLevelUp(Character character) {
        ParticleEmitter emitter = new EntityParticleEmitter(levelup.getEmitters().get(0), character);
        levelup.getEmitters().add(emitter);
        emitter.start();
    }

    public void playClone(Character character) {
        ParticleEmitter emitter = new EntityParticleEmitter(clone.getEmitters().get(0), character);
        clone.getEmitters().add(emitter);
        emitter.start();
    }

    public void playFrostPassive(Hero hero) {
        ParticleEmitter emitter = new EntityParticleEmitter(frostPassive.getEmitters().get(0), hero);
        frostPassive.getEmitters().add(emitter);
        emitter.start();
    }

    /**
     * Builds a black, non-additive variant from the frost passive template. Emission is fixed at
     * 20 particles per second for both the low and high ranges, and the emitter is capped at 200
     * live particles.
     */
    public void playDarkPassive(Hero hero) {
        ParticleEmitter emitter = new EntityParticleEmitter(frostPassive.getEmitters().get(0), hero);
        emitter.getTint().setColors(new float[] {0f, 0f, 0f});
        emitter.setAdditive(false);
        emitter.getEmission().setLowMin(20f); emitter.getEmission().setLowMax(20f);
        emitter.getEmission().setHighMin(20f); emitter.getEmission().setHighMax(20f);
        emitter.setMaxParticleCount(200);
        frostPassive.getEmitters().add(emitter);
        emitter.start();
    }

    /**
     * Attaches feather trails to a hero. DARKMAGE gets one black, non-additive emitter from
     * template 0; any other hero gets that emitter untinted plus a second one copied from template
     * 1.
     */
    public void playValkyriePassive(Hero hero) {
        // Takes the size before adding, so the warm-up loop below touches only the emitters added
        // by this call.
        int added = valkyriePassive.getEmitters().size;
        ParticleEmitter emitter = new EntityParticleEmitter(valkyriePassive.getEmitters().get(0), hero) {
            @Override
            public void draw (Batch batch, float deltaTime) {
                super.draw(batch, deltaTime);
                if (entity.isAlive()) {
                    // Follows the hero after each draw, leading its centre by one frame of
                    // movement: a centre of (100, 200) with velocity (60, 0) and deltaTime 0.016
                    // gives (100.96, 200). While the hero is dead the emitter is parked at (-500,
                    // -500) so nothing spawns at the body; the emitter itself stays in the effect.
                    setPosition(entity.getCenterPosition().x + hero.getVelocity().x * deltaTime, entity.getCenterPosition().y + hero.getVelocity().y * deltaTime);
                } else {
                    setPosition(-500, -500);
                }
            }
        };
        if (hero.getHeroBean().getId() == HeroBean.Hero.DARKMAGE) {
            emitter.getTint().setColors(new float[]{0f, 0f, 0f});
            emitter.setAdditive(false);
        } else {
            // Uses the same follow-and-park rule as the first emitter.
            EntityParticleEmitter emitter2 = new EntityParticleEmitter(valkyriePassive.getEmitters().get(1), hero) {
                @Override
                public void draw(Batch batch, float deltaTime) {
                    super.draw(batch, deltaTime);
                    if (entity.isAlive()) {
                        setPosition(entity.getCenterPosition().x + hero.getVelocity().x * deltaTime, entity.getCenterPosition().y + hero.getVelocity().y * deltaTime);
                    } else {
                        setPosition(-500, -500);
                    }
                }
            };
            valkyriePassive.getEmitters().add(emitter2);
        }
        valkyriePassive.getEmitters().add(emitter);
        emitter.start();
        // Only the emitters just added are advanced, by 100 steps of the current frame time, so
        // the new passive shows at once; those already playing keep their pace.
        for (int i = 0; i < 100; i++) {
            for (int j = added; j < valkyriePassive.getEmitters().size; j++) {
                valkyriePassive.getEmitters().get(j).update(Gdx.graphics.getDeltaTime());
            }
        }
    }

    /**
     * Adds a dark trail that spawns only while the hero is alive and moving. Otherwise the emitter
     * is parked off-map at (-500, -500) and kept for when the hero moves again.
     */
    public void playDarkness(Hero hero) {
        ParticleEmitter emitter = new EntityParticleEmitter(darkMagePassive.getEmitters().get(0), hero) {
            @Override
            public void draw (Batch batch, float deltaTime) {
                super.draw(batch, deltaTime);
                if (entity.isAlive() && hero.isMoving()) {
                    setPosition(entity.getCenterPosition().x + hero.getVelocity().x * deltaTime, entity.getCenterPosition().y + hero.getVelocity().y * deltaTime);
                } else {
                    setPosition(-500, -500);
                }
            }
        };
        darkMagePassive.getEmitters().add(emitter);
        emitter.start();
    }

    public void playBurning(Structure structure) {
        ParticleEmitter emitter = new ParticleEmitter(burningStructure.getEmitters().get(0)) {

            @Override
            public void draw(Batch batch, float deltaTime) {
                super.draw(batch, deltaTime);
                // Checked after every draw: once the structure dies or heals above half health,
                // allowCompletion lets the live flames fade out.
                if (!structure.isAlive() || structure.getHealthPercent() > 0.5f) {
                    allowCompletion();
                }
            }
        };
        // Places the flame at a random spot in the hitbox, inset 10 units from each edge: a hitbox
        // with x 0 and width 100 gives an x between 10 and 90.
        emitter.setPosition(structure.getHitbox().x + 10 + MathUtils.random(structure.getHitbox().width - 20), structure.getHitbox().y + 10 + MathUtils.random(structure.getHitbox().height - 20));
        burningStructure.getEmitters().add(emitter);
        emitter.start();
    }

    /**
     * Follows the character while it lives and stays cursed. Once either ends, allowCompletion
     * lets the particles already out die off instead of vanishing.
     */
    public void playCursed(final Character character) {
        ParticleEmitter emitter = new EntityParticleEmitter(darkMagePassive.getEmitters().get(0), character) {
            @Override
            public void draw(Batch batch, float deltaTime) {
                super.draw(batch, deltaTime);
                if (character.isAlive() && character.stats.isCursed()) {
                    setPosition(entity.getCenterPosition().x + character.getVelocity().x * deltaTime, entity.getCenterPosition().y + character.getVelocity().y * deltaTime);
                } else {
                    allowCompletion();
                }
            }
        };
        darkMagePassive.getEmitters().add(emitter);
        emitter.start();
    }


    /**
     * Uses the same scheme as playCursed, keyed to the burning status instead.
     */
    public void playBurning(final Character character) {
        ParticleEmitter emitter = new EntityParticleEmitter(burningPassive.getEmitters().get(0), character) {
            @Override
            public void draw(Batch batch, float deltaTime) {
                super.draw(batch, deltaTime);
                if (character.isAlive() && character.stats.isBurning()) {
                    setPosition(entity.getCenterPosition().x + character.getVelocity().x * deltaTime, entity.getCenterPosition().y + character.getVelocity().y * deltaTime);
                } else {
                    allowCompletion();
                }
            }
        };
        burningPassive.getEmitters().add(emitter);
        emitter.start();
    }

    public void playKingUltra(Character character) {
        ParticleEmitter emitter = new EntityParticleEmitter(usingSkill.getEmitters().get(0), character);
        usingSkill.getEmitters().add(emitter);
        // Marked continuous with a reddish tint. ownDraw removes only non-continuous emitters, so
        // this one stays in usingSkill as long as it remains continuous.
        emitter.setContinuous(true);
        emitter.getTint().setColors(new float[] {1f, 0.5f, 0.5f});
        emitter.start();
    }

    public void playRevealStealth(Character character) {
        ParticleEmitter emitter = new EntityParticleEmitter(revealStealth.getEmitters().get(0), character);
        revealStealth.getEmitters().add(emitter);
        emitter.start();
    }

    /**
     * Scatters particles along the segment from start to end.
     */
    public void playBlink(Vector2 start, Vector2 end) {
        ParticleEmitter emitter = new ParticleEmitter(blink.getEmitters().get(0));
        emitter.setPosition(start.x, start.y);
        Vector2 left = end.cpy().sub(start);
        // The spawn area is the start-to-end vector, so particles spread over the path. Its
        // components are negative when end lies left of or below start.
        emitter.getSpawnWidth().setHigh(left.x);
        emitter.getSpawnHeight().setHigh(left.y);
        // left.angle() gives the path's direction in degrees from 0 to 360. The sprite rotation is
        // that angle minus 225, spread 30 degrees either side: a path of (100, 100) gives 45 - 225
        // = -180, so the rotation runs from -210 to -150.
        float angle = left.angle() - 45 - 180;
        emitter.getRotation().setHigh(angle - 30, angle + 30);
        // The count scales with the squared distance: the (100, 100) path gives 20000 / 50 = 400,
        // used as both the emission and the cap. A zero-length blink gives 0.
        int count = (int) (end.dst2(start) / 50);
        emitter.getEmission().setHigh(count);
        emitter.setMaxParticleCount(count);
        blink.getEmitters().add(emitter);
        emitter.start();
    }

    /**
     * Tints the skill-use effect by hero; any hero not listed gets a dark grey.
     */
    public void playRevealUsingSkill(Hero hero) {
        ParticleEmitter emitter = new HeroUsingSkillEmitter(usingSkill.getEmitters().get(0), hero);
        usingSkill.getEmitters().add(emitter);
        switch (hero.getHeroBean().getId()) {
            case ARBALEST: emitter.getTint().setColors(new float[]{0.3f, 0.8f, 0.3f}); break;
            case FROST: emitter.getTint().setColors(new float[]{0.5f, 0.5f, 0.8f}); break;
            case GODRIK: emitter.getTint().setColors(new float[]{0.8f, 0.8f, 0.3f}); break;
            case INSIPID: emitter.getTint().setColors(new float[]{0.8f, 0.3f, 0.8f}); break;
            case LANAYA1: emitter.getTint().setColors(new float[]{0.8f, 0.3f, 0.3f}); break;
            case REPLICANT: emitter.getTint().setColors(new float[]{0f, 0f, 0.3f}); break;
            case CRIMSON: emitter.getTint().setColors(new float[]{1f, 1f, 0.3f}); break;
            default: emitter.getTint().setColors(new float[]{0.1250038f, 0.1250038f, 0.1250038f}); break;
        }
        emitter.start();
    }

    /**
     * Returns the copy so the caller can move and stop it. It stays in heal and is drawn by draw
     * until it completes, as long as it is not continuous.
     */
    public ParticleEmitter playHeal() {
        ParticleEmitter p = new ParticleEmitter(heal.getEmitters().get(0));
        p.start();
        heal.getEmitters().add(p);
        return p;
    }

    public ParticleEmitter playGold() {
        ParticleEmitter p = new ParticleEmitter(gold.getEmitters().get(0));
        p.start();
        gold.getEmitters().add(p);
        return p;
    }

    public ParticleEmitter playGoldArrow() {
        ParticleEmitter p = new ParticleEmitter(goldArrow.getEmitters().get(0));
        p.start();
        goldArrow.getEmitters().add(p);
        return p;
    }

    public ParticleEmitter playBlueProjectile() {
        ParticleEmitter p = new ParticleEmitter(blueProjectile.getEmitters().get(0));
        p.start();
        blueProjectile.getEmitters().add(p);
        return p;
    }

    /**
     * Works like playHeal: the caller positions the returned emitter.
     */
    public ParticleEmitter playCircleBurst() {
        ParticleEmitter p = new ParticleEmitter(circleBurst.getEmitters().get(0));
        p.start();
        circleBurst.getEmitters().add(p);
        return p;
    }

    public ParticleEmitter playSacredArrow() {
        ParticleEmitter p = new ParticleEmitter(sacredArrow.getEmitters().get(0));
        p.start();
        sacredArrow.getEmitters().add(p);
        return p;
    }

    public ParticleEmitter playFireArrow() {
        ParticleEmitter p = new ParticleEmitter(fireArrow.getEmitters().get(0));
        p.start();
        fireArrow.getEmitters().add(p);
        return p;
    }

    /**
     * Spans the sprite's width, centred horizontally and placed 173 units above the sprite's y.
     */
    public ParticleEmitter playBuilding(Structure structure) {
        ParticleEmitter p = new ParticleEmitter(building.getEmitters().get(0));
        p.getSpawnWidth().setHigh(structure.sprite.getWidth());
        p.setPosition(structure.sprite.getX() + structure.sprite.getWidth() / 2, structure.sprite.getY() + 173);
        p.start();
        building.getEmitters().add(p);
        return p;
    }

    public ParticleEmitter playRedSpirit() {
        ParticleEmitter p = new ParticleEmitter(redSpirit.getEmitters().get(0));
        p.start();
        redSpirit.getEmitters().add(p);
        return p;
    }

    // Index 0 holds the loaded template emitter, so only the copies are drawn.
    private void ownDraw(ParticleEffect effect, SpriteBatch batch) {
        // Walks backwards so that removeIndex does not skip the emitter that slides into a removed
        // slot.
        for (int i = effect.getEmitters().size - 1; i> 0 ; i--) {
            ParticleEmitter pe = effect.getEmitters().get(i);
            if (batch == null) {
                // LOW graphics, see draw: only an emitter that ends on its own is advanced, so it is
                // removed below; continuous ones wait as they are until drawn again.
                if (!pe.isContinuous()) pe.update(Game.isPauseMode() ? 0 : Gdx.graphics.getDeltaTime());
            } else if (Game.isPauseMode()) {
                pe.draw(batch);
            } else if (Game.isCutscene()) {
                pe.draw(batch, Gdx.graphics.getDeltaTime() / Game.CUTSCENE_SLOWDOWN);
            } else {
                pe.draw(batch, Gdx.graphics.getDeltaTime());
            }
            // Continuous emitters are never removed here, even when complete.
            if (pe.isComplete() && !pe.isContinuous()) {
                effect.getEmitters().removeIndex(i);
            }
        }
    }

    public void draw(SpriteBatch batch) {
        // Game calls this only above LOW graphics. On LOW, drawAbove calls it with no batch: nothing
        // is drawn, but the effects that end on their own still advance, so they are freed or
        // removed as on the other settings.
        if (batch == null || Save.getInstance().graphics != Save.Graphics.LOW) {
            // Pooled effects are also walked backwards, because completed ones are freed and
            // removed in place.
            for (int i = effects.size - 1; i >= 0; i--) {
                ParticleEffectPool.PooledEffect e = effects.get(i);
                if (batch == null) {
                    e.update(Game.isPauseMode() ? 0 : Gdx.graphics.getDeltaTime());
                } else if (Game.isPauseMode()) {
                    e.draw(batch);
                } else if (Game.isCutscene()) {
                    e.draw(batch, Gdx.graphics.getDeltaTime() / Game.CUTSCENE_SLOWDOWN);
                } else {
                    e.draw(batch, Gdx.graphics.getDeltaTime());
                }
                // free hands the effect back to its pool for the next obtain. Removing it from
                // effects keeps it from being drawn or updated here while it is being reused.
                if (e.isComplete()) {
                    e.free();
                    effects.removeIndex(i);
                }
            }
            // This order is the layering order: later effects draw over earlier ones, and the
            // pooled bursts above sit beneath them all.
            ownDraw(heal, batch);
            ownDraw(gold, batch);
            ownDraw(goldArrow, batch);
            ownDraw(circleBurst, batch);
            ownDraw(sacredArrow, batch);
            ownDraw(fireArrow, batch);
            ownDraw(blueProjectile, batch);
            ownDraw(building, batch);
            ownDraw(redSpirit, batch);
            ownDraw(charm, batch);
            ownDraw(explosion, batch);
            ownDraw(godrikExplosion, batch);
            ownDraw(structureExplosion, batch);
            ownDraw(levelup, batch);
            ownDraw(clone, batch);
            ownDraw(frostPassive, batch);
            ownDraw(valkyriePassive, batch);
            ownDraw(darkMagePassive, batch);
            ownDraw(burningPassive, batch);
            ownDraw(burningStructure, batch);
            ownDraw(revealStealth, batch);
            ownDraw(blink, batch);
            ownDraw(usingSkill, batch);
        }
    }

    /**
     * The blizzard is drawn regardless of the graphics setting; weather effects are skipped on
     * LOW, where the effects of draw are advanced here instead, undrawn. Each emitter is moved
     * after drawing, so the next frame spawns relative to the current camera.
     */
    public void drawAbove(SpriteBatch batch) {
        // blizzardEmitter is non-null whenever blizzard is, because loadMapEffects sets both
        // together.
        if (blizzard != null) {
            ownDraw(blizzard, batch);
            // Anchors the emitter at the camera's lower-left corner, which together with the
            // double-size spawn area covers the view.
            blizzardEmitter.setPosition(Game.camera.position.x - Game.camera.viewportWidth / 2, Game.camera.position.y - Game.camera.viewportHeight / 2);
        }
        if (Save.getInstance().graphics != Save.Graphics.LOW) {
            // These branches match loadMapEffects: each reads an emitter loaded only for that
            // weather, so the map's weather must not change between the two calls.
            if (Game.map.getWeather() == MapBean.Weather.THUNDER) {
                ownDraw(rain, batch);
                // Rain starts 100 units right of the camera centre and one viewport height above
                // it, so the drops enter from above the view.
                rainEmitter.setPosition(Game.camera.position.x + 100, Game.camera.position.y + Game.camera.viewportHeight);
            } else if (Game.map.getWeather() == MapBean.Weather.SNOWY) {
                ownDraw(snow, batch);
                snowEmitter.setPosition(Game.camera.position.x, Game.camera.position.y);
            } else if (Game.map.getWeather() == MapBean.Weather.LAVA) {
                ownDraw(lava, batch);
                lavaEmitter.setPosition(Game.camera.position.x, Game.camera.position.y);
            }
        } else {
            draw(null);
        }
    }

    /**
     * Releases the standalone effects. Weather and blizzard effects are null-checked because they
     * exist only when loadMapEffects created them.
     */
    public void dispose() {
        heal.dispose();
        gold.dispose();
        goldArrow.dispose();
        circleBurst.dispose();
        sacredArrow.dispose();
        fireArrow.dispose();
        blueProjectile.dispose();
        building.dispose();
        redSpirit.dispose();
        if (rain != null) rain.dispose();
        if (snow != null) snow.dispose();
        if (lava != null) lava.dispose();
        charm.dispose();
        explosion.dispose();
        godrikExplosion.dispose();
        structureExplosion.dispose();
        levelup.dispose();
        clone.dispose();
        frostPassive.dispose();
        valkyriePassive.dispose();
        darkMagePassive.dispose();
        burningPassive.dispose();
        revealStealth.dispose();
        blink.dispose();
        usingSkill.dispose();
        burningStructure.dispose();
        if (blizzard != null) blizzard.dispose();
        if (Game.map.getWeather() == MapBean.Weather.THUNDER) {
            rain.dispose();
        } else if (Game.map.getWeather() == MapBean.Weather.SNOWY) {
            snow.dispose();
        } else if (Game.map.getWeather() == MapBean.Weather.LAVA) {
            lava.dispose();
        }
    }
}
