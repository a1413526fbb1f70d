/*
 * Drives a computer-controlled hero. It picks whom to chase, when to retreat to its king and when
 * to fire its active skill, and it steers around base structures when a move would overlap them.
 * update is the entry point: it runs Hero.update, then a throttled decision pass about once per
 * second gated by optiTimer. The fields chased and chasedTmp are shared by setChased,
 * getClosestEnemyEntityOutOfRange and the damage callbacks. setChased either locks a target
 * already in range, or walks toward it with Game.map.goTo and remembers it in chasedTmp so that
 * update can lock it once it is in range. In the level-11 DarkMesmer scenario, receiveDamage also
 * scripts a chain of timed events that spawn extra heroes.
 */
package com.renvirex.starrows.entity;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.renvirex.starrows.Event;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.Character;
import com.renvirex.starrows.entity.Defender;
import com.renvirex.starrows.entity.Entity;
import com.renvirex.starrows.entity.Hero;
import com.renvirex.starrows.entity.King;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.gui.menu.HeroBean;
import com.renvirex.starrows.multiplayer.Client;
import com.renvirex.starrows.projectile.ProjectileFactory;
import com.renvirex.starrows.structure.Structure;
import com.renvirex.starrows.utils.BeansLists;

public class HeroAI extends Hero {

    /**
     * Absolute hit-point ceiling that shouldFlee checks together with the percent threshold. Both
     * must hold, so a hero at 500 hp never passes the low-health flee test, whatever its percent.
     */
    public static final int FLEE_LIFE_TRESHOLD = 450;
    /**
     * Default fraction of max hp for the flee and engage tests. The constructor copies it into
     * fleePercentTreshold, and KANJA overrides the copy.
     */
    private static final float FLEE_PERCENT_TRESHOLD = 0.65f;
    /**
     * Target the hero is walking toward but cannot hit yet. update promotes it to chased once it
     * is in range and attackable. getClosestEnemyEntityOutOfRange returns it as a cached answer
     * for up to 7 seconds.
     */
    private Entity chasedTmp;
    /**
     * Set by checkMovingCollisions while the destination has been moved to slip past a structure.
     * While either flag is set, update stops following the path finder and Hero's own collision
     * handling is skipped.
     */
    private boolean isTryingAnotherDestinationX;
    private boolean isTryingAnotherDestinationY;
    /**
     * Accumulates delta; the decision pass in update runs once it exceeds 1. The constructor seeds
     * it with a value between 0 and -3, which delays a new hero's first pass by 1 to 4 seconds.
     */
    float optiTimer = 0; //optimization timer
    /**
     * Seconds gathered toward the passive +4 xp grant in update; it is reduced by the threshold
     * rather than zeroed, so any overshoot carries into the next grant.
     */
    private float autoLevelUp = 0;
    private boolean firstDamage = false;

    /**
     * Seconds spent standing still, counted only inside the decision pass and reset whenever the
     * hero moves.
     */
    private float noMoveTimer = 0;
    private float skillTimer;
    /**
     * Time since the last full entity scan. Below 7 s, getClosestEnemyEntityOutOfRange returns the
     * still-alive chasedTmp instead of scanning.
     */
    private float lastTimeSinceFullScan = 0;
    private float fleePercentTreshold;

    public HeroAI() {
        super();
    }

    /**
     * nextSkillTimer reads team.getPower(), so it must run after super has set the team.
     * DARKMESMER's countdown is then zeroed so it can use its skill on its first eligible update.
     * KANJA keeps fighting until it is below 10% hp.
     */
    public HeroAI(Vector2 position, Team team, HeroBean heroBean, int heroId) {
        super(position, team, heroBean, heroId);
        nextSkillTimer();
        optiTimer = MathUtils.random(-3f);
        fleePercentTreshold = FLEE_PERCENT_TRESHOLD;

        if(heroBean.getId() == HeroBean.Hero.DARKMESMER) {
            skillTimer = 0;
        }
        else if(heroBean.getId() == HeroBean.Hero.KANJA) {
            fleePercentTreshold = 0.10f;
        }
    }

