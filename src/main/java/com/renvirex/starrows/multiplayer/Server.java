/*
 * Hosts the match over KryoNet: createServer binds the ports, then the host joins its own server
 * as a client. The listener keeps each player's name, chosen hero and ready flag on their
 * ServerConnection and sends the full roster to everyone after each change. In-game requests from
 * clients are checked against the local game state and then sent back to every client, including
 * the sender. The send methods push host-side events such as damage, deaths and respawns straight
 * to all clients.
 */
package com.renvirex.starrows.multiplayer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.kryonet.Listener;
import com.renvirex.starrows.Construction;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.Character;
import com.renvirex.starrows.entity.Entity;
import com.renvirex.starrows.entity.Hero;
import com.renvirex.starrows.gui.menu.MultiplayerMainMenu;
import com.renvirex.starrows.multiplayer.packets.ActiveSkillActivationPacket;
import com.renvirex.starrows.multiplayer.packets.ChaseEntityPacket;
import com.renvirex.starrows.multiplayer.packets.DamagePacket;
import com.renvirex.starrows.multiplayer.packets.DeathPacket;
import com.renvirex.starrows.multiplayer.packets.DestinationPacket;
import com.renvirex.starrows.multiplayer.packets.HealPacket;
import com.renvirex.starrows.multiplayer.packets.MapInfo;
import com.renvirex.starrows.multiplayer.packets.PositionDestinationPacket;
import com.renvirex.starrows.multiplayer.packets.PositionDestinationPacketAI;
import com.renvirex.starrows.multiplayer.packets.RespawnPacket;
import com.renvirex.starrows.multiplayer.packets.SetHpCurPacket;
import com.renvirex.starrows.multiplayer.packets.StopAutoMovePacket;
import com.renvirex.starrows.multiplayer.packets.StructureCreationPacket;
import com.renvirex.starrows.multiplayer.packets.StructurePacket;
import com.renvirex.starrows.multiplayer.packets.menu.PlayerInRoomBean;
import com.renvirex.starrows.multiplayer.packets.menu.ServerInfo;
import com.renvirex.starrows.projectile.ProjectileFactory;
import com.renvirex.starrows.structure.Structure;
import com.renvirex.starrows.utils.BeansLists;

import java.io.IOException;

public class Server {
    static private Server instance;
    com.esotericsoftware.kryonet.Server server;
    boolean isCreated = false;

    private Server() {
    }

    public static Client getInstance() {
        return Client.getInstance();
    }

    public boolean exists() {
        return isCreated;
    }

