package com.renvirex.starrows.multiplayer.packets.menu;

/**
 * Only the message is set here; global, heroId, playerList and ingame keep their defaults.
 */
public class ChatMessagePacket {
    public String message;
    public boolean global;
    public int heroId;
    public String[] playerList;
    public boolean ingame;

    /**
     * Empty constructor for network
     */
    public ChatMessagePacket() {
    }

    /**
     * Message ctor
     *
     * @param message the chat message
     */
    public ChatMessagePacket(String message) {
        this.message = message;
    }
}
