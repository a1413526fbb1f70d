/*
 * Runs the game's network client on KryoNet: a lazily created singleton opens one connection,
 * installs a listener that turns each received packet into a change to the menus or to the running
 * game, and offers a send method for each kind of game event. Listener callbacks arrive on
 * KryoNet's update thread, so most handlers wrap their work in Gdx.app.postRunnable to run it on
 * the libGDX render thread. Send methods build a packet, send it (over TCP, or UDP for some
 * position packets), then apply it locally through the matching private on... handler, either
 * always or only when Game.isHost(). When the host's client receives a game packet,
 * redispatchIfHost sends it back over TCP.
 */
package com.renvirex.starrows.multiplayer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.FrameworkMessage;
import com.esotericsoftware.kryonet.Listener;
import com.esotericsoftware.minlog.Log;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.MainState;
import com.renvirex.starrows.Ressources;
import com.renvirex.starrows.entity.Character;
import com.renvirex.starrows.entity.Einherjar;
import com.renvirex.starrows.entity.Entity;
import com.renvirex.starrows.entity.Hero;
import com.renvirex.starrows.entity.team.Faction;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.gui.menu.multiplayer.MultiplayerRoomLobby;
import com.renvirex.starrows.multiplayer.packets.ActiveSkillActivationPacket;
import com.renvirex.starrows.multiplayer.packets.CharmPacket;
import com.renvirex.starrows.multiplayer.packets.ChaseEntityPacket;
import com.renvirex.starrows.multiplayer.packets.CircleBurstPacket;
import com.renvirex.starrows.multiplayer.packets.DamagePacket;
import com.renvirex.starrows.multiplayer.packets.DeathPacket;
import com.renvirex.starrows.multiplayer.packets.DestinationPacket;
import com.renvirex.starrows.multiplayer.packets.DisconnectErrorPacket;
import com.renvirex.starrows.multiplayer.packets.HealPacket;
import com.renvirex.starrows.multiplayer.packets.HeroLevelUpPacket;
import com.renvirex.starrows.multiplayer.packets.JoinTeamPacket;
import com.renvirex.starrows.multiplayer.packets.LoadedPacket;
import com.renvirex.starrows.multiplayer.packets.LoadedServerPacket;
import com.renvirex.starrows.multiplayer.packets.PingPacket;
import com.renvirex.starrows.multiplayer.packets.PositionDestinationPacket;
import com.renvirex.starrows.multiplayer.packets.PositionDestinationPacketAI;
import com.renvirex.starrows.multiplayer.packets.ProjectilePacket;
import com.renvirex.starrows.multiplayer.packets.RepairPacket;
import com.renvirex.starrows.multiplayer.packets.RespawnPacket;
import com.renvirex.starrows.multiplayer.packets.SetHpCurPacket;
import com.renvirex.starrows.multiplayer.packets.StartTheGamePacket;
import com.renvirex.starrows.multiplayer.packets.StopAutoMovePacket;
import com.renvirex.starrows.multiplayer.packets.StructureCreationPacket;
import com.renvirex.starrows.multiplayer.packets.StructurePacket;
import com.renvirex.starrows.multiplayer.packets.TeamLevelUpPacket;
import com.renvirex.starrows.multiplayer.packets.TeamPacket;
import com.renvirex.starrows.multiplayer.packets.TeleportPacket;
import com.renvirex.starrows.multiplayer.packets.UnitCreationPacket;
import com.renvirex.starrows.multiplayer.packets.menu.ChatMessagePacket;
import com.renvirex.starrows.multiplayer.packets.menu.ConnectionInformation;
import com.renvirex.starrows.multiplayer.packets.menu.FullRoomPacket;
import com.renvirex.starrows.multiplayer.packets.menu.JoinRoomPacket;
import com.renvirex.starrows.multiplayer.packets.menu.PlayerInRoomBean;
import com.renvirex.starrows.projectile.ProjectileFactory;
import com.renvirex.starrows.structure.ProductionStructure;
import com.renvirex.starrows.structure.Structure;
import com.renvirex.starrows.utils.BeansLists;
import com.renvirex.starrows.utils.Const;
import com.renvirex.starrows.utils.Save;
import com.renvirex.starrows.utils.Utils;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Iterator;

public class Client {

	/**
	 * The KryoNet connection. disoverServer and joinServer with a null ip each replace it with a
	 * fresh instance. joinServer with a non-null ip reuses it as is, so discovery must have run
	 * first in that case.
	 */
	public com.esotericsoftware.kryonet.Client client;
	/**
	 * Held so that every caller of getInstance shares one connection and one set of listener
	 * state.
	 */
	private static Client instance;
	/**
	 * Last room whose team list was rebuilt without an index error; it is written on the render
	 * thread by the Room handler and is left unchanged when a room is rejected.
	 */
	public Room currentRoom = null;
	/**
	 * Set by dispose before the connection closes and cleared by joinServer, so the disconnected
	 * callback can tell a chosen leave from a lost link.
	 */
	private boolean leaving;

