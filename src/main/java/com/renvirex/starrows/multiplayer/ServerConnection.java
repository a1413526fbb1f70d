/*
 * Server-side connection holding a player's name, hero index and ready flag.
 */
package com.renvirex.starrows.multiplayer;

public class ServerConnection extends com.esotericsoftware.kryonet.Connection {
    public String playerName;
    public short heroBeanIndex;
    public boolean isReady;
}