    public void createServer() throws IOException {
        // newConnection is overridden so that every connection is a ServerConnection; each cast in
        // the listener and in getConnections depends on this.
        server = new com.esotericsoftware.kryonet.Server() {
            @Override
            protected com.esotericsoftware.kryonet.Connection newConnection() {
                return new ServerConnection();
            }
        };
        // Classes are registered before the server starts so that its Kryo IDs match those used by
        // the clients.
        SharedNetwork.register(server);
        server.start();
        server.bind(SharedNetwork.TCP_PORT, SharedNetwork.UDP_PORT);
        server.addListener(new Listener() {
            @Override
            public void connected(com.esotericsoftware.kryonet.Connection connection) {
                ServerConnection serverConnection = (ServerConnection) connection;
                // A new client first receives the host's name, read from the menu text field, and
                // then a MapInfo.
                serverConnection.sendTCP(new ServerInfo(MultiplayerMainMenu.name.getText()));
                serverConnection.sendTCP(new MapInfo());
            }

            @Override
            public void received(com.esotericsoftware.kryonet.Connection connection, Object object) {
                ServerConnection serverConnection = (ServerConnection) connection;
                if (object instanceof PlayerInRoomBean) {//name + heroBeanIndex + isReady
                    PlayerInRoomBean p = (PlayerInRoomBean) object;
                    serverConnection.playerName = p.name;
                    serverConnection.heroBeanIndex = p.playerBeanIndex;
                    serverConnection.isReady = p.isReady;
                    // The whole roster goes to everyone, the sender included; only the others get
                    // the join notice.
                    server.sendToAllTCP(getPlayerInRoomBeanList().toArray());
                    server.sendToAllExceptTCP(connection.getID(), new ConnectionStatus(serverConnection.playerName, true));
                } else if (object instanceof Short) {//heroBeanIndex
                    short s = (Short) object;
                    // Accepts only a valid index into heroBeanList; with 5 heroes, 0 to 4 pass and
                    // 5 or -1 is ignored without any reply.
                    if (s > -1 && s < BeansLists.getInstance().heroBeanList.size) {
                        serverConnection.heroBeanIndex = s;
                        server.sendToAllTCP(getPlayerInRoomBeanList().toArray());
                    }
                } else if (object instanceof Boolean) {//isReady
                    serverConnection.isReady = (Boolean) object;
                    server.sendToAllTCP(getPlayerInRoomBeanList().toArray());
                } else if (object instanceof PositionDestinationPacket) {
                    PositionDestinationPacket pdp = (PositionDestinationPacket) object;
                    // The hero lookup runs on the libGDX render thread through postRunnable, the
                    // thread that runs the game loop, rather than on the network thread.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            if (Game.entityHandler != null && Game.entityHandler.getHeroByID(pdp.id) != null) {
                                server.sendToAllTCP(pdp);
                            }
                        }
                    });
                } else if (object instanceof DestinationPacket) {
                    DestinationPacket packet = (DestinationPacket) object;
                    // Destination and structure packets are relayed on the network thread as soon
                    // as a game exists, with no further check.
                    if (Game.entityHandler != null) {
                        server.sendToAllTCP(packet);
                    }
                } else if (object instanceof StructurePacket) {
                    StructurePacket packet = (StructurePacket) object;
                    if (Game.entityHandler != null) {
                        server.sendToAllTCP(packet);
                    }
                } else if (object instanceof StructureCreationPacket) {
                    StructureCreationPacket packet = (StructureCreationPacket) object;
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            if (Game.entityHandler != null) {
                                Structure structure = packet.getStructure();
                                if (structure == null) return;
                                // The structure is moved to the requested spot before canBuildHere
                                // is asked; structures of AI teams skip the placement check.
                                structure.move(packet.position.x, packet.position.y);
                                if (Construction.canBuildHere(structure) || structure.team.isAi()) {
                                    server.sendToAllTCP(packet);
                                }
                            }
                        }
                    });
                } else if (object instanceof ActiveSkillActivationPacket) {
                    ActiveSkillActivationPacket packet = (ActiveSkillActivationPacket) object;
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            if (Game.entityHandler != null) {
                                final Hero hero = SharedNetwork.getHeroFromID(packet.heroID);
                                // A skill request for a missing hero, or one on cooldown, is
                                // dropped without any reply.
                                if (hero != null && !hero.isActiveskillOnCooldown()) {
                                    server.sendToAllTCP(packet);
                                }
                            }
                        }
                    });
                } else if (object instanceof ChaseEntityPacket) {
                    // Chase and stop packets are relayed unconditionally, even when no game is
                    // running.
                    ChaseEntityPacket chasePacket = (ChaseEntityPacket) object;
                    server.sendToAllTCP(chasePacket);
                } else if (object instanceof StopAutoMovePacket) {
                    StopAutoMovePacket stopAutoMovePacket = (StopAutoMovePacket) object;
                    server.sendToAllTCP(stopAutoMovePacket);
                }
            }

            @Override
            public void disconnected(com.esotericsoftware.kryonet.Connection connection) {
                ServerConnection serverConnection = (ServerConnection) connection;
                // The updated roster is sent to the remaining clients, then the others get a
                // disconnect notice carrying the departing name.
                server.sendToAllTCP(getPlayerInRoomBeanList().toArray());
                server.sendToAllExceptTCP(connection.getID(), new ConnectionStatus(serverConnection.playerName, false));
                super.disconnected(serverConnection);
            }
        });
        // The flag is set only after binding and listener setup succeed; if bind throws an
        // IOException, it stays false.
        isCreated = true;

        //join
        Client.getInstance().joinServer(null);
    }

    public void sendGameStart() {

    }

    /**
     * Sends an AI-controlled unit's current position and target to all clients by the unit's
     * character id.
     */
    public void sendDestinationAI(Character unit, Vector2 position, Vector2 destination) {
        server.sendToAllTCP(new PositionDestinationPacketAI(unit.id, position, destination));
    }

    public void sendChasePacket(Entity unit, Entity entity) {
        // The flag tells receivers which id space the target id belongs to: a character id, or a
        // structure's index from getIDfromStructure. unit must be a Character because of the cast.
        final boolean chaseIsCharacter = entity instanceof Character;
        server.sendToAllTCP(new ChaseEntityPacket(
                chaseIsCharacter,
                ((Character) unit).id,
                chaseIsCharacter ? ((Character) entity).id : SharedNetwork.getIDfromStructure((Structure) entity),
                unit.getPosition(),
                entity.getPosition())
        );
    }

    public void sendActiveSkillActivation(Hero hero) {
        server.sendToAllTCP(new ActiveSkillActivationPacket(hero.id));
    }

    public void sendRespawnPacket(Hero hero, float x, float y) {
        server.sendToAllTCP(new RespawnPacket(hero.id, x, y));
    }

    public void sendHeal(Character character, int healAmount) {
        server.sendToAllTCP(new HealPacket(character.id, healAmount));
    }

    public void sendSetHpCur(Character character, int hpCur) {
        server.sendToAllTCP(new SetHpCurPacket(character.id, hpCur));
    }

    public void sendDeathPacket(Character corpse, Character killer) {
        server.sendToAllTCP(new DeathPacket(corpse.id, killer.id));
    }

    /**
     * As with chases, a structure target is sent as its index in the structure list, and the
     * source must be a Character.
     */
    public void sendDamage(Character source, Entity target, int damage, float knockback, ProjectileFactory.TYPE projectileType) {
        final boolean targetIsCharacter = target instanceof Character;
        server.sendToAllTCP(new DamagePacket(
                targetIsCharacter,
                source.id,
                targetIsCharacter ? ((Character) target).id : SharedNetwork.getIDfromStructure((Structure) target),
                damage,
                knockback,
                projectileType
        ));
    }

    public void sendStructurePacket(Structure structure, StructurePacket.Action action) {
        server.sendToAllTCP(new StructurePacket(SharedNetwork.getIDfromStructure(structure), action));
    }

    /**
     * Copies KryoNet's connection array into a libGDX Array, casting each element to
     * ServerConnection.
     */
    public Array<ServerConnection> getConnections() {
        Array<ServerConnection> serverConnections = new Array<ServerConnection>();
        com.esotericsoftware.kryonet.Connection[] connections = server.getConnections();
        for (com.esotericsoftware.kryonet.Connection connection : connections) {
            serverConnections.add((ServerConnection) connection);
        }
        return serverConnections;
    }

    public Array<PlayerInRoomBean> getPlayerInRoomBeanList() {
        // The array is typed with PlayerInRoomBean.class so that toArray yields a
        // PlayerInRoomBean[], a type registered with Kryo, instead of an Object[].
        Array<PlayerInRoomBean> players = new Array<>(PlayerInRoomBean.class);
        for (ServerConnection serverConnection : getConnections()) {
            players.add(new PlayerInRoomBean(serverConnection.getID(), serverConnection.playerName, serverConnection.isReady, serverConnection.heroBeanIndex, 1));
        }
        return players;
    }

    public static void dispose() {
        // isCreated is cleared before closing, so a repeated call does nothing.
        if (instance != null && instance.isCreated) {
            instance.isCreated = false;
            instance.server.close();
            instance.server.stop();
        }
    }
}
