/*
 * Holds one short map value.
 */
package com.renvirex.starrows.multiplayer.packets;

public class MapInfo {
    public short map;

    public MapInfo() {}

    /**
     * This constructor is package-private, so code outside this package must use the empty
     * constructor and assign map directly.
     */
    MapInfo(short map) {
        this.map = map;
    }
}