    /**
     * Order matters: stale targets are dropped before Hero.update, and the decision pass comes
     * before the final checks that send the hero home.
     */
    @Override
    public void update(float delta) {

        // On difficulty 11, every hero except in the DarkMesmer level stays idle for the first 60
        // seconds of Game.timer.
        if(Game.difficulty == 11) {
            if(!Game.isLevel11DarkMesmer() && Game.timer < 60)
                return;
        }

        // Squared distance avoids a square root: 200*200 = 40000, so a target more than 200 units
        // away is forgotten, along with chasedTmp.
        if(chased != null && (!chased.isAlive() ||chased.getPosition().dst2(position) > 200*200))
        {
            chasedTmp = null;
            chased = null;
        }

        super.update(delta);

        // Illusions only re-pick the closest target every 0.6 s and skip every other rule below.
        if(isIllusion) {
            optiTimer += delta;
            if(optiTimer > 0.6f) {
                optiTimer = 0;
                attackClosestTarget();
            }

            return;
        }

        // Only an offline game or the host decides skill use. The host sends the activation
        // through Client rather than calling playActiveSkill directly.
        if(!Game.isOnline || Game.isHost()) {
            skillTimer -= delta;
            if (skillTimer <= 0 && shouldUseActiveSkill()) {
                nextSkillTimer();

                if (!Game.isOnline) {
                    playActiveSkill();
                } else if (Game.isHost()) {
                    Client.getInstance().sendActiveSkillActivation(this);
                }

                canTargetAllies = false;
            }
        }

        // While sidestepping a structure, the path is not followed, because checkMovingCollisions
        // has replaced destination with a detour point.
        if(!isTryingAnotherDestinationX && !isTryingAnotherDestinationY) {
            if (pathFinder.hasPath()) {
                pathFinder.followCurrentPath();
            }
        }

        // Promotes a remembered target once it is in range. The return ends this frame early,
        // skipping the decision pass.
        if(chased == null && chasedTmp != null && chasedTmp.isAlive()) {
            if (isInRangeToAttack(chasedTmp)) {
                if (canAttackThisTarget(chasedTmp)) {
                    setChased(chasedTmp);
                    return;
                }
                else
                {
                    chasedTmp = null;
                }
            }
        }

        optiTimer += delta;
        // The decision pass runs at most about once per second, and not while a path is still
        // being computed toward an existing target.
        if (optiTimer > 1 && (!pathFinder.hasPath() || chased == null || !pathFinder.computing)) {

            autoLevelUp+=optiTimer;
            // Weaker teams level more slowly: power 9 gives +4 xp every 50 s, power 5 every 90 s.
            float autoLevelUpThreshold = 450 / team.getPower();
            if(autoLevelUp > autoLevelUpThreshold) {
                xp+=4;
                levelUpXp();
                autoLevelUp-=autoLevelUpThreshold;
            }

            // A standing hero with no target picks a random attackable nearby character; shuffling
            // keeps it from always choosing the same list entry.
            if(!isMoving()) {
                if(chased == null)
                {
                    Array<Character> closeCharacters = findCloseCharacters();
                    if(closeCharacters.size > 0) {
                        closeCharacters.shuffle();
                        for (Character character : closeCharacters) {
                            if(canAttackThisTarget(character)) {
                                setChased(character);
                                break;
                            }
                        }
                    }
                }

                noMoveTimer += optiTimer;
                // Keeps a hero that has idled for more than 15 s within 50 units of its king
                // moving by sending it to the king again.
                if(noMoveTimer > 15 && team.kingPosition.dst2(position) < 50 * 50) //Nah am Schloss - gehe nochmal --> Einfach runden machen
                {
                    Game.map.goTo(this, team.king);
                    noMoveTimer = 0;
                }
            }
            else {
                noMoveTimer = 0;
            }
            lastTimeSinceFullScan += optiTimer;
            optiTimer=0;

            // Outside any base, a healthy hero looks for a target, and a hurt one may retreat.
            // Inside a base, it engages only above 90% hp, and the flee test can still override
            // that.
            if(!isInAnyBase()) {

                // Example: 700 of 1000 hp with threshold 0.65 passes, since 700 >= 650. The
                // counter is zeroed first, so the call returns a still-alive chasedTmp and scans
                // all entities only otherwise.
                if (chased == null && stats.hpCur >= stats.hpMax * fleePercentTreshold) {
                    lastTimeSinceFullScan = 0;
                    Entity entity = getClosestEnemyEntityOutOfRange();
                    if (entity != null) {
                        setChased(entity);
                    }
                }
                else if(team.getPower() > 6 && !stats.isFrosted()) {
                    if (shouldFlee()) {
                        // Retreats when it has no target, or when the chased character is below
                        // 13% hp; a healthier target keeps it engaged.
                        if (chased == null || chased instanceof Character && ((Character) chased).stats.getPercent() < 0.13f) {
                            setChased(null);
                            Game.map.goTo(this, team.king);
                        }
                    }
                }
            }
            else
            {
                if(stats.getPercent() > 0.9f)
                {
                    Entity entity = getClosestEnemyEntityOutOfRange();
                    if (entity != null) {
                        setChased(entity);
                    }
                }
                if(shouldFlee()) {
                    setChased(null);
                    Game.map.goTo(this, team.king);
                }
            }
        }

        // Hard retreat to the king below 25% hp, whatever the other rules decided.
        if(chased != null && stats.getPercent() < 0.25f)
        {
            setChased(null);
            Game.map.goTo(this, team.king);
        }

        // Drops the target if it is dead or no longer attackable. The player is also abandoned
        // when inside its own base while this hero is below 75% and not berserk, or when more than
        // 1000 units away.
        if(chased != null &&(
                !chased.isAlive()
                        || !canAttackThisTarget(chased)
                        || (chased == Game.player && Game.player.isInOwnBase() && stats.getPercent() < 0.75f && !isBerserkMode())
                        || (chased == Game.player && chased.getPosition().dst(position) > 1000f)
        ) ) {
            setChased(null);
            Game.map.goTo(this, team.king);
        }

        // Default behaviour is to walk back to the own king whenever there is neither a
        // destination nor a target.
        if(!hasDestination() && chased==null)
            Game.map.goTo(this, team.king);
    }

