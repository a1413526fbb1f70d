/*
 * Player is the hero steered by local touch input. Each update turns a touch into a world-space
 * destination and, when online, sends at most one position packet per tenth of a second of held
 * touch; it then hands over to Hero's update. It also hooks into the Hero lifecycle: death trims
 * gold according to the passive skill, and level-ups notify the GUI and pass stat gains to
 * Game.lanaya. Active-skill events reach the GUI before the base handling. A per-second tick
 * drives optional auto-attack and a one-time dialogue. Much of the code reads shared static state
 * on Game, including Game.player rather than this.
 */
package com.renvirex.starrows.entity;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.gui.menu.HeroBean;
import com.renvirex.starrows.multiplayer.Client;
import com.renvirex.starrows.projectile.ProjectileFactory;
import com.renvirex.starrows.utils.IngameInputProcessor;
import com.renvirex.starrows.utils.Save;

public class Player extends Hero {

    // -------------------------- VARIABLES --------------------------

    public int goldSpent = 0;

    /**
     * Seconds of held touch since the last position packet; update resets it to zero whenever a
     * packet is sent.
     */
    private float packetOptimiser = 0;

    /**
     * Set the first time the difficulty-11 dialogue check passes, so doEachSeconds attempts that
     * dialogue only once per Player.
     */
    private boolean hasSaidDarkMesmer = false;

    /**
     * When false, touches stop setting a destination in update, while super.update still runs
     * every frame.
     */
    public boolean acceptInput = true;

    // -------------------------- CONSTRUCTOR --------------------------

    protected Player() {
        super();
    }

    public Player(Vector2 position, HeroBean hero, Team team, int uid, String username){
        super(position, team, hero, uid, username);
    }

    public Player(Hero hero) {
        // Builds a Player from an existing Hero's position, team, bean and id through the
        // four-argument Hero constructor.
        super(hero.position, hero.getTeam(), hero.heroBean, hero.heroId);
    }

    public Player(Vector2 position, HeroBean hero, Team team) {
        // Offline form: uid -1 and a null username.
        this(position, hero, team, -1, null);
    }

    // -------------------------- METHODS --------------------------

    public void setDestination(float x, float y){
        destination.set(x, y);
    }

    @Override
    public Vector2 getDestination(){
        return destination;
    }

    @Override
    public void update(float delta) {
        if(Game.inputProcessor.canMove) {
            // Touch steers only when movement is allowed and no construction mode, cutscene, bow
            // attack or chase target is active; these checks and the destination write go through
            // Game.player, not this.
            if (Gdx.input.isTouched() && !Game.isConstructionMode() && !Game.isCutscene()
                    && !Game.player.getBow().isAttacking() && Game.player.getChased() == null && acceptInput) {
                Game.player.setDestination(IngameInputProcessor.getAbsoluteTouchX(Gdx.input.getX()), IngameInputProcessor.getAbsoluteTouchY(Gdx.input.getY()));
                // The add-assign runs only online, so the counter grows only while a touch is
                // held. A packet goes out once it passes 0.1; at 60 fps (delta about 0.0167) that
                // is roughly every sixth or seventh frame.
                if (Game.isOnline && (packetOptimiser += delta) > 0.1f) {
                    packetOptimiser = 0;

                    Client.getInstance().sendPositionAndDestination(position, destination, false, true);
                }
            }
        }

        // Runs on every frame, whatever the input checks above decided.
        super.update(delta);
    }

    @Override
    public void die(Character opponent, boolean bypass) {
        // Online, gold is cut and the camera position saved only when bypass is true; the base die
        // runs in every case.
        if(!Game.isOnline || bypass) {
            Game.cameraPositionSwitch = Game.camera.position.cpy();
            //keeps 70% of gold with steam sale passive skill, none with giant, 50% otherwise
            if (heroBean.getPassiveSkill() == HeroBean.PassiveSkill.STEAM_SALES) {
                gold *= 0.7;
            } else if (heroBean.getPassiveSkill() == HeroBean.PassiveSkill.GIANT){
                gold = 0;
            } else {
                gold *= 0.5;
            }
        }

        super.die(opponent, bypass);
    }

