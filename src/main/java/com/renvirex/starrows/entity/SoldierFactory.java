/*
 * Creates units and their weapons and adds them to Game.entityHandler. createSoldier picks a
 * soldier type at random from the team's upgrade level, using the static random, which must be
 * assigned before the first call. createAttacker spawns five attackers around the king from the
 * commander's stats, and only on a team's first call starts the final music and schedules the
 * king's rally speech. createDefender places one of ten defenders by id, facing the team's
 * entrances, armed through createBowFromHeroType after the team commander.
 */
package com.renvirex.starrows.entity;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.renvirex.starrows.Event;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.Waypoint;
import com.renvirex.starrows.entity.bow.Arbalest;
import com.renvirex.starrows.entity.bow.BasicBow;
import com.renvirex.starrows.entity.bow.BasicStaff;
import com.renvirex.starrows.entity.bow.BlueStaff;
import com.renvirex.starrows.entity.bow.Bow;
import com.renvirex.starrows.entity.bow.DarkStaff;
import com.renvirex.starrows.entity.bow.DefenderBow;
import com.renvirex.starrows.entity.bow.FireBow;
import com.renvirex.starrows.entity.bow.GodrikBow;
import com.renvirex.starrows.entity.bow.SacredBow;
import com.renvirex.starrows.entity.bow.SwordBook;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.gui.menu.HeroBean;
import com.renvirex.starrows.projectile.ProjectileFactory;

import java.util.Random;

public class SoldierFactory {

    // ------------------------ STATIC FIELDS ------------------------

    public static Random random;

    // ------------------------ FACTORY METHOD ------------------------

    /**Adds a soldier matching the upgrade level of the passed team*/
    public static void createSoldier(Vector2 position, Team team){
        // Level 0 always gives SoldierBasic. Level 1 picks SoldierBasic or SoldierBasic2 with
        // equal odds, and level 2 picks one of all three with equal odds. Any other level adds
        // nothing.
        switch (team.upgradeLevel){
            case 1 :
                if(random.nextBoolean()){
                    Game.entityHandler.add(new SoldierBasic(position, team));
                } else {
                    Game.entityHandler.add(new SoldierBasic2(position, team));
                }
                return;
            case 2 :
                switch (random.nextInt(3)){
                    case 0:
                        Game.entityHandler.add(new SoldierBasic(position, team));
                        return;
                    case 1:
                        Game.entityHandler.add(new SoldierBasic2(position, team));
                        return;
                    case 2:
                        Game.entityHandler.add(new SoldierBasic3(position, team));
                        return;
                }
                // Never reached, since nextInt(3) returns only 0 to 2.
                return;
            case 0:
                Game.entityHandler.add(new SoldierBasic(position, team));
                return;
        }
    }

    public static void createAttacker(Team team){

        // Holds a reference, so each offset below is applied to a copy to leave kingPosition
        // unchanged.
        Vector2 position = team.kingPosition;

        // With no hero commander no attackers are added, yet the first-call music and speech below
        // still run.
        if(team.getHeroCommander() != null) {
            Stats stats = team.getHeroCommander().stats;
            // Five attackers in a plus shape: at the king position and 25 units left, right, up
            // and down. All five get the same commander Stats object.
            Game.entityHandler.add(new Attacker(position.cpy().add(0, 0), team, stats));
            Game.entityHandler.add(new Attacker(position.cpy().add(-25, 0), team, stats));
            Game.entityHandler.add(new Attacker(position.cpy().add(25, 0), team, stats));
            Game.entityHandler.add(new Attacker(position.cpy().add(0, 25), team, stats));
            Game.entityHandler.add(new Attacker(position.cpy().add(0, -25), team, stats));
        }

        // The flag guards the one-time effects, so later calls only add more attackers.
        if(!team.hasSpawnedAttackers) {
            team.hasSpawnedAttackers = true;

            // Music is skipped when the game is about to end; on difficulty 11 only the player's
            // team triggers it.
            if (!Game.isAboutToEnd && (Game.difficulty != 11 || team == Game.player.getTeam())) {
                Game.getSoundManager().playInGameFinalMusic();
            }

            // The speech fires 0.5 later through an Event; team.king is checked for null only at
            // that point.
            Game.events.add(new Event(0.5f) {
                @Override
                public void action() {
                    if (team.king != null) {
                        // MathUtils.random(4) returns 0 to 4 inclusive, so each of the five lines
                        // has equal odds, with 4 going to default.
                        switch (MathUtils.random(4)){
                            case 0: team.king.addText("It's time to finish this!");
                                break;
                            case 1: team.king.addText("Onward to victory!");
                                break;
                            case 2: team.king.addText("Forward! Defeat the enemy King!");
                                break;
                            case 3: team.king.addText("Now is the time for the final strike!");
                                break;
                            default: team.king.addText("Victory shall be ours!");
                                break;
                        }
                        // The cutscene centers on a copy of the king position, with 4.0 passed as
                        // its length.
                        Game.setCutscene(team.kingPosition.cpy(), 4.0f);

                        //attack for true hero AIs and mesmers
                        for(int i = 0; i < Game.entityHandler.heroList.size; i++){
                            Hero hero = Game.entityHandler.heroList.get(i);
                            // Every living, non-illusion hero in the entity handler says its
                            // regiment line, whatever its own team.
                            if(hero.isAlive() && !hero.isIllusion){
                                hero.sayRegimentSentence(team);
                            }
                        }
                    }
                }
            });
        }
    }

