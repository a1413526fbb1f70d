/*
 * Carries only the ID of one hero, set by the constructor or directly.
 */
package com.renvirex.starrows.multiplayer.packets;

public class HeroLevelUpPacket {
    public int heroID;

    public HeroLevelUpPacket() {
    }

    public HeroLevelUpPacket(int heroID) {
        this.heroID = heroID;
    }
}
