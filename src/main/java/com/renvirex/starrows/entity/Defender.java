/*
 * Moves a defender from its spawn point to an assigned post, then stops it there, turns it toward
 * its king and only then lets it take chase targets. Each tick, followNormalPath picks the
 * destination for the current phase. checkMovingCollisions moves the post beside any same-team
 * structure that overlaps it, and goTo steps toward the destination, snapping onto it once within
 * 2 units. refreshOriginalDestination restores the first post when the structure that blocked it
 * is passed in. On an offline death, or when leaving, the defender's team slot is freed and its
 * team's halls start building again.
 */
package com.renvirex.starrows.entity;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.bow.Bow;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.structure.HallOfDefenders;
import com.renvirex.starrows.structure.Structure;
import com.renvirex.starrows.utils.Utils;

public abstract class Defender extends CharacterAI {

    private boolean positionXReached = false;
    private boolean positionYReached = false;

    /**
     * The same-team structure that last pushed the post aside; refreshOriginalDestination compares
     * against it by identity.
     */
    public Structure hasBeenObstructed = null;

    private boolean hasReachedCorridor = true;
    private boolean hasReachedYcorridor = true;

    /**
     * Working post, which obstructions can change; the Final pair below keeps the post given to
     * the constructor.
     */
    private float realDestinationY;
    private float realDestinationX;
    private float realDestinationXFinal;
    private float realDestinationYFinal;
    /**
     * Speed saved at construction so it can be restored after arrival sets stats.speed to 0.
     */
    private float speed;

    private short id;

    private Rectangle destinationRectangle;

    protected Defender() { }

    public Defender(Vector2 spawnPosition, Stats stats, Bow bow, Team team, Vector2 destinationPosition, short id) {
        super(spawnPosition.cpy(), stats, bow, team);
        this.realDestinationY = destinationPosition.y;
        // The post's x is shifted left by 25 (−26 + 1), so a destination x of 300 gives 275; the
        // Final copy keeps that value for later restores.
        this.realDestinationXFinal = this.realDestinationX = destinationPosition.x - 26 + 1;
        this.id = id;

        this.realDestinationYFinal = this.realDestinationY;
        this.speed = stats.speed;

        // A 52 by 52 box spanning 26 each way around the post; for a post of (275, 400) it covers
        // x 249 to 301 and y 374 to 426.
        destinationRectangle = new Rectangle(
                realDestinationX - 26,
                realDestinationY - 26,
                52,
                52);
    }

    @Override
    protected void goBackToNormalPath() {

    }

    @Override
    protected void followNormalPath() {
        // Three phases run in order: while the corridor flag is unset, steer to the map's middle
        // line; then, while the second flag is unset, align one axis with the post; then head to
        // the post itself.
        if (!hasReachedFinalDestination()) {
            if (!hasReachedCorridor) {
                // On a horizontal map the middle line is at half the map height, otherwise at half
                // the width.
                if (Game.map.mapBean.isHorizontal())
                    destination.y = Game.map.getHeight() / 2f;
                else
                    destination.x = Game.map.getWidth() / 2f;
            } else if (!hasReachedYcorridor) {
                if (Game.map.mapBean.isHorizontal()) {
                    destination.x = realDestinationX;
                    // Exact equality works here because goTo snaps the position onto the
                    // destination once it is within 2 units.
                    if (position.x == realDestinationX)
                        hasReachedYcorridor = true;
                } else {
                    destination.y = realDestinationY;
                    if (position.y == realDestinationY)
                        hasReachedYcorridor = true;
                }
            } else {
                // While the inherited detour flags are set, the base class keeps its own
                // destination on that axis.
                if (!isTryingAnotherDestinationY) {
                    destination.y = realDestinationY;
                }
                if (!isTryingAnotherDestinationX) {
                    destination.x = realDestinationX;
                }
                // Arrival needs no movement, no detour and an exact match on both axes; speed 0
                // then marks the defender as stationary until refreshOriginalDestination restores
                // it.
                if (!isMoving() && !isTryingAnotherDestinationY && !isTryingAnotherDestinationX && realDestinationX == position.x && realDestinationY == position.y) {
                    positionXReached = true;
                    positionYReached = true;
                    stopAutoMoving();

                    stats.speed = 0;
                    lookAt(Utils.tmp2().set(team.kingPosition));
                    turn();
                }
            }
        } else if (stats.speed == 0) {
            // While stationary, the hitbox is pinned each tick to the position plus 10 on x.
            hitbox.x = position.x + 13 - 3;
            hitbox.y = position.y;
        }
    }

    protected boolean hasReachedFinalDestination() {
        return positionXReached && positionYReached;
    }

