/*
 * Describes a joinable room: its title, host, optional password, map, size limit and team setup,
 * plus the live connections inside it. canConnect decides admission from the cached nbConnections
 * count, so updateNbConnections must run after s_connections changes.
 */
package com.renvirex.starrows.multiplayer;

import com.renvirex.starrows.multiplayer.packets.TeamPacket;
import com.renvirex.starrows.multiplayer.packets.menu.PlayerInRoomBean;
import com.renvirex.starrows.utils.BeansLists;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class Room {
    public ArrayList<PlayerInRoomBean> playersInRoom;
    public int nbConnections;
    public int maxConnections;
    public String title;
    public boolean gameStarted;
    public short mapBeanId;
    public TeamPacket[] teamPackets;
    /**
     * Being transient, Kryo's default field serializer skips this list, so a Room sent over the
     * network arrives with it empty.
     */
    public transient final CopyOnWriteArrayList<Connection> s_connections = new CopyOnWriteArrayList<>();
    public String hostname;
    public String password;
    public String s_uuid;

    public Room() {
    }

    public Room(String title, String hostname, String password, short mapBeanId, int maxConnections, TeamPacket[] teamPackets) {
        this.title = title;
        this.hostname = hostname;
        this.password = password;
        this.mapBeanId = mapBeanId;
        this.maxConnections = maxConnections;
        this.teamPackets = teamPackets;
    }

    public void updateNbConnections() {
        nbConnections = s_connections.size();
    }

    /**
     * Admits only while the room has space and the game has not started; with a password set, the
     * argument must match exactly.
     */
    public boolean canConnect(String s_password) {
        return nbConnections < maxConnections && !gameStarted && (!hasPassword() || password.equals(s_password));
    }

    /**
     * Returns the first player on the given team, or null; playersInRoom must be non-null.
     */
    public PlayerInRoomBean getTeamPlayer(int teamId) {
        for (PlayerInRoomBean p : playersInRoom) {
            if (p.teamId == teamId) {
                return p;
            }
        }
        return null;
    }

    public PlayerInRoomBean getPlayerById(int playerId) {
        for (PlayerInRoomBean p : playersInRoom) {
            if (p.id == playerId) {
                return p;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        // For example, a password room "Arena" with 2 of 4 players shows the yellow [P] marker,
        // then "Arena (2/4) - " and the map name.
        return (hasPassword() ? "[YELLOW][P][] " : "") + title + " (" + nbConnections + "/" + maxConnections + ") - " + BeansLists.getInstance().getMapName(mapBeanId);
    }

    public boolean hasPassword() {
        // Null and empty passwords both count as no password.
        return password != null && password.length() > 0;
    }
}
