/*
 * Holds a hero ID and a position. The Vector2 is kept by reference, not copied.
 */
package com.renvirex.starrows.multiplayer.packets;

import com.badlogic.gdx.math.Vector2;

public class CircleBurstPacket {
    public int heroID;
    public Vector2 position;

    public CircleBurstPacket(int heroID, Vector2 position) {
        this.heroID = heroID;
        this.position = position;
    }

    public CircleBurstPacket() {
    }
}
