/*
 * Pairs two indices, owner and owned, set together by the two-argument constructor or field by
 * field.
 */
package com.renvirex.starrows.multiplayer.packets;

public class CharmPacket {
    public int ownerIndex, ownedIndex;

    public CharmPacket() {
    }

    public CharmPacket(int owner, int owned) {
        this.ownerIndex = owner;
        this.ownedIndex = owned;
    }
}
