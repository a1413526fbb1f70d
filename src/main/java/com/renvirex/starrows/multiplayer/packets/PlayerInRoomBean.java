/*
 * Carries a player's id, name, ready flag and a short index as public fields, built empty or
 * filled in one constructor call.
 */
package com.renvirex.starrows.multiplayer.packets;

/** match related data and settings about a player */
public class PlayerInRoomBean {
    public int id;
    public String name;
    public boolean isReady;
    public short playerBeanIndex;


    public PlayerInRoomBean() {}

    public PlayerInRoomBean(int id, String name, boolean isReady,
                            short playerBeanIndex) {
        this.id = id;
        this.name = name;
        this.isReady = isReady;
        this.playerBeanIndex = playerBeanIndex;
    }
}
