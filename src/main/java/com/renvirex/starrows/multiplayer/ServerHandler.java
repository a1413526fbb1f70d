/*
 * Validates in-game request packets and forwards each accepted one through the given KryoNet
 * client with sendTCP. The checks match the server listener's relay rules. Hero and structure
 * checks run on the render thread through postRunnable, so those forwards happen later.
 * Destination, structure, chase and stop packets are sent at once from the calling thread.
 */
package com.renvirex.starrows.multiplayer;

import com.badlogic.gdx.Gdx;
import com.renvirex.starrows.Construction;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.Hero;
import com.renvirex.starrows.multiplayer.packets.ActiveSkillActivationPacket;
import com.renvirex.starrows.multiplayer.packets.ChaseEntityPacket;
import com.renvirex.starrows.multiplayer.packets.DestinationPacket;
import com.renvirex.starrows.multiplayer.packets.PositionDestinationPacket;
import com.renvirex.starrows.multiplayer.packets.StopAutoMovePacket;
import com.renvirex.starrows.multiplayer.packets.StructureCreationPacket;
import com.renvirex.starrows.multiplayer.packets.StructurePacket;
import com.renvirex.starrows.structure.Structure;

class ServerHandler {
    static void handle(final com.esotericsoftware.kryonet.Client client, final Object object) {
        if (object instanceof PositionDestinationPacket) {
            final PositionDestinationPacket pdp = (PositionDestinationPacket) object;
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    // The packet is forwarded only if a game is running and a hero with the
                    // packet's id exists at the time the runnable executes.
                    if (Game.entityHandler != null && Game.entityHandler.getHeroByID(pdp.id) != null) {
                        client.sendTCP(pdp);
                    }
                }
            });
        } else if (object instanceof DestinationPacket) {
            DestinationPacket packet = (DestinationPacket) object;
            // Requires only a running game; the destination content itself is not checked.
            if (Game.entityHandler != null) {
                client.sendTCP(packet);
            }
        } else if (object instanceof StructurePacket) {
            StructurePacket packet = (StructurePacket) object;
            if (Game.entityHandler != null) {
                client.sendTCP(packet);
            }
        } else if (object instanceof StructureCreationPacket) {
            final StructureCreationPacket packet = (StructureCreationPacket) object;
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    if (Game.entityHandler != null) {
                        // A packet that resolves to no structure is dropped.
                        Structure structure = packet.getStructure();
                        if (structure == null) return;
                        // The structure is placed at the requested position before canBuildHere is
                        // asked, so the check applies to that spot; AI teams bypass the check.
                        structure.move(packet.position.x, packet.position.y);
                        if (Construction.canBuildHere(structure) || structure.team.isAi()) {
                            client.sendTCP(packet);
                        }
                    }
                }
            });
        } else if (object instanceof ActiveSkillActivationPacket) {
            final ActiveSkillActivationPacket packet = (ActiveSkillActivationPacket) object;
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    if (Game.entityHandler != null) {
                        final Hero hero = SharedNetwork.getHeroFromID(packet.heroID);
                        // Dropped if the hero is missing or its active skill is still on cooldown.
                        if (hero != null && !hero.isActiveskillOnCooldown()) {
                            client.sendTCP(packet);
                        }
                    }
                }
            });
        } else if (object instanceof ChaseEntityPacket) {
            // Chase and stop packets are forwarded whether or not a game is running.
            ChaseEntityPacket chasePacket = (ChaseEntityPacket) object;
            client.sendTCP(chasePacket);
        } else if (object instanceof StopAutoMovePacket) {
            StopAutoMovePacket stopAutoMovePacket = (StopAutoMovePacket) object;
            client.sendTCP(stopAutoMovePacket);
        }
    }
}
