/*
 * Carries a single team id, set by the constructor or directly.
 */
package com.renvirex.starrows.multiplayer.packets;

public class JoinTeamPacket {
    public int teamId;

    public JoinTeamPacket() {}

    public JoinTeamPacket(int teamId) {
        this.teamId = teamId;
    }
}
