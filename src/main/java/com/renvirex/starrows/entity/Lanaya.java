/*
 * Drives the helper archer who follows the player and fights beside them. The constructor picks a
 * greeting and sets the player as the followed character. Targeting prefers whatever the player is
 * chasing. In tutorial mode, when her health drops below a fifth she withdraws: update sends her
 * to her king, and a path callback stops her on arrival. doEachSeconds then heals her in her own
 * base until she is at full health and restores her speed. The isWithdrawing flag is the shared
 * state that makes targeting, following, chasing and path-following overrides stand aside. Each
 * hasSaid flag makes a tutorial line play at most once per instance.
 */
package com.renvirex.starrows.entity;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.bow.BasicBow;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.gui.menu.HeroBean;
import com.renvirex.starrows.projectile.ProjectileFactory;

import java.util.concurrent.Callable;

public class Lanaya extends CharacterAI {

    /**
     * Shared by every instance and set only by loadImage, so loadImage must run before any Lanaya
     * is drawn or generateSpriteAnimation and getTextureLoaded return null.
     */
    private static TextureAtlas.AtlasRegion spritesheet;
    private static final int MOVING_OFFSET = 30;
    private static final float PERFORMANCER = 0.1f;

    private static SpriteAnimation spriteAnimation;

    /**
     * True from the low-health retreat until she is fully healed; while set, setChased,
     * findFollowedCharacter and getClosestEnemyEntity do nothing or return null, so she neither
     * fights nor follows.
     */
    private boolean isWithdrawing = false;
    /**
     * One-shot guards for tutorial remarks: each is set when its line is spoken and never cleared,
     * so every remark plays at most once per instance.
     */
    private boolean hasSaidBaseEnemy = false;
    private boolean hasSaidBaseAlly = false;
    private boolean hasSaidKingUnderAttack = false;
    private boolean hasSaidEnemyKingUnderAttack = false;
    private boolean hasSaidAllyKingUnderAttack = false;
    private boolean hasSaidHeal = false;

    public boolean tutorial;

    protected Lanaya() {}

    public Lanaya(Vector2 position, Team team, boolean tutorial) {
        // Hit points are 200 on difficulty 11 and 90 otherwise. Speed is copied from the player's
        // speed at this moment, so she keeps pace with them.
        super(position, new Stats(Game.difficulty == 11 ? 200 : 90,
                Game.player.stats.speed,
                85
        ), new BasicBow(11, 20), team);
        this.tutorial = tutorial;
        String initialSentence;
        // With the LANAYA1 hero she addresses the player as her sister. Otherwise,
        // MathUtils.random(1) returns 0 or 1 inclusive, choosing between greeting by the hero's
        // role or by name.
        if (Game.player.heroBean.getId() == HeroBean.Hero.LANAYA1) {
            initialSentence = "I'll help you, sis!";
        } else {
            switch (MathUtils.random(1)) {
                case 0:
                    initialSentence = "I'll help you, " + Game.player.getHeroBean().getRole() + "!";
                    break;
                case 1:
                    initialSentence = "I'll help you, " + Game.player.getHeroBean().getName() + "!";
                    break;
                default:
                    initialSentence = "";
            }
        }
        // On difficulty 11 a second line is appended after a newline to the greeting chosen above.
        if (Game.difficulty == 11) {
            if (Game.player.heroBean.getId() == HeroBean.Hero.LANAYA1) {
                initialSentence += "\nTogether we can do it!";
            } else {
                initialSentence += "\nWe have to defeat the Dark Mesmer and end the war!";
            }
        }
        addText(initialSentence);
        // Following the player is the default; findFollowedCharacter may change it later unless
        // she is withdrawing.
        followedCharacter = Game.player;
    }
    
    /**
     * Loads the shared sprite region and animation once for all instances from the given atlas.
     */
    public static void loadImage( TextureAtlas atlas ) {
    	spritesheet = atlas.findRegion( "graphics/spritesheets/lanayahelper" );
    	spriteAnimation = new SpriteAnimation( spritesheet );
    }

    @Override
    protected SpriteAnimation generateSpriteAnimation() {
        return spriteAnimation;
    }

    @Override
    public Entity getClosestEnemyEntity() {
        // Returning null while withdrawing keeps her from engaging anything on the way back to her
        // king.
        if (isWithdrawing) {
            return null;
        } else if (Game.player.chased != null && Game.player.chased.isAlive()
                && Game.player.chased.getTeam() != team) {
            // The player's own target wins if it is alive and on another team; it is also cached
            // in closestEntity before being returned.
            return closestEntity = Game.player.chased;
        } else {
            return super.getClosestEnemyEntity();
        }
    }

   @Override
   protected void findFollowedCharacter() {
       if (!isWithdrawing) {
           super.findFollowedCharacter();
       }
   }

