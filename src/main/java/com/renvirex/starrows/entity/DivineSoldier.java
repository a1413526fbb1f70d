/*
 * An AI soldier built with fixed stats and a SacredBow, which can target structures and reports
 * the DivineSoldier type. A particle emitter is made with it, moved to the soldier on every update
 * and, on offline deaths or when leaving, allowed to finish. The emitter is transient and rebuilt
 * in loadAtlasIntoSprite before the sprite is reloaded.
 */
package com.renvirex.starrows.entity;

import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.bow.SacredBow;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.multiplayer.packets.UnitCreationPacket;

public class DivineSoldier extends CharacterAI {

    protected DivineSoldier() { }

    public DivineSoldier(Vector2 spawnPosition, Team team) {
        // Unlike Einherjar, stats and bow are fixed here rather than passed in by the caller.
        super(spawnPosition, new Stats(10000, 27, 125), new SacredBow(250, 300, 1f), team);
        initParticle();
        speedAnimationMultiplier = 0.5f;
    }

    private static TextureAtlas.AtlasRegion spritesheet;
    private static SpriteAnimation spriteAnimation;
    /**
     * transient, so it is not kept by Java serialization; only the argument constructor and
     * loadAtlasIntoSprite assign it, and one of them must run before update.
     */
    private transient ParticleEmitter em;

    public static void loadImage(TextureAtlas atlas) {
        spritesheet = atlas.findRegion("graphics/spritesheets/divinecloth");
        spriteAnimation = new SpriteAnimation(spritesheet);
    }

    @Override
    protected TextureAtlas.AtlasRegion getTextureLoaded(TextureAtlas atlas) {
        return spritesheet;
    }

    @Override
    protected SpriteAnimation generateSpriteAnimation() {
        return spriteAnimation;
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        // The emitter follows the soldier at a 13 by 13 offset from its position.
        em.setPosition(position.x + 13, position.y + 13);
    }

    @Override
    public void loadAtlasIntoSprite() {
        // The emitter is made first so it exists before the base class reloads the sprite.
        initParticle();
        super.loadAtlasIntoSprite();
    }

    private void initParticle() {
        em = Game.particleManager.playSacredArrow();
        // Raises the spawn area and particle scale highs to 20 and sets the duration to 450.
        em.getSpawnHeight().setHigh(20f);
        em.getSpawnWidth().setHigh(20f);
        em.getXScale().setHigh(20f);
        em.getYScale().setHigh(20f);
        em.duration = 450f;
    }

    @Override
    public void die(Character killedBy, boolean isLeaving) {
        // allowCompletion lets particles already emitted finish instead of cutting them off.
        if (!Game.isOnline || isLeaving)
            em.allowCompletion();
        super.die(killedBy, isLeaving);
    }

    @Override
    public UnitCreationPacket.CharacterType getType() {
        return UnitCreationPacket.CharacterType.DivineSoldier;
    }

    @Override
    public boolean canTargetStructures() {
        return true;
    }

}