    /**
     * True only while a BERSERK active skill is running.
     */
    private boolean isBerserkMode() {
        return heroBean.getActiveSkill() == HeroBean.ActiveSkill.BERSERK && isUsingActiveSkill();
    }

    /**
     * Teams of power 9 or less fire the skill whenever it is off cooldown. Stronger teams fire it
     * below half hp or while chasing, and GODRIK only while chasing above 75% hp.
     */
    private boolean shouldUseActiveSkill() {
        return team.getPower() <= 9 || stats.hpCur < stats.hpMax / 2 || (chased != null && (heroBean.getId() != HeroBean.Hero.GODRIK || stats.hpCur > stats.hpMax*0.75f));
    }

    /**
     * Example with a cooldown of 10: DARKMESMER waits exactly 10 s, a team above power 5 waits 10
     * to 20 s, and a weaker team waits 30 to 60 s.
     */
    private void nextSkillTimer() {

        if(heroBean.getId() == HeroBean.Hero.DARKMESMER)
            skillTimer = heroBean.getActiveSkillCooldown();
        else if(team.getPower() > 5)
            skillTimer = heroBean.getActiveSkillCooldown() + heroBean.getActiveSkillCooldown()*MathUtils.random(0,1f);
        else
            skillTimer = heroBean.getActiveSkillCooldown() + heroBean.getActiveSkillCooldown()*MathUtils.random(2f,5f);
    }

    /**
     * Announces the skill to the player, except in the DarkMesmer level. The message appears only
     * if the skill is actually running (duration remaining) and the player is alive.
     */
    @Override
    public void playActiveSkill() {
        super.playActiveSkill();
        String gender = "his";

        if(!Game.isLevel11DarkMesmer()) {

            if (heroBean.getId() == HeroBean.Hero.LANAYA1 || heroBean.getId() == HeroBean.Hero.ARBALEST || heroBean.getId() == HeroBean.Hero.VALKYRIE
                    || heroBean.getId() == HeroBean.Hero.DARKMESMER) {
                gender = "her";
            }


            if (activeSkillDurationRemaining > 0 && Game.player.isAlive()) {
                String str;

                // random(0, 1) on ints returns 0 or 1, so the role and the name are used about
                // equally often.
                if (MathUtils.random(0, 1) != 0)
                    str = "The " + heroBean.getRole() + " is using " + gender + " powers!";
                else
                    str = heroBean.getName() + " is using " + gender + " powers!";

                Game.player.addText(str);
            }
        }
    }

