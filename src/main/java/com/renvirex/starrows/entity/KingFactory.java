/*
 * Builds the right king for a team, stores it in team.king and returns it. Player teams get a
 * plain King, or a KingEmperor in the Dark Mesmer level 11 scenario. AI teams get an emperor at
 * power 10 or more, and addExtraUnits spawns escorts that depend on map and scenario. team.king is
 * assigned before addExtraUnits runs, and its horizontal-map branch reads it. The default vertical
 * branch also reads Game.playerDefaultTeam.king, so that team's king must already exist.
 */
package com.renvirex.starrows.entity;

import com.badlogic.gdx.math.Vector2;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.bow.BlueStaff;
import com.renvirex.starrows.entity.bow.KingBowUltimate;
import com.renvirex.starrows.entity.team.Team;

public class KingFactory {

    public static King createKing(Team team) {
        boolean isPlayer = !team.isAi();
        if (isPlayer) {
            if (Game.isLevel11DarkMesmer()) {
	            // The player's emperor has 10000 HP and a KingBowUltimate dealing 80–120.
	            team.king = new KingEmperor(team.kingPosition, new Stats(10000, 0, 150), new KingBowUltimate(80, 120), team);
            } else {
                team.king = new King(team.kingPosition, team);
            }
        } else {
            // Outside that scenario, AI teams with power 10 or more get an emperor. Difficulty 10
            // gives 10000 HP and 100–150 damage; any other difficulty gives 30000 HP and 130–200.
            if (team.getPower() >= 10 && !Game.isLevel11DarkMesmer()) {
                int hp = 10000;
                int minDamage = 130;
                int maxDamage = 200;
                if (Game.difficulty == 10) {
                    minDamage = 100;
                    maxDamage = 150;
                } else {
                    hp = 30000;
                }
                team.king = new KingEmperor(team.kingPosition, new Stats(hp, 0, 150), new KingBowUltimate(minDamage, maxDamage), team);

                addExtraUnits(team);
            } else {
                team.king = new King(team.kingPosition, team);
                // In the Dark Mesmer scenario an AI team gets a plain King, but the extra units
                // still spawn, all for the player's default team.
                if (Game.isLevel11DarkMesmer()) {
                    addExtraUnits(team);
                }
            }

            // This call adds to any earlier one, so an AI team at difficulty 10 on "volcano8" with
            // power 10 or more runs addExtraUnits twice.
            if (Game.difficulty == 10 && Game.map.mapBean.getPath().equals("volcano8")) {
                addExtraUnits(team);
            }
        }

        return team.king;
    }

    // AI

