/*
 * Pairs a structure ID with one of three actions: creating a unit, being destroyed or sold, or
 * being repaired.
 */
package com.renvirex.starrows.multiplayer.packets;

public class StructurePacket {
    public  enum Action {
        CREATE_UNIT, DESTROYED_SOLD, REPAIRED
    }

    public int structureID;
    public Action action;

    public StructurePacket() {
    }

    public StructurePacket(int structureID, Action action) {
        this.structureID = structureID;
        this.action = action;
    }
}
