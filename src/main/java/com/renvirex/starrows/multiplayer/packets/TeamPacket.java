/*
 * Declares no constructor, so it has only the implicit empty one, and each field is assigned
 * directly.
 */
package com.renvirex.starrows.multiplayer.packets;

import com.renvirex.starrows.entity.team.Team;

public class TeamPacket {
    public int id, commanderId, alliance, factionId;
    public Team.TYPE type;
    public short AILevel;
}
