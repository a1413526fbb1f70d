/*
 * Identifies a projectile shot: the owner index, the target index, whether the target is a
 * character, and the ProjectileFactory type. Unlike DamagePacket it carries no amount and no
 * angle.
 */
package com.renvirex.starrows.multiplayer.packets;

import com.renvirex.starrows.projectile.ProjectileFactory;

public class ProjectilePacket {
    public boolean targetIsCharacter;
    public int ownerIndex, targetIndex;
    public ProjectileFactory.TYPE type;

    public ProjectilePacket() {

    }

    public ProjectilePacket(boolean targetIsCharacter, int ownerIndex, int targetIndex, ProjectileFactory.TYPE type) {
        this.targetIsCharacter = targetIsCharacter;
        this.ownerIndex = ownerIndex;
        this.targetIndex = targetIndex;
        this.type = type;
    }
}
