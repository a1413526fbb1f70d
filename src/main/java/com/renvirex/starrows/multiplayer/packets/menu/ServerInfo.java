package com.renvirex.starrows.multiplayer.packets.menu;

/**
 * Notifies the client of the server's host name.
 */
public class ServerInfo {
    public String hostName;

    public ServerInfo() {

    }

    /**
     * The no-argument constructor exists for deserialization.
     */
    public ServerInfo(String hostName) {
        this.hostName = hostName;
    }
}
