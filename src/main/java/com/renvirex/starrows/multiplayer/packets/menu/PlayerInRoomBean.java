package com.renvirex.starrows.multiplayer.packets.menu;

/**
 * Packet used to store all information relevant to a player in a room
 */
public class PlayerInRoomBean {
    /**
     * Player name
     */
    public String name;
    /**
     * Ready for the battle.
     */
    public boolean isReady;
    /**
     * Player ID
     */
    public int id;
    public short playerBeanIndex;
    /**
     * Team used for multiplayer battle
     */
    public int teamId;

    public PlayerInRoomBean() {

    }

    /**
     * Argument order differs from field order: id comes first, then name.
     */
    public PlayerInRoomBean(int id, String name, boolean isReady, short playerBeanIndex, int teamId) {
        this.id = id;
        this.name = name;
        this.isReady = isReady;
        this.playerBeanIndex = playerBeanIndex;
        this.teamId = teamId;
    }

    /**
     * Only the name is returned, so anything showing beans through toString shows the player name.
     */
    @Override
    public String toString() {
        return name;
    }
}
