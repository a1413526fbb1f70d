/*
 * Walks through the online features in order against a server running in-process, each test
 * continuing from the state the previous one left. The steps run from naming and connecting,
 * through lobby chat, rooms, hosting, slots, heroes and ready, to starting, in-match packets,
 * leaving and a dropped connection. This game is driven through its screens, while bob, a plain
 * peer, sends packets and reads replies with next and bobGets. Stage state is read recursively
 * through onRender or run, and waits poll with waitFor. NAME_ASCENDING ordering is what places
 * job10b, job10c and job10d between job10 and job11.
 */
package com.renvirex.starrows.multiplayer;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.renvirex.starrows.AIBase;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.MainState;
import com.renvirex.starrows.gui.menu.MainMenu;
import com.renvirex.starrows.gui.menu.multiplayer.MultiplayerRoomLobby;
import com.renvirex.starrows.entity.Entity;
import com.renvirex.starrows.entity.Hero;
import com.renvirex.starrows.entity.HeroAI;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.gui.menu.HeroBean;
import com.renvirex.starrows.projectile.ProjectileFactory;
import com.renvirex.starrows.structure.Structure;
import com.renvirex.starrows.utils.BeansLists;
import com.renvirex.starrows.entity.dot.CircleBurst;
import com.renvirex.starrows.multiplayer.packets.CircleBurstPacket;
import com.renvirex.starrows.multiplayer.packets.DestinationPacket;
import com.renvirex.starrows.multiplayer.packets.DisconnectErrorPacket;
import com.renvirex.starrows.multiplayer.packets.JoinTeamPacket;
import com.renvirex.starrows.multiplayer.packets.LoadedPacket;
import com.renvirex.starrows.multiplayer.packets.LoadedServerPacket;
import com.renvirex.starrows.multiplayer.packets.PingPacket;
import com.renvirex.starrows.multiplayer.packets.StartTheGamePacket;
import com.renvirex.starrows.multiplayer.packets.TeamPacket;
import com.renvirex.starrows.multiplayer.packets.menu.ChatMessagePacket;
import com.renvirex.starrows.multiplayer.packets.menu.FullRoomPacket;
import com.renvirex.starrows.multiplayer.packets.menu.JoinRoomPacket;
import com.renvirex.starrows.stub.StandInServer;
import com.renvirex.starrows.utils.Const;
import com.renvirex.starrows.utils.Save;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.util.ArrayList;

import static com.renvirex.starrows.GameTestSupport.*;
import static org.junit.Assert.*;

