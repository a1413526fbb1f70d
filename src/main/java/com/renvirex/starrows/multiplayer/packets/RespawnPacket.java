/*
 * Holds a hero ID with the x and y coordinates as two separate floats rather than a Vector2.
 */
package com.renvirex.starrows.multiplayer.packets;

public class RespawnPacket {
    public int heroID;
    public float x, y;

    public RespawnPacket() {
    }

    public RespawnPacket(int heroID, float x, float y) {
        this.heroID = heroID;
        this.x = x;
        this.y = y;
    }
}
