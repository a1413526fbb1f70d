/*
 * Tests AI unit behaviour in one match started once for the whole class. Soldiers are spawned
 * through SoldierFactory and picked out by comparing the character list before and after the
 * spawn. Frames are then advanced and state is read back through run and onRender. The tests check
 * that both teams march past their entrances, close on the enemy king and fight while the kings
 * stay put. They also check that a defender takes its commander's range bonus, that a move order
 * outlives stopAutoMoving, and that a chase is dropped beyond the chase range.
 */
package com.renvirex.starrows.entity;

import static com.renvirex.starrows.GameTestSupport.frames;
import static com.renvirex.starrows.GameTestSupport.onRender;
import static com.renvirex.starrows.GameTestSupport.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.GameTestSupport;
import com.renvirex.starrows.Waypoint;
import com.renvirex.starrows.entity.team.Faction;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.gui.menu.HeroBean;
import com.renvirex.starrows.utils.BeansLists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

public class CharacterAITest {

    @BeforeClass
    public static void startMatch() {
        GameTestSupport.startMatch();
    }

    /** Soldiers spawned the way structures spawn them, 200 px left of their own king. */
    private static List<Character> spawnSoldiers(Team team, int count) {
        // An identity set, so units are told apart by reference even if Character overrides
        // equals.
        Set<Character> before = Collections.newSetFromMap(new IdentityHashMap<>());
        for (Character c : Game.entityHandler.characterList) {
            before.add(c);
        }
        for (int i = 0; i < count; i++) {
            // x offsets run -200, -180, -160 and so on, so soldiers stand 20 px apart, all left of
            // their king.
            SoldierFactory.createSoldier(team.kingPosition.cpy().add(-200 + 20 * i, 0), team);
        }
        List<Character> spawned = new ArrayList<>();
        for (Character c : Game.entityHandler.characterList) {
            if (!before.contains(c)) {
                spawned.add(c);
            }
        }
        // Fails unless each spawn added exactly one character to the list.
        assertEquals(count, spawned.size());
        return spawned;
    }

