/*
 * An AI soldier with fixed stats and a GoldBow that gets the merchant boost on creation, can
 * target structures and reports the GoldSoldier type. A gold particle emitter follows it on every
 * update and, on offline deaths or when leaving, is allowed to finish. The emitter is transient
 * and made again in loadAtlasIntoSprite.
 */
package com.renvirex.starrows.entity;

import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.bow.GoldBow;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.multiplayer.packets.UnitCreationPacket;

public class GoldSoldier extends CharacterAI {

    protected GoldSoldier() { }

    public GoldSoldier(Vector2 spawnPosition, Team team) {
        // Fixed stats are built first, then applyMerchantBoost changes them in place.
        super(spawnPosition, new Stats(2000, 27, 120), new GoldBow(130, 170), team);
        em = Game.particleManager.playGold();
        speedAnimationMultiplier = 0.5f;
        stats.applyMerchantBoost();
    }

    private static TextureAtlas.AtlasRegion spritesheet;
    private static SpriteAnimation spriteAnimation;
    /**
     * transient and set only by the argument constructor or loadAtlasIntoSprite, so one of them
     * must run before update.
     */
    private transient ParticleEmitter em;

    public static void loadImage(TextureAtlas atlas) {
        spritesheet = atlas.findRegion("graphics/spritesheets/goldcloth");
        spriteAnimation = new SpriteAnimation(spritesheet);
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        // Moved to the soldier's position plus 13 on each axis every tick.
        em.setPosition(position.x + 13, position.y + 13);
    }

    @Override
    public void die(Character killedBy, boolean isLeaving) {
        // Online deaths of players who are not leaving keep the emitter running; otherwise
        // allowCompletion lets its particles finish before it stops.
        if (!Game.isOnline || isLeaving)
            em.allowCompletion();
        super.die(killedBy, isLeaving);
    }

    @Override
    protected TextureAtlas.AtlasRegion getTextureLoaded(TextureAtlas atlas) {
        return spritesheet;
    }

    @Override
    public void loadAtlasIntoSprite() {
        // A fresh emitter is made before the base class reloads the sprite.
        em = Game.particleManager.playGold();
        super.loadAtlasIntoSprite();
    }

    @Override
    protected SpriteAnimation generateSpriteAnimation() {
        return spriteAnimation;
    }

    @Override
    public UnitCreationPacket.CharacterType getType() {
        return UnitCreationPacket.CharacterType.GoldSoldier;
    }

    @Override
    public boolean canTargetStructures() {
        return true;
    }

}
