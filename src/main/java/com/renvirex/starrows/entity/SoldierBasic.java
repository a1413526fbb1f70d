/*
 * Defines the weakest soldier, built with Stats(50, 30, 60) and a BasicBow of 3 to 6, then given
 * the merchant boost. Its sprite region and animation are static and shared by every instance.
 * loadImage must fill them before instances ask for them, or those getters return null.
 */
package com.renvirex.starrows.entity;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.renvirex.starrows.entity.bow.BasicBow;
import com.renvirex.starrows.entity.team.Team;

public class SoldierBasic extends CharacterAI {

    private static SpriteAnimation spriteAnimation;
    private static TextureAtlas.AtlasRegion spritesheet;

    protected SoldierBasic(){super();};

    public SoldierBasic(Vector2 position, Team team){
        super(position,  new Stats(50, 30, 60), new BasicBow(3, 6), team);
        stats.applyMerchantBoost();
    }

    //init
    public static void loadImage(TextureAtlas teamsSpritesheet){
        // Replacing these statics changes the sprite for all existing and future soldiers of this
        // type.
        spritesheet = teamsSpritesheet.findRegion("graphics/spritesheets/soldier");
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
}