    @Test
    public void spawnedUnitsOfBothTeamsMarchAlongTheWaypointsAndFight() {
        Team[] teams = onRender(() -> new Team[]{Game.teams.get(0), Game.teams.get(1)});
        List<List<Character>> units = onRender(() -> List.of(spawnSoldiers(teams[0], 3), spawnSoldiers(teams[1], 3)));
        // Copies of the positions, so any later move of a king shows up as a difference at the
        // end.
        Vector2[] kings = onRender(() -> new Vector2[]{teams[0].king.getPosition().cpy(), teams[1].king.getPosition().cpy()});
        boolean[] passedOwnEntrance = new boolean[2];
        boolean[] fought = new boolean[2];
        // Starts at MAX_VALUE so the first living unit's distance always replaces it.
        float[] closestToEnemyKing = {Float.MAX_VALUE, Float.MAX_VALUE};
        // Only each team's first unit sets the starting distance; the advance check compares the
        // closest distance any unit reached against it.
        float[] startDistance = onRender(() -> new float[]{
                units.get(0).get(0).getCenterPosition().dst(teams[1].king.getCenterPosition()),
                units.get(1).get(0).getCenterPosition().dst(teams[0].king.getCenterPosition())});
        // The loop stops after 60 seconds of wall time, or as soon as all four flags are set,
        // whichever comes first.
        long end = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < end && !(passedOwnEntrance[0] && passedOwnEntrance[1] && fought[0] && fought[1])) {
            frames(10);
            run(() -> {
                for (int t = 0; t < 2; t++) {
                    Team enemy = teams[1 - t];
                    for (Character c : units.get(t)) {
                        for (Waypoint entrance : teams[t].entrances) {
                            passedOwnEntrance[t] |= entrance.rectangle.contains(c.getPathfindingPosition());
                        }
                        // A unit has fought if it died, lost hp, or is chasing a character of the
                        // enemy team; the flags are only ever OR-ed on.
                        fought[t] |= !c.isAlive() || c.stats.hpCur < c.stats.hpMax
                                || (c.getChased() != null && c.getChased().getTeam() == enemy);
                        if (c.isAlive()) {
                            // Dead units are skipped, so a corpse's position does not count as the
                            // team's advance.
                            closestToEnemyKing[t] = Math.min(closestToEnemyKing[t], c.getCenterPosition().dst(enemy.king.getCenterPosition()));
                        }
                    }
                }
            });
        }
        for (int t = 0; t < 2; t++) {
            assertTrue("team " + t + " passed its base entrance", passedOwnEntrance[t]);
            // For example, a unit that started 900 px from the enemy king needs some unit of its
            // team to have come closer than 650 px.
            assertTrue("team " + t + " advanced toward the enemy king", closestToEnemyKing[t] < startDistance[t] - 250);
            assertTrue("team " + t + " fought", fought[t]);
        }
        // Kings hold their ground.
        run(() -> {
            assertEquals(kings[0], teams[0].king.getPosition());
            assertEquals(kings[1], teams[1].king.getPosition());
        });
    }

    @Test
    public void defendersTakeTheBonusOfTheirOwnCommander() {
        run(() -> {
            Team enemy = Game.teams.get(1); // the player, a Godrik, commands team 0
            HeroBean commander = enemy.commanderBean;
            Faction faction = enemy.faction; // a random one, and BLUE widens the range
            // The commander and faction are swapped only around the spawn and then restored, so
            // the defender's radius comes from the FROST commander with no faction bonus.
            enemy.commanderBean = BeansLists.getInstance().findById(HeroBean.Hero.FROST);
            enemy.faction = null;
            SoldierFactory.createDefender(enemy.kingPosition.cpy().add(-30, -60), (short) 0, enemy);
            enemy.commanderBean = commander;
            enemy.faction = faction;
            Character defender = null;
            for (Character c : Game.entityHandler.characterList) {
                if (c instanceof DefenderBasic && c.team == enemy) defender = c;
            }
            // 135 is the range expected from FROST's bonus with no faction.
            assertEquals(135, defender.stats.radius);
            // The defender is killed so it does not act in later tests of the shared match.
            defender.die(null, false);
        });
    }

    @Test
    public void anOrderIsResumedAfterAFight() {
        CharacterAI unit = (CharacterAI) onRender(() -> spawnSoldiers(Game.teams.get(0), 1).get(0));
        Vector2 order = onRender(() -> unit.getPosition().cpy().add(150, 0));
        run(() -> {
            unit.setDestination(order);
            unit.stopAutoMoving(); // as a shot or the target's death does
        });
        // A few frames let the AI react to the stop; the destination must still be the order
        // afterwards.
        frames(3);
        run(() -> assertEquals(order, unit.getDestination()));
    }

    @Test
    public void chaseIsDroppedBeyondTheChaseRange() {
        Character[] pair = onRender(() -> new Character[]{
                spawnSoldiers(Game.teams.get(0), 1).get(0), spawnSoldiers(Game.teams.get(1), 1).get(0)});
        CharacterAI chaser = (CharacterAI) pair[0];
        Character target = pair[1];
        run(() -> {
            // 200 px above the chaser is within the chase range; the hitbox is refreshed because
            // the position was moved by hand.
            target.getPosition().set(chaser.getPosition()).add(0, 200);
            target.refreshHitboxFromPosition();
            chaser.setChased(target);
        });
        frames(3);
        run(() -> assertSame("a target within the chase range is still chased", target, chaser.getChased()));
        run(() -> {
            // 100 px beyond getChaseRange puts the target out of range whatever that range is.
            target.getPosition().set(chaser.getPosition()).add(0, chaser.getChaseRange() + 100);
            target.refreshHitboxFromPosition();
        });
        frames(3);
        run(() -> {
            // The target must still be alive, so the chase ended because of distance and not
            // because the target died.
            assertTrue(target.isAlive());
            assertNull("the chase is dropped", chaser.getChased());
            assertTrue("the unit is back on its path", chaser.hasDestination());
        });
    }
}
