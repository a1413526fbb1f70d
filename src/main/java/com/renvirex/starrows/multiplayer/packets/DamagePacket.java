/*
 * Describes one damage event: who dealt it, whom it hit, the amount, an angle and a
 * ProjectileFactory type. The targetIsCharacter flag qualifies how targetIndex is read.
 */
package com.renvirex.starrows.multiplayer.packets;

import com.renvirex.starrows.projectile.ProjectileFactory;

public class DamagePacket {
    public boolean targetIsCharacter, isFromHero;
    public int ownerIndex, targetIndex, value;
    public float angle;
    public ProjectileFactory.TYPE type;

    public DamagePacket() {

    }

    /**
     * isFromHero is not a parameter here, so it stays false unless a caller assigns it directly.
     */
    public DamagePacket(boolean targetIsCharacter, int ownerIndex, int targetIndex, int value, float angle, ProjectileFactory.TYPE type) {
        this.targetIsCharacter = targetIsCharacter;
        this.ownerIndex = ownerIndex;
        this.targetIndex = targetIndex;
        this.value = value; // The exact damage value is sent
        this.angle = angle;
        this.type = type;
    }

}
