/*
 * Builds a boss version of DivineSoldier by scaling the inherited stats after the parent
 * constructor has run. Its death rewards and comments on the killer, then starts the final in-game
 * music. It draws from its own shared sprite, which loadImage must load first, and it is tinted
 * cyan while frosted.
 */
package com.renvirex.starrows.entity;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.team.Team;

public class LegendaryDivineSoldier extends DivineSoldier {

    private static TextureAtlas.AtlasRegion spritesheet;
    private static SpriteAnimation spriteAnimation;

    public LegendaryDivineSoldier(Vector2 position, Team team) {
        super( position, team );
        // Health is raised to 1.5 times the max, and current health is then set to five times that
        // new max. For example, a max of 100 becomes 150 and current health becomes 750. Halving
        // attackTime and setting speed to 10 with a quarter-speed animation make it attack faster
        // and move slowly.
        isCharmed = true;
        stats.hpMax *= 1.5f;
        stats.hpCur = stats.hpMax * 5;
        bow.attackTime /= 2;
        stats.speed = 10;
        speedAnimationMultiplier = 0.25f;
    }
    
    /**
     * Sets the static region and animation shared by all instances; generateSpriteAnimation
     * returns null before this runs.
     */
    public static void loadImage( TextureAtlas atlas ) {
        spritesheet = atlas.findRegion( "graphics/spritesheets/legendary-archer-hawk" );
        spriteAnimation = new SpriteAnimation( spritesheet );
    }
    
    @Override
    protected SpriteAnimation generateSpriteAnimation() {
        return spriteAnimation;
    }

    @Override
    public void die( Character actor, boolean local ) {
        // Base death handling runs first, then a 4-long cutscene centres on a copy of the killer's
        // position.
        super.die( actor, local );
        Game.setCutscene( actor.getCenterPosition().cpy(), 4 );
        if (actor instanceof Hero) {
            Hero h = (Hero) actor;
            // A hero killer is rewarded with current health set to twice its maximum, then says
            // the line picked for its hero id. A non-hero killer says a generic line and is
            // promoted if it is a CharacterAI.
            h.stats.hpCur = h.stats.hpMax * 2;
            String saying = null;
            switch (h.heroBean.getId()) {
                case ARBALEST:
                    saying = "The Legendary Divine Archer has fallen under my piercing arrows!";
                    break;
                case LANAYA1:
                    saying = "The Legendary Divine Archer is now gone. Let's go claim the throne now!";
                    break;
                case REPLICANT:
                    saying = "The Legendary Divine Archer was no match to my swords.";
                    break;
                case GODRIK:
                    saying = "The Legendary Divine Archer wasn't strong enough to endure my attacks!";
                    break;
                case INSIPID:
                    saying = "You were a worthy opponent, Legendary Divine Archer.";
                    break;
                case CRIMSON:
                    saying = "My fire has consumed the Legendary Divine Archer.";
                    break;
                case DARKMESMER:
                    saying = "Begone!";
                    break;
                case DARKMAGE:
                    saying = "My Darkness was superior to The Legendary Divine Archer!";
                    break;
                case VALKYRIE:
                    saying = "The Niflheim has fallen! To victory!";
                    break;
                case FROST:
                    saying = "My ice will is now the grave of the Legendary Divine Archer!";
                    break;
                case ASSASSIN:
                    saying = "A legendary death for a legendary archer!";
                    break;
            }
            h.addText(saying);
        } else {
            actor.addText("I've defeated the legendary Archer! Victory is ours!");

            if (actor instanceof CharacterAI) ((CharacterAI)actor).promote();
        }
        // The final music starts on every death of this unit, whoever the killer was.
        Game.getSoundManager().playInGameFinalMusic();
    }

    @Override
    protected Color retrieveColor() {
        // Frost status is the only thing that changes the tint.
        return stats.isFrosted() ? Color.CYAN : Color.WHITE;
    }
}
