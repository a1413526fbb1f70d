/*
 * Carries only an id, set by the constructor or directly.
 */
package com.renvirex.starrows.multiplayer.packets;

public class StopAutoMovePacket {
    public int id;

    public StopAutoMovePacket() {
    }

    public StopAutoMovePacket(int id) {
        this.id = id;
    }
}
