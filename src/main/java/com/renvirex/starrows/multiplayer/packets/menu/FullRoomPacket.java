package com.renvirex.starrows.multiplayer.packets.menu;

import com.renvirex.starrows.multiplayer.Room;

/**
 * Used to (de)serialize the packet used to submit all the rooms and the
 * player count to the clients in lobby mode
 */
public class FullRoomPacket {
    public Room[] rooms;
    public int nbPlayers;

    /**
     * Empty ctor for network
     */
    public FullRoomPacket() {
    }

    /**
     * Keeps the given array reference as is, with nbPlayers as the player count.
     */
    public FullRoomPacket(Room[] rooms, int nbPlayers) {
        this.rooms = rooms;
        this.nbPlayers = nbPlayers;
    }

}
