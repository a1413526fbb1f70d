package com.renvirex.starrows.stub;

import com.esotericsoftware.kryonet.FrameworkMessage;
import com.esotericsoftware.kryonet.Listener;
import com.esotericsoftware.kryonet.Server;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.multiplayer.Connection;
import com.renvirex.starrows.multiplayer.Room;
import com.renvirex.starrows.multiplayer.SharedNetwork;
import com.renvirex.starrows.multiplayer.packets.DisconnectErrorPacket;
import com.renvirex.starrows.multiplayer.packets.JoinTeamPacket;
import com.renvirex.starrows.multiplayer.packets.LoadedPacket;
import com.renvirex.starrows.multiplayer.packets.LoadedServerPacket;
import com.renvirex.starrows.multiplayer.packets.PingPacket;
import com.renvirex.starrows.multiplayer.packets.StartTheGamePacket;
import com.renvirex.starrows.multiplayer.packets.TeamPacket;
import com.renvirex.starrows.multiplayer.packets.menu.ChatMessagePacket;
import com.renvirex.starrows.multiplayer.packets.menu.ConnectionInformation;
import com.renvirex.starrows.multiplayer.packets.menu.FullRoomPacket;
import com.renvirex.starrows.multiplayer.packets.menu.JoinRoomPacket;
import com.renvirex.starrows.multiplayer.packets.menu.PlayerInRoomBean;
import com.renvirex.starrows.utils.Const;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * STAND-IN for the game's online server (the "Skyport" at game-server.example), which is NOT part
 * of this project, and this class is NOT part of the game. It is a plain lobby and relay written
 * from what multiplayer/Client.java sends and expects, so that the online menus and matches can run
 * on this machine: it binds TCP 54555 and UDP 54777 on the loopback address, keeps rooms, and
 * relays match packets: a player's go to the room's host, the host's go to every other member,
 * never back to the host.
 * Start: mvn -q exec:java -Dexec.mainClass=com.renvirex.starrows.stub.StandInServer
 */
public class StandInServer {

	public final Server server = new Server() {
		@Override
		protected com.esotericsoftware.kryonet.Connection newConnection() {
			return new Connection();
		}
	};
	public final List<Room> rooms = new CopyOnWriteArrayList<>();

	public static void main(String[] args) throws IOException {
		new StandInServer().start();
		System.out.println("Stand-in server for the game's online server: 127.0.0.1, TCP " + SharedNetwork.TCP_PORT + ", UDP " + SharedNetwork.UDP_PORT);
	}

