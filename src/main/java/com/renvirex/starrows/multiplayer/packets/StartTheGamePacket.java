/*
 * Holds three short settings: a map bean index, a difficulty and an enemy AI bean index.
 */
package com.renvirex.starrows.multiplayer.packets;

public class StartTheGamePacket {
    public short mapbeanIndex, difficulty, enemyAIbeanIndex;

    public StartTheGamePacket() {}

    public StartTheGamePacket(short mapbeanIndex, short difficulty) {
        this.mapbeanIndex = mapbeanIndex;
        this.difficulty = difficulty;
    }
}
