/*
 * A list of teams with an index by id for lookups, plus queries on the alliances still in play and
 * on enemy counts.
 */
package com.renvirex.starrows.entity.team;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.ObjectMap;

public class Teams extends Array<Team> {

    /**
     * Filled only by the constructors, so getById finds only the teams present at construction. If
     * an id repeats, the later team is kept.
     */
    public ObjectMap<Integer, Team> objectMap = new ObjectMap<>();

    public Teams(Array<? extends Team> array) {
        super(array);

        for (Team team : array) {
            objectMap.put(team.id, team);
        }
    }

    public Teams(Team[] array) {
        super(array.length);

        for (Team team : array) {
            add(team);
            objectMap.put(team.id, team);
        }
    }

    public Team getById(int id) {
        return objectMap.get(id);
    }

    public IntArray getRemaningAlliances() {
        return getRemaningAlliances(this);
    }

    /**
     * Returns the distinct alliances of undefeated teams in first-seen order. For example,
     * alliances 0, 0, 1 with the 1 defeated give [0], and all teams defeated give an empty array.
     */
    public static IntArray getRemaningAlliances(Array<Team> teams) {
        IntArray remainingAlliances = new IntArray();
        for(Team t : teams) {
            if(t.isDefeated)
                continue;
            if(remainingAlliances.contains(t.alliance))
                continue;

            remainingAlliances.add(t.alliance);
        }
        return remainingAlliances;
    }

    public int countEnemyTeams(Team t) {
        int count = 0;
        for(Team team : this) {
            // Closed slots and teams without a commander hero are not counted, and neither are t
            // itself or its allies.
            if (team.getType() == Team.TYPE.CLOSED)
                continue;

            if(team.getHeroCommander() == null)
                continue;

            if(!team.isOnTheSameAllianceAs(t))
                count++;
        }
        return count;
    }
}
