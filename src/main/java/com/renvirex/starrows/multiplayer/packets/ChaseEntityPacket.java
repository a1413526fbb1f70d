/*
 * Bundles an owner and a target, each as an index and a position, for a chase. The
 * targetIsCharacter flag qualifies how targetIndex is to be read.
 */
package com.renvirex.starrows.multiplayer.packets;

import com.badlogic.gdx.math.Vector2;

public class ChaseEntityPacket {
    public boolean targetIsCharacter;
    public int ownerIndex, targetIndex;
    public Vector2 ownerPosition, targetPosition;

    public ChaseEntityPacket() {

    }

    public ChaseEntityPacket(boolean targetIsCharacter, int ownerIndex, int targetIndex, Vector2 ownerPosition, Vector2 targetPosition) {
        this.targetIsCharacter = targetIsCharacter;
        this.ownerIndex = ownerIndex;
        this.targetIndex = targetIndex;
        // Both vectors are stored by reference, so later changes the caller makes to them show in
        // this object.
        this.ownerPosition = ownerPosition;
        this.targetPosition = targetPosition;
    }
}
