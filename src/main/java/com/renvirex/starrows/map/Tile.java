/*
 * Marks which team's base, if any, overlaps one map cell.
 */
package com.renvirex.starrows.map;

import com.renvirex.starrows.entity.team.Team;

public class Tile {

    public Team team;

}