/**
 * The online jobs, one test each and in order: this JVM's game is the player "Ann", driven through
 * its own screens and Client; a plain KryoNet peer is "Bob"; the stand-in runs in-process on loopback.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineJobsTest {
	/**
	 * Shared by every test in the class; job13 stops it to cut the connection, and tearDown stops
	 * it again.
	 */
	private static StandInServer server;
	/**
	 * Created in job02; every later test expects it to be connected.
	 */
	private static Peer bob;
	private static MainState main;

	@BeforeClass
	public static void setUp() throws Exception {
		Const.DEBUG_ONLINE_TO_LOCAL = true; // never the remote name
		server = new StandInServer().start();
		main = boot();
	}

	@AfterClass
	public static void tearDown() {
		// The game's client is disposed first, then the peer is closed and the server stopped.
		run(Client::dispose);
		bob.close();
		server.stop();
	}

	private static java.util.List<TextField> fields() {
		return onRender(() -> {
			java.util.List<TextField> list = new ArrayList<>();
			collect(stage().getRoot(), list);
			return list;
		});
	}

	private static void collect(Actor a, java.util.List<TextField> list) {
		// Only visible actors count and invisible groups are not entered, so hidden fields are
		// never listed; the depth-first order is what the tests' get(0), get(1) and get(2) rely
		// on.
		if (a.isVisible() && a instanceof TextField) {
			list.add((TextField) a);
		} else if (a.isVisible() && a instanceof Group) {
			for (Actor child : ((Group) a).getChildren()) {
				collect(child, list);
			}
		}
	}

	/** Types into the field as a keyboard does. */
	private static void type(TextField field, String text) {
		run(() -> {
			// The field is cleared first, then each char goes through the stage's keyTyped, so the
			// field's listeners react as they would to a keyboard.
			field.setText("");
			stage().setKeyboardFocus(field);
			for (char c : text.toCharArray()) {
				stage().keyTyped(c);
			}
		});
	}

	/** Whether a visible label holds this text. */
	private static boolean shows(String text) {
		return onRender(() -> shows(stage().getRoot(), text));
	}

	private static boolean shows(Actor a, String text) {
		if (!a.isVisible()) {
			return false;
		}
		// contains rather than equals, so a label matches when its text holds the wanted words
		// anywhere.
		if (a instanceof Label && ((Label) a).getText().toString().contains(text)) {
			return true;
		}
		if (a instanceof Group) {
			for (Actor child : ((Group) a).getChildren()) {
				if (shows(child, text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Taps the visible TextButton with exactly this text (a window title can read the same). */
	private static void clickButton(String text) {
		// Waits up to 10 s for the button, then looks it up again to tap it.
		waitFor(() -> onRender(() -> button(stage().getRoot(), text)) != null, 10);
		tap(onRender(() -> button(stage().getRoot(), text)));
	}

	private static Actor button(Actor a, String text) {
		// equals rather than contains, so a button matches only on its exact text.
		if (a.isVisible() && a instanceof TextButton && ((TextButton) a).getText().toString().equals(text)) {
			return a;
		}
		if (a.isVisible() && a instanceof Group) {
			for (Actor child : ((Group) a).getChildren()) {
				Actor found = button(child, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void toServerList() {
		run(() -> main.setScreen(MainState.STATE.MENU));
		clickWhenShown(" Online");
		clickWhenShown("Connect");
		waitFor(() -> shows("Connected to the stand-in server as Ann"), 10);
		// the room list ends the loading overlay; an earlier error dialog fades out on this stage
		waitFor(() -> onRender(() -> stage() != null && !stage().getRoot().getChildren().toString().contains("Dialog")), 10);
	}

	private static <T> T bobGets(Class<T> type, java.util.function.Predicate<T> which) {
		// Reads packets of the type until one passes the test, discarding the others; the loop
		// goes on for as long as next keeps returning packets.
		for (T t = bob.next(type); ; t = bob.next(type)) {
			if (which.test(t)) {
				return t;
			}
		}
	}

	@Test
	public void job01_nameAndConnect() {
		run(() -> main.setScreen(MainState.STATE.MENU));
		clickWhenShown(" Online");
		// The first visible field is the name, and typing it stores it in Save straight away.
		type(fields().get(0), "Ann");
		assertEquals("Ann", Save.getInstance().name);
		click("Connect");
		// The server starts with no rooms, so the empty-list message must appear together with the
		// connected one.
		waitFor(() -> shows("Connected to the stand-in server as Ann") && shows("There is no available room."), 10);
	}

	@Test
	public void job02_lobbyChat() throws Exception {
		bob = new Peer("Bob");
		// The peer's name showing in the lobby list proves the lobby heard of its connection.
		waitFor(() -> shows("- Bob"), 10);
		type(fields().get(0), "hello Bob");
		click("Send");
		// Lobby chat reaches the peer marked global and prefixed with the sender's name.
		assertTrue(bobGets(ChatMessagePacket.class, m -> m.message.equals("Ann: hello Bob")).global);
		bob.send(new ChatMessagePacket("hi Ann"));
		waitFor(() -> shows("Bob: hi Ann"), 10);
	}

	@Test
	public void job03_roomListAndRefresh() {
		bob.send(Peer.room("Bob's room", "pw", 2));
		// Waits until the server echoes the room to the peer; the game's list still reads empty
		// until Refresh.
		bob.next(Room.class);
		assertTrue(shows("There is no available room."));
		click("Refresh");
		waitFor(() -> shows("There is one available room."), 10);
	}

	@Test
	public void job04_joinWithThePasswordAfterAWrongOne() {
		click("Join");
		// The second field is the password in the join window.
		type(fields().get(1), "wrong");
		// clickButton, because the window's title reads the same as the button.
		clickButton("Join");
		waitFor(() -> shows("Could not connect : wrong password."), 10);
		click("Ok");
		// After the error the test goes back to the server list before the second try.
		toServerList();
		click("Join");
		waitFor(() -> fields().size() == 2, 10);
		type(fields().get(1), "pw");
		clickButton("Join");
		waitFor(() -> main.getScreen() == main.multiplayerRoom && shows("Ann"), 10);
		assertFalse(MultiplayerRoomLobby.isHost);
		// The peer learns of the join through a JoinRoomPacket with joining set.
		assertTrue(bobGets(JoinRoomPacket.class, j -> "Ann".equals(j.playerName)).joining);
	}

	@Test
	public void job05_leaveTheRoom() {
		click("Back");
		// Leaving reaches the peer as a JoinRoomPacket with joining false.
		assertFalse(bobGets(JoinRoomPacket.class, j -> "Ann".equals(j.playerName)).joining);
		frames(10);
		assertTrue(main.getScreen() instanceof MainMenu); // left on purpose: no error screen
		// The peer leaves as well, after which the server drops the empty room.
		bob.send(new JoinRoomPacket(server.rooms.get(0).s_uuid, false, null));
		waitFor(server.rooms::isEmpty, 10);
	}

	@Test
	public void job06_hostWithNamePasswordMapAndLobby() {
		toServerList();
		click("Host");
		// Fields 1 and 2 of the host window are the room title and the password.
		type(fields().get(1), "Ann's match");
		type(fields().get(2), "secret");
		clickButton("Create");
		clickWhenShown("Lobby");
		waitFor(() -> main.getScreen() == main.multiplayerRoom && MultiplayerRoomLobby.isHost, 10);
		// A ping is answered with the full room list, here one room carrying the new title and a
		// password.
		bob.send(new PingPacket());
		Room listed = bobGets(FullRoomPacket.class, f -> f.rooms.length == 1).rooms[0];
		assertEquals("Ann's match", listed.title);
		assertTrue(listed.hasPassword());
	}

	@Test
	public void job07_slotHeroAndReady() {
		Room room = server.rooms.get(0);
		bob.send(new JoinRoomPacket(room.s_uuid, true, "secret"));
		bobGets(JoinRoomPacket.class, j -> j.joining);
		clickWhenShown("Open Slot");
		// This game's connection id, used to find its player in the server's copy of the room.
		int ann = Client.getInstance().client.getID();
		// teamId -1 means the player has no slot yet.
		waitFor(() -> room.getPlayerById(ann).teamId != -1, 10);
		click("Hero Selection");
		run(() -> ((List<?>) list(stage().getRoot())).setSelectedIndex(1));
		click("Ok"); // online, the hero screen's Back reads Ok
		waitFor(() -> room.getPlayerById(ann).playerBeanIndex == 1, 10);
		// The peer takes the first team with no player, so it cannot take this game's slot.
		for (TeamPacket tp : room.teamPackets) {
			if (room.getTeamPlayer(tp.id) == null) {
				bob.send(new JoinTeamPacket(tp.id));
				break;
			}
		}
		waitFor(() -> room.getPlayerById(bob.id()).teamId != -1, 10);
		frames(5);
		// Start is disabled while the peer is not ready; sending true marks it ready and enables
		// it.
		assertTrue(((Button) find("Start the game")).isDisabled()); // Bob is not ready
		bob.send(true);
		waitFor(() -> !((Button) find("Start the game")).isDisabled() && shows("Ready"), 10);
	}

	private static Actor list(Actor a) {
		// Returns the first List found depth-first, visible or not, unlike the other finders.
		if (a instanceof List) {
			return a;
		}
		if (a instanceof Group) {
			for (Actor child : ((Group) a).getChildren()) {
				Actor found = list(child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void job08_roomChat() {
		type(fields().get(0), "gl hf");
		click("Send");
		// Chat inside a room is not global.
		assertFalse(bobGets(ChatMessagePacket.class, m -> m.message.equals("Ann: gl hf")).global);
		bob.send(new ChatMessagePacket("you too"));
		waitFor(() -> shows("Bob: you too"), 10);
	}

	@Test
	public void job09_hostStartsAndBothLoad() {
		click("Start the game");
		// The host's start reaches the peer before the game enters its synchronizing phase.
		bob.next(StartTheGamePacket.class);
		waitFor(() -> main.getScreen() instanceof Game && Game.synchronizing, 30);
		bob.send(new LoadedPacket());
		// Once both sides have loaded, the server sends LoadedServerPacket with start set, and
		// synchronizing then ends.
		assertTrue(bobGets(LoadedServerPacket.class, l -> l.start).start);
		waitFor(() -> onRender(() -> !Game.synchronizing), 10);
	}

	@Test
	public void job10_matchPacketsGoThroughTheHost() {
		Vector2 to = new Vector2(321, 123);
		bob.send(new DestinationPacket(bob.id(), to)); // Bob's move reaches the host's game ...
		DestinationPacket back = bobGets(DestinationPacket.class, d -> d.destination.equals(to));
		assertEquals(bob.id(), back.id); // ... which sends it on to the others
		// The host's game applied the move to the peer's hero.
		assertEquals(to, onRender(() -> Game.entityHandler.getHeroByID(bob.id()).getDestination()));
	}

	@Test
	public void job10b_aPlayersCircleBurstReachesEveryPeer() {
		Vector2 at = new Vector2(200, 200);
		java.util.function.Supplier<Integer> bursts = () -> onRender(() -> {
			int n = 0;
			for (Entity e : Game.entityHandler.entities) if (e instanceof CircleBurst) n++;
			return n;
		});
		int before = bursts.get();
		run(() -> { // Ann's burst as a player who is not the room's host casts it
			// isHost is false only around this call, so the burst is sent out to be cast by the
			// host instead of being cast here.
			MultiplayerRoomLobby.isHost = false;
			Game.player.createCircleBurst(at, false);
			MultiplayerRoomLobby.isHost = true;
		});
		CircleBurstPacket sent = bobGets(CircleBurstPacket.class, p -> p.position.equals(at));
		assertEquals(before, (int) bursts.get()); // cast when the host sends it back
		bob.send(sent); // Bob stands in for that host here
		waitFor(() -> bursts.get() == before + 1, 10);
		// The burst is passed back out with the same hero id.
		assertEquals(sent.heroID, bobGets(CircleBurstPacket.class, p -> p.position.equals(at)).heroID);
	}

	@Test
	public void job10c_anAiBaseRebuildsItsStructureInItsOwnBase() {
		Team team = onRender(() -> Game.entityHandler.getHeroByID(bob.id()).team);
		AIBase base = onRender(() -> {
			// AILevel is set before the AIBase is built from the team.
			team.AILevel = 5;
			return new AIBase(team);
		});
		Structure bought = onRender(() -> {
			// A ten-second update buys the first structure, which is the newest entry in
			// structureList.
			base.update(10); // its first structure
			return Game.entityHandler.structureList.peek();
		});
		// Damage far above any hp destroys it. The check then reads the same object after a 60 s
		// update, so the rebuild must revive this structure rather than buy another.
		run(() -> bought.receiveDamage(Game.player, 100000, 0, null));
		frames(2); // the world lets it go
		run(() -> base.update(60));
		assertTrue(onRender(bought::isAlive));
	}

	@Test
	public void job10d_aReplicantThatTookAnIllusionsPlaceStillDies() {
		Hero bobHero = onRender(() -> Game.entityHandler.getHeroByID(bob.id()));
		Hero replicant = onRender(() -> {
			// upgradeLevel 2 is needed for the replacement checked below, and it is reset to 0 at
			// the end.
			Game.player.team.upgradeLevel = 2;
			Hero r = new HeroAI(Game.player.getPosition().cpy(), Game.player.team, BeansLists.getInstance().findById(HeroBean.Hero.REPLICANT), 1);
			Hero illusion = new HeroAI(Game.player.getPosition().cpy().add(30, 0), Game.player.team, BeansLists.getInstance().findById(HeroBean.Hero.FROST), 1);
			illusion.isIllusion = true;
			Game.entityHandler.add(r);
			Game.entityHandler.add(illusion);
			r.receiveDamage(bobHero, 100000, 0, ProjectileFactory.TYPE.BASIC);
			assertTrue(r.isAlive() && !illusion.isAlive()); // it took the illusion's place
			return r;
		});
		frames(2); // the world lets the illusion go
		// With the illusion gone, a second lethal hit must kill the replicant.
		run(() -> replicant.receiveDamage(bobHero, 100000, 0, ProjectileFactory.TYPE.BASIC));
		assertFalse(onRender(replicant::isAlive));
		run(() -> Game.player.team.upgradeLevel = 0);
	}

	@Test
	public void job11_matchChat() {
		run(() -> Client.getInstance().sendIngameChatMessage("nice shot"));
		// In-game chat reaches the peer with ingame set and the sender's connection id as heroId.
		ChatMessagePacket m = bobGets(ChatMessagePacket.class, c -> c.ingame);
		assertEquals("nice shot", m.message);
		assertEquals(Client.getInstance().client.getID(), m.heroId);
	}

	@Test
	public void job12_leaveTheMatch() {
		run(() -> main.setScreen(MainState.STATE.MENU));
		assertNotNull(bob.next(DisconnectErrorPacket.class)); // the host left: the room closes
		frames(10);
		assertTrue(main.getScreen() instanceof MainMenu);
	}

	@Test
	public void job13_aDroppedConnectionShowsTheErrorScreen() {
		toServerList();
		// Stopping the server cuts the game's connection, which must fall back to the multiplayer
		// menu and show the disconnect message.
		server.stop();
		waitFor(() -> main.getScreen() instanceof com.renvirex.starrows.gui.menu.MultiplayerMainMenu, 10);
		waitFor(() -> shows("disconnected from server"), 10);
	}

	@Test
	public void job14_anOfflineMatchAfterwardsHasNoCustomRules() throws Exception {
		run(() -> main.setScreen(MainState.STATE.MENU));
		clickWhenShown("New Game");
		clickWhenShown("Cancel"); // hosting left the map screen on custom rules
		Game game = startMatch();
		java.lang.reflect.Field customRules = Game.class.getDeclaredField("customRules");
		customRules.setAccessible(true);
		assertFalse((boolean) customRules.get(game)); // its progress is saved, its victory reads the difficulty
	}
}
