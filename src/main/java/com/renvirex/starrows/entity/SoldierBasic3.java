/*
 * Defines the strongest soldier tier, built with Stats(250, 44, 75) and a BasicBow of 14 to 20,
 * then given the merchant boost. The sprite region and animation are static: loadImage sets them
 * once from the soldierup region and every instance shares them. getType names this class in unit
 * creation packets.
 */
package com.renvirex.starrows.entity;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.renvirex.starrows.entity.bow.BasicBow;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.multiplayer.packets.UnitCreationPacket;

public class SoldierBasic3 extends CharacterAI {

    private static SpriteAnimation spriteAnimation;
    private static TextureAtlas.AtlasRegion spritesheet;

    protected SoldierBasic3(){super();};

    public SoldierBasic3(Vector2 position, Team team){
        super(position,  new Stats(250, 44, 75), new BasicBow(14, 20), team);
        stats.applyMerchantBoost();
    }

    //init
    public static void loadImage(TextureAtlas teamsSpritesheet){
        spritesheet = teamsSpritesheet.findRegion("graphics/spritesheets/soldierup");
        // The animation is built from the region just looked up, so a missing region gives a
        // broken shared animation for every instance.
        spriteAnimation = new SpriteAnimation(spritesheet);
    }

    @Override
    protected SpriteAnimation generateSpriteAnimation() {
        return spriteAnimation;
    }

    @Override
    protected TextureAtlas.AtlasRegion getTextureLoaded(TextureAtlas teamsSpritesheet) {
        return spritesheet;
    }

    @Override
    public UnitCreationPacket.CharacterType getType() {
        // Names this class by its UnitCreationPacket character type.
        return UnitCreationPacket.CharacterType.SoldierBasic3;
    }
}
