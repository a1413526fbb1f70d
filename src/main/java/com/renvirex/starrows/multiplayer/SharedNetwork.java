/*
 * Holds the network setup that server and client share: the fixed TCP and UDP ports, and the Kryo
 * class registration both endpoints must run before connecting. It also maps in-game entities to
 * the ids carried in packets. Structures are identified by their index in the entity handler's
 * structure list, characters by index in the character list, and heroes by their id field.
 * teamsToPackets flattens teams into TeamPackets that can be serialized.
 */
package com.renvirex.starrows.multiplayer;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryonet.EndPoint;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.Character;
import com.renvirex.starrows.entity.Hero;
import com.renvirex.starrows.entity.team.Faction;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.entity.team.Teams;
import com.renvirex.starrows.gui.menu.HeroBean;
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
import com.renvirex.starrows.multiplayer.packets.MapInfo;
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
import com.renvirex.starrows.multiplayer.packets.menu.ServerInfo;
import com.renvirex.starrows.projectile.ProjectileFactory;
import com.renvirex.starrows.structure.Structure;
import com.renvirex.starrows.utils.BeansLists;

import java.util.ArrayList;

public class SharedNetwork {
    public static final int TCP_PORT = 54555;
    public static final int UDP_PORT = 54777;

    /**
     * Kryo gives each class an id in the order it is registered, so server and client must call
     * this with the identical sequence; inserting or reordering a line shifts every later id.
     * Enums, arrays, Vector2 and ArrayList are listed because they appear as field types inside
     * packets.
     */
    public static void register(EndPoint endPoint) {
        final Kryo kryo = endPoint.getKryo();
        kryo.register(ServerInfo.class);
        kryo.register(String[].class);
        kryo.register(PlayerInRoomBean.class);
        kryo.register(PlayerInRoomBean[].class);
        kryo.register(MapInfo.class);
        kryo.register(ConnectionStatus.class);
        kryo.register(StartTheGamePacket.class);
        kryo.register(PositionDestinationPacket.class);
        kryo.register(DestinationPacket.class);
        kryo.register(Vector2.class);
        kryo.register(StructurePacket.class);
        kryo.register(StructurePacket.Action.class);
        kryo.register(StructureCreationPacket.class);
        kryo.register(ChaseEntityPacket.class);
        kryo.register(PositionDestinationPacketAI.class);
        kryo.register(DamagePacket.class);
        kryo.register(ActiveSkillActivationPacket.class);
        kryo.register(StopAutoMovePacket.class);
        kryo.register(HealPacket.class);
        kryo.register(SetHpCurPacket.class);
        kryo.register(RespawnPacket.class);
        kryo.register(DeathPacket.class);
        kryo.register(Faction.class);
        kryo.register(Team.class);
        kryo.register(Teams.class);
        kryo.register(FullRoomPacket.class);
        kryo.register(Room.class);
        kryo.register(Room[].class);
        kryo.register(JoinRoomPacket.class);
        // Needed for Room.playersInRoom, which is an ArrayList.
        kryo.register(ArrayList.class);
        kryo.register(Team.TYPE.class);
        kryo.register(TeamPacket.class);
        kryo.register(TeamPacket[].class);
        kryo.register(JoinTeamPacket.class);
        kryo.register(PingPacket.class);
        kryo.register(ProjectileFactory.TYPE.class);
        kryo.register(ProjectilePacket.class);
        kryo.register(CharmPacket.class);
        kryo.register(DisconnectErrorPacket.class);
        kryo.register(ChatMessagePacket.class);
        kryo.register(ConnectionInformation.class);
        kryo.register(ConnectionInformation.RESPONSE.class);
        kryo.register(LoadedPacket.class);
        kryo.register(LoadedServerPacket.class);
        kryo.register(TeleportPacket.class);
        kryo.register(UnitCreationPacket.class);
        kryo.register(UnitCreationPacket.CharacterType.class);
        kryo.register(CircleBurstPacket.class);
        kryo.register(TeamLevelUpPacket.class);
        kryo.register(HeroLevelUpPacket.class);
        kryo.register(HeroBean.Hero.class);
        kryo.register(RepairPacket.class);
    }

    /**
     * Uses indexOf with identity comparison, so only that exact instance matches; returns -1 if
     * the structure is not in the list or no game is running.
     */
    public static int getIDfromStructure(Structure structure) {
        if (Game.entityHandler != null) {
            return Game.entityHandler.structureList.indexOf(structure, true);
        }
        return -1;
    }

    public static Structure getStructureFromID(int structureID) {
        if (Game.entityHandler != null) {
            // Bounds-checked lookup: with 3 structures, ids 0 to 2 resolve and 3 or -1 give null.
            if (structureID >= 0 && structureID < Game.entityHandler.structureList.size) {
                return Game.entityHandler.structureList.get(structureID);
            }
        }
        return null;
    }

    public static Character getCharacterFromID(int characterID) {
        // Unlike the structure lookup, there is no null or range check; it requires a running game
        // and a valid index, and an index past the end throws.
        return Game.entityHandler.characterList.get(characterID);
    }

    /**
     * Linear search by hero id, skipping null slots; returns null when no game is running or no
     * hero matches.
     */
    public static Hero getHeroFromID(int heroID) {
        if (Game.entityHandler != null && Game.entityHandler.heroList != null) {
            for (int i = 0; i < Game.entityHandler.heroList.size; i++) {
                Hero hero = Game.entityHandler.heroList.get(i);
                if (hero != null) {
                    if (hero.id == heroID) {
                        return hero;
                    }
                }
            }
        }
        return null;
    }

    public static TeamPacket[] teamsToPackets(Array<Team> teams) {
        TeamPacket[] teamPackets = new TeamPacket[teams.size];
        for (int i = 0; i < teams.size; i++) {
            TeamPacket teamPacket = new TeamPacket();
            Team team = teams.get(i);
            teamPacket.alliance = team.alliance;
            teamPacket.id = team.id;
            teamPacket.type = team.getType();
            // A team with no faction is sent as ordinal 0.
            teamPacket.factionId = team.faction != null ? team.faction.ordinal() : 0;
            // The commander is sent as its index in heroBeanList, found by identity; a bean not in
            // that list gives -1.
            teamPacket.commanderId = BeansLists.getInstance().heroBeanList.indexOf(team.commanderBean, true);
            teamPacket.AILevel = team.AILevel;
            teamPackets[i] = teamPacket;
        }
        return teamPackets;
    }
}