    @Override
    protected void checkLevelUp() {
        super.checkLevelUp();

        // Passes the player's xp modulo 5 to the GUI; for example, xp 12 passes 2.
        Game.getGameGUI().onKill(Game.player.xp % 5);

        // The particles play on Lanaya only at multiples of 5 xp, and not when graphics are set to
        // LOW.
        if (Game.lanaya != null && xp % 5 == 0 && Save.getInstance().graphics != Save.Graphics.LOW) {
            Game.particleManager.playLevelUp(Game.lanaya);
        }
    }

    @Override
    protected int getGoldValue() {
        // Returns 0 in place of Hero's gold value.
        return 0;
    }

    @Override
    public Vector2 getVelocity() {
        return velocity;
    }

    /**Each new level
     * gives bonus hp and attack to Lanaya*/
    @Override
    public void giveLvlStatBonus(){
        super.giveLvlStatBonus();
        if(Game.lanaya != null) {
            Game.lanaya.bow.addAttackMinMax(heroBean.getAttackGain()[0], heroBean.getAttackGain()[1]);
            Game.lanaya.stats.hpCur += heroBean.getHpGain();
            Game.lanaya.stats.hpMax += heroBean.getHpGain();
            // Speed gain stops from level 99 on, while HP and attack gains still apply.
            if(getLevel() < 99) {
                Game.lanaya.stats.speed += heroBean.getSpeedGain();
            }
        }
    }

    @Override
    protected void onActiveSkillFinished() {
        Game.getGameGUI().onActiveSkillFinished();
        super.onActiveSkillFinished();
    }

    @Override
    protected void onActiveSkillReady() {
        Game.getGameGUI().onActiveSkillReady();
        super.onActiveSkillReady();
    }

    @Override
    protected void doEachSeconds() {
        super.doEachSeconds();

        // Auto-attack fires on a tick only while the setting is on, the player is standing still,
        // nothing is chased and the bow is displayed.
        if(Save.getInstance().enableAutoAttack && !isMoving() && chased == null && displayBow) {//auto-attack
            attackClosestTarget();
        }

        // The flag is set before the inner checks, so if the first hero AI is dead at the first
        // tick past 55, the dialogue is skipped for good.
        if(Game.difficulty == 11 && !hasSaidDarkMesmer && Game.timer >= 55){
            hasSaidDarkMesmer = true;

            // Only the first entry of Game.heroAIs is checked.
            if(Game.heroAIs.first().isAlive()) {
                // As LANAYA1, the player gets a two-line exchange when a living Lanaya exists (the
                // reply passes 5.2 to addText); otherwise the player speaks alone.
                if (heroBean.getId() == HeroBean.Hero.LANAYA1) {
                    if (Game.lanaya != null && Game.lanaya.isAlive()) {
                        Game.lanaya.addText("Sister... I'm feeling her dark aura...");
                        addText("Me too. She's near. Be careful!", 5.2f);
                    } else {
                        addText("I'm feeling her... She's close...");
                    }
                } else if (Game.lanaya != null && Game.lanaya.isAlive()) {
                    Game.lanaya.addText("Something bad is coming, be careful!");
                }
            }
        }
    }

    @Override
    public void receiveDamage(Character sender, int dmg, float angle, ProjectileFactory.TYPE type) {
        super.receiveDamage(sender, dmg, angle, type);

        // After base damage handling, an idle auto-attacking player with no chase target turns on
        // a sender it may attack whose center lies inside its range.
        if(Save.getInstance().enableAutoAttack && !isMoving() && chased == null && sender != null
                && canAttackThisTarget(sender) && range.contains(sender.getCenterPosition())){
            setChased(sender);
        }
    }
}
