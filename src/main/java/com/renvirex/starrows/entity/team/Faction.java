/*
 * Factions that a team or blessing can belong to, with NONE as an option.
 */
package com.renvirex.starrows.entity.team;

public enum Faction {
    RED, GREEN, BLUE, WHITE, LOTUS, NONE
}