	private Client() {
		// Sets minlog's global level to warnings, so the Log.warn calls in the handlers print
		// while lower-level library output stays quiet.
		Log.set(Log.LEVEL_WARN);
	}

	/**
	 * Creates the instance on the first call; the private constructor makes this the only way to
	 * obtain a Client.
	 */
	public static Client getInstance() {
		if (instance == null) {
			instance = new Client();
		}
		return instance;
	}

	/**
	 * Builds a new KryoNet client, registers the shared packet classes on it through
	 * SharedNetwork, then broadcasts on the UDP port and waits up to 2000 ms for a server to
	 * answer; KryoNet returns null when none does. The client built here stays in the field for
	 * the following joinServer(ip) call.
	 */
	public InetAddress disoverServer() throws IOException {
		client = new com.esotericsoftware.kryonet.Client();
		SharedNetwork.register(client);
		return client.discoverHost(SharedNetwork.UDP_PORT, 2000);
	}

	public void joinServer(InetAddress ip) throws IOException {
		// Passes no text address, so a null ip here ends up connecting to localhost.
		joinServer(ip, null);
	}

	/**
	 * Starts the client's update thread, installs the packet listener, then connects with a 5000
	 * ms timeout. The target is chosen in order: ip when non-null, else localhost when address is
	 * null, else the address text; for example joinServer(null, null) builds a fresh client and
	 * connects to localhost. The listener is added before connect so the connected callback
	 * already runs and sends the version handshake.
	 */
	public void joinServer(InetAddress ip, String address) throws IOException {
		// Without a discovered address there is no client from disoverServer to reuse, so a new
		// one is built and registered here.
		if (ip == null) {
			client = new com.esotericsoftware.kryonet.Client();
			SharedNetwork.register(client);
		}
		client.start();
		// Cleared before connecting so that a drop on this new link shows the connection error
		// again after an earlier dispose.
		leaving = false;
		client.addListener(new Listener() {

			@Override
			public void disconnected(Connection connection) {
				// A player who left on purpose (dispose) gets no error screen.
				if (!leaving) {
					MultiplayerRoomLobby.connectionError();
				}
			}

			@Override
			public void connected(final Connection connection) {
				super.connected(connection);
				// First message on every new link: the game version and the saved player name. The
				// ConnectionInformation reply is read in received below.
				connection.sendTCP(new ConnectionInformation(Const.VERSION, Save.getInstance().name));
			}

			public void received(Connection connection, Object object) {
				// Handled directly on the network thread. OK measures the round-trip time and
				// posts the server's message into the server-list chat; the two refusals show a
				// join error with a fixed text; any other response does nothing.
				if (object instanceof ConnectionInformation) {
					ConnectionInformation ci = (ConnectionInformation) object;
					switch (ci.response) {
					case OK:// server accepted the connection
						connection.updateReturnTripTime();
						MainState.getInstance().multiplayerServerList.addChatMessage(ci.responseMessage, null);
						break;
					case BAD_VERSION:
						MainState.getInstance().multiplayerServerList.displayJoinError("Your version number is lower than the server's. Please update the game.");
						break;
					case BLACKLISTED:
						MainState.getInstance().multiplayerServerList.displayJoinError("Cannot connect right now. Please try again later.");
						break;
					default:
						break;
					}
				} else if (object instanceof FullRoomPacket) {
					FullRoomPacket frp = (FullRoomPacket) object;
					// updateReturnTripTime sends a KryoNet ping, while getReturnTripTime returns
					// the last measured value, so the list shows the time from an earlier ping and
					// the second call starts a fresh measurement for the next room list.
					connection.updateReturnTripTime();
					MainState.getInstance().multiplayerServerList.updateListe(frp, connection.getReturnTripTime());
					connection.updateReturnTripTime();
				} else if (object instanceof JoinRoomPacket) {
					final JoinRoomPacket jrp = (JoinRoomPacket) object;
					Gdx.app.postRunnable(new Runnable() {

						@Override
						public void run() {
							// A join while our own server list has its joining flag set means this
							// client is the one admitted: the flag is cleared and the client room
							// screen opens. Otherwise another player joined and only a lobby line
							// is added. A false joining runs both denyJoin and the leave line.
							if (jrp.joining) {
								if (MainState.getInstance().multiplayerServerList.joining) {
									MainState.getInstance().multiplayerServerList.joining = false;
									MainState.getInstance().setScreen(MainState.STATE.MULTIPLAYER_LIST_CLIENT);
								} else {
									MultiplayerRoomLobby.addLine(jrp.playerName + " has joined.");
								}
							} else {
								MainState.getInstance().multiplayerServerList.denyJoin(jrp);
								MultiplayerRoomLobby.addLine(jrp.playerName + " has left.");
							}
						}
					});
				} else if (object instanceof Room) {
					final Room room = (Room) object;
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							// Rebuilds every team from the room's team packets. The commander
							// starts as the bean at commanderId and is replaced by the bean chosen
							// by the player occupying that team, when getTeamPlayer finds one.
							Array<Team> teams = new Array<>();
							try {
								for (TeamPacket tp : room.teamPackets) {
									Team team = new Team(tp.id);
									team.alliance = tp.alliance;
									team.setType(tp.type);
									team.commanderBean = BeansLists.getInstance().heroBeanList.get(tp.commanderId);
									// Faction is picked by ordinal; an out-of-range factionId
									// raises ArrayIndexOutOfBoundsException, a subclass of the
									// exception caught below, so it is rejected like a bad hero
									// index.
									team.faction = Faction.values()[tp.factionId];
									team.AILevel = tp.AILevel;
									PlayerInRoomBean pir = room.getTeamPlayer(tp.id);// find if there is a player for this team
									if (pir != null) {
										team.commanderBean = BeansLists.getInstance().heroBeanList.get(pir.playerBeanIndex);
									}
									teams.add(team);
								}
							} catch (IndexOutOfBoundsException e) {
								// One bad index drops the whole room: setTeams and currentRoom are
								// skipped, so the previous teams and room stay in place.
								Log.warn("Received a room with an unknown hero or faction index.");
								return;
							}
							MainState.getInstance().setTeams(teams);
							currentRoom = room;
							// Posted again so the screen switch and list refresh run after this
							// runnable, once the new teams and currentRoom are already stored.
							Gdx.app.postRunnable(new Runnable() {
								@Override
								public void run() {
									// The first Room received while isHosting is set clears the
									// flag and opens the host's player list screen; every later
									// Room only refreshes the team list.
									if (MainState.getInstance().mapSelection.isHosting) {
										MainState.getInstance().mapSelection.isHosting = false;
										MainState.getInstance().setScreen(MainState.STATE.MULTIPLAYER_PLAYER_LIST_HOST);
									}
									MultiplayerRoomLobby.refreshTeamList();
								}
							});
						}
					});
				} else if (object instanceof StartTheGamePacket) {
					final StartTheGamePacket stgp = (StartTheGamePacket) object;
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							// Stored before the map lookup, so the packet stays on MainState even
							// when the map index is out of range and the screen change below is
							// skipped.
							MainState.getInstance().startTheGamePacket = stgp;
							try {
								MainState.getInstance().setSelectedMap(BeansLists.getInstance().mapBeanList.get(stgp.mapbeanIndex));// set the map
							} catch (IndexOutOfBoundsException e) {
								Log.warn("Received a game start with an unknown map index.");
								return;
							}
							MainState.getInstance().setScreen(MainState.STATE.INGAME_ONLINE);
						}
					});
				} else if (object instanceof LoadedServerPacket) {
					final LoadedServerPacket lsp = (LoadedServerPacket) object;
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							// Only a packet with start set ends the loading synchronization; the
							// status text is replaced on every packet.
							if (lsp.start) {
								Game.synchronizing = false;
							}
							Game.synchronizeText = lsp.string;
						}
					});
				} else {
					// Remaining objects are game and lobby traffic. All of them except chat fall
					// through to redispatchIfHost below, including types no branch matches.
					if (object instanceof ConnectionStatus) {
						ConnectionStatus status = (ConnectionStatus) object;
						// Handled on the network thread, without postRunnable; only a lobby line
						// is written.
						MultiplayerRoomLobby.addLine(status.name + " " + (status.didConnect ? "connected" : "disconnected"));
					} else if (object instanceof PositionDestinationPacket) {
						final PositionDestinationPacket pdp = (PositionDestinationPacket) object;
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								onPositionDestination(pdp);
							}
						});
					} else if (object instanceof DestinationPacket) {
						final DestinationPacket dp = (DestinationPacket) object;
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								// Moves only the hero's target point and never corrects its
								// position, unlike the position packet; nothing happens before the
								// entity handler exists or when the ID names no hero.
								if (Game.entityHandler != null) {
									Hero h = Game.entityHandler.getHeroByID(dp.id);
									if (h != null) {
										h.getDestination().set(dp.destination);
									}
								}
							}
						});
					} else if (object instanceof StructurePacket) {
						final StructurePacket sp = (StructurePacket) object;
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								onStructurePacket(sp);
							}
						});
					} else if (object instanceof StructureCreationPacket) {
						final StructureCreationPacket scp = (StructureCreationPacket) object;
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								// getStructure may return null, in which case nothing is placed. A
								// structure that is built is moved to the packet position, and
								// gets its button only when it belongs to the local player's team.
								Structure structure = scp.getStructure();
								if (structure != null) {
									structure.move(scp.position.x, scp.position.y);
									structure.onBuild(false);
									if (structure.team == Game.player.team) {// add button if is our structure
										structure.addButton();
									}
								}
							}
						});
					} else if (object instanceof UnitCreationPacket) {
						final UnitCreationPacket ucp = (UnitCreationPacket) object;
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								onUnitCreationPacket(ucp);
							}
						});
					} else if (object instanceof ChaseEntityPacket) {
						final ChaseEntityPacket cep = (ChaseEntityPacket) object;
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								onChaseEntity(cep);
							}
						});
					} else if (object instanceof DamagePacket) {
						final DamagePacket dp = (DamagePacket) object;
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								onDamagePacket(dp);
							}
						});
					} else if (object instanceof DeathPacket) {
						final DeathPacket dp = (DeathPacket) object;
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								onDeathPacket(dp);
							}
						});
					} else if (object instanceof CharmPacket) {
						final CharmPacket cp = (CharmPacket) object;
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								onCharmPacket(cp);
							}
						});
					} else if (object instanceof TeamLevelUpPacket) {
						final TeamLevelUpPacket lvlp = (TeamLevelUpPacket) object;
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								onTeamLevelUpPacket(lvlp);
							}
						});
					} else if (object instanceof HealPacket) {
						final HealPacket hp = (HealPacket) object;
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								onHeal(hp);
							}
						});
					} else if (object instanceof SetHpCurPacket) {
						final SetHpCurPacket hpCur = (SetHpCurPacket) object;
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								onHpCurPacket(hpCur);
							}
						});
					} else if (object instanceof PositionDestinationPacketAI) {
						final PositionDestinationPacketAI pdp = (PositionDestinationPacketAI) object;
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								onPositionDestinationAI(pdp);
							}
						});
					} else if (object instanceof RepairPacket) {
						final RepairPacket rp = (RepairPacket) object;
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								onStructureRepairPacket(rp);
							}
						});
					} else if (object instanceof ActiveSkillActivationPacket) {
						final ActiveSkillActivationPacket asp = (ActiveSkillActivationPacket) object;
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								onActiveSkillActivation(asp);
							}
						});
					} else if (object instanceof HeroLevelUpPacket) {
						final HeroLevelUpPacket hlup = (HeroLevelUpPacket) object;
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								Hero hero = SharedNetwork.getHeroFromID(hlup.heroID);
								if (hero != null) {
									hero.giveLvlStatBonus(true);
								}
							}
						});
					} else if (object instanceof RespawnPacket) {
						final RespawnPacket rsp = (RespawnPacket) object;
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								onRespawn(rsp);
							}
						});
					} else if (object instanceof TeleportPacket) {
						final TeleportPacket tp = (TeleportPacket) object;
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								onTeleport(tp);
							}
						});
					} else if (object instanceof CircleBurstPacket) {
						final CircleBurstPacket cbp = (CircleBurstPacket) object;
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								onCircleBurst(cbp);
							}
						});
					} else if (object instanceof StopAutoMovePacket) {
						final StopAutoMovePacket samp = (StopAutoMovePacket) object;
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								onStopAutoMove(samp);
							}
						});
					} else if (object instanceof ProjectilePacket) {
						final ProjectilePacket packet = (ProjectilePacket) object;
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								// The target is looked up among characters or structures by
								// targetIsCharacter. Owner and target must both resolve; the
								// owner's current bow action is cancelled before the projectile is
								// added.
								Character owner = SharedNetwork.getCharacterFromID(packet.ownerIndex);
								Entity entity;
								if (packet.targetIsCharacter) {
									entity = SharedNetwork.getCharacterFromID(packet.targetIndex);
								} else {
									entity = SharedNetwork.getStructureFromID(packet.targetIndex);
								}
								if (owner != null && entity != null) {
									owner.getBow().cancel();
									ProjectileFactory.addProjectileToEntityHandler(packet.type, owner, entity, true);
								}
							}
						});

					} else if (object instanceof DisconnectErrorPacket) {
						// A lost host ends the session: back to the menu, an error dialog on the
						// menu stage, then dispose, which sets leaving so the disconnect that
						// follows shows no second error.
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								MainState.getInstance().setScreen(MainState.STATE.MENU);
								Utils.createErrorDialog(MainState.getInstance().menu, "Error", "An error occured : lost connection with the host.", MainState.getInstance().menu.getStage(), Ressources.INSTANCE.skin);
								dispose();
							}
						});
					} else if (object instanceof ChatMessagePacket) {
						final ChatMessagePacket cmp = (ChatMessagePacket) object;
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								// global goes to the server-list chat; ingame goes to the game GUI
								// only while a GUI exists, the game is online and heroId names a
								// known hero; any other message goes to the room lobby.
								if (cmp.global) {
									MainState.getInstance().multiplayerServerList.addChatMessage(cmp.message, cmp.playerList);
								} else if (cmp.ingame) {
									if (Game.getGameGUI() != null) {
										if (Game.isOnline) {
											Hero hero = Game.entityHandler.getHeroByID(cmp.heroId);
											if (hero != null) {
												Game.getGameGUI().addChatMessage(hero, cmp.message);
											}
										}
									}
								} else {
									MultiplayerRoomLobby.addLine(cmp.message);
								}
							}
						});
						// Returns here so chat messages are never echoed by redispatchIfHost.
						return;
					}

					// if this client is host, forward the packet
					redispatchIfHost(object);
				}
			}
		});
		// client.start() has already run on a non-null client, so this only skips connecting when
		// the link is already up.
		if (client == null || !client.isConnected()) {
			if (ip != null) {
				// KryoNet's connect blocks until the link is up, or throws IOException once the
				// 5000 ms timeout passes; the exception leaves joinServer.
				client.connect(5000, ip, SharedNetwork.TCP_PORT, SharedNetwork.UDP_PORT);
			} else if (address == null) {
				client.connect(5000, "localhost", SharedNetwork.TCP_PORT, SharedNetwork.UDP_PORT);
			} else {
				client.connect(5000, address, SharedNetwork.TCP_PORT, SharedNetwork.UDP_PORT);
			}
		}
		// Requests a first ping so a round-trip time is measured right after connecting.
		client.updateReturnTripTime();
	}

	private void onStopAutoMove(StopAutoMovePacket packet) {
		// Like every on... handler, an ID that resolves to no entity is ignored without error.
		Character character = SharedNetwork.getCharacterFromID(packet.id);
		if (character != null) {
			character.stopAutoMoving(true);
		}
	}

	private void onActiveSkillActivation(ActiveSkillActivationPacket packet) {
		Hero hero = SharedNetwork.getHeroFromID(packet.heroID);
		if (hero != null) {
			// The local player's skill goes through the GUI's click path; other heroes play it
			// directly.
			if (hero == Game.player) {
				Game.getGameGUI().clickedOnActiveSkill();
			} else {
				hero.playActiveSkill();
			}
		}
	}

	private void onPositionDestination(PositionDestinationPacket pdp) {
		if (Game.entityHandler != null) {
			Hero h = Game.entityHandler.getHeroByID(pdp.id);
			if (h != null) {
				// Never moves the local player. Another hero is snapped to the packet position
				// only when forceRefresh is set or the gap exceeds the isTooFar limit; the
				// destination is always applied, the local player's included.
				if (h != Game.player && (pdp.forceRefresh || isTooFar(h.getPosition(), pdp.position))) {// do not change our position
					h.getPosition().set(pdp.position);
				}
				h.getDestination().set(pdp.destination);
			}
		}
	}

	private void onChaseEntity(final ChaseEntityPacket cep) {
		Character owner = SharedNetwork.getCharacterFromID(cep.ownerIndex);
		Entity chased;
		if (cep.targetIsCharacter) {
			chased = SharedNetwork.getCharacterFromID(cep.targetIndex);
			// Clients other than the host correct the chased character only when it is far off,
			// and never when it is the local player or the target the local player is chasing.
			if (!Game.isHost() && chased != null) {
				if (chased != Game.player && chased != Game.player.getChased()) {
					if (isTooFar(chased.getPosition(), cep.targetPosition)) {
						chased.getPosition().set(cep.targetPosition);
					}
				}
			}
		} else {
			chased = SharedNetwork.getStructureFromID(cep.targetIndex);
		}
		if (owner != null) {
			owner.setChased(chased, true);
			// The host keeps its own owner position; other clients snap the owner only past the
			// isTooFar limit.
			if (!Game.isHost()) {
				if (isTooFar(owner.getPosition(), cep.ownerPosition)) {
					owner.getPosition().set(cep.ownerPosition);
				}
			}
		}
	}

	private void onStructurePacket(final StructurePacket sp) {
		if (Game.entityHandler != null) {
			Structure structure = SharedNetwork.getStructureFromID(sp.structureID);
			if (structure == null) {
				return;
			}
			// Actions without a case are ignored. CREATE_UNIT only affects production structures
			// and resets the spawn timer before spawning.
			switch (sp.action) {
			case CREATE_UNIT:
				if (structure instanceof ProductionStructure) {
					ProductionStructure p = (ProductionStructure) structure;
					p.resetSpawnTimer();
					p.spawn();
				}
				break;
			case DESTROYED_SOLD:
				structure.die();
				break;
			case REPAIRED:
				structure.repairByPlayer();
				break;
			}
		}
	}

	private void onPositionDestinationAI(PositionDestinationPacketAI pdp) {
		// Same as onPositionDestination without the local-player and forceRefresh tests: any
		// character more than the isTooFar limit away is snapped, and the destination is always
		// set.
		Character c = SharedNetwork.getCharacterFromID(pdp.id);
		if (c != null) {
			if (isTooFar(c.getPosition(), pdp.position)) {
				c.getPosition().set(pdp.position);
			}
			c.getDestination().set(pdp.destination);
		}
	}

	private void onRespawn(RespawnPacket rsp) {
		Hero h = SharedNetwork.getHeroFromID(rsp.heroID);
		if (h != null) {
			h.respawn(rsp.x, rsp.y, true);
		}
	}

	private void onHeal(HealPacket hp) {
		Character owner = SharedNetwork.getCharacterFromID(hp.ownerIndex);
		if (owner != null) {
			owner.stats.heal(hp.value, true);
		}
	}

	private void onHpCurPacket(SetHpCurPacket hpCur) {
		Character owner = SharedNetwork.getCharacterFromID(hpCur.ownerIndex);
		if (owner != null) {
			owner.stats.setHpCur(hpCur.value, true);
		}
	}

	private void onDeathPacket(DeathPacket dp) {
		// The killer may not resolve; die then still runs for the owner, with a null killer.
		Character owner = SharedNetwork.getCharacterFromID(dp.ownerIndex);
		Character killer = SharedNetwork.getCharacterFromID(dp.killerIndex);
		if (owner != null) {
			owner.die(killer, true);
		}
	}

	private void onCharmPacket(CharmPacket cp) {
		// The charming hero and the charmed character must both resolve, otherwise nothing
		// changes.
		Hero owner = SharedNetwork.getHeroFromID(cp.ownerIndex);
		Character ownedCharacter = SharedNetwork.getCharacterFromID(cp.ownedIndex);
		if (owner != null && ownedCharacter != null) {
			ownedCharacter.setCharmed(owner, true);
		}
	}

	private void onDamagePacket(final DamagePacket dp) {
		// The owner is looked up among heroes when isFromHero is set, else among all characters;
		// the target among characters or structures by targetIsCharacter. Damage is applied only
		// when both resolve.
		Character owner;
		if (dp.isFromHero) {
			owner = SharedNetwork.getHeroFromID(dp.ownerIndex);
		} else {
			owner = SharedNetwork.getCharacterFromID(dp.ownerIndex);
		}
		Entity entity;
		if (dp.targetIsCharacter) {
			entity = SharedNetwork.getCharacterFromID(dp.targetIndex);
		} else {
			entity = SharedNetwork.getStructureFromID(dp.targetIndex);
		}
		if (owner != null && entity != null) {
			entity.receiveDamage(owner, dp.value, dp.angle, dp.type);
		}
	}

	private void redispatchIfHost(Object object) {
		// Skips KryoNet's own KeepAlive and Ping messages so that only game packets are echoed.
		if (!(object instanceof FrameworkMessage.KeepAlive) && !(object instanceof FrameworkMessage.Ping)) {
			if (Game.isHost()) {// only the host sends received packets back
				client.sendTCP(object);
			}
		}
	}

	public void sendReady(boolean ready) {
		// Sends a bare Boolean; sendHeroID and sendUpdateName likewise send a bare Short and
		// String, carrying nothing but their Java type.
		client.sendTCP(ready);
	}

	public void sendChatMessage(String message) {
		client.sendTCP(new ChatMessagePacket(message));
	}

	public void sendIngameChatMessage(String message) {
		ChatMessagePacket packet = new ChatMessagePacket(message);
		packet.ingame = true;
		client.sendTCP(packet);
	}

	public void sendPositionAndDestination(Vector2 position, Vector2 destination, boolean forceRefresh, boolean UDP) {
		// The connection ID is used as the hero ID that receivers pass to getHeroByID. The UDP
		// flag picks the channel and is also stored in the packet; the host applies its own update
		// at once.
		PositionDestinationPacket pdp = new PositionDestinationPacket(client.getID(), position, destination, forceRefresh, UDP);
		if (UDP) {
			client.sendUDP(pdp);
		} else {
			client.sendTCP(pdp);
		}
		if (Game.isHost()) {
			onPositionDestination(pdp);
		}
	}

	public void sendDestination(Vector2 destination, boolean player) {
		// Sent under the connection ID and never applied locally; the DestinationPacket handler
		// sets the hero's destination on receipt.
		client.sendTCP(new DestinationPacket(client.getID(), destination));
	}

	public void sendHeroID(short index) {
		client.sendTCP(index);
	}

	// sends an empty ping packet
	public void sendPing() {
		client.sendTCP(new PingPacket());
	}

	/**
	 * Sends a structure action; the host also applies it locally.
	 */
	public void sendStructurePacket(Structure structure, StructurePacket.Action action) {
		StructurePacket packet = new StructurePacket(SharedNetwork.getIDfromStructure(structure), action);
		client.sendTCP(packet);
		if (Game.isHost()) {
			onStructurePacket(packet);
		}
	}

	public void sendChasePacket(Entity owner, Entity chased) {
		// The target is named by character ID or by structure ID, with targetIsCharacter telling
		// receivers which lookup to use; both positions are sent so receivers can correct drift in
		// onChaseEntity.
		final boolean targetIsCharacter = chased instanceof Character;
		int targetIndex;
		if (targetIsCharacter) {
			targetIndex = ((Character) chased).id;
		} else {
			targetIndex = SharedNetwork.getIDfromStructure((Structure) chased);
		}
		final ChaseEntityPacket cep = new ChaseEntityPacket(targetIsCharacter, ((Character) owner).id, targetIndex, owner != null ? owner.getPosition() : null, chased != null ? chased.getPosition() : null);
		client.sendTCP(cep);
		if (Game.isHost()) {
			onChaseEntity(cep);
		}
	}

	public void sendUpdateName(String name) {
		client.sendTCP(name);
	}

	public void sendStructureCreationPacket(Structure structure, Vector2 position) {
		// The host builds the structure before sending; receivers build theirs in the
		// StructureCreationPacket handler.
		if (Game.isHost()) {
			structure.onBuild(false);
		}
		client.sendTCP(new StructureCreationPacket(structure, position));
	}

	public void sendActiveSkillActivation(Hero hero) {
		ActiveSkillActivationPacket packet = new ActiveSkillActivationPacket(hero.id);
		client.sendTCP(packet);
		if (Game.isHost()) {
			onActiveSkillActivation(packet);
		}
	}

	public void sendStopAutoMovePacket(Character ch) {
		StopAutoMovePacket packet = new StopAutoMovePacket(ch.id);
		client.sendTCP(packet);
		// Applied locally on every client, not only the host, like the heal, damage, death, charm,
		// repair, respawn and unit-creation sends.
		onStopAutoMove(packet);
	}

	public void sendLobbyJoinTeamPacket(int teamIndex) {
		client.sendTCP(new JoinTeamPacket(teamIndex));
	}

	public void sendLobbyJoinRoomPacket(Room room, boolean joining, String password) {
		client.sendTCP(new JoinRoomPacket(room.s_uuid, joining, password));
	}

	public static void dispose() {
		if (instance != null && instance.client != null) {
			// Set before close so the disconnected callback that close causes shows no error
			// screen; stop then ends the update thread. Nothing happens before a client exists.
			instance.leaving = true;
			instance.client.close();
			instance.client.stop();
			MultiplayerRoomLobby.clearChat();
		}
	}

	public void sendNewHost(Room host) {
		client.sendTCP(host);
	}

	public void sendCharacter(Character character) {
		// Each call takes a new ID from the character list's counter, so every sent unit consumes
		// one ID even if the packet never arrives elsewhere.
		UnitCreationPacket packet = new UnitCreationPacket(character.getType(), character.getPosition(), character.team.id, Game.entityHandler.characterList.getAndIncrementId(), character.bow.attackMin, character.bow.attackMax);
		packet.hpMax = character.stats.hpMax;
		packet.speed = character.stats.speed;
		packet.radius = character.stats.radius;
		// Copies hero bean and attack time from the first team, in Game.teams order, that is
		// outside the unit's alliance, has a hero commander and a living king; when no team
		// matches, both fields are left unset.
		if (character instanceof Einherjar) {
			Iterator<Team> it = Game.teams.iterator();
			while (it.hasNext()) {
				Team t = it.next();
				if (!t.isOnTheSameAllianceAs(character.team) && t.getHeroCommander() != null && t.king.isAlive()) {
					packet.heroBeanId = t.getHeroCommander().getHeroBean().getId();
					packet.attackTime = t.getHeroCommander().bow.attackTime;
					break;
				}
			}
		}
		client.sendTCP(packet);
		// The sender creates its own copy right after sending, using the same ID it put in the
		// packet.
		onUnitCreationPacket(packet);
	}

	public void sendRepair(Structure structure) {
		RepairPacket rp = new RepairPacket(SharedNetwork.getIDfromStructure(structure));
		client.sendTCP(rp);
		onStructureRepairPacket(rp);
	}

	private void onStructureRepairPacket(RepairPacket rp) {
		Structure structure = SharedNetwork.getStructureFromID(rp.structureId);
		if (structure != null) {
			structure.repair(true);
		}
	}

	private void onUnitCreationPacket(UnitCreationPacket packet) {
		Character character = packet.generateCharacter();
		if (Game.entityHandler != null) {
			Game.entityHandler.add(character, true, character.id);
		}
	}

	public void sendDestinationAI(Character character, Vector2 position, Vector2 destination) {
		PositionDestinationPacketAI pdp = new PositionDestinationPacketAI(character.id, position, destination);
		// Always over UDP and always applied locally, whether or not this client hosts.
		client.sendUDP(pdp);
		onPositionDestinationAI(pdp);
	}

	public void sendRespawnPacket(Hero hero, float x, float y) {
		RespawnPacket respawnPacket = new RespawnPacket(hero.id, x, y);
		client.sendTCP(respawnPacket);
		onRespawn(respawnPacket);
	}

	public void sendTeleportPacket(Hero hero) {
		TeleportPacket teleportPacket = new TeleportPacket(hero.id);
		client.sendTCP(teleportPacket);
		// Applied at send time only on the host, through the same handler the TeleportPacket
		// branch uses.
		if (Game.isHost()) {
			onTeleport(teleportPacket);
		}
	}

	private void onTeleport(TeleportPacket tp) {
		Hero h = SharedNetwork.getHeroFromID(tp.heroID);
		if (h != null) {
			h.teleportToKing(true);
		}
	}

	private void onCircleBurst(final CircleBurstPacket cbp) {
		Hero h = SharedNetwork.getHeroFromID(cbp.heroID);
		if (h != null) {
			h.createCircleBurst(cbp.position, true);
		}
	}

	public void sendHeal(Character character, int amount) {
		HealPacket healPacket = new HealPacket(character.id, amount);
		client.sendTCP(healPacket);
		onHeal(healPacket);
	}

	/**
	 * Only the host casts the burst at send time. Other clients cast it when the host sends it back.
	 */
	public void sendCircleBurst(Hero hero, Vector2 position) {
		CircleBurstPacket cbp = new CircleBurstPacket(hero.id, position);
		client.sendTCP(cbp);
		if (Game.isHost()) {
			onCircleBurst(cbp);
		}
	}

	public void sendSetHpCur(Character ownedCharacter, int hpCur) {
		SetHpCurPacket hpCurPacket = new SetHpCurPacket(ownedCharacter.id, hpCur);
		client.sendTCP(hpCurPacket);
		onHpCurPacket(hpCurPacket);
	}

	public void sendDeathPacket(Character owner, Character killer) {
		DeathPacket dp = new DeathPacket(owner.id, killer.id);
		client.sendTCP(dp);
		onDeathPacket(dp);
	}

	public void sendDamage(Character owner, Entity entity, int value, float angle, ProjectileFactory.TYPE type) {
		final boolean targetIsCharacter = entity instanceof Character;
		// Picks the character ID or the structure ID as the target index, matching the lookup
		// onDamagePacket performs from targetIsCharacter.
		int targetIdex;
		if (targetIsCharacter) {
			targetIdex = ((Character) entity).id;
		} else {
			targetIdex = SharedNetwork.getIDfromStructure((Structure) entity);
		}
		DamagePacket packet = new DamagePacket(targetIsCharacter, owner.id, targetIdex, value, angle, type);
		packet.isFromHero = owner instanceof Hero;
		client.sendTCP(packet);
		// Applied locally at once, on every client, through the same handler as received damage.
		onDamagePacket(packet);
	}

	public void sendProjectile(Character owner, Entity entity, ProjectileFactory.TYPE type) {
		final boolean targetIsCharacter = entity instanceof Character;
		int targetIdex;
		if (targetIsCharacter) {
			targetIdex = ((Character) entity).id;
		} else {
			targetIdex = SharedNetwork.getIDfromStructure((Structure) entity);
		}
		ProjectilePacket packet = new ProjectilePacket(targetIsCharacter, owner.id, targetIdex, type);
		// Nothing is applied locally here; in this class, networked projectiles are added only by
		// the ProjectilePacket handler.
		client.sendTCP(packet);
	}

	public void sendGameStart() {
		// The saved last map index is narrowed to short and becomes the index receivers look up in
		// mapBeanList.
		client.sendTCP(new StartTheGamePacket((short) Save.getInstance().lastMap, (short) 5));// last played map
	}

	public void sendCharmPacket(Hero player, Character enemy) {
		CharmPacket cp = new CharmPacket(player.id, enemy.id);
		client.sendTCP(cp);
		onCharmPacket(cp);
	}

	public void sendMerchantLevelUpPacket(Team team) {
		TeamLevelUpPacket lvlp = new TeamLevelUpPacket(team.id);
		client.sendTCP(lvlp);
		// Applied locally only on the host, through the handler that levels up the team's
		// merchant.
		if (Game.isHost()) {
			onTeamLevelUpPacket(lvlp);
		}
	}

	private void onTeamLevelUpPacket(TeamLevelUpPacket lvlp) {
		// An unknown team ID leaves every merchant unchanged.
		Team team = Game.teams.getById(lvlp.teamId);
		if (team != null) {
			team.levelUpMerchant();
		}
	}

	private boolean isTooFar(Vector2 v0, Vector2 v1) {
		// Compares squared distance, so the limit is about 31.6 units: (0,0) to (30,10) gives 900
		// + 100 = 1000, not too far, while (0,0) to (32,0) gives 1024, too far.
		return v0.dst2(v1) > 1000;
	}

	public void sendLoaded() {
		// Sends an empty LoadedPacket; the LoadedServerPacket replies are handled in the listener.
		client.sendTCP(new LoadedPacket());
	}

	public void sendLevelUpPacked(Hero hero) {
		HeroLevelUpPacket packet = new HeroLevelUpPacket(hero.id);
		client.sendTCP(packet);
		// The host gives the stat bonus directly, the same call the HeroLevelUpPacket handler
		// makes on receipt.
		if (Game.isHost()) {
			hero.giveLvlStatBonus(true);
		}
	}
}
