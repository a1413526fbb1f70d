/*
 * Defines a mage variant that swaps in a BlueStaff and its own sprite and network type, while the
 * Mage constructor still sets its stats and commander bonus. Its damage and range come from the
 * path level the same way as for Mage.
 */
package com.renvirex.starrows.entity;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.renvirex.starrows.entity.bow.BlueStaff;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.multiplayer.packets.UnitCreationPacket;

public class MageChaos extends Mage {

    private static SpriteAnimation spriteAnimation;
    private static TextureAtlas.AtlasRegion spritesheet;

    public static final int BASE_HP = 30;

    protected MageChaos() {
    }

    public MageChaos( Vector2 position, Team team, short pathLvl ) {
        // Example: path level 4 gives a BlueStaff with 20 damage and 30 range; the last argument
        // is fixed at 1.
        super( position, team, new BlueStaff( 18 + pathLvl / 2, 26 + pathLvl, 1 ) );
    }

    public MageChaos(Vector2 position, Team team, int damage, int attackRange) {
        super(position, team, new BlueStaff( damage, attackRange, 1 ));
    }

    /**
     * Fills the static sprite shared by all chaos mages; it must be called before any are drawn.
     */
    public static void loadImage( TextureAtlas atlas ) {
        spritesheet = atlas.findRegion( "graphics/spritesheets/wizard-chaos" );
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
     * Lets network peers recreate this unit as a chaos mage rather than a plain mage.
     */
    @Override
    public UnitCreationPacket.CharacterType getType() {
        return UnitCreationPacket.CharacterType.MageChaos;
    }
}