    private static void addExtraUnits(Team team) {
        // In this scenario the units go to Game.playerDefaultTeam around its king, whatever team
        // was passed, and the method returns early.
        if (Game.isLevel11DarkMesmer()) {
	        // Soldiers
            SoldierFactory.createSoldier(Game.playerDefaultTeam.kingPosition.cpy().add(20, -20), Game.playerDefaultTeam);
            // Six soldiers form a grid at x ±20 and y -20, 0 and 20 around the default team's
            // king.
            SoldierFactory.createSoldier(Game.playerDefaultTeam.kingPosition.cpy().add(-20, -20), Game.playerDefaultTeam);
            SoldierFactory.createSoldier(Game.playerDefaultTeam.kingPosition.cpy().add(20, 0), Game.playerDefaultTeam);
            SoldierFactory.createSoldier(Game.playerDefaultTeam.kingPosition.cpy().add(-20, 0), Game.playerDefaultTeam);
            SoldierFactory.createSoldier(Game.playerDefaultTeam.kingPosition.cpy().add(20, 20), Game.playerDefaultTeam);
            SoldierFactory.createSoldier(Game.playerDefaultTeam.kingPosition.cpy().add(-20, 20), Game.playerDefaultTeam);

            // Extra units move at the speed of the last created soldier
            float mesmerSpeed = Game.entityHandler.characterList.get(Game.entityHandler.characterList.size() - 1).stats.speed;
            // Two charmed SoldierBasic3 are placed at y+40 and two GoldSoldiers at y±40; all four
            // are added to the entity handler only after creation.
            Character cha1 = new SoldierBasic3(Game.playerDefaultTeam.kingPosition.cpy().add(20, 40), Game.playerDefaultTeam);
            cha1.stats.speed = mesmerSpeed;
            cha1.isCharmed = true;
            Character cha2 = new SoldierBasic3(Game.playerDefaultTeam.kingPosition.cpy().add(-20, 40), Game.playerDefaultTeam);
            cha2.stats.speed = mesmerSpeed;
            cha2.isCharmed = true;
            GoldSoldier goldSoldier1 = new GoldSoldier(Game.playerDefaultTeam.kingPosition.cpy().add(0, 40), Game.playerDefaultTeam);
            GoldSoldier goldSoldier2 = new GoldSoldier(Game.playerDefaultTeam.kingPosition.cpy().add(0, -40), Game.playerDefaultTeam);
            Game.entityHandler.add(cha1);
            Game.entityHandler.add(cha2);
            Game.entityHandler.add(goldSoldier1);
            Game.entityHandler.add(goldSoldier2);
            cha2.addText("We shall defeat the Great Mesmer!");

            // Make sure all soldiers are charmed
            for (Character character : Game.entityHandler.characterList) {
                // Charms every SoldierBasic in the list of every team, not only the soldiers made
                // above.
                if (character instanceof SoldierBasic) {
                    ((SoldierBasic) character).isCharmed = true;
                }
            }
            return;
        }

        // Other
        if (Game.map.mapBean.getPath().equals("dualSnow")) {
            for (short i = 0; i < 8; i++) {
                Game.entityHandler.add(new Mage(new Vector2(Game.map.getWidth() / 2, team.kingPosition.y), team, i));
            }
            Character blueStaff = new GoldSoldier(new Vector2(Game.map.getWidth() / 2, team.kingPosition.y), team);
            blueStaff.bow = new BlueStaff(7, 13, 2);
            // setOwner links the replacement bow to its holder, as in King's bow swap.
            blueStaff.bow.setOwner(blueStaff);
            blueStaff.stats.speed = 20;
            blueStaff.stats.hpCur *= 2;
            Game.entityHandler.add(blueStaff);
            return;
        }

        // Horizontal maps get a single charmed GoldSoldier at the king's position with 200 current
        // HP, so team.king must already be set.
        if (Game.map.mapBean.isHorizontal()) {
            GoldSoldier goldSoldier = new GoldSoldier(team.king.getPosition().cpy(), team);
            goldSoldier.stats.hpCur = 200;
            goldSoldier.isCharmed = true;
            Game.entityHandler.add(goldSoldier);
        } else {
            if (Game.map.mapBean.getPath().equals("volcano")) {
                // "volcano" gets 18 soldiers in two 3×3 blocks centred on the map's x midpoint: x
                // offsets of -30, 0 and 30, rows at y 500/550/600 and 1500/1550/1600.
                SoldierFactory.createSoldier(new Vector2(Game.map.getWidth() / 2 - 30, 500), team);
                SoldierFactory.createSoldier(new Vector2(Game.map.getWidth() / 2 + 30, 500), team);
                SoldierFactory.createSoldier(new Vector2(Game.map.getWidth() / 2, 500), team);
                SoldierFactory.createSoldier(new Vector2(Game.map.getWidth() / 2 - 30, 550), team);
                SoldierFactory.createSoldier(new Vector2(Game.map.getWidth() / 2 + 30, 550), team);
                SoldierFactory.createSoldier(new Vector2(Game.map.getWidth() / 2, 550), team);
                SoldierFactory.createSoldier(new Vector2(Game.map.getWidth() / 2 - 30, 600), team);
                SoldierFactory.createSoldier(new Vector2(Game.map.getWidth() / 2 + 30, 600), team);
                SoldierFactory.createSoldier(new Vector2(Game.map.getWidth() / 2, 600), team);
                SoldierFactory.createSoldier(new Vector2(Game.map.getWidth() / 2 - 30, 1500), team);
                SoldierFactory.createSoldier(new Vector2(Game.map.getWidth() / 2 + 30, 1500), team);
                SoldierFactory.createSoldier(new Vector2(Game.map.getWidth() / 2, 1500), team);
                SoldierFactory.createSoldier(new Vector2(Game.map.getWidth() / 2 - 30, 1550), team);
                SoldierFactory.createSoldier(new Vector2(Game.map.getWidth() / 2 + 30, 1550), team);
                SoldierFactory.createSoldier(new Vector2(Game.map.getWidth() / 2, 1550), team);
                SoldierFactory.createSoldier(new Vector2(Game.map.getWidth() / 2 - 30, 1600), team);
                SoldierFactory.createSoldier(new Vector2(Game.map.getWidth() / 2 + 30, 1600), team);
                SoldierFactory.createSoldier(new Vector2(Game.map.getWidth() / 2, 1600), team);
            } else if (Game.map.mapBean.getPath().equals("volcano8")) {
                // On "volcano8", only teams other than Game.teams.get(0) that have a hero
                // commander get four Attackers, 30 units from the king on each side, built from
                // the commander's stats.
                if (team != Game.teams.get(0) && team.getHeroCommander() != null) {
                    Stats stats = team.getHeroCommander().stats;
                    Game.entityHandler.add(new Attacker(team.kingPosition.cpy().add(30, 0), team, stats));
                    Game.entityHandler.add(new Attacker(team.kingPosition.cpy().add(-30, 0), team, stats));
                    Game.entityHandler.add(new Attacker(team.kingPosition.cpy().add(0, 30), team, stats));
                    Game.entityHandler.add(new Attacker(team.kingPosition.cpy().add(0, -30), team, stats));
                }
            } else {
                if (!Game.map.mapBean.getPath().equals("TheVillage")) {
                    // Other vertical maps except "TheVillage" get five soldiers at y 500 (x
                    // offsets -55, -30, 0, 30, 55) and three at y 1000 (x offsets -55, -30, 30).
                    SoldierFactory.createSoldier(new Vector2(Game.map.getWidth() / 2 - 30, 500), team);
                    SoldierFactory.createSoldier(new Vector2(Game.map.getWidth() / 2 + 30, 500), team);
                    SoldierFactory.createSoldier(new Vector2(Game.map.getWidth() / 2 - 55, 500), team);
                    SoldierFactory.createSoldier(new Vector2(Game.map.getWidth() / 2 - 30, 1000), team);
                    SoldierFactory.createSoldier(new Vector2(Game.map.getWidth() / 2 + 30, 1000), team);
                    SoldierFactory.createSoldier(new Vector2(Game.map.getWidth() / 2 - 55, 1000), team);
                    SoldierFactory.createSoldier(new Vector2(Game.map.getWidth() / 2 + 55, 500), team);
                    SoldierFactory.createSoldier(new Vector2(Game.map.getWidth() / 2, 500), team);
                    if (!Game.map.mapBean.getPath().equals("volcano")) {
                        // Five more go at the map edges, x 50 and width minus 50, on the rows at
                        // the default team king's y, y+20 and y+40: two on the left and three on
                        // the right.
                        SoldierFactory.createSoldier(new Vector2(50, Game.playerDefaultTeam.king.getPosition().y), team);
                        SoldierFactory.createSoldier(new Vector2(Game.map.getWidth() - 50, Game.playerDefaultTeam.king.getPosition().y), team);
                        SoldierFactory.createSoldier(new Vector2(50, Game.playerDefaultTeam.king.getPosition().y + 20), team);
                        SoldierFactory.createSoldier(new Vector2(Game.map.getWidth() - 50, Game.playerDefaultTeam.king.getPosition().y + 20), team);
                        SoldierFactory.createSoldier(new Vector2(Game.map.getWidth() - 50, Game.playerDefaultTeam.king.getPosition().y + 40), team);
                    }
                }
            }

            // Charmed
            for (Character character : Game.entityHandler.characterList) {
                // Only on vertical maps, every SoldierBasic on the map is charmed and sent to its
                // king.
                if (character instanceof SoldierBasic) {
                    ((SoldierBasic) character).isCharmed = true;
                    ((SoldierBasic) character).goToKing();
                }
            }
        }
    }

}