    @Override
    public void update( float delta ) {
        super.update( delta );

        // When she is idle and has no target, she turns to face the player.
        if (!isMoving() && chased == null) {
            lookAt( Game.player.centerPosition );
        }

        // This fires once per retreat: the isWithdrawing check stops it from repeating until
        // doEachSeconds clears the flag. For example, with 90 max hit points the threshold is 18,
        // and on difficulty 11 with 200 it is 40.
        if (tutorial && stats.hpCur < stats.hpMax * 0.2f && !isWithdrawing) {
            // The chase must be cleared before isWithdrawing is set, because setChased ignores
            // every call while the flag is true.
            setChased( null );
            isWithdrawing = true;
            Game.map.goTo( this, team.king );
            // Stop once the king is reached so the healing in doEachSeconds can start
            pathFinder.setCallable( new Callable() {
                @Override
                public Object call() throws Exception {
                    // The flag is checked again because the callback runs later, when the final
                    // waypoint is reached, and the retreat may have ended by then.
                    if (isWithdrawing) {
                        stats.speed = 0;
                    }
                    return true;
                }
            });

            // Only about half of the retreats get a remark. MathUtils.random(6) yields 0 to 6
            // inclusive, so each of the seven lines is possible.
            if (MathUtils.randomBoolean()) {
                switch (MathUtils.random( 6 )) {
                    case 0:
                        addText("I have to retreat!");
                        break;
                    case 1:
                        addText("I must withdraw for now!");
                        break;
                    case 2:
                        addText("I'm injured.");
                        break;
                    case 3:
                        addText("I must go back to heal...");
                        break;
                    case 4:
                        addText("Damn it... Go on without me for a while.");
                        break;
                    case 5:
                        addText("I took an arrow in the knee. Must heal!");
                        break;
                    case 6:
                        addText("Go on without me!");
                        break;
                }
            }
        }
    }

    @Override
    protected TextureAtlas.AtlasRegion getTextureLoaded( TextureAtlas atlas ) {
        return spritesheet;
    }

    @Override
    protected void applyFactionBoost() {
        // Nothing
    }

    @Override
    public void doEachSeconds() {
        super.doEachSeconds();

        // Healing of 5 per second happens only after she has stopped in her own base. The speed of
        // 0 set by the path callback keeps her still while this runs.
        if (isWithdrawing && !isMoving() && isInOwnBase()) {
            stats.heal( 5, Game.isHost() );
            // On reaching exactly full health the retreat ends. The healed remark plays only on
            // the first recovery, and speed is taken from the player's current speed rather than
            // from its value at construction.
            if (stats.hpCur == stats.hpMax) {
                if (!hasSaidHeal) {
                    hasSaidHeal = true;
                    switch ( MathUtils.random(4) ) {
                        case 0:
                            addText("I'm healed!");
                            break;
                        case 1:
                            addText("Okay, I'm back!");
                            break;
                        case 2:
                            addText("I can help again.");
                            break;
                        case 3:
                            addText("Here we go!");
                            break;
                        case 4:
                            addText("I'm completely healed!");
                            break;
                    }
                }
                isWithdrawing = false;
                stats.speed = Game.player.stats.speed;
            }
        }

        // Because of the else-if, the enemy-base line is only considered on ticks where the
        // leaving-base line is not spoken.
        if (tutorial && !hasSaidBaseAlly
                && !isInOwnBase()) {
            hasSaidBaseAlly = true;
            switch ( MathUtils.random(4) ) {
                case 0:
                    addText("This is the battlefield!");
                    break;
                case 1:
                    addText("Time to get some gold!");
                    break;
                case 2:
                    addText("The battlefield lies ahead...");
                    break;
                case 3:
                    addText("Let's be careful when we're away from our base.");
                    break;
                case 4:
                    addText("To battle!");
                    break;
            }
        } else if (tutorial && !hasSaidBaseEnemy
                && isInEnemyBase && currentBase != null && currentBase.king.isAlive()) {
            // Needs the enemy base's king to be alive. The camera cutscene centres on a copy of
            // the king's position for 3 and the remark is passed -3.
            hasSaidBaseEnemy = true;
            switch ( MathUtils.random(3) ) {
                case 0:
                    addText("Be careful, the enemy King is here!", -3);
                    break;
                case 1:
                    addText("I can see the enemy King from there.", -3);
                    break;
                case 2:
                    addText("This is the enemy King!", -3);
                    break;
                case 3:
                    addText("Our target lies ahead!", -3);
                    break;
            }
            Game.setCutscene( currentBase.king.centerPosition.cpy(), 3 );
        }

        // Fires the first time her own team's king has lost any health.
        if (tutorial && !hasSaidKingUnderAttack
            && team.king.stats.isNotFullHP()) {
            hasSaidKingUnderAttack = true;
            switch ( MathUtils.random(4) ) {
                case 0:
                    addText("Our King is under attack!");
                    break;
                case 1:
                    addText("Our King! No!");
                    break;
                case 2:
                    addText("They've reached our King!");
                    break;
                case 3:
                    addText("The King! Protect our King!");
                    break;
                case 4:
                    addText("Our King needs help.");
                    break;
            }
        }
    }

    @Override
    protected void goBackToNormalPath() {
        // Do nothing
    }

