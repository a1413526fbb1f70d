/*
 * Associates an id with a destination vector. The vector is stored by reference, not copied.
 */
package com.renvirex.starrows.multiplayer.packets;

import com.badlogic.gdx.math.Vector2;

public class DestinationPacket {
    public int id;
    public Vector2 destination;

    public DestinationPacket() {
    }

    public DestinationPacket(int id, Vector2 destination) {
        this.id = id;
        this.destination = destination;
    }
}
