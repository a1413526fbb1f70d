/*
 * Carries only the id of one structure, set by the constructor or directly.
 */
package com.renvirex.starrows.multiplayer.packets;

public class RepairPacket {
    public int structureId;

    public RepairPacket() {}

    public RepairPacket(int structureId) {
        this.structureId = structureId;
    }
}
