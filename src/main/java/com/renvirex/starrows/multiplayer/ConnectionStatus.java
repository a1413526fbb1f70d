/*
 * Serializable notice of a player's name and whether that player just connected or disconnected.
 */
package com.renvirex.starrows.multiplayer;

public class ConnectionStatus {
    /**
     * Kryo builds received objects through this no-argument constructor before filling the fields.
     */
    public ConnectionStatus() {//needed for serialization
    }

    public String name;
    public boolean didConnect;

    public ConnectionStatus(String name, boolean didConnect) {
        this.name = name;
        this.didConnect = didConnect;
    }
}
