/*
 * The plainest defender: it only supplies the defender1 spritesheet and its animation. Travel,
 * stopping, targeting and death handling all come from Defender.
 */
package com.renvirex.starrows.entity;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.renvirex.starrows.entity.bow.Bow;
import com.renvirex.starrows.entity.team.Team;

public class DefenderBasic extends Defender {

    protected DefenderBasic() { }

    public DefenderBasic(Vector2 spawnPosition, Stats stats, Bow bow, Team team, Vector2 destinationPosition, short id) {
        super(spawnPosition, stats, bow, team, destinationPosition, id);
    }

    /**
     * Static and shared by every instance, set by loadImage. getTextureLoaded ignores its atlas
     * argument and returns this cached region.
     */
    private static TextureAtlas.AtlasRegion spritesheet;
    private static SpriteAnimation spriteAnimation;

    public static void loadImage(TextureAtlas atlas) {
        spritesheet = atlas.findRegion("graphics/spritesheets/defender1");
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

}