    /**
     * Announces a king below half health, once for an enemy king and once for an allied king. Each
     * announcement also runs a 3-long cutscene on that king. For example, a king with 1000 max
     * health triggers it once its current health is under 500.
     */
    public void sayKingAboutToDie(King king) {
        if (tutorial && (!hasSaidEnemyKingUnderAttack || !hasSaidAllyKingUnderAttack)
                && king.stats.hpMax / 2 > king.stats.hpCur) {
            // Alliance decides which remark applies; a king that has already been announced is
            // skipped, so the second branch can still fire for the other side.
            if (!hasSaidEnemyKingUnderAttack && !king.team.isOnTheSameAllianceAs( team )) {
                hasSaidEnemyKingUnderAttack = true;
                switch ( MathUtils.random(4) ) {
                    case 0:
                        addText("Their King is almost gone!", -3);
                        break;
                    case 1:
                        addText("Victory is almost ours!", -3);
                        break;
                    case 2:
                        addText("Their King can't handle it much more!", -3);
                        break;
                    case 3:
                        addText("Let's use everything we've got against their King!", -3);
                        break;
                    case 4:
                        addText("The king is completely overwhelmed!", -3);
                        break;
                }
                Game.setCutscene( king.centerPosition.cpy(), 3 );
            } else if (!hasSaidAllyKingUnderAttack && king.team.isOnTheSameAllianceAs( team )) {
                hasSaidAllyKingUnderAttack = true;
                switch ( MathUtils.random(4) ) {
                    case 0:
                        addText("Our ally King has almost fallen! They need our help!", -3);
                        break;
                    case 1:
                        addText("Our ally is going to be defeated!", -3);
                        break;
                    case 2:
                        addText("Our ally won't be able to handle them much longer!", -3);
                        break;
                    case 3:
                        addText("We need to help our ally!", -3);
                        break;
                    case 4:
                        addText("Our ally is completely overwhelmed!", -3);
                        break;
                }
                Game.setCutscene( king.centerPosition.cpy(), 3 );
            }
        }
    }

    @Override
    public void die() {
        // The player's reaction depends on their hero. LANAYA1 and VALKYRIE also send a MAGIC
        // projectile from her to the player and play a gold hit at her position; other heroes only
        // get a line, and only if the player is alive.
        if (Game.player.heroBean.getId() == HeroBean.Hero.LANAYA1) {
            if (Game.player.isAlive()) Game.player.addText("Sister!! No!!", -5);
            ProjectileFactory.addProjectileToEntityHandler( ProjectileFactory.TYPE.MAGIC, this, Game.player );
            Game.particleManager.playGoldHit(centerPosition.x, centerPosition.y);
        } else if (Game.player.heroBean.getId() == HeroBean.Hero.VALKYRIE) {
            if (Game.player.isAlive()) Game.player.addText("The Helper has fallen. I shall accomplish my duty.", -5);
            ProjectileFactory.addProjectileToEntityHandler( ProjectileFactory.TYPE.MAGIC, this, Game.player );
            Game.particleManager.playGoldHit( centerPosition.x, centerPosition.y );
        } else if (Game.player.isAlive()) {
            Game.player.addText("Damn it! The Helper has fallen!", -5);
        }
        // These effects and her last words use her position before super.die() runs, which is
        // called last.
        Game.particleManager.playSacredHit( centerPosition.x, centerPosition.y );
        Game.setCutscene( centerPosition.cpy(), 5 );
        addText( Game.player.heroBean.getId() == HeroBean.Hero.LANAYA1
                ? "S-Sorry..." + " S-sis..." : "S-Sorry...", -1.75f );
        super.die();
    }

    @Override
    public void setChased( Entity chased ) {
        // Chase changes are ignored during the retreat so combat cannot pull her off the path to
        // her king.
        if (!isWithdrawing) {
            super.setChased( chased );
        }
    }

    @Override
    protected void followNormalPath() {
        if (!isWithdrawing) {
            super.followNormalPath();
        } else {
            // While withdrawing she skips the normal lane logic and only walks the retreat path
            // that Game.map.goTo gave the path finder, if one is left.
            if (pathFinder.hasPath()) {
                pathFinder.followCurrentPath();
            }
        }
    }

    @Override
    public void getBackToPath() {
        // Instead of returning to a lane path she just drops her target, which makes her fall back
        // to following.
        setChased( null );
    }

    @Override
    public void die( Character actor, boolean local ) {
        // The killer reacts after the base death handling runs. The DARKMESMER hero and the player
        // each get their own line. Any other killer gets a generic line and, if it is an
        // unpromoted CharacterAI, is promoted.
        super.die( actor, local );

        if (actor instanceof Hero && ((Hero) actor).heroBean.getId() == HeroBean.Hero.DARKMESMER) {
            actor.addText("You always were the weakest one!");
        } else if (actor == Game.player) {
            actor.addText("Forgive me... I had to.");
        } else {
            actor.addText("Enemy Hero down!");
            if (actor instanceof CharacterAI && ! ((CharacterAI)actor).isPromoted) {
                ((CharacterAI) actor).promote();
            }
        }
    }
}
