/*
 * Pairs the index of the one who died with the index of its killer.
 */
package com.renvirex.starrows.multiplayer.packets;

public class DeathPacket {
    public int ownerIndex, killerIndex;

    public DeathPacket() {
    }

    public DeathPacket(int owner, int killer) {
        this.ownerIndex = owner;
        this.killerIndex = killer;

    }
}
