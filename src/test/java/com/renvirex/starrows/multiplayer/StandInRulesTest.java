/*
 * Checks the server's lobby and match rules with three plain peers on loopback. Before each test a
 * fresh server starts, host, a and b connect, and the host opens a password room with three teams;
 * after it, the peers close and the server stops. Tests send packets, then assert both what peers
 * receive and the server's own room state.
 */
package com.renvirex.starrows.multiplayer;

import com.renvirex.starrows.multiplayer.packets.DamagePacket;
import com.renvirex.starrows.multiplayer.packets.DestinationPacket;
import com.renvirex.starrows.multiplayer.packets.JoinTeamPacket;
import com.renvirex.starrows.multiplayer.packets.LoadedPacket;
import com.renvirex.starrows.multiplayer.packets.LoadedServerPacket;
import com.renvirex.starrows.multiplayer.packets.StartTheGamePacket;
import com.renvirex.starrows.multiplayer.packets.menu.FullRoomPacket;
import com.renvirex.starrows.multiplayer.packets.menu.JoinRoomPacket;
import com.renvirex.starrows.stub.StandInServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The rules the stand-in keeps, with plain KryoNet peers only. */
public class StandInRulesTest {
	private StandInServer server;
	private Peer host, a, b;

	@Before
	public void setUp() throws Exception {
		server = new StandInServer().start();
		host = new Peer("Host");
		a = new Peer("A");
		b = new Peer("B");
		// Teams 1, 2 and 3 are open, and creating the room makes the host its first and only
		// member.
		host.send(Peer.room("R", "pw", 3));
		Room room = host.next(Room.class);
		assertEquals(1, room.nbConnections);
		assertEquals(host.id(), room.playersInRoom.get(0).id);
	}

	@After
	public void tearDown() {
		for (Peer p : new Peer[]{host, a, b}) {
			if (p != null) {
				p.close();
			}
		}
		server.stop();
	}

	/**
	 * The host's room is the only one, so it is always at index 0.
	 */
	private String uuid() {
		return server.rooms.get(0).s_uuid;
	}

	private void join(Peer p) {
		// Passing the right password; next skips Room updates that come first until the
		// JoinRoomPacket arrives.
		p.send(new JoinRoomPacket(uuid(), true, "pw"));
		assertTrue(p.next(JoinRoomPacket.class).joining);
	}

	@Test
	public void aWrongPasswordIsRefusedAndTheListHidesIt() {
		// A's handshake list may predate the room, so a ping asks for a fresh list and lists
		// without rooms are skipped.
		a.send(new com.renvirex.starrows.multiplayer.packets.PingPacket());
		FullRoomPacket list = a.next(FullRoomPacket.class);
		while (list.rooms.length == 0) {
			list = a.next(FullRoomPacket.class);
		}
		// The lobby list masks any set password as "*".
		assertEquals("*", list.rooms[0].password);
		a.send(new JoinRoomPacket(uuid(), true, "nope"));
		JoinRoomPacket refused = a.next(JoinRoomPacket.class);
		assertFalse(refused.joining);
		assertEquals("wrong password.", refused.reason);
		// A refused join adds no member.
		assertEquals(1, server.rooms.get(0).nbConnections);
		join(a);
		assertEquals(2, server.rooms.get(0).nbConnections);
	}

	@Test
	public void onlyTheHostStartsAndOnlyWhenAllAreReadyInTeams() throws Exception {
		join(a);
		// canStart fails because a is neither ready nor in a team, so nothing is broadcast.
		host.send(new StartTheGamePacket((short) 0, (short) 5)); // a is neither ready nor in a team
		host.none(StartTheGamePacket.class);
		a.send(new JoinTeamPacket(2));
		a.send(true);
		// The pause lets a claim team 2 before the host asks for it.
		Thread.sleep(300);
		// Ignored because a holds team 2, which leaves the host in team 1, as checked at the end.
		host.send(new JoinTeamPacket(2)); // taken
		host.send(new JoinTeamPacket(1));
		a.send(new StartTheGamePacket((short) 0, (short) 5)); // not the host
		a.none(StartTheGamePacket.class);
		host.send(new StartTheGamePacket((short) 0, (short) 5));
		assertNotNull(host.next(StartTheGamePacket.class));
		assertNotNull(a.next(StartTheGamePacket.class));
		assertTrue(server.rooms.get(0).gameStarted);
		assertEquals(1, server.rooms.get(0).getPlayerById(host.id()).teamId);
	}

	@Test
	public void inTheMatchPlayersSendToTheHostAndTheHostToTheOthers() throws Exception {
		join(a);
		join(b);
		host.send(new JoinTeamPacket(1));
		a.send(new JoinTeamPacket(2));
		b.send(new JoinTeamPacket(3));
		a.send(true);
		b.send(true);
		Thread.sleep(300);
		host.send(new StartTheGamePacket((short) 0, (short) 5));
		b.next(StartTheGamePacket.class);
		for (Peer p : new Peer[]{host, a, b}) {
			p.send(new LoadedPacket());
		}
		for (Peer p : new Peer[]{host, a, b}) {
			// Every LoadedPacket is answered to all members; start turns true only once the count
			// reaches all three, so each peer reads until it sees it.
			while (!p.next(LoadedServerPacket.class).start) {
				// waiting for the last one
			}
		}
		a.send(new DestinationPacket(a.id(), new com.badlogic.gdx.math.Vector2(1, 2)));
		// A non-host's match packet goes only to the host.
		assertEquals(a.id(), host.next(DestinationPacket.class).id);
		b.none(DestinationPacket.class);
		a.none(DestinationPacket.class);
		// The host's packets reach every other member, never the host itself.
		host.send(new DamagePacket(true, 1, 2, 30, 0, null));
		assertEquals(30, a.next(DamagePacket.class).value);
		assertEquals(30, b.next(DamagePacket.class).value);
		host.none(DamagePacket.class);
	}
}