    @Override
    public void receiveDamage(Character attacker, int damage, float angle, ProjectileFactory.TYPE damageType) {

        super.receiveDamage(attacker, damage, angle, damageType);

        // On the first hit in the DarkMesmer level, LANAYA1 is rooted with speed 0. The scripted
        // revival below later sets speed to 125.
        if(!firstDamage) {
            firstDamage = true;
            if(Game.isLevel11DarkMesmer() && heroBean.getId() == HeroBean.Hero.LANAYA1) {
                this.stats.speed=0;
                this.addText("You'll pay!");
            }
        }

        // Retaliates only when idle and above half hp, and only against a living, attackable
        // attacker from another alliance.
        if(chased == null && attacker != null && !attacker.team.isOnTheSameAllianceAs(team)
                && attacker.isAlive() && canAttackThisTarget(attacker) && stats.getPercent() > 0.5f) {
            setChased(attacker);
        }

        // Scripted second life: on its first death in the DarkMesmer level, LANAYA1 is revived
        // instead of dying. The deathNumber increment keeps this from happening again.
        if(this.deathNumber==1 && this.stats.hpCur <= 0 && heroBean.getId() == HeroBean.Hero.LANAYA1 && Game.isLevel11DarkMesmer()) {
            this.stats.locallyDead = false;
            this.alive = true;
            this.deathNumber++;

            // The GODRIK hero is created with id 30 at a copy of this position, then levelled
            // through 150 levelUpXp calls.
            final Hero tank = new HeroAI(position.cpy(), team, BeansLists.getInstance().findById(HeroBean.Hero.GODRIK), 30);
            Game.getSoundManager().playLegendaryDivineArcherTheme();
            for(int i = 0; i < 150; i++)
                tank.levelUpXp();


            Game.setCutscene(tank.getCenterPosition().cpy(), 3f);
            tank.addText("Not so fast! I shall not let you harm lady Lanaya!");

            // Every character on the tank's team other than kings, defenders and heroes gets
            // triple max hp and current hp set to five times that. Every Hero on any team gets
            // triple max hp at full health.
            for(Character character : Game.entityHandler.characterList) {
                if(character.team == tank.team && !(character instanceof King) && !(character instanceof Defender) && !(character instanceof Hero)) {
                    character.stats.hpMax*=3;
                    character.stats.hpCur = character.stats.hpMax*5;
                } else if(character instanceof Hero) {
                    character.stats.hpMax*=3;
                    character.stats.hpCur = character.stats.hpMax;
                }
            }

            // Set after the buff loop, so the tank's current hp ends at 30 times its own max.
            tank.stats.hpCur = tank.stats.hpMax*30;



            if(Game.player.isAlive() && tank.isAlive())
                Game.player.addText("Godrik... Curse you!",-3f);

            // Event built with 7f: the first non-hero attacker of the tank speaks, then the loop
            // stops.
            Game.events.add(new Event(7f) {
                @Override
                public void action() {
                    for(Character character : tank.getAttackers()) {
                        if(character instanceof Hero)
                            continue;
                        character.addText("I-It's no use! We can't harm him!");
                        break;
                    }
                }
            });

            // The revived hero gains 1000 max hp, speed 125 and extra bow damage, but restarts
            // with 1 current hp, set at the end.
            this.stats.hpMax+=1000;
            this.addText("Thank you, Godrik!",-2f);
            this.stats.speed=125;

            this.getBow().addAttackMinMax(10,30);

            // The tank starts its skill before it is added to the entity handler.
            tank.playActiveSkill();

            this.stats.hpCur = 1;

            Game.entityHandler.add(tank);

            // Event built with 35f spawns FROST and, in a nested 2f event, ARBALEST on the
            // player's team, 20 units either side of the player's king. Each gets a cutscene and
            // faces the enemy king.
            Game.events.add(new Event(35f) {
                @Override
                public void action() {
                    final Hero jake = new HeroAI(Game.player.team.king.getCenterPosition().cpy().add(20,0), Game.player.team, BeansLists.getInstance().findById(HeroBean.Hero.FROST), 31);
                    Game.entityHandler.add(jake);
                    jake.levelUpFinalFight();

                    if(Game.player.isAlive())
                        Game.player.addText("They are freezing?");

                    Game.events.add(new Event(2f) {
                        @Override
                        public void action() {
                            Game.setCutscene(jake.getCenterPosition().cpy(), 5f);
                            jake.lookAt(Game.teams.get(1).kingPosition);
                            jake.stopAutoMoving();
                            jake.addText("Don't give up, Mera! I will help you! I know the truth about the Great Mesmer!");

                            final Hero bonifaz = new HeroAI(Game.player.team.king.getCenterPosition().cpy().add(-20,0), Game.player.team, BeansLists.getInstance().findById(HeroBean.Hero.ARBALEST), 31);
                            Game.entityHandler.add(bonifaz);
                            bonifaz.levelUpFinalFight();
                            Game.events.add(new Event(2f) {
                                @Override
                                public void action() {
                                    Game.setCutscene(bonifaz.getCenterPosition().cpy(), 5f);
                                    bonifaz.addText("Mera! I know you're on the good side! You don't have to fight alone!");

                                    if(Game.player.isAlive())
                                        Game.player.addText("My old friends... Thank you.",-4f);
                                    bonifaz.lookAt(Game.teams.get(1).kingPosition);
                                }
                            });
                        }
                    });
                }
            });

            // Event built with 15f spawns REPLICANT beside this team's king. Nested events add a
            // cutscene and then VALKYRIE on the opposite side, each facing the player's king.
            Game.events.add(new Event(15f) {
                @Override
                public void action() {

                    final Hero lucia = new HeroAI(HeroAI.this.team.king.getCenterPosition().cpy().add(20,0), HeroAI.this.team, BeansLists.getInstance().findById(HeroBean.Hero.REPLICANT), 31);
                    Game.entityHandler.add(lucia);
                    lucia.lookAt(Game.teams.get(0).kingPosition);
                    lucia.levelUpFinalFight();

                    Game.events.add(new Event(1f) {
                        @Override
                        public void action() {
                            Game.setCutscene(lucia.getCenterPosition().cpy(), 5f);
                            lucia.stopAutoMoving();
                            lucia.lookAt(Game.teams.get(0).kingPosition);

                            lucia.addText("Let me lend you a hand you once again, Lanaya!");
                        }
                    });

                    Game.events.add(new Event(10f) {
                        @Override
                        public void action() {

                            final Hero valkyrie = new HeroAI(HeroAI.this.team.king.getCenterPosition().cpy().add(-20,0), HeroAI.this.team, BeansLists.getInstance().findById(HeroBean.Hero.VALKYRIE), 31);
                            Game.entityHandler.add(valkyrie);

                            Game.events.add(new Event(1f) {
                                @Override
                                public void action() {
                                    Game.setCutscene(valkyrie.getCenterPosition().cpy(), 5f);

                                    valkyrie.addText("Come to my side, Einherjars! It's time to defeat the Dark Mesmer!");
                                    valkyrie.lookAt(Game.teams.get(0).kingPosition);
                                }
                            });

                            valkyrie.levelUpFinalFight();
                        }
                    });
                }
            });

        }
    }

