/*
 * Carries only a team id, set by the constructor or directly.
 */
package com.renvirex.starrows.multiplayer.packets;

public class TeamLevelUpPacket {
    public int teamId;

    public TeamLevelUpPacket() {
    }

    public TeamLevelUpPacket(int teamId) {
        this.teamId = teamId;
    }
}
