/*
 * Defines the basic staff-wielding AI unit. The public constructors build a BasicStaff from either
 * a path level or explicit damage and range, then pass it to the protected constructor; subclasses
 * pass their own staff there as well. That constructor sets the base stats and, under an INSIPID
 * commander, starts the unit above its maximum health.
 */
package com.renvirex.starrows.entity;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.renvirex.starrows.entity.bow.BasicStaff;
import com.renvirex.starrows.entity.bow.Bow;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.gui.menu.HeroBean;
import com.renvirex.starrows.multiplayer.packets.UnitCreationPacket;

public class Mage extends CharacterAI {

    public static final int BASE_HP = 40;
    private static SpriteAnimation spriteAnimation;
    private static TextureAtlas.AtlasRegion spritesheet;

    protected Mage() {
    }

    public Mage(Vector2 position, Team team, short pathLvl) {
        // Damage and range grow with the path level, using integer division for damage: level 3
        // gives a BasicStaff of 19 damage and 29 range.
        this(position, team, new BasicStaff( 18 + pathLvl / 2, 26 + pathLvl ));
    }

    public Mage(Vector2 position, Team team, int damage, int attackRange) {
        this(position, team, new BasicStaff( damage, attackRange ));
    }

    protected Mage(Vector2 position, Team team, Bow bow) {
        super(
                position,
                new Stats(BASE_HP,
                        30,
                        120
                )
                , bow, team);
        // Only a team with an INSIPID commander gets the bonus. Assuming the 40 max is kept,
        // upgrade level 0 starts at 60 health, level 1 at 80, and any higher level at 120.
        if (team.commanderBean != null) {
            if (team.commanderBean.getId() == HeroBean.Hero.INSIPID) {
                if (team.upgradeLevel == 0) stats.hpCur = (int) (stats.hpMax * 1.5f);
                else if (team.upgradeLevel == 1) stats.hpCur = stats.hpMax * 2;
                else {
                    stats.hpCur = stats.hpMax * 3;
                }
            }
        }
    }

    public static void loadImage( TextureAtlas atlas ) {
        spritesheet = atlas.findRegion( "graphics/spritesheets/wizard" );
        spriteAnimation = new SpriteAnimation( spritesheet );
    }

    @Override
    protected SpriteAnimation generateSpriteAnimation() {
        return spriteAnimation;
    }

    @Override
    protected TextureAtlas.AtlasRegion getTextureLoaded( TextureAtlas atlas ) {
        return spritesheet;
    }

    /**
     * Tells the network layer which unit class to recreate for this unit.
     */
    @Override
    public UnitCreationPacket.CharacterType getType() {
        return UnitCreationPacket.CharacterType.Mage;
    }

    /**
     * Lets mages attack structures as well as characters.
     */
    @Override
    public boolean canTargetStructures() {
        return true;
    }
}
