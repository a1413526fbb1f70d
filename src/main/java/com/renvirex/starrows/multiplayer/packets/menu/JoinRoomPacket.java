package com.renvirex.starrows.multiplayer.packets.menu;

/**
 * Sent by the client to join or leave a room
 */
public class JoinRoomPacket {
    public String roomId;
    public boolean joining;
    public String password;
    public String reason = null;
    public String playerName;

    public JoinRoomPacket() {

    }

    /**
     * playerName and reason stay null here; joining false means leaving the room.
     */
    public JoinRoomPacket(String roomId, boolean joining, String password) {
        this.roomId = roomId;
        this.joining = joining;
        this.password = password;
    }
}
