/*
 * Holds the ID of a hero for an active skill activation, set by the constructor or directly.
 */
package com.renvirex.starrows.multiplayer.packets;

public class ActiveSkillActivationPacket {
    public int heroID;

    public ActiveSkillActivationPacket() {
    }

    public ActiveSkillActivationPacket(int heroID) {
        this.heroID = heroID;
    }
}
