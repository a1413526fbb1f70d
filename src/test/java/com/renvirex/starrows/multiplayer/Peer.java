package com.renvirex.starrows.multiplayer;

import com.esotericsoftware.kryonet.Client;
import com.esotericsoftware.kryonet.FrameworkMessage;
import com.esotericsoftware.kryonet.Listener;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.multiplayer.packets.TeamPacket;
import com.renvirex.starrows.multiplayer.packets.menu.ConnectionInformation;
import com.renvirex.starrows.utils.Const;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The other player in a test: a plain KryoNet client registered with SharedNetwork.register. */
class Peer {
	final Client client = new Client();
	final LinkedBlockingQueue<Object> inbox = new LinkedBlockingQueue<>();

	/** Connects to the stand-in on loopback and passes the handshake. */
	Peer(String name) throws IOException {
		SharedNetwork.register(client);
		client.addListener(new Listener() {
			@Override
			public void received(com.esotericsoftware.kryonet.Connection c, Object o) {
				if (!(o instanceof FrameworkMessage)) {
					inbox.add(o);
				}
			}
		});
		client.start();
		client.connect(5000, "127.0.0.1", SharedNetwork.TCP_PORT, SharedNetwork.UDP_PORT);
		client.sendTCP(new ConnectionInformation(Const.VERSION, name));
		assertEquals(ConnectionInformation.RESPONSE.OK, next(ConnectionInformation.class).response);
	}

	int id() {
		return client.getID();
	}

	void send(Object o) {
		client.sendTCP(o);
	}

	/** The next packet of this type, skipping others; fails after 10 s. */
	<T> T next(Class<T> type) {
		long end = System.currentTimeMillis() + 10000;
		try {
			for (Object o; (o = inbox.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
				if (type.isInstance(o)) {
					return type.cast(o);
				}
			}
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		throw new AssertionError("no " + type.getSimpleName() + " came");
	}

	/** Asserts that no packet of this type comes within half a second. */
	void none(Class<?> type) throws InterruptedException {
		Thread.sleep(500);
		for (Object o : inbox) {
			assertFalse("unexpected " + type.getSimpleName(), type.isInstance(o));
		}
	}

	void close() {
		client.stop();
	}

	/** A room as a host's map selection sends it: open teams 1..n, alliances 1 and 2. */
	static Room room(String title, String password, int teams) {
		TeamPacket[] packets = new TeamPacket[teams];
		for (int i = 0; i < teams; i++) {
			packets[i] = new TeamPacket();
			packets[i].id = i + 1;
			packets[i].alliance = i % 2 + 1;
			packets[i].type = Team.TYPE.OPEN;
		}
		return new Room(title, title, password, (short) 0, teams, packets);
	}

}
