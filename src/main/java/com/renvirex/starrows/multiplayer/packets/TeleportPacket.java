/*
 * Carries only a hero ID, set by the constructor or directly.
 */
package com.renvirex.starrows.multiplayer.packets;

public class TeleportPacket {
    public int heroID;

    public TeleportPacket() {

    }

    public TeleportPacket(int heroID) {
        this.heroID = heroID;
    }
}
