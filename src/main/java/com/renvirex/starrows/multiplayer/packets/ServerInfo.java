/*
 * Holds a host name string, set on construction or left null.
 */
package com.renvirex.starrows.multiplayer.packets;

public class ServerInfo {
    public String hostName;

    public ServerInfo() {}

    public ServerInfo(String hostName) {
        this.hostName = hostName;
    }
}
