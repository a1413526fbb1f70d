/*
 * Pairs an owner index with a value, set together by the constructor or individually.
 */
package com.renvirex.starrows.multiplayer.packets;

public class SetHpCurPacket {
    public int ownerIndex, value;

    public SetHpCurPacket() {

    }

    public SetHpCurPacket(int ownerIndex, int value) {
        this.ownerIndex = ownerIndex;
        this.value = value;
    }
}