    @Override
    public void setChased(Entity entity) {
        // Until the post is reached, chase requests are ignored, so defenders do not leave their
        // route.
        if (hasReachedFinalDestination())
            super.setChased(entity);
    }

    @Override
    protected void checkMovingCollisions(float delta) {
        if (!hasReachedFinalDestination()) {
            // The box is rebuilt from the working post, which an earlier obstruction may already
            // have moved.
            destinationRectangle.set(
                    realDestinationX - 26,
                    realDestinationY - 26,
                    52,
                    52);
            // The box is not recomputed inside the loop. If several structures overlap it, the
            // last one in the list sets the post and hasBeenObstructed.
            for (Structure entity : Game.entityHandler.structureList) {
                if (entity.team == team && entity.getHitbox().overlaps(destinationRectangle)) {
                    hasBeenObstructed = entity;
                    // On the left half the post moves 5 to 40 past the structure's right edge; on
                    // the right half it moves 5 to 40 before its left edge.
                    if (destination.x < Game.map.getWidth() / 2) { // left side
                        realDestinationX = entity.getHitbox().getX() + entity.getHitbox().getWidth() + MathUtils.random(5, 40);
                    } else {
                        realDestinationX = entity.getHitbox().getX() - MathUtils.random(5, 40);
                    }

                    // On the bottom half the post goes 10 to 30 above the structure's top;
                    // otherwise it goes 5 to 40 below its bottom.
                    if (destination.y < Game.map.getHeight() / 2) { // bottom side
                        realDestinationY = entity.getHitbox().getY() + entity.getHitbox().getHeight() + MathUtils.random(10, 30);
                    } else {
                        realDestinationY = entity.getHitbox().getY() - MathUtils.random(5, 40);
                    }
                }
            }
            // Base collision handling runs only while travelling, so a stationary defender skips
            // it.
            super.checkMovingCollisions(delta);
        }
    }

    @Override
    protected void goTo(Vector2 destination) {
        // Snapping within 2 units and zeroing velocity stops jitter around the target and lets the
        // exact-equality checks in followNormalPath succeed.
        if (Math.abs(destination.x - position.x) < 2) {
            position.x = destination.x;
            velocity.x = 0;
        }

        if (Math.abs(destination.y - position.y) < 2) {
            position.y = destination.y;
            velocity.y = 0;
        }

        // A destination with either coordinate at 0 leaves steering untouched on both axes.
        if (destination.x != 0 && destination.y != 0) {
            if (destination.x > position.x)
                goRight();
            else if (destination.x < position.x)
                goLeft();
            else velocity.x = 0;
            if (destination.y > position.y)
                goUp();
            else if (destination.y < position.y)
                goDown();
            else velocity.y = 0;
        }
    }

    @Override
    public void die(Character killedBy, boolean isLeaving) {
        super.die(killedBy, isLeaving);

        // Online deaths of players who are not leaving skip the slot release and the hall restart.
        if (!Game.isOnline || (isLeaving)) {
            // id indexes the team's defender slots, so marking it false frees that slot.
            team.defenders[id] = false;

            for (Structure structure : Game.entityHandler.structureList) {
                if (structure.team == team && structure instanceof HallOfDefenders) {
                    HallOfDefenders hall = (HallOfDefenders) structure;
                    // Halls that are already building are left as they are, so their current build
                    // is not restarted.
                    if (!hall.isBuilding()) {
                        hall.restartBuilding();
                    }
                }
            }
        }
    }

    @Override
    public void drawDebug(ShapeRenderer shapeRenderer) {
        super.drawDebug(shapeRenderer);

        shapeRenderer.setColor(Color.MAGENTA);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
        // Magenta circle of radius 12 at the working post plus 12 on each axis.
        shapeRenderer.circle(realDestinationX + 12, realDestinationY + 12, 12);
        shapeRenderer.setColor(Color.WHITE);
        shapeRenderer.end();
    }

    public void refreshOriginalDestination(Structure otherTeamStructure) {
        // Only the structure that caused the obstruction triggers a reset. Clearing
        // hasReachedYcorridor makes the defender align one axis with the restored post again
        // before finishing.
        if (hasBeenObstructed == otherTeamStructure) {
            realDestinationX = realDestinationXFinal;
            realDestinationY = realDestinationYFinal;
            positionXReached = false;
            positionYReached = false;
            stats.speed = speed;
            hasBeenObstructed = null;
            hasReachedYcorridor = false;
        }
    }

    @Override
    protected TextureAtlas.AtlasRegion getTextureLoaded(TextureAtlas atlas) {
        // Subclasses return their own cached region; this base returns null.
        return null;
    }
}