    /**
     * Clearing the map path makes the hero stand and fire instead of continuing to walk after it
     * attacks.
     */
    @Override
    public void attack(Entity character) {
        super.attack(character);
        pathFinder.setMapPath(null);
    }

    /**
     * On a client, the target is only passed to Hero. Otherwise, null or an in-range target is
     * locked at once. An out-of-range target is walked to only if it is safe to approach; failing
     * that, nothing changes and the previous target stays.
     */
    @Override
    public void setChased(Entity chased) {
        if(Game.isOnline && !Game.isHost())
            super.setChased(chased);
        else if (chased == null || isInRangeToAttack(chased)) {
            super.setChased(chased);
            chasedTmp = chased;
        } else if ((team.getPower() < 6 && !chased.getTeam().king.isInRangeToAttack(chased))
                || (team.getPower() >= 6 && (!(chased instanceof Character) || !((Character)chased).isVeryCloseToKing()))){
            Game.map.goTo(this, chased);
            chasedTmp = chased;
        }
    }


    @Override
    public boolean canAttackThisTarget(Entity target) {
        boolean canAttack = super.canAttackThisTarget(target);

        if(canAttack) {
            // Refuses characters whose minimum bow damage is at least half this hero's current hp.
            // Example: at 200 hp, an enemy with attackMin 100 is avoided.
            if(target instanceof Character) {
                if (((Character) target).bow.attackMin >= stats.hpCur/2)
                    return false;
            }
        }

        return canAttack;
    }

