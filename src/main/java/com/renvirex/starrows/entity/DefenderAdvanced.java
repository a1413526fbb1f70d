/*
 * A defender that uses the defender2 spritesheet and is marked charmed when built. Its target
 * search picks the nearest enemy character, but it switches at once to any GoldSoldier found
 * within stats.radius. Movement and stopping come from Defender.
 */
package com.renvirex.starrows.entity;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.bow.Bow;
import com.renvirex.starrows.entity.team.Team;

public class DefenderAdvanced extends Defender {

    protected DefenderAdvanced() { }

    public DefenderAdvanced(Vector2 spawnPosition, Stats stats, Bow bow, Team team, Vector2 destinationPosition, short id) {
        super(spawnPosition, stats, bow, team, destinationPosition, id);
        isCharmed = true;
    }

    /**
     * Static, so all instances share one region and animation; loadImage must run before any
     * instance draws.
     */
    private static TextureAtlas.AtlasRegion spritesheet;
    private static SpriteAnimation spriteAnimation;

    public static void loadImage(TextureAtlas atlas) {
        spritesheet = atlas.findRegion("graphics/spritesheets/defender2");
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
    public Entity getClosestEnemyEntity() {
        float minDist = Float.MAX_VALUE;
        Character closestEntity = null;
        // The break means a GoldSoldier in range is chosen even if a closer enemy came earlier in
        // the list. With no enemies the result is null.
        for (Character entity : Game.entityHandler.characterList) {
            if (entity != this && entity.getTeam() != getTeam()) {
                float dist = entity.getPosition().dst(position.x, position.y);
                if (dist < minDist) {
                    minDist = dist;
                    closestEntity = entity;
                }
                if (entity instanceof GoldSoldier && entity.getPosition().dst(position.x, position.y) < stats.radius) {
                    closestEntity = entity;
                    break;
                }
            }
        }

        // The choice is also stored in the inherited closestEntity field, besides being returned.
        this.closestEntity = closestEntity;

        return closestEntity;
    }

}
