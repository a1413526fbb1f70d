/*
 * An AI soldier whose stats and bow are chosen by the caller. It only adds the einherjar
 * spritesheet and reports the Einherjar type, and everything else comes from CharacterAI.
 */
package com.renvirex.starrows.entity;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.renvirex.starrows.entity.bow.Bow;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.multiplayer.packets.UnitCreationPacket;

public class Einherjar extends CharacterAI {

    protected Einherjar() { }

    public Einherjar(Vector2 spawnPosition, Team team, Stats stats, Bow bow) {
        super(spawnPosition, stats, bow, team);
    }

    /**
     * Shared by all instances and filled by loadImage, which must run before any Einherjar is
     * drawn.
     */
    private static TextureAtlas.AtlasRegion spritesheet;
    private static SpriteAnimation spriteAnimation;

    public static void loadImage(TextureAtlas atlas) {
        spritesheet = atlas.findRegion("graphics/spritesheets/einherjar");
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
    public UnitCreationPacket.CharacterType getType() {
        return UnitCreationPacket.CharacterType.Einherjar;
    }

}
