/*
 * Adds host, room, player-name and loaded state to a KryoNet connection.
 */
package com.renvirex.starrows.multiplayer;

public class Connection extends com.esotericsoftware.kryonet.Connection {
    public boolean isHost;
    public Room room;
    public String playerName;
    public boolean loaded;
}