    /**
     * Linear scan over all entities using squared distance, which orders targets the same as real
     * distance; returns null if nothing is attackable.
     */
    public Entity getClosestEnemyEntityOutOfRange() {
        float closestDst = Float.MAX_VALUE;
        Entity closestTarget = null;

        if(lastTimeSinceFullScan < 7f && chasedTmp != null && chasedTmp.isAlive()) {
            return chasedTmp;
        }

        for(int i = 0 ; i < Game.entityHandler.entities.size ; i++) {
            Entity entity = Game.entityHandler.entities.get(i);
            if(canAttackThisTarget(entity)) {
                float dst2 = position.dst2(entity.getPosition());

                if (dst2 < closestDst) {
                    closestDst = dst2;
                    closestTarget = entity;
                }
            }
        }

        return closestTarget;
    }

    /**
     * Switches to the attacker when it is free and not fleeing, or when its current target is
     * below 20% hp. Otherwise it retreats if shouldFlee holds.
     */
    public void onAttacked(Character attacker) {
        if( (canAttackThisTarget(attacker) && attacker != chased && !shouldFlee() && getChased() == null)
                || (getChased() instanceof Character && (((Character)getChased()).stats.getPercent() < 0.2f)) ) {
            setChased(attacker);
        }
        else if(shouldFlee()) {
            setChased(null);
            Game.map.goTo(this, team.king);
        }
    }

    @Override
    public void drawDebug(ShapeRenderer shapeRenderer) {
        super.drawDebug(shapeRenderer);
    }

    /**
     * Fleeing needs the bow not about to fire, no one-hit kill available, the hero not immobile,
     * and no active skill unless team power is below 8. It must also be either low on health or,
     * on a team above power 5, inside an enemy base within that king's range.
     */
    private boolean shouldFlee() {
        // Low health means below the percent threshold and 450 hp, away from the fountain, and
        // facing a target that is absent or has more than twice bow.attackMin hp. Example: 400 of
        // 1000 hp at 0.65 qualifies.
        return (!bow.isAlmostFiring() && !oneAttackToKill() && (!isUsingActiveSkill()||team.getPower()<8)
                && ((stats.getPercent() < fleePercentTreshold && stats.hpCur < FLEE_LIFE_TRESHOLD && !isNearFountain && (chased == null || (chased instanceof Character && ((Character)chased).stats.hpCur > bow.attackMin*2)))|| (team.getPower() > 5 && isInEnemyBase && currentBase.king.isInRangeToAttack(this))) && stats.speed > 0);
    }

    /**
     * True when the chased character's hp is at most the bow's maximum damage, so one shot could
     * finish it.
     */
    private boolean oneAttackToKill() {
        return chased != null && chased.isAlive() && (chased instanceof Character && ((Character) chased).stats.hpCur <= bow.attackMax);
    }

