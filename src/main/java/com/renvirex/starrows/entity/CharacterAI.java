package com.renvirex.starrows.entity;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.Waypoint;
import com.renvirex.starrows.entity.bow.Bow;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.multiplayer.Client;
import com.renvirex.starrows.structure.Structure;

/**
 * Base of every AI unit. Once a second it chases the closest enemy in range, and drops a chase
 * that died, can no longer be attacked or went farther than getChaseRange(). When not chasing, it
 * follows a character (followedCharacter), walks to an order (setDestination, goToKing), or
 * marches along the map's waypoints toward an enemy base, then to its king. All of it only moves
 * the destination: Character.update walks there and checkMovingCollisions keeps the unit out of
 * walls. Online, paths and targets are worked out on the host only.
 */
public abstract class CharacterAI extends Character {
    /**
     * A follower walks again once its leader is farther than twice this, and stops within it.
     */
    private static final float FOLLOW_OFFSET = 30;
    /**
     * A unit that moved less than this in a second while it had somewhere to go asks the map for
     * a path around what blocks it.
     */
    private static final float STUCK_DISTANCE = 4;
    public boolean goStraighToKing;
    protected Character followedCharacter;
    protected Entity closestEntity;
    public boolean isPromoted;
    protected boolean isTryingAnotherDestinationX, isTryingAnotherDestinationY;
    // The march: the current waypoint, the direction along next (true) or previous (false) and the
    // team it was planned for. Transient, so a loaded game plans the march again.
    private transient Waypoint waypoint;
    private transient boolean forward;
    private transient Team marchTeam;
    // The point walked to: a point of the waypoint, the order, or the followed character.
    private Vector2 goal = new Vector2();
    private boolean hasOrder;
    private Vector2 stuckCheckPosition = new Vector2();
    private float stuckTimer;
    private float frameDelta;

    protected CharacterAI() {
    }

    public CharacterAI(Vector2 position, Stats stats, Bow bow, Team team) {
        super(position, stats, bow, team);
    }

    @Override
    public void update(float delta) {
        frameDelta = delta;
        if (chased != null && canDecide() && isChaseOver()) {
            getBackToPath();
        }
        super.update(delta);
        // The first update of a spawned unit plans its march here.
        if (chased == null) {
            followNormalPath();
        }
    }

    private boolean isChaseOver() {
        float chaseRange = getChaseRange();
        return !chased.isAlive() || !canAttackThisTarget(chased)
                || chased.getCenterPosition().dst2(centerPosition) > chaseRange * chaseRange;
    }

    private static boolean canDecide() {
        return !Game.isOnline || Game.isHost();
    }

    @Override
    public Entity getClosestEnemyEntity() {
        return closestEntity = super.getClosestEnemyEntity();
    }

    @Override
    protected void doEachSeconds() {
        super.doEachSeconds();
        attackClosestTarget();
        doExtraStuffOnPerf();
    }

    /**
     * Walks to this point instead of marching, also after a fight. The point is copied.
     */
    public void setDestination(Vector2 destination) {
        hasOrder = true;
        goal.set(destination);
        this.destination.set(destination);
    }

    /**
     * Heads for the closest living enemy king, along a map path, whatever the waypoints say.
     */
    public void goToKing() {
        goStraighToKing = true;
        King king = getClosestEnemyKing();
        if (king != null && canDecide()) {
            Game.map.goTo(this, king);
        }
    }

    public void nullifyWaypoint() {
        waypoint = null;
        pathFinder.setMapPath(null);
    }

    public void promote() {
        isPromoted = true;
    }

    /**
     * Walks toward followedCharacter while it is farther than twice FOLLOW_OFFSET and stops
     * within FOLLOW_OFFSET. A dead leader is waited for where the unit stands.
     */
    protected void findFollowedCharacter() {
        if (!canDecide()) {
            return;
        }
        Character leader = followedCharacter;
        float distance2 = leader.getCenterPosition().dst2(centerPosition);
        if (!leader.isAlive() || distance2 < FOLLOW_OFFSET * FOLLOW_OFFSET) {
            if (hasDestination()) {
                pathFinder.setMapPath(null);
                stopAutoMoving();
            }
        } else if (hasDestination() || distance2 > 4 * FOLLOW_OFFSET * FOLLOW_OFFSET) {
            if (pathFinder.hasPath()) {
                followPath();
                return;
            }
            if (!hasDestination() || goal.dst2(leader.getPathfindingPosition()) > FOLLOW_OFFSET * FOLLOW_OFFSET) {
                goal.set(leader.getPathfindingPosition());
            }
            walkTo(goal);
        }
    }