	public StandInServer start() throws IOException {
		SharedNetwork.register(server);
		server.addListener(new Listener() {
			@Override
			public void received(com.esotericsoftware.kryonet.Connection c, Object object) {
				handle((Connection) c, object);
			}

			@Override
			public void disconnected(com.esotericsoftware.kryonet.Connection c) {
				leave((Connection) c);
				if (((Connection) c).playerName != null) {
					lobbyChat(((Connection) c).playerName + " left the chat.");
				}
			}
		});
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), SharedNetwork.TCP_PORT), new InetSocketAddress(InetAddress.getLoopbackAddress(), SharedNetwork.UDP_PORT));
		server.start();
		return this;
	}

	public void stop() {
		server.stop();
	}

	/** Runs on KryoNet's single update thread, one packet at a time. */
	void handle(Connection c, Object o) {
		Room room = c.room;
		if (o instanceof FrameworkMessage) {
			return;
		} else if (o instanceof ConnectionInformation) {
			ConnectionInformation ci = (ConnectionInformation) o;
			boolean ok = ci.version >= Const.VERSION;
			ci.response = ok ? ConnectionInformation.RESPONSE.OK : ConnectionInformation.RESPONSE.BAD_VERSION;
			ci.responseMessage = ok ? "Connected to the stand-in server as " + ci.playerName + "." : "The server runs version " + Const.VERSION + ".";
			c.sendTCP(ci);
			if (ok) {
				c.playerName = ci.playerName;
				c.sendTCP(roomList());
				lobbyChat(ci.playerName + " joined the chat.");
			}
		} else if (c.playerName == null) {
			return; // nothing is answered before the handshake
		} else if (o instanceof PingPacket) {
			c.sendTCP(roomList());
		} else if (o instanceof ChatMessagePacket) {
			ChatMessagePacket m = (ChatMessagePacket) o;
			m.heroId = c.getID();
			if (!m.ingame) {
				m.message = c.playerName + ": " + m.message;
			}
			if (room == null) {
				m.global = true;
				m.playerList = lobbyNames();
				toLobby(m);
			} else {
				toRoom(room, m, null);
			}
		} else if (o instanceof Room && room == null) {
			Room r = (Room) o;
			r.s_uuid = UUID.randomUUID().toString();
			r.playersInRoom = new ArrayList<>();
			r.gameStarted = false;
			c.isHost = true;
			enter(c, r);
			rooms.add(r);
			c.sendTCP(r);
		} else if (o instanceof JoinRoomPacket) {
			join(c, (JoinRoomPacket) o);
		} else if (room == null) {
			return;
		} else if (o instanceof JoinTeamPacket || o instanceof Short || o instanceof Boolean) {
			PlayerInRoomBean me = room.getPlayerById(c.getID());
			if (room.gameStarted || me == null) {
				return;
			}
			if (o instanceof JoinTeamPacket) {
				int team = ((JoinTeamPacket) o).teamId;
				if (!isOpen(room, team) || room.getTeamPlayer(team) != null) {
					return;
				}
				me.teamId = team;
			} else if (o instanceof Short) {
				me.playerBeanIndex = (Short) o;
			} else if (!c.isHost) {
				me.isReady = (Boolean) o;
			}
			toRoom(room, room, null);
		} else if (o instanceof StartTheGamePacket) {
			if (c.isHost && canStart(room)) {
				room.gameStarted = true;
				for (Connection x : room.s_connections) {
					x.loaded = false;
				}
				toRoom(room, o, null);
			}
		} else if (o instanceof LoadedPacket) {
			if (room.gameStarted) {
				c.loaded = true;
				int loaded = 0;
				for (Connection x : room.s_connections) {
					loaded += x.loaded ? 1 : 0;
				}
				boolean all = loaded == room.s_connections.size();
				toRoom(room, new LoadedServerPacket(all ? "" : "Waiting for the other players (" + loaded + "/" + room.s_connections.size() + ")", all), null);
			}
		} else if (room.gameStarted) {
			// The match: the host simulates and its game sends the packets everyone applies.
			if (c.isHost) {
				toRoom(room, o, c);
			} else {
				for (Connection x : room.s_connections) {
					if (x.isHost) {
						x.sendTCP(o);
					}
				}
			}
		}
	}

	private void join(Connection c, JoinRoomPacket j) {
		if (!j.joining) {
			leave(c);
			return;
		}
		Room r = null;
		for (Room x : rooms) {
			if (x.s_uuid.equals(j.roomId)) {
				r = x;
			}
		}
		j.playerName = c.playerName;
		if (c.room != null || r == null || !r.canConnect(j.password)) {
			j.joining = false;
			j.reason = r != null && r.hasPassword() && !r.password.equals(j.password) ? "wrong password." : null;
			j.password = null;
			c.sendTCP(j);
			return;
		}
		j.password = null;
		enter(c, r);
		toRoom(r, r, null); // the Room first: the joiner's screen switch on the JoinRoomPacket then shows it
		toRoom(r, j, null);
	}

	private void enter(Connection c, Room r) {
		c.room = r;
		r.s_connections.add(c);
		r.playersInRoom.add(new PlayerInRoomBean(c.getID(), c.playerName, c.isHost, (short) 0, -1));
		r.updateNbConnections();
	}

	/** A member leaves on purpose or drops; a room whose host leaves is closed for all. */
	void leave(Connection c) {
		Room r = c.room;
		if (r == null) {
			return;
		}
		c.room = null;
		r.s_connections.remove(c);
		r.playersInRoom.remove(r.getPlayerById(c.getID()));
		r.updateNbConnections();
		if (c.isHost || r.s_connections.isEmpty()) {
			rooms.remove(r);
			toRoom(r, new DisconnectErrorPacket(), null);
			for (Connection x : r.s_connections) {
				x.room = null;
				x.isHost = false;
			}
			r.s_connections.clear();
		} else if (!r.gameStarted) {
			JoinRoomPacket left = new JoinRoomPacket(r.s_uuid, false, null);
			left.playerName = c.playerName;
			toRoom(r, left, null);
			toRoom(r, r, null);
		}
		c.isHost = false;
	}

	static boolean isOpen(Room room, int teamId) {
		for (TeamPacket tp : room.teamPackets) {
			if (tp.id == teamId && tp.type == Team.TYPE.OPEN) {
				return true;
			}
		}
		return false;
	}

	/** The rule the host's Start button shows: more than one player, all ready, all in a team. */
	static boolean canStart(Room room) {
		boolean can = room.playersInRoom.size() > 1 && !room.gameStarted;
		for (PlayerInRoomBean p : room.playersInRoom) {
			can &= p.isReady && p.teamId != -1;
		}
		return can;
	}

	/** The rooms as the lobby sees them: passwords are replaced by a mark. */
	FullRoomPacket roomList() {
		Room[] list = new Room[rooms.size()];
		for (int i = 0; i < list.length; i++) {
			Room r = rooms.get(i);
			list[i] = new Room(r.title, r.hostname, r.hasPassword() ? "*" : null, r.mapBeanId, r.maxConnections, r.teamPackets);
			list[i].s_uuid = r.s_uuid;
			list[i].nbConnections = r.nbConnections;
			list[i].gameStarted = r.gameStarted;
			list[i].playersInRoom = r.playersInRoom;
		}
		return new FullRoomPacket(list, lobby(false).size());
	}

	private List<Connection> lobby(boolean outsideRooms) {
		List<Connection> list = new ArrayList<>();
		for (com.esotericsoftware.kryonet.Connection x : server.getConnections()) {
			Connection c = (Connection) x;
			if (c.playerName != null && (!outsideRooms || c.room == null)) {
				list.add(c);
			}
		}
		return list;
	}

	private String[] lobbyNames() {
		List<String> names = new ArrayList<>();
		for (Connection c : lobby(true)) {
			names.add(c.playerName);
		}
		return names.toArray(new String[0]);
	}

	private void lobbyChat(String line) {
		ChatMessagePacket m = new ChatMessagePacket(line);
		m.global = true;
		m.playerList = lobbyNames();
		toLobby(m);
	}

	private void toLobby(Object o) {
		for (Connection c : lobby(true)) {
			c.sendTCP(o);
		}
	}

	private static void toRoom(Room room, Object o, Connection except) {
		for (Connection x : room.s_connections) {
			if (x != except) {
				x.sendTCP(o);
			}
		}
	}
}