    /**
     * Probes the vertical step first, then the horizontal one. On overlap, the axis is frozen and
     * destination is moved to the nearer side of the obstacle. Structures of the current base are
     * used only inside a base; when chasing the player, nearby collisions are used instead.
     */
    @Override
    protected void checkMovingCollisions(float delta) {
        isTryingAnotherDestinationX = false;
        isTryingAnotherDestinationY = false;
        if(isMoving()) {
            if(chased != Game.player) {

                // Moves the hitbox to where the vertical step would put it, to test for an overlap
                // before the move happens.
                hitbox.setY(position.y + velocity.y * delta);

                Rectangle spawnCollision = null;
                if(isInAnyBase()) {
                    for (Structure structure : Game.entityHandler.structuresByTeam.get(currentBase)) {
                        if (structure.getHitbox().overlaps(hitbox)) {
                            spawnCollision = structure.getHitbox();
                            break;
                        }
                    }
                }

                if(spawnCollision != null) {
                    velocity.y = 0f;
                    // Candidate x positions lie 16 units beyond each side. Example: a structure at
                    // x 100 with width 50 gives 84 and 166; a destination.x of 120 picks 84.
                    float distance1 = spawnCollision.getX()-16;
                    float distance2 = spawnCollision.getX()+spawnCollision.getWidth()+16;
                    if (Math.abs(destination.x - distance1) < Math.abs(destination.x - distance2)) {
                        destination.x = distance1;
                    } else {
                        destination.x = distance2;
                    }
                    isTryingAnotherDestinationX = true;
                    // Restores full horizontal speed, divided by frostHitCount+1, keeping its
                    // sign: speed 120 with 2 frost hits gives 40. Zero velocity stays zero.
                    if (velocity.x < 0)
                        velocity.x = -stats.speed/(stats.frostHitCount+1);
                    else if (velocity.x > 0)
                        velocity.x = +stats.speed/(stats.frostHitCount+1);

                    stopWhenGoingTooFarX(destination);
                }

                hitbox.setY(position.y);
                // The hitbox sits 10 units right of position; here it is probed after the
                // horizontal step instead.
                hitbox.setX(position.x + 13 - 3 + velocity.x * delta);

                // The horizontal test runs only if the vertical test did not already redirect the
                // hero.
                if(!isTryingAnotherDestinationX && isInAnyBase()) {
                    if(spawnCollision == null) {
                        for (Structure structure : Game.entityHandler.structuresByTeam.get(currentBase)) {
                            if (structure.getHitbox().overlaps(hitbox)) {
                                spawnCollision = structure.getHitbox();
                                break;
                            }
                        }
                    }

                    if (spawnCollision != null) {
                        if (spawnCollision.overlaps(hitbox)) {
                            velocity.x = 0f;
                            // Candidate y positions are 7 below the structure or 23 above its top
                            // edge; the nearer one to destination.y wins.
                            float distance1 = spawnCollision.getY() - 7;
                            float distance2 = spawnCollision.getY() + spawnCollision.getHeight() + 23;
                            if (Math.abs(destination.y - distance1) < Math.abs(destination.y - distance2))
                                destination.y = distance1;
                            else
                                destination.y = distance2;
                            isTryingAnotherDestinationY = true;
                            if (velocity.y < 0)
                                velocity.y = -stats.speed / (stats.frostHitCount + 1);
                            else if (velocity.y > 0)
                                velocity.y = +stats.speed / (stats.frostHitCount + 1);
                            stopWhenGoingTooFarY(destination);
                        }
                    }
                }
            }
            else if(chased == Game.player) {
                // Same two probes, against Game.getCloseCollisions. The first overlapping
                // rectangle decides and the loop breaks.
                hitbox.setY(position.y + velocity.y * delta);
                Array<Rectangle> itemCollisions = Game.getCloseCollisions(this, currentBase);

                for (Rectangle collision : itemCollisions) {
                    if (collision.overlaps(hitbox)) {
                        velocity.y = 0f;
                        float distance1 = collision.getX()-16;
                        float distance2 = collision.getX()+collision.getWidth()+16;

                        if (Math.abs(destination.x - distance1) < Math.abs(destination.x - distance2)) {
                            destination.x = distance1;
                        } else {
                            destination.x = distance2;
                        }
                        isTryingAnotherDestinationX = true;
                        if (velocity.x < 0)
                            velocity.x = -stats.speed/(stats.frostHitCount+1);
                        else if (velocity.x > 0)
                            velocity.x = +stats.speed/(stats.frostHitCount+1);

                        stopWhenGoingTooFarX(destination);
                        break;
                    }
                }

                hitbox.setY(position.y);
                hitbox.setX(position.x + 13 - 3 + velocity.x * delta);

                if(!isTryingAnotherDestinationX) {
                    for (Rectangle collision : itemCollisions) {
                        if (collision.overlaps(hitbox)) {
                            velocity.x = 0f;
                            float distance1 = collision.getY()-7;
                            // In this branch the upper detour point is 20 above the top edge
                            // rather than 23.
                            float distance2 = collision.getY()+collision.getHeight()+20;
                            if (Math.abs(destination.y - distance1) < Math.abs(destination.y - distance2)) {
                                destination.y = distance1;
                            } else {
                                destination.y = distance2;
                            }
                            isTryingAnotherDestinationY = true;
                            if (velocity.y < 0)
                                velocity.y = -stats.speed / (stats.frostHitCount + 1);
                            else if (velocity.y > 0)
                                velocity.y = +stats.speed / (stats.frostHitCount + 1);
                            stopWhenGoingTooFarY(destination);
                            break;
                        }
                    }
                }
            }

            //Reset hitbox
            hitbox.setX(position.x+13-3);
        }

        // Hero's own collision handling runs only when neither axis was redirected this frame; the
        // flags are cleared at the start of every call.
        if(!isTryingAnotherDestinationX && !isTryingAnotherDestinationY) {
            super.checkMovingCollisions(delta);
        }
    }



}