    public static Bow createBowFromHeroType(HeroBean.Hero hero){
        Bow bow;
        // Each call returns a new weapon; hero types not listed get BasicBow(7, 13).
        switch (hero){
            case INSIPID:
                bow = new BasicStaff(7, 13);
                break;
            case VALKYRIE:
                bow = new SacredBow(7, 13);

                break;
            case GODRIK:
                bow = new GodrikBow(7, 13);
                break;
            case FROST:
                bow = new BasicBow(7, 13);
                ((BasicBow)bow).setType(ProjectileFactory.TYPE.FROST);
                break;
            case CRIMSON:
                bow = new FireBow(7, 13, 0.7f);
                break;
            case KANJA:
                bow = new BlueStaff(10, 10, 1.1f);

                break;
            case ARBALEST:
                bow = new Arbalest(10);
                break;
            case REPLICANT:
                bow = new SwordBook(10, 10);
                break;
            case DARKMAGE:
                bow = new DarkStaff(10, 10, 1.1f);
                break;
            default:
                bow = new BasicBow(7, 13);
                break;
        }
        return bow;
    }

    /**Adds the defender with the given id (0 to 9) to the passed team.
     * The horizontal offset depends on which side of the king the position is*/
    public static void createDefender(Vector2 position, short id, Team team){
        int side;
        // Defenders right of the king get side -8 and the rest +8. The value is added to the x of
        // the guard offset before rotation.
        if(position.x > team.kingPosition.x){
            side = -8;
        }else{
            side = 8;
        }
        // One bow is made per call, and only ids 0 to 6 use it; ids 7 to 9 get their own
        // DefenderBow.
        Bow bow = createBowFromHeroType(team.commanderBean.getId());
        // Godrik as the team's commander raises this third Stats value from 135 to 165, for its
        // team's defenders.
        int bonus = 135;
        if(team.commanderBean.getId() == HeroBean.Hero.GODRIK){//godrik command makes stats better
            bonus = 165;
        }

        // Sum of all entrance waypoint centers. It is halved below, which gives their average only
        // when the team has exactly two entrances.
        Vector2 baricentre = new Vector2();
        for(Waypoint waypoint : team.entrances){
            baricentre.add(waypoint.getCenterX(), waypoint.getCenterY());
        }
        // The -270 makes a positive y offset point from the king toward that halved point. For
        // example, king (100, 100) and half-sum (100, 0) give vector (0, 100), angle 90, so the
        // rotation is -180 and (side-50, 80) becomes (50-side, -80).
        float angle = team.king.getCenterPosition().cpy().sub(baricentre.x/2, baricentre.y/2).angle() - 270;//angle of vector between king and half the sum of waypoints

        // Each case adds its rotated offset to this copy of the king center to get the guard
        // point; only one case runs, so the copy is used once.
        Vector2 direction = team.king.getCenterPosition().cpy();

        // Ids 0 to 6 are DefenderBasic with the commander bow and rising first Stats values. Ids 7
        // to 9 are DefenderAdvanced with the third value bonus*1.3333 truncated, so 135 gives 179
        // and 165 gives 219. Any other id adds nothing.
        switch (id){
            case 0:Game.entityHandler.add(new DefenderBasic(position.cpy().add(-10,0), new Stats(50, 40, bonus), bow, team, direction.add(new Vector2(side-50, 80 ).rotate(angle)), id));break;
            case 1:Game.entityHandler.add(new DefenderBasic(position.cpy().add(15,0), new Stats(50, 40, bonus), bow, team, direction.add(new Vector2(side+50, 80).rotate(angle)), id));break;
            case 2:Game.entityHandler.add(new DefenderBasic(position.cpy().add(20,0), new Stats(800, 40, bonus), bow, team, direction.add(new Vector2(side-75, 88 ).rotate(angle)), id));break;
            case 3:Game.entityHandler.add(new DefenderBasic(position.cpy().add(-20,0), new Stats(1600, 40, bonus), bow, team, direction.add(new Vector2(side+75, 88).rotate(angle)), id));break;
            case 4:Game.entityHandler.add(new DefenderBasic(position.cpy().add(30,0), new Stats(2800, 40, bonus), bow, team, direction.add(new Vector2(side+25, 95).rotate(angle)), id));break;
            case 5:Game.entityHandler.add(new DefenderBasic(position.cpy().add(-30,0), new Stats(5000, 40, bonus), bow, team, direction.add(new Vector2(side-25, 95).rotate(angle)), id));break;
            case 6:Game.entityHandler.add(new DefenderBasic(position.cpy().add(40,0), new Stats(7000, 40, bonus), bow, team, direction.add(new Vector2(side, 65).rotate(angle)), id));break;
            case 7:Game.entityHandler.add(new DefenderAdvanced(position.cpy().add(-40,0), new Stats(9999, 28, (int) (bonus*1.3333f)), new DefenderBow(150, 200), team, direction.add(new Vector2(side-25, 33  ).rotate(angle)), id));break;
            case 8:Game.entityHandler.add(new DefenderAdvanced(position.cpy().add(-50,0), new Stats(15000, 28, (int) (bonus*1.3333f)), new DefenderBow(150, 200), team, direction.add(new Vector2(side+25, 33).rotate(angle)), id));break;
            case 9:Game.entityHandler.add(new DefenderAdvanced(position.cpy(), new Stats(35000, 28, (int) (bonus*1.3333f)), new DefenderBow(200, 300), team, direction.add(new Vector2(side, 40).rotate(angle)), id));break;
            default:break;
        }
    }
}
