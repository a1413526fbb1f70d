/*
 * Describes a rectangular map area that characters walk through. It picks a random point inside
 * itself and picks random neighbors by id from its next and previous lists, looking them up in
 * Game.map.waypoints. It can also send a CharacterAI toward the king of a living enemy team whose
 * base entrance it is. Those teams are registered through addTeam.
 */
package com.renvirex.starrows;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.renvirex.starrows.entity.CharacterAI;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.utils.Utils;

public class Waypoint {

    public Rectangle rectangle;
    public Array<Team> entrances;
    private String id;
    public ALIGNEMENT alignement;
    private String[] next;
    private String[] previous;
    private Vector2 center;

    /**
     * Leaves every field null; getCenterX and getCenterY read center, which only the other
     * constructor sets.
     */
    public Waypoint() {
    }

    public Waypoint(Rectangle rectangle, String id, String[] next, String[] previous, ALIGNEMENT alignement) {
        this.rectangle = rectangle;
        this.id = id;
        this.next = next;
        this.previous = previous;
        this.alignement = alignement;
        // The center is computed once, so later changes to rectangle do not move it.
        this.center = rectangle.getCenter(new Vector2());
    }

    public Vector2 getDestination() {
        // A 5-unit margin is kept on each side: with x = 0 and width = 100, the x coordinate falls
        // between 5 and 95.
        return Utils.tmp().set(rectangle.x + 5 + MathUtils.random(rectangle.width - 10), rectangle.y + 5 + MathUtils.random(rectangle.height - 10));
    }

    public Waypoint getNextWaypoint() {
        if (next == null) {
            return null;
        }
        // MathUtils.random(int) includes its bound, so any index from 0 to length - 1 can be
        // chosen; a null entry means this path ends here.
        String nextId = next[MathUtils.random(next.length - 1)];
        if (nextId == null) {
            return null;
        }
        return Game.map.waypoints.get(nextId);
    }

    public Waypoint getPreviousWaypoint() {
        if (previous == null) {
            return null;
        }
        String previousId = previous[MathUtils.random(previous.length - 1)];
        if (previousId == null) {
            return null;
        }
        return Game.map.waypoints.get(previousId);
    }

    public float getCenterX() {
        return center.x;
    }

    public float getCenterY() {
        return center.y;
    }

    public void addTeam(Team team) {
        if (entrances == null) {
            // Created on first use, so a waypoint with no teams keeps entrances null.
            entrances = new Array<>(2);
        }
        entrances.add(team);
    }

    public String getId() {
        return id;
    }

    public boolean goToRandomEnemyBaseEntrance(CharacterAI ai) {
        if (entrances != null) {
            // Shuffling picks the target team at random among the candidates, and it reorders the
            // stored array itself. The method returns true for the first team whose king is alive
            // and not allied to the AI's team, after setting the AI's destination to that king's
            // position. It returns false when there are no entrances or none qualify.
            entrances.shuffle();
            for (Team t : entrances) {
                if (t.king.isAlive() && !ai.team.isOnTheSameAllianceAs(t)) {
                    ai.setDestination(t.king.getPosition());
                    return true;
                }
            }
        }
        return false;
    }

    public enum ALIGNEMENT {
        NONE, VERTICAL, HORIZONTAL
    }

}
