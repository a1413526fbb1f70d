/*
 * Turns raw libGDX input during a match into game actions. A touch converts screen coordinates to
 * map coordinates and, outside construction mode and cutscenes, issues a move, sent to the server
 * when online or applied locally otherwise. It then calls attackTarget, which may turn the tap
 * into a chase, a blink or a plain move marker. Touch-up sends the final destination and
 * re-enables hero input. Every handler returns false, so no event is ever reported as handled.
 */
package com.renvirex.starrows.utils;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.MainState;
import com.renvirex.starrows.entity.Entity;
import com.renvirex.starrows.entity.Hero;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.gui.Cursor;
import com.renvirex.starrows.gui.menu.HeroBean;
import com.renvirex.starrows.multiplayer.Client;
import com.renvirex.starrows.structure.Structure;

import java.util.Comparator;
import java.util.Iterator;

public class IngameInputProcessor implements InputProcessor {

    /**
     * True from a touch that gets past the pause check until the matching touchUp.
     */
    public boolean canMove;
    /**
     * Reset to 0 on each press. On mobile, touchDragged only moves a structure once this exceeds
     * 0.1.
     */
    public float touchDown;

    @Override
    public boolean keyDown(int keycode) {
        // Android back key
        if (keycode == Input.Keys.BACK && Gdx.app.getType() == Application.ApplicationType.Android) {
            // Only the Android back key reaches this. "Yes" exits the app, "No" does nothing, and
            // the key is still reported as unhandled.
            MainState.actionResolver.showAlertBox("Exit",
                    "Do you really want to exit ? Any unsaved progress will be lost.", "No", "Yes",
                    new ActionResolver.Answer() {
                        @Override
                        public void yes() {
                            Gdx.app.exit();
                        }

                        @Override
                        public void no() {
                        }
                    });
        }
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(char c) {
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // The reset comes before the pause check, so even a press during pause restarts the hold
        // measure.
        touchDown = 0f;

        // A paused game returns here, before canMove is set or any command is issued.
        if (Game.isPauseMode()) {
            return false;
        }
        // Once a benchmark is over, any touch switches to the menu, but the rest of this touch is
        // still processed.
        if (Game.isBenchmarkMode() && Game.isBenchmarkOver()) {
            Game.getMainState().setScreen(MainState.STATE.MENU);
        }
        canMove = true;
        float absoluteX = getAbsoluteTouchX(screenX);
        float absoluteY = getAbsoluteTouchY(screenY);

        // hero's movement
        if (!Game.isConstructionMode() && !Game.isCutscene()) {
            // A move is issued only while the bow is not attacking and nothing is being chased.
            // Online, the request goes to the server instead of setting the destination locally.
            // Offline, it applies only if the hero accepts input.
            if (!Game.player.getBow().isAttacking() && Game.player.getChased() == null) {
                if (Game.isOnline) {
                    Client.getInstance().sendPositionAndDestination(Game.player.getPosition(),
                            new Vector2(absoluteX, absoluteY), false, false);
                } else {
                    if (Game.player.acceptInput) {
                        Game.player.setDestination(absoluteX, absoluteY);
                    }
                }
                // The cursor marker is skipped in benchmark mode.
                if (!Game.isBenchmarkMode()) {
                    Game.getGameGUI().getCursor().addCursorAction(new Vector2(absoluteX, absoluteY),
                            Cursor.MOVE_COLOR);
                }
            }

            // We test if we are supposed to target a character/structure (instead of a simple move command)
            attackTarget(Game.player, absoluteX, absoluteY);
        }
        // on non-mobile devices, a touch also moves the selected structure
        if (!Utils.isMobile()) {
            // touchDown was just reset to 0, which does no harm because touchDragged ignores that
            // timer off mobile.
            touchDragged(screenX, screenY, pointer);
        }
        return false;
    }

    /**
     * Characters are checked first, and the first one in characterList that the hero can attack
     * and whose shape contains the point wins. Structures are searched only if none matched and
     * the hero can target structures. Their alliance is checked against Game.player's team. On a
     * miss, only the local player gets feedback.
     */
    public static void attackTarget(Hero player, float absoluteX, float absoluteY) {
        boolean targetFound = false;
        for (com.renvirex.starrows.entity.Character enemy : Game.entityHandler.characterList) {
            // The break keeps a single target even when several overlap the point.
            if (player.canAttackThisTarget(enemy) && enemy.contains(absoluteX, absoluteY)) {
                playerAttack(player, enemy, player == Game.player);

                if (Game.isOnline) {
                    Client.getInstance().sendChasePacket(Game.player, enemy);
                }
                targetFound = true;
                break;
            }
        }
        if (!targetFound && player.canTargetStructures()) {
            for (Structure structure : Game.entityHandler.structureList) {
                // Allied structures are skipped, and the tap must fall inside the structure's
                // target hitbox rather than its body.
                if (!structure.team.isOnTheSameAllianceAs(Game.player.team)
                        && structure.getHitboxTarget().contains(absoluteX, absoluteY)) {
                    playerAttack(player, structure, player == Game.player);

                    if (Game.isOnline) {
                        Client.getInstance().sendChasePacket(Game.player, structure);
                    }
                    targetFound = true;
                    break;
                }
            }
        }
        if (!targetFound) {
            // For any hero other than the local player, a tap that hits nothing changes nothing.
            if (player == Game.player) {
                Game.getGameGUI().getCursor().addCursorAction(new Vector2(absoluteX, absoluteY),
                        Cursor.MOVE_COLOR);

                // A STEALTH hero at evolution level 3 blinks to the tapped point. The position is
                // set at a fixed offset from the point and the hitbox is refreshed. The new hitbox
                // is then tested against nearby collision rectangles, and any overlap restores the
                // old position.
                if (Game.player.getHeroBean().getPassiveSkill() == HeroBean.PassiveSkill.STEALTH
                    && Game.player.getEvolutionLevel() == 3) {
                    Vector2 oldPos = Game.player.getPosition().cpy();
                    Game.player.getPosition().set(absoluteX-13, absoluteY-16);
                    Game.player.refreshHitbox();
                    boolean teleport = true;
                    for (Rectangle collision : Game.getCloseCollisions(Game.player, Game.player.currentBase)) {
                        if (collision.overlaps(Game.player.getHitbox())) {
                            teleport = false;
                            Game.player.getPosition().set(oldPos);
                            break;
                        }
                    }
                    if (teleport) {
                        Game.player.update(0);
                        Game.player.update(0);
                        // The camera and particle blink effects play only after a successful
                        // teleport.
                        Game.toggleBlinkCamera();
                        Game.particleManager.playBlink(oldPos, Game.player.getCenterPosition());
                    }

                }
                // A tap that hits nothing always clears the chase, including after a blink.
                // Online, a null chase is sent so the server drops it too.
                Game.player.setChased(null);
                if (Game.isOnline) {
                    Client.getInstance().sendChasePacket(Game.player, null);
                }
            }
        }
    }

    /**
     * The cursor is neutral when an active skill is loaded and shows the attack color otherwise.
     * It is drawn only for the local player and never in benchmark mode.
     */
    private static void playerAttack(Hero player, Entity target, boolean displayCursor) {
        player.setChased(target);
        if (!Game.isBenchmarkMode() && displayCursor) {
            Color color = player.activeSkillLoaded ? Cursor.NEUTRAL_COLOR : Cursor.ATTACK_COLOR;
            Game.getGameGUI().getCursor().addCursorAction(target.getCenterPosition(), color);
        }
        // This block runs only when getChased() does not return target right after
        // setChased(target). It then attacks at once if the target is in range, and sets the
        // destination to (0, 0).
        if (player.getChased() != target) {
            if (player.isInRangeToAttack(target)) {
                player.attack(target);
            }
            player.getDestination().set(0, 0);
        }
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        // Online, the destination at release is sent as the final one.
        if (Game.isOnline) {
            Client.getInstance().sendDestination(Game.player.getDestination(), false);
        }
        canMove = false;
        Game.player.acceptInput = true;
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        // set the selected structure to touchScreen position
        if ((!Utils.isMobile() || touchDown > 0.1f)
                && (Game.isConstructionMode() && Game.getConstruction().hasSelectedStructure())) {
            Game.getConstruction().selectedStructure.move(Utils.alignToGrid(getAbsoluteTouchX(screenX)),
                    Utils.alignToGrid(getAbsoluteTouchY(screenY - 50)));
        }
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {

        return false;
    }

    // Transforms the coordinates sent by the controller on the screen
    // (0;0 is TOP LEFT)
    // into the coordinates relativly to the map's reference (0;0 is BOTTOM
    // LEFT).
    public static float getAbsoluteTouchX(float screenX) {
        // With the camera at x = 240, viewportWidth 480, zoom 1 and a 480-pixel-wide screen,
        // screenX 0 maps to 0 and screenX 480 maps to 480.
        return Game.camera.position.x + screenX * Game.camera.viewportWidth * Game.zoomLevel / Gdx.graphics.getWidth() - Game.camera.viewportWidth * Game.zoomLevel / 2f;
    }

    public static float getAbsoluteTouchY(float screenY) {
        // Screen Y is flipped. With the camera at y = 400, viewportHeight 800, zoom 1 and an
        // 800-pixel-high screen, screenY 0 maps to 800 and screenY 800 maps to 0.
        return Game.camera.position.y - (Game.camera.viewportHeight * Game.zoomLevel) / 2f
                + (Gdx.graphics.getHeight() - screenY) * Game.zoomLevel
                * (Game.camera.viewportHeight / Gdx.graphics.getHeight());
    }

    /**
     * Dumps the match state to standard output: time, online role, then for each team the team
     * itself, its characters, structures and heroes.
     */
    private void printGameState() {
        System.out.println("=========== " + Utils.timerToString(Game.timer) + "===============");
        if (Game.isOnline) {
            if (Game.isHost()) {
                System.out.println("- Online (HOST)");
            } else {
                System.out.println("- Online (CLIENT)");
            }
        }

        // Characters are copied out of the IntMap and sorted by ascending id, so the dump lists
        // them in id order.
        Array<com.renvirex.starrows.entity.Character> list = new Array<>();
        for (com.renvirex.starrows.entity.Character character : Game.entityHandler.characterList) {
            list.add(character);
        }

        list.sort(new Comparator<com.renvirex.starrows.entity.Character>() {
            @Override
            public int compare(com.renvirex.starrows.entity.Character o1, com.renvirex.starrows.entity.Character o2) {
                return o1.id < o2.id ? -1 : (o1.id > o2.id ? 1 : 0);
            }
        });

        System.out.println("- " + Game.entityHandler.characterList.size() + " characters :");
        for (Team team : Game.teams) {
            System.out.println("Team " + team.id + ":");
            System.out.println(team);

            System.out.println("Entities in team " + team.id + ":");
            for (com.renvirex.starrows.entity.Character entity : list) {
                if (entity.getTeam() == team) {
                    System.out.println("- ID:" + entity.id + " " + entity);
                }
            }

            System.out.println();
            System.out.println("Structures in team " + team.id + ":");
            for (Structure structure : Game.entityHandler.structureList) {
                if (structure.getTeam() == team) {
                    System.out.println("- " + structure);
                }
            }

            System.out.println("Heroes in team " + team.id + ":");
            for (Hero hero : Game.entityHandler.heroList) {
                if (hero.getTeam() == team) {
                    System.out.println("- " + hero);
                }
            }

            System.out.println();
            System.out.println();

        }
        System.out.println();
    }
}
