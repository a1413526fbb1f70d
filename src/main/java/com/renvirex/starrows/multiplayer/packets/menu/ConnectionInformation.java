package com.renvirex.starrows.multiplayer.packets.menu;

/**
 * Contains info sent when first connecting to server.
 */
public class ConnectionInformation {
    public float version;
    public String playerName;
    public RESPONSE response;
    public String responseMessage; // used to send information about the response (blacklisted / version conflict)

    public ConnectionInformation() {

    }

    public ConnectionInformation(float version, String playerName) {
        this.version = version;
        this.playerName = playerName;
    }

    /**
     * The server's verdict on a connection; responseMessage gives details when it is not OK.
     */
    public enum RESPONSE {OK, BAD_VERSION, BLACKLISTED}
}
