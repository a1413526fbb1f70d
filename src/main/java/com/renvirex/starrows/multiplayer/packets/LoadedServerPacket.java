/*
 * Carries a text string and a start flag. The flag stays false unless the constructor or a caller
 * sets it.
 */
package com.renvirex.starrows.multiplayer.packets;

public class LoadedServerPacket {
    public boolean start = false;
    public String string;

    public LoadedServerPacket() {
    }

    public LoadedServerPacket(String string, boolean start) {
        this.string = string;
        this.start = start;
    }
}
