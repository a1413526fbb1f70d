/*
 * Carries an id with a current position and a destination, plus the forceRefresh and udp flags.
 * The five-argument constructor sets all of these.
 */
package com.renvirex.starrows.multiplayer.packets;

import com.badlogic.gdx.math.Vector2;

public class PositionDestinationPacket {
    public int id;
    public Vector2 position, destination;
    public boolean forceRefresh, udp;

    public PositionDestinationPacket() {
    }

    /**
     * Both vectors are stored by reference rather than copied.
     */
    public PositionDestinationPacket(int id, Vector2 position, Vector2 destination, boolean forceRefresh, boolean udp) {
        this.id = id;
        this.position = position;
        this.destination = destination;
        this.forceRefresh = forceRefresh;
        this.udp = udp;
    }
}
