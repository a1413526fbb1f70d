/*
 * A ranged AI soldier whose health, size, range and bow damage come from its team's hero commander
 * at spawn. Its sprite data sits in static fields shared by every instance, so loadImage must run
 * before units are drawn.
 */
package com.renvirex.starrows.entity;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.multiplayer.packets.UnitCreationPacket;

public class Attacker extends CharacterAI {

    private static SpriteAnimation spriteAnimation;
    private static TextureAtlas.AtlasRegion spritesheet;

    protected Attacker() {}

    public Attacker(Vector2 spawn, Team team, Stats stats) {
        // The bow type follows the commander's hero id.
        super(spawn, new Stats(stats.hpMax, 40f, stats.radius),
                SoldierFactory.createBowFromHeroType(team.commanderBean.getId()), team);
        Hero commander = team.getHeroCommander();
        // Health scales with commander level; with hpMax 100 and level 3 it becomes 130, and the
        // unit starts at full health.
        this.stats.hpMax += commander.getLevel() * 10;
        this.stats.hpCur = this.stats.hpMax;
        // The commander's radius replaces the one from stats, and range is resized to match.
        this.stats.radius = commander.stats.radius;
        range.setRadius(this.stats.radius);
        bow.attackMin = commander.bow.attackMin;
        bow.attackMax = commander.bow.attackMax;
        playSpecialAppearAnimation();
    }

    @Override
    protected SpriteAnimation generateSpriteAnimation() {
        // Null until loadImage has run.
        return spriteAnimation;
    }

    public static void loadImage(TextureAtlas textureAtlas) {
        spritesheet = textureAtlas.findRegion("graphics/spritesheets/attacker");
        // One animation object is shared by every instance.
        spriteAnimation = new SpriteAnimation(spritesheet);
    }

    @Override
    protected TextureAtlas.AtlasRegion getTextureLoaded(TextureAtlas textureAtlas) {
        return spritesheet;
    }

    @Override
    public UnitCreationPacket.CharacterType getType() {
        return UnitCreationPacket.CharacterType.Attacker;
    }
}
