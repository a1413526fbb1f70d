/*
 * Pairs an owner index with a heal amount, set together or field by field.
 */
package com.renvirex.starrows.multiplayer.packets;

public class HealPacket {
    public int ownerIndex, value;

    public HealPacket() {

    }

    public HealPacket(int ownerIndex, int value) {
        this.ownerIndex = ownerIndex;
        this.value = value;
    }
}