    /**
     * Called every frame while not chasing: follows followedCharacter if there is one, otherwise
     * a map path, the order, or the march along the waypoints.
     */
    protected void followNormalPath() {
        if (followedCharacter != null) {
            findFollowedCharacter();
            return;
        }
        // Kings have no speed and hold their ground.
        if (!canDecide() || stats.speed <= 0) {
            return;
        }
        if (pathFinder.hasPath()) {
            followPath();
            return;
        }
        if (goStraighToKing) {
            King king = getClosestEnemyKing();
            if (king != null) {
                walkTo(king.getPathfindingPosition());
                return;
            }
            goStraighToKing = false;
        }
        if (hasOrder) {
            // A shot or a target's death clears the destination (stopAutoMoving); goal keeps the order.
            walkTo(goal);
            return;
        }
        if (waypoint == null || marchTeam != team) {
            startMarch();
            if (waypoint == null) {
                return;
            }
        }
        if (waypoint.rectangle.contains(hitboxCenterPosition)) {
            reachWaypoint();
            if (hasOrder || waypoint == null) {
                return;
            }
        }
        walkTo(goal);
    }

    /**
     * Resumes what the unit did before the chase: the order, the followed character or the march.
     */
    protected void goBackToNormalPath() {
        pathFinder.setMapPath(null);
        if (goStraighToKing && canDecide()) {
            King king = getClosestEnemyKing();
            if (king != null) {
                Game.map.goTo(this, king);
            }
        }
    }

    public void getBackToPath() {
        setChased(null);
        goBackToNormalPath();
    }

    public int getChaseRange() {
        return 300;
    }

    /**
     * Called once a second, after the target search.
     */
    protected void doExtraStuffOnPerf() {
    }

    /**
     * Starts at the nearest entrance of the unit's own base when it stands in it, else at the
     * nearest waypoint, and goes toward the neighbour (next or previous) nearer to the closest
     * living enemy king.
     */
    private void startMarch() {
        marchTeam = team;
        waypoint = null;
        if (Game.map.waypoints == null || Game.map.waypoints.isEmpty()) {
            return;
        }
        Iterable<Waypoint> candidates = isInOwnBase && team.entrances.size > 0 ? team.entrances : Game.map.waypoints.values();
        Waypoint start = null;
        float bestDistance = Float.MAX_VALUE;
        for (Waypoint candidate : candidates) {
            float distance = hitboxCenterPosition.dst2(candidate.getCenterX(), candidate.getCenterY());
            if (distance < bestDistance) {
                bestDistance = distance;
                start = candidate;
            }
        }
        if (start == null) {
            return;
        }
        Waypoint next = start.getNextWaypoint();
        Waypoint previous = start.getPreviousWaypoint();
        King king = getClosestEnemyKing();
        if (next == null || previous == null || king == null) {
            forward = next != null;
        } else {
            Vector2 kingCenter = king.getCenterPosition();
            forward = kingCenter.dst2(next.getCenterX(), next.getCenterY()) <= kingCenter.dst2(previous.getCenterX(), previous.getCenterY());
        }
        setWaypoint(start);
    }

    /**
     * At an enemy base entrance the unit is ordered to its king. Otherwise it goes on to a
     * neighbour in its direction; at the end of the chain it takes a map path to the closest
     * living enemy king, or waits there when none is left.
     */
    private void reachWaypoint() {
        if (waypoint.goToRandomEnemyBaseEntrance(this)) {
            return;
        }
        Waypoint following = forward ? waypoint.getNextWaypoint() : waypoint.getPreviousWaypoint();
        if (following != null) {
            setWaypoint(following);
            return;
        }
        King king = getClosestEnemyKing();
        if (king != null) {
            setDestination(king.getPosition());
            Game.map.goTo(this, king);
        }
    }

    private void setWaypoint(Waypoint waypoint) {
        this.waypoint = waypoint;
        // getDestination returns a shared temporary vector.
        goal.set(waypoint.getDestination());
    }

