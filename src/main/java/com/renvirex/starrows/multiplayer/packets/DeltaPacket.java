/*
 * Holds one float time-step value, set on construction or left at zero.
 */
package com.renvirex.starrows.multiplayer.packets;

public class DeltaPacket {
    public float deltaTime;

    public DeltaPacket() {}

    public DeltaPacket(float deltaTime) {
        this.deltaTime = deltaTime;
    }
}
