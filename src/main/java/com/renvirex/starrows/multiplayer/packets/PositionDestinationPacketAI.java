/*
 * Uses the same id, position and destination layout as PositionDestinationPacket, but without the
 * forceRefresh and udp flags. The vectors are kept by reference.
 */
package com.renvirex.starrows.multiplayer.packets;

import com.badlogic.gdx.math.Vector2;

public class PositionDestinationPacketAI {
    public int id;
    public Vector2 position, destination;

    public PositionDestinationPacketAI() {
    }

    public PositionDestinationPacketAI(int id, Vector2 position, Vector2 destination) {
        this.id = id;
        this.position = position;
        this.destination = destination;
    }
}