    private King getClosestEnemyKing() {
        King closest = null;
        float bestDistance = Float.MAX_VALUE;
        for (Team other : Game.teams) {
            King king = other.king;
            if (king != null && king.isAlive() && !team.isOnTheSameAllianceAs(other)) {
                float distance = king.getCenterPosition().dst2(centerPosition);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    closest = king;
                }
            }
        }
        return closest;
    }

    private void followPath() {
        // A path point must not overwrite a detour axis.
        if (!isTryingAnotherDestinationX && !isTryingAnotherDestinationY) {
            pathFinder.followCurrentPath();
        }
    }

    /**
     * Sets the destination to the point, except on a detour axis, and tells the clients when it
     * changed. A unit that stays stuck for a second asks the map for a path to the point; when
     * there is none, the march picks another point of its waypoint.
     */
    private void walkTo(Vector2 point) {
        boolean changed = false;
        if (!isTryingAnotherDestinationX && destination.x != point.x) {
            destination.x = point.x;
            changed = true;
        }
        if (!isTryingAnotherDestinationY && destination.y != point.y) {
            destination.y = point.y;
            changed = true;
        }
        if (changed && Game.isOnline && Game.isHost()) {
            Client.getInstance().sendDestinationAI(this, position, destination);
        }
        stuckTimer += frameDelta;
        if (stuckTimer >= 1) {
            stuckTimer = 0;
            if (centerPosition.dst2(stuckCheckPosition) < STUCK_DISTANCE * STUCK_DISTANCE
                    && hitboxCenterPosition.dst2(point) > STUCK_DISTANCE * STUCK_DISTANCE && !bow.isAttacking()) {
                pathFinder.setMapPath(Game.map.findPathTo(hitboxCenterPosition, point));
                if (!pathFinder.hasPath() && waypoint != null && point == goal && !hasOrder) {
                    setWaypoint(waypoint);
                }
            }
            stuckCheckPosition.set(centerPosition);
        }
    }

    /**
     * Like HeroAI: a move blocked by a structure of the base the unit stands in shifts the
     * destination beside that structure on the free axis (16 on the sides, 7 below, 23 above) and
     * sets isTryingAnotherDestinationX/Y for this frame. The map's collisions are then checked as
     * usual, so a detour never leads through a wall.
     */
    @Override
    protected void checkMovingCollisions(float delta) {
        isTryingAnotherDestinationX = false;
        isTryingAnotherDestinationY = false;
        if (isMoving() && isInAnyBase()) {
            hitbox.setY(position.y + velocity.y * delta);
            Rectangle blocking = findStructureOverlappingHitbox();
            if (blocking != null) {
                velocity.y = 0;
                float left = blocking.x - 16;
                float right = blocking.x + blocking.width + 16;
                destination.x = Math.abs(destination.x - left) < Math.abs(destination.x - right) ? left : right;
                isTryingAnotherDestinationX = true;
                if (velocity.x != 0) {
                    velocity.x = Math.signum(velocity.x) * getSpeed();
                }
                stopWhenGoingTooFarX(destination);
            }
            hitbox.setY(position.y);
            hitbox.setX(position.x + HITBOX_BASE_SIZE / 2f - HITBOX_USED_SIZE / 2f + velocity.x * delta);
            if (!isTryingAnotherDestinationX) {
                blocking = findStructureOverlappingHitbox();
                if (blocking != null) {
                    velocity.x = 0;
                    float below = blocking.y - 7;
                    float above = blocking.y + blocking.height + 23;
                    destination.y = Math.abs(destination.y - below) < Math.abs(destination.y - above) ? below : above;
                    isTryingAnotherDestinationY = true;
                    if (velocity.y != 0) {
                        velocity.y = Math.signum(velocity.y) * getSpeed();
                    }
                    stopWhenGoingTooFarY(destination);
                }
            }
            hitbox.setX(position.x + HITBOX_BASE_SIZE / 2f - HITBOX_USED_SIZE / 2f);
        }
        super.checkMovingCollisions(delta);
    }

    private Rectangle findStructureOverlappingHitbox() {
        for (Structure structure : Game.entityHandler.structuresByTeam.get(currentBase)) {
            if (structure.getHitbox().overlaps(hitbox)) {
                return structure.getHitbox();
            }
        }
        return null;
    }
}
