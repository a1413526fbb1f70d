/*
 * Implements the shared behaviour of every unit on the map: the per-frame update, movement that
 * slides along walls, targeting, drawing, and the rewards given on death. Each frame, update
 * refreshes the base and corridor flags from the tile under the unit, ticks the status timers and
 * runs the once-a-second work. It then animates the outline effect and either attacks or steers
 * toward the chased entity or the destination. After that, collision checks adjust velocity, the
 * position moves, and refreshHitboxFromPosition resyncs the rectangles, the centers and the range
 * circle. Targeting uses a static candidate list that loadImage creates, so loadImage must run
 * before getClosestEnemyEntity. Online, chase, charm and death changes are applied locally only
 * offline, when they come from the server, or, for death, when marked local; otherwise the host
 * forwards them as packets.
 */
package com.renvirex.starrows.entity;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.renvirex.starrows.Event;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.bow.Bow;
import com.renvirex.starrows.entity.team.Faction;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.graphics.Colors;
import com.renvirex.starrows.gui.NumberList;
import com.renvirex.starrows.gui.menu.HeroBean;
import com.renvirex.starrows.gui.menu.MapBean;
import com.renvirex.starrows.map.Map;
import com.renvirex.starrows.map.Tile;
import com.renvirex.starrows.multiplayer.Client;
import com.renvirex.starrows.multiplayer.Server;
import com.renvirex.starrows.multiplayer.packets.UnitCreationPacket;
import com.renvirex.starrows.projectile.ProjectileFactory;
import com.renvirex.starrows.structure.HealingFountain;
import com.renvirex.starrows.structure.Structure;
import com.renvirex.starrows.utils.Global;
import com.renvirex.starrows.utils.Save;
import com.renvirex.starrows.utils.Utils;

public abstract class Character extends Entity {
    /**
     * Side of hitboxTarget, the 26-unit square anchored at position; half of it, 13, is the offset
     * used to center the range circle, the small hitbox and touchHitbox on that square.
     */
    protected static final int HITBOX_BASE_SIZE = 26;
    /**
     * Side of the small collision box tested against walls in checkMovingCollisions.
     */
    public static final int HITBOX_USED_SIZE = 6;
    public static final Color ENEMY_HEALTH_BAR = new Color(0.93f, 0.331f, 0.052f, 1);
    private static Array<Entity> entityListToCheck; // list of close entities to check to get the closest
    /**
     * Shared regions filled by loadImage: outline is drawn behind the sprite while an effect is
     * visible, and warning is the arrow shown when a chaser is off screen.
     */
    public static TextureAtlas.AtlasRegion outline;
    public static TextureAtlas.AtlasRegion warning;
    protected transient SpriteAnimation spriteAnimation;
    protected DIRECTION direction;
    protected transient Animation<TextureRegion> currentAnimation;
    protected Vector2 position;
    protected Rectangle hitbox; // small collision box
    protected Rectangle hitboxTarget; // the "target" area to attack the character, a bit bigger, and which hold the actual position
    protected Rectangle touchHitbox; // the "touch" area, for players to interact with soldiers
    public Bow bow;
    public Stats stats; // all the stats are in here!
    public Team team;
    protected Circle range;
    public boolean displayBow;
    public boolean isCharmed;
    public boolean canTargetAllies;
    /**
     * Time fed to getKeyFrame; reset to 0 by attack and pinned at 0.1 while the unit stands still.
     */
    protected float animTime;
    protected Vector2 velocity = new Vector2(0, 0);
    /**
     * When set, update attacks this entity while it is in range and otherwise walks toward it, and
     * this takes priority over destination.
     */
    protected Entity chased;
    protected Vector2 centerPosition;
    // center of the small collision hitbox, used for pathfinding
    protected Vector2 hitboxCenterPosition;
    /**
     * Automatic move target; a zero in either coordinate means no destination, see hasDestination.
     */
    protected Vector2 destination;
    /**
     * Team owning the tile under the unit, or null on neutral tiles; it keeps its last value while
     * the unit is outside the tile grid.
     */
    public Team currentBase;
    protected boolean isInEnemyBase;
    protected boolean isInOwnBase;
    // hidden while the special appear animation is playing
    public transient boolean isVisible = true;
    public int id;
    public boolean isIllusion;
    /**
     * Scales how fast animTime advances while the unit walks without frost.
     */
    protected float speedAnimationMultiplier = 1f;
    PathFinder pathFinder;
    /**
     * Mirrors the last fountain test, which runs every 0.2 s.
     */
    protected boolean isNearFountain = false;
    /**
     * Stays true after the unit leaves a fountain until draw sees the outline fully faded, so the
     * fading outline keeps its cyan color.
     */
    protected boolean wasNearFountain = false;
    protected Effect currentEffect;
    /**
     * Current opacity of the outline effect, recomputed in update.
     */
    protected float effectAlpha;
    /**
     * Runs from 0 to 1 each second to drive the fade-in and the later pulse.
     */
    protected float alphaInterpoler;
    /**
     * True only during the first fade-in second after playEffect.
     */
    protected boolean effectStarting;
    /**
     * Flips every second after the fade-in to alternate the pulse direction.
     */
    protected boolean effectLooping;
    protected boolean isInMiddleCorridor;
    /**
     * Seconds since the last fountain test.
     */
    private float checkFountain = 0;
    /**
     * Accumulates delta toward the once-a-second work in update.
     */
    private float secondCounter;

    protected Character() {

    }

    protected abstract SpriteAnimation generateSpriteAnimation();

    protected abstract TextureAtlas.AtlasRegion getTextureLoaded(TextureAtlas atlas);

    /**
     * Builds the rectangles from the given position, which is kept as the unit's own vector, while
     * destination starts as a copy of it. Faction and passive boosts are applied before the owners
     * are wired, so stats and bow already hold the boosted values when setOwner runs.
     */
    public Character(Vector2 position, Stats stats, Bow bow, Team team) {
        spriteAnimation = generateSpriteAnimation();
        if (spriteAnimation != null) {
            this.currentAnimation = spriteAnimation.getDownAnimation();
        }
        this.position = position;
        hitbox = new Rectangle(position.x, position.y, HITBOX_USED_SIZE, HITBOX_USED_SIZE);
        hitboxTarget = new Rectangle(position.x, position.y, HITBOX_BASE_SIZE, HITBOX_BASE_SIZE);
        // Twice the base size and shifted back by half of it, so this 52-unit square is centered
        // on the 26-unit target box and gives a larger tap area.
        touchHitbox = new Rectangle(position.x - HITBOX_BASE_SIZE / 2f, position.y - HITBOX_BASE_SIZE / 2f, HITBOX_BASE_SIZE * 2, HITBOX_BASE_SIZE * 2);
        this.bow = bow;
        destination = new Vector2(position);
        this.stats = stats;
        this.team = team;
        applyFactionBoost();
        this.stats.setOwner(this);
        bow.setOwner(this);
        range = new Circle(position, this.stats.radius);
        this.centerPosition = new Vector2(hitboxTarget.x + hitboxTarget.width / 2f, hitboxTarget.y + hitboxTarget.height / 2f);
        this.hitboxCenterPosition = hitbox.getCenter(new Vector2());
        displayBow = true;
        isCharmed = false;
        canTargetAllies = false;
        pathFinder = new PathFinder(this);
        secondCounter = MathUtils.random(1f); // all soldiers do their actions each second concurrently - randomize this one to lower the spike of lags
    }

    /**
     * Must run once the atlas is loaded and before any getClosestEnemyEntity call, because it also
     * creates the shared candidate list; later calls keep the existing list.
     */
    public static void loadImage(TextureAtlas atlas) {
        outline = atlas.findRegion("graphics/outlineEffect");
        warning = atlas.findRegion("ui/warning");
        if (entityListToCheck == null) {
            entityListToCheck = new Array<>();
        }
    }

    /**
     * Rebuilds the animations and reapplies the stored facing so currentAnimation points at the
     * new frames; refreshDirection falls back to DOWN if no facing was ever set.
     */
    public void loadAtlasIntoSprite() {
        spriteAnimation = generateSpriteAnimation();
        if (spriteAnimation != null) {
            refreshDirection();
        }
    }

    /**
     * Apply some bonus based on the current faction of every unit created.
     */
    protected void applyFactionBoost() {
        // Faction boosts apply only offline and multiply the values already set; for example, a
        // BLUE unit with 100 max HP gets 120 and speed 50 becomes 45.
        if (team != null && team.faction != null && !Game.isOnline) {
            switch (team.faction) {
                case BLUE: // boosts health by 20% and vision range by 15%, but reduces speed by 10%
                    stats.hpCur *= 1.2f;
                    stats.hpMax *= 1.2f;
                    stats.speed *= 0.9f;
                    stats.radius *= 1.15f;
                    break;
                case RED: // reduces health by 15%, but boosts damage by 10%
                    stats.hpCur *= 0.85f;
                    stats.hpMax *= 0.85f;
                    bow.attackMax *= 1.1f;
                    bow.attackMin *= 1.1f;
                    break;
                case GREEN: // reduce attack time by 15% and increase speed by 15%
                    bow.attackTime *= 0.85f;
                    stats.speed *= 1.15f;
                    break;
                // LOTUS units lose 20% speed and 20% damage here; the gold bonus for killing them
                // is applied in die.
                case LOTUS:
                    stats.speed *= 0.8f;
                    bow.attackMax *= 0.8f;
                    bow.attackMin *= 0.8f;
                    break;
            }
        }
        // The GIANT commander passive is checked even online and gives each non-hero unit of the
        // team 25% more HP on top of any faction boost, e.g. 120 HP after a BLUE boost becomes
        // 150.
        if (team.getHeroCommander() != null && team.getHeroCommander().getHeroBean().getPassiveSkill() == HeroBean.PassiveSkill.GIANT && !(this instanceof Hero)) {
            stats.hpCur *= 1.25f;
            stats.hpMax *= 1.25f;
        }
    }

    /**
     * Restarts the outline effect from zero opacity; update then fades it in over one second
     * before pulsing.
     */
    public void playEffect(Effect effect) {
        currentEffect = effect;
        effectStarting = true;
        effectAlpha = 0;
        alphaInterpoler = 0;
        effectLooping = false;
    }

    /**
     * Only drops the effect; update keeps lowering effectAlpha by 1 per second, so the outline
     * vanishes gradually.
     */
    public void removeEffect() {
        currentEffect = null;
    }

    /**
     * Resetting animTime restarts the animation from its first frame, then the bow receives the
     * target.
     */
    public void attack(Entity target) {
        animTime = 0;
        bow.fire(target);
    }

    /**
     * True only when the range circle overlaps the target's hitboxTarget and the target is alive;
     * a null range, target or target box gives false.
     */
    public boolean isInRangeToAttack(Entity target) {
        return range != null && target != null && target.getHitboxTarget() != null && target.isAlive() && Intersector.overlaps(range, target.getHitboxTarget());
    }

    @Override
    public Vector2 getPosition() {
        return position;
    }

    @Override
    public Vector2 getCenterPosition() {
        return centerPosition;
    }

    @Override
    public Vector2 getPathfindingPosition() {
        // Returns the center of the small collision box rather than that of hitboxTarget.
        return hitboxCenterPosition;
    }

    @Override
    public void update(float delta) {
        // Reset each frame so that a unit outside the tile grid counts as being in neither base.
        isInEnemyBase = false;
        isInOwnBase = false;
        // The tile is found by integer division of the bottom-left position; for instance, if
        // BOX_SIZE were 32, x 130 would map to column 4.
        int x = (int) (position.x / Map.BOX_SIZE);
        int y = (int) (position.y / Map.BOX_SIZE);
        if (x >= 0 && y >= 0 && x < Game.map.widthInTiles && y < Game.map.heightInTiles) {
            Tile tile = Game.map.tiles[x][y];
            // An enemy base is a tile owned by another alliance, while the own base needs the very
            // same team, so an allied team's tile counts as neither.
            isInEnemyBase = tile.team != null && !tile.team.isOnTheSameAllianceAs(team);
            isInOwnBase = tile.team == team;
            currentBase = tile.team;
        }
        // The middle corridor is a 90-unit band around the map's center line, measured on y for
        // horizontal maps and on x for vertical ones.
        if (Game.map.mapBean.isHorizontal()) {
            isInMiddleCorridor = position.y < Game.map.getHeight() / 2 + 45 && position.y > Game.map.getHeight() / 2 - 45;
        } else {
            isInMiddleCorridor = position.x < Game.map.getWidth() / 2 + 45 && position.x > Game.map.getWidth() / 2 - 45;
        }
        // Once more than a second has built up, the counter restarts at 0 and drops the excess, so
        // the period is slightly longer than a second.
        secondCounter += delta;
        if (secondCounter > 1) {
            secondCounter = 0;
            getClosestEnemyEntity(); // save us the pain in the neck when forgetting updating it and debugging why it returns null :D
            // Empty in this class; subclasses put their periodic decisions here.
            doEachSeconds();
        }
        bow.update(delta);
        if (stats.isFrosted()) { // the frost timer
            // Weather scales frost decay: snowy halves it and lava doubles it. For example, 2 s of
            // frost on a snowy map loses 0.008 per frame at delta 0.016 and so lasts 4 s.
            float multiplier = (Game.map.getWeather() == MapBean.Weather.SNOWY ? 0.5f : Game.map.getWeather() == MapBean.Weather.LAVA ? 2 : 1);
            stats.frosted -= (delta * multiplier);
            // Clearing frostHitCount restores full speed in getSpeed and normal animation pacing.
            if (stats.frosted <= 0) {
                stats.frostHitCount = 0;
            }
        }
        if (stats.isWeakened()) { // the weakened timer
            stats.weakened -= delta;
        }
        // A curse with foreverCursed set never counts down.
        if (stats.isCursed() && !stats.foreverCursed) { // the curse timer
            stats.cursed -= delta;
            if (stats.cursed <= 0) {
                stats.curseHitCount = 0;
                stats.cursed = 0;
            }
        }
        if (stats.isBurning()) { // the burning timer
            stats.burning -= delta;
            // nextBurn counts down to the next tick; after a long frame the loop deals several
            // ticks at once, adding 1 s for each.
            stats.nextBurn -= delta;
            while (stats.nextBurn <= 0) { // in case of lag
                stats.nextBurn += 1;
                // Example: a burner with attackMin 10 and attackMax 20 deals 30/6 = 5 per tick;
                // the division is on integers, so a sum of 25 gives 4. Without a burner the tick
                // passes with no damage.
                if (stats.burner != null) {
                    // each second, the burn deals a third of the burner's average attack as magic damage
                    receiveDamage(stats.burner, (stats.burner.bow.attackMin + stats.burner.bow.attackMax) / 6, 0, ProjectileFactory.TYPE.MAGIC);
                }
            }
            // Expiry clears every burn field, including the burner reference.
            if (stats.burning <= 0) {
                stats.burnHitCount = 0;
                stats.burning = 0;
                stats.nextBurn = 0;
                stats.burner = null;
            }
        }
        checkFountain += delta;
        if (checkFountain >= 0.20f) { // check if the soldier is in a allied healing fountain
            checkFountain = 0;
            // Entering a fountain plays the heal outline once; leaving removes it and sets
            // wasNearFountain so the fading outline stays cyan.
            if (isNearAllyFountain()) {
                if (!isNearFountain) {
                    playEffect(Effect.HEAL);
                    isNearFountain = true;
                }
            } else {
                if (isNearFountain) {
                    removeEffect();
                    isNearFountain = false;
                    wasNearFountain = true; // in order to play the "end heal" when leaving
                }
            }
        }
        // Applies only when no effect is running, so a fountain heal already in progress is left
        // as it is.
        if (isCharmed && currentEffect == null) {
            // charmed units reuse the heal effect
            playEffect(Effect.HEAL);
        }
        if (currentEffect != null) {
            // effect animation
            if (effectStarting) { // by increasing the alpha, we go from no alpha to max - this looks way better than starting directly with the image
                effectAlpha = Interpolation.linear.apply(0, 1, alphaInterpoler);
            } else if (!effectLooping) {
                effectAlpha = Interpolation.pow2In.apply(0.7f, 1, alphaInterpoler);
            } else {
                effectAlpha = Interpolation.pow2In.apply(1, 0.7f, alphaInterpoler);
            }
            alphaInterpoler += delta;
            // Each wrap flips the pulse direction and ends the fade-in phase.
            if (alphaInterpoler >= 1) {
                alphaInterpoler = 0;
                effectLooping = !effectLooping;
                effectStarting = false;
            }
        } else if (effectAlpha > 0) {
            effectAlpha -= delta;
            if (effectAlpha < 0) {
                effectAlpha = 0;
            }
        }

        // Animation, chasing and movement advance only while the bow is not attacking, so the unit
        // stays in place during that time.
        if (!bow.isAttacking()) {
            // Standing still pins the frame. Frosted walking advances animTime by
            // (speed*delta/100)/(2*(hits+1)); for example, speed 100, one hit and delta 0.016 give
            // 0.004. Otherwise it advances by delta times speedAnimationMultiplier.
            if (velocity.y == 0 && velocity.x == 0) {
                animTime = 0.1F; // stays with the foot standing
            } else if (stats.frostHitCount >= 1) {
                // animation slowing if hit by cold
                animTime += ((stats.speed * delta) / 100f) / ((stats.frostHitCount + 1) * 2);
            } else {
                animTime += (delta * speedAnimationMultiplier);
            }
            // When in range, the chased entity is attacked; otherwise goTo steers toward its
            // bottom-left position.
            if (chased != null) {
                // chase a target
                if (isInRangeToAttack(chased)) {
                    attack(chased);
                } else {
                    goTo(chased.getPosition());
                }
            } else if (hasDestination()) {
                // move automatically
                goTo(destination);
            }
            // Collisions may zero or change velocity before it is applied, so the facing and the
            // move both use the corrected value.
            checkMovingCollisions(delta);
            if (isMoving()) {
                // The facing follows velocity: the point one velocity step ahead of the center is
                // passed to lookAt.
                lookAt(Utils.tmp2().set(centerPosition).add(velocity));
            }
            position.x += velocity.x * delta;
            position.y += velocity.y * delta;
            // Only hitboxTarget and the values derived from it follow position here;
            // checkMovingCollisions places the small hitbox.
            refreshHitboxFromPosition();
        }
    }

    /**
     * Resyncs every derived shape after position changes, so code that moves position directly
     * must call it. The range circle is centered 13 units in, at the middle of the 26-unit target
     * box, and reads stats.radius each time, so a changed radius takes effect on the next call.
     */
    public void refreshHitboxFromPosition() {
        hitboxTarget.setPosition(position);
        hitboxTarget.getCenter(centerPosition);
        hitbox.getCenter(hitboxCenterPosition);
        touchHitbox.setX(position.x - (HITBOX_BASE_SIZE / 2f));
        touchHitbox.setY(position.y - (HITBOX_BASE_SIZE / 2f));
        range.set(position.x + 13, position.y + 13, stats.radius);
    }

    /**
     * The parameter shadows the field, so chase targets use the same path. Velocity is set to the
     * current speed along the unit vector from the small hitbox center to the target, then any
     * axis that would overshoot this frame is trimmed. Example: center (10,10), target (40,50) and
     * speed 50 give direction (0.6,0.8) and velocity (30,40). Nothing happens without a
     * destination or chased entity, when the unit is already exactly there, or when the target is
     * (0,0).
     */
    protected void goTo(Vector2 destination) {
        // place him at the direction to go
        if (hasDestination() || chased != null) {
            if (hitboxCenterPosition.x != destination.x || hitboxCenterPosition.y != destination.y) {
                // don't go at the destination if we are already on it
                if (destination.x != 0 || destination.y != 0) {
                    Vector2 direction = Utils.tmp().set(destination).cpy().sub(hitboxCenterPosition).nor();
                    velocity.x = direction.x * getSpeed();
                    velocity.y = direction.y * getSpeed();
                    stopWhenGoingTooFarX(destination);
                    stopWhenGoingTooFarY(destination);
                }
            }
        }
    }

    /**
     * Each frost hit divides the speed further; for example, speed 60 with two hits gives 20.
     */
    protected float getSpeed() {
        return stats.speed / (stats.frostHitCount + 1);
    }

    /**
     * Zeroes the vertical velocity when one more step with the frame delta from Gdx would pass the
     * destination's y, and sets centerPosition.y from that destination.
     */
    protected void stopWhenGoingTooFarY(Vector2 destination) {
        float fixedPositionY = hitboxCenterPosition.y + velocity.y * Gdx.graphics.getDeltaTime();
        // stop when the next step would go past the destination
        if ((velocity.y < 0 && fixedPositionY < destination.y) || (velocity.y > 0 && fixedPositionY > destination.y)) {
            velocity.y = 0;
            centerPosition.y = destination.y + (hitboxTarget.height / 2f);
        }
    }

    /**
     * Same as the vertical case on the x axis, using the destination's x and half the target box
     * width.
     */
    protected void stopWhenGoingTooFarX(Vector2 destination) {
        float fixedPositionX = hitboxCenterPosition.x + velocity.x * Gdx.graphics.getDeltaTime();
        // stop when the next step would go past the destination
        if ((velocity.x < 0 && fixedPositionX < destination.x) || (velocity.x > 0 && fixedPositionX > destination.x)) {
            velocity.x = 0;
            centerPosition.x = destination.x + (hitboxTarget.width / 2f);
        }
    }

    public void drawHealthBar(ShapeRenderer shapeRenderer) {
        if (isVisible) {
            // draw black line
            shapeRenderer.setColor(Color.BLACK);
            shapeRenderer.rect(hitboxTarget.x, hitboxTarget.y - 4, hitboxTarget.width, 1);
            float healthRatio = ((float) stats.hpCur / (float) stats.hpMax);
            // Any unit in the player's alliance gets a green bar; every other unit gets the orange
            // enemy color.
            if (team.isOnTheSameAllianceAs(Game.player.team)) {
                shapeRenderer.setColor(Color.GREEN);
            } else {
                shapeRenderer.setColor(ENEMY_HEALTH_BAR);
            }
            int i = 0;
            do {
                // here we handle having more than the max HP, drawing one extra bar per full HP bar
                if (healthRatio > 1f) {
                    shapeRenderer.rect(hitboxTarget.x, hitboxTarget.y - 4 - i, hitboxTarget.width, 1);
                } else {
                    shapeRenderer.rect(hitboxTarget.x, hitboxTarget.y - 4 - i, hitboxTarget.width * healthRatio, 1);
                }
                i++;
                healthRatio--;
            } while (healthRatio > 0);
            shapeRenderer.setColor(Color.WHITE);
        }
    }

    /**
     * Tests each axis separately against the nearby collision rectangles from
     * Game.getCloseCollisions. A vertical hit zeroes y and sets x to the full current speed in its
     * sign, so the unit slides along the wall; a horizontal hit does the same the other way round.
     * Per axis, only the first overlapping rectangle is handled.
     */
    protected void checkMovingCollisions(float delta) {
        if (isMoving()) {
            // vertical
            hitbox.setY(position.y + velocity.y * delta);
            Array<Rectangle> collisionsRectangles = Game.getCloseCollisions(this, currentBase);
            for (Rectangle rectangle : collisionsRectangles) {
                if (rectangle.overlaps(hitbox)) {
                    velocity.y = 0;
                    if (velocity.x < 0) {
                        velocity.x = -getSpeed();
                    } else if (velocity.x > 0) {
                        velocity.x = getSpeed();
                    }
                    stopWhenGoingTooFarX(destination);
                    break;
                }
            }
            // With y blocked, the hitbox goes back to the current y, so the horizontal test does
            // not use a rejected move.
            if (velocity.y == 0) {
                hitbox.setY(position.y);
            }
            // horizontal
            hitbox.setX((position.x + HITBOX_BASE_SIZE / 2f) - HITBOX_USED_SIZE / 2f + (velocity.x * delta));
            for (Rectangle rectangle : collisionsRectangles) {
                if (rectangle.overlaps(hitbox)) {
                    velocity.x = 0;
                    if (velocity.y < 0) {
                        velocity.y = -getSpeed();
                    } else if (velocity.y > 0) {
                        velocity.y = getSpeed();
                    }
                    stopWhenGoingTooFarY(destination);
                    break;
                }
            }
            // heroes check the vertical movement once more without the horizontal one
            if (this instanceof Hero) {
                // The slide after a horizontal hit may have set a new y speed, so y is tested
                // again on its own from the current x.
                hitbox.setY(position.y + velocity.y * delta);
                hitbox.setX((position.x + HITBOX_BASE_SIZE / 2f) - HITBOX_USED_SIZE / 2f);
                for (Rectangle rectangle : collisionsRectangles) {
                    if (rectangle.overlaps(hitbox)) {
                        velocity.y = 0;
                        break;
                    }
                }
                if (velocity.y == 0) {
                    hitbox.setY(position.y);
                }
            }
        }
    }

    public boolean isMoving() {
        return velocity.x != 0 || velocity.y != 0;
    }

    /**
     * Both coordinates must be nonzero; a point lying on either axis counts as no destination.
     */
    protected boolean hasDestination() {
        return destination.x != 0 && destination.y != 0;
    }

    @Override
    public void draw(SpriteBatch batch) {
        draw(batch, false);
    }

    /**
     * A negative height flips the frame downward from position. retrieveColor returns shared Color
     * instances (Color.CYAN, Color.GRAY or the team color), so their alpha is set back to 1
     * afterwards.
     */
    @Override
    public void drawWaterReflection(SpriteBatch batch) {
        TextureRegion frame = currentAnimation.getKeyFrame(animTime, true);
        Color color = retrieveColor();
        color.a = 0.25F;
        batch.setColor(color);
        batch.draw(frame, position.x, position.y, frame.getRegionWidth(), -frame.getRegionHeight());
        color.a = 1F;
    }

    /**
     * Frost takes precedence over weakness, which takes precedence over the team tint.
     */
    protected Color retrieveColor() {
        if (stats.isFrosted()) {
            return Color.CYAN;
        } else if (stats.isWeakened()) {
            return Color.GRAY;
        } else {
            return team.color;
        }
    }

    /**
     * Order of precedence: fountain cyan, illusion white, charmed pink, cyan while fading from a
     * fountain, then white.
     */
    protected Color getOutlineColor() {
        return (isNearFountain ? Color.CYAN : (isIllusion ? Color.WHITE : (isCharmed ? Colors.DARK_PINK : (wasNearFountain ? Color.CYAN : Color.WHITE))));
    }

    @Override
    public void draw(SpriteBatch batch, boolean hidden) {
        if (isVisible) {
            // The outline is drawn 8 units left of and below the sprite. Once the opacity has
            // reached zero, wasNearFountain is cleared so a later effect is not tinted cyan.
            if (effectAlpha > 0) {
                Color color = getOutlineColor();
                batch.setColor(color.r, color.g, color.b, effectAlpha);
                batch.draw(outline, position.x - 8, position.y - 8);
            } else {
                wasNearFountain = false;
            }
            // Hidden units use one fixed tint instead of the status colors.
            if (!hidden) {
                batch.setColor(retrieveColor());
            } else {
                batch.setColor(Colors.HIDDEN_COLOR);
            }
            // When the unit is below its target, the bow is drawn before the sprite, otherwise
            // after it, so the two layer by vertical order.
            if (displayBow && chased != null && position.y < chased.getPosition().y) {
                bow.draw(batch, hidden);
            }
            batch.draw(currentAnimation.getKeyFrame(animTime, true), position.x, position.y);
            if (displayBow && chased != null && position.y >= chased.getPosition().y) {
                bow.draw(batch, hidden);
            } else if (bow.projectile != null && bow.projectile.drawAimingMode) {
                bow.projectile.leaveAimMode(); // the bow isn't drawn, so leave the aiming mode
            }
            // While chasing the player from outside the visible clip area, the unit draws a
            // warning arrow on the matching edge; only the first matching case among up, down,
            // right and left is used.
            if (chased == Game.player) {
                if (position.y > Game.clipBound.y + Game.clipBound.height) { // upwards
                    drawWarnings(batch, 0, Game.clipBound.height - 10, Game.clipBound.width, Game.clipBound.height - 10);
                } else if (position.y < Game.clipBound.y) { // downwards
                    drawWarnings(batch, 0, 10, Game.clipBound.width, 10);
                } else if (position.x > Game.clipBound.x + Game.clipBound.width) { // rightwards
                    drawWarnings(batch, Game.clipBound.width - 10, 0, Game.clipBound.width - 10, Game.clipBound.height);
                } else if (position.x < Game.clipBound.x) { // leftwards
                    drawWarnings(batch, 10, 0, 10, Game.clipBound.height);
                }
            }
            // on very high graphics, flush after each character
            if (Save.getInstance().graphics == Save.Graphics.VERY_HIGH) {
                batch.flush();
            }
            batch.setColor(Color.WHITE); // reset it, 'cause some effect might change the color as heal effect do
        }
    }

    /**
     * The edge segment, given relative to clipBound, is intersected with the line from the
     * player's center to this unit's center. The hit point, written into the shared Global.tmp,
     * places the arrow, which is rotated by the angle from this unit to the player plus 90
     * degrees.
     */
    private void drawWarnings(SpriteBatch batch, float x1, float y1, float x2, float y2) {
        Vector2 tmp = Global.tmp;
        Intersector.intersectSegments(Game.player.centerPosition.x, Game.player.centerPosition.y, centerPosition.x, centerPosition.y, Game.clipBound.x + x1,
                Game.clipBound.y + y1, Game.clipBound.x + x2, Game.clipBound.y + y2, tmp);
        batch.setColor(Colors.QUART_TRANSPARENT);
        batch.draw(warning, tmp.x, tmp.y, 0, 0, warning.getRegionWidth(), warning.getRegionHeight(), 1, 1,
                Game.player.position.cpy().sub(position).angle() + 90f);
        batch.setColor(Color.WHITE);
    }

    public void drawShadow(SpriteBatch batch) {
        // The shadow is stretched to 24 by 12 and offset 1 unit right of and 4 units below
        // position.
        batch.draw(Structure.shadow, 1 + position.x, position.y - 4, 24, 12);
    }

    @Override
    public void drawDebug(ShapeRenderer shapeRenderer) {
        // Opens and closes its own Line batch, so it must be called outside any other begin/end of
        // the same ShapeRenderer.
        shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
        shapeRenderer.rect(hitbox.x, hitbox.y, hitbox.width, hitbox.height);
        shapeRenderer.rect(hitboxTarget.x, hitboxTarget.y, hitboxTarget.width, hitboxTarget.height);
        shapeRenderer.rect(touchHitbox.x, touchHitbox.y, touchHitbox.width, touchHitbox.height);
        shapeRenderer.x(position.x, position.y, 3);
        shapeRenderer.x(centerPosition.x, centerPosition.y, 3);
        shapeRenderer.circle(range.x, range.y, range.radius);
        shapeRenderer.end();
    }

    /**
     * Manual steering sets one axis to the frost-reduced speed; the other axis keeps its value.
     */
    public void goUp() {
        velocity.y = getSpeed();
    }

    public void goDown() {
        velocity.y = -getSpeed();
    }

    public void goLeft() {
        velocity.x = -getSpeed();
    }

    public void goRight() {
        velocity.x = getSpeed();
    }

    /**
     * The look methods only swap the animation; setDirection is what records the facing.
     */
    public void lookUp() {
        currentAnimation = spriteAnimation.getUpAnimation();
    }

    public void lookDown() {
        currentAnimation = spriteAnimation.getDownAnimation();
    }

    public void lookLeft() {
        currentAnimation = spriteAnimation.getLeftAnimation();
    }

    public void lookRight() {
        currentAnimation = spriteAnimation.getRightAnimation();
    }

    public void setDirection(DIRECTION direction) {
        // The animation is refreshed only when the facing actually changes.
        if (this.direction != direction) {
            this.direction = direction;
            refreshDirection();
        }
    }

    protected void refreshDirection() {
        if (direction == null) { // the direction may never have been set
            direction = DIRECTION.DOWN;
        }
        switch (direction) {
            case LEFT:
                lookLeft();
                break;
            case DOWN:
                lookDown();
                break;
            case RIGHT:
                lookRight();
                break;
            case UP:
                lookUp();
                break;
        }
    }

    /**
     * Uses the unit vector from the given point to this unit's center, so angles are reversed: a
     * point to the right gives about 180 and RIGHT, a point below gives 90 and DOWN, a point above
     * gives 270 and UP. The argument may itself be Utils.tmp2, as update passes it; it is copied
     * into tmp2 before being overwritten.
     */
    public void lookAt(Vector2 position) {
        Vector2 look = Utils.tmp2();
        look.set(position);
        position = look.set(Utils.tmp().set(centerPosition).sub(look).nor());
        if (position.angle() < 46 || position.angle() > 316) {
            setDirection(DIRECTION.LEFT);
        } else if (position.angle() < 136) {
            setDirection(DIRECTION.DOWN);
        } else if (position.angle() < 226) {
            setDirection(DIRECTION.RIGHT);
        } else {
            setDirection(DIRECTION.UP);
        }
    }

    /**
     * Switches to the opposite facing; direction must already be set, because a switch on null
     * throws.
     */
    protected void turn() {
        switch (direction) {
            case LEFT:
                setDirection(DIRECTION.RIGHT);
                break;
            case DOWN:
                setDirection(DIRECTION.UP);
                break;
            case RIGHT:
                setDirection(DIRECTION.LEFT);
                break;
            case UP:
                setDirection(DIRECTION.DOWN);
                break;
        }
    }

    public boolean contains(float x, float y) {
        // Taps are tested against the enlarged touchHitbox rather than the target box.
        return touchHitbox.contains(x, y);
    }

    @Override
    public Team getTeam() {
        return team;
    }

    public void stopAutoMoving() {
        stopAutoMoving(false);
    }

    /**
     * Clears velocity and destination; chased is kept unless it is dead, so a living target is
     * still pursued on the next frame. Online, a local call also sends a stop packet through the
     * client, and fromServer true avoids echoing it back.
     */
    public void stopAutoMoving(boolean fromServer) {
        velocity.x = 0;
        velocity.y = 0;
        destination.x = 0;
        destination.y = 0;
        if (chased != null && !chased.isAlive()) {
            chased = null;
        }
        if (!fromServer && Game.isOnline) {
            Client.getInstance().sendStopAutoMovePacket(this);
        }
    }

    public Rectangle getHitbox() {
        return hitbox;
    }

    public Entity getChased() {
        return chased;
    }

    @Override
    public Rectangle getHitboxTarget() {
        return hitboxTarget;
    }

    @Override
    public void receiveDamage(Character damager, int damages, float angle, ProjectileFactory.TYPE type) {
        // Damage to a dead unit is ignored; Stats applies the rest.
        if (isAlive()) {
            stats.receiveDamage(damager, damages, angle, type);
        }
    }

    public Circle getRange() {
        return range;
    }

    public Bow getBow() {
        return bow;
    }

    public boolean isInOwnBase() {
        return isInOwnBase;
    }

    /**
     * Returns true at the first fountain of the same alliance whose circle contains the target box
     * center.
     */
    public boolean isNearAllyFountain() {
        for (HealingFountain healingFountain : Game.entityHandler.healingFountains) {
            if (healingFountain.team.isOnTheSameAllianceAs(team) && healingFountain.getCircle().contains(centerPosition)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finds the nearest attackable entity without scanning the whole list. Starting from this
     * unit's index, it walks both ways through Game.entityHandler.entities, relying on that list
     * being ordered by y from top to bottom. Each direction stops at the first entity more than
     * the range radius away vertically. Passing candidates are collected in the shared static
     * list, so the result must be used before another call refills it.
     */
    public Entity getClosestEnemyEntity() {
        Array<Entity> entities = Game.entityHandler.entities;
        entityListToCheck.clear();
        boolean up = true;
        boolean down = true;
        int index = entities.indexOf(this, true);
        int max = entities.size - 1;
        float radius = range.radius;
        int i = index;
        // Later entries lie lower; the walk stops at the first one more than radius below this
        // unit.
        while (down && max > i) {
            i++;
            Entity entity = entities.get(i);
            if (position.y - radius > entity.getPosition().y) {
                down = false;
            } else {
                if (canAttackThisTarget(entity)) {
                    entityListToCheck.add(entity);
                }
            }
        }
        int j = index;
        // The check comes before the decrement, so index 0 is still visited.
        while (up && j > 0) {
            j--;
            Entity entity = entities.get(j);
            if (position.y + radius < entity.getPosition().y) { // the entity we compare to is above (difference too high), we can go out from the loop
                up = false;
            } else {
                if (canAttackThisTarget(entity)) { // if we can attack it (allied or enemy unit/structure?)
                    entityListToCheck.add(entity);
                }
            }
        }
        // Squared distances between bottom-left positions avoid square roots. The band filters
        // only by y, so a candidate farther than radius to the side can still be returned.
        Entity closest = null;
        float closestDistance = Float.MAX_VALUE;
        for (Entity current : entityListToCheck) {
            float currentDistance = current.getPosition().dst2(position.x, position.y);
            if (currentDistance < closestDistance) {
                closest = current;
                closestDistance = currentDistance;
            }
        }
        return closest;
    }

    @Override
    public String toString() {
        return super.toString() + " " + position + " " + stats.hpCur + "/" + stats.hpMax + " - T" + team.id + " C=" + (chased != null);
    }

    /**
     * Rejects itself, targets that refuse this attacker, same-alliance targets unless
     * canTargetAllies is set, dead targets, structures unless canTargetStructures, and Game.lanaya
     * while she has 1 HP or less.
     */
    public boolean canAttackThisTarget(Entity target) {
        return target != this && target.canBeAttacked(this) && (target.getTeam().alliance != team.alliance || canTargetAllies) &&
                target.isAlive() && (canTargetStructures() || !(target instanceof Structure))
                && (target != Game.lanaya || (Game.lanaya != null && Game.lanaya.stats.hpCur > 1));
    }

    /**
     * Empty hook that update calls about once a second.
     */
    protected void doEachSeconds() {

    }

    /**
     * Clients never choose targets themselves. The candidate's center must lie inside the range
     * circle, which is stricter than the box overlap in isInRangeToAttack.
     */
    protected void attackClosestTarget() {
        if (!Game.isOnline || Game.isHost()) { // will attack targets only if it isn't online or if we are host
            Entity closest = getClosestEnemyEntity();
            if (closest != null && range.contains(closest.getCenterPosition()) && canAttackThisTarget(closest)) {
                setChased(closest);
            }
        }
    }

    /**
     * Example: power 1 divides by 1, so 275 to 450 times 0.8 gives 220 to 360; power 3 divides by
     * 2, giving 110 to 180.
     */
    protected int getGoldValue() {
        // soldiers of stronger teams give less gold
        return (int) ((MathUtils.random(275, 450) / (((float) team.getPower() + 1f) / 2f)) * 0.8f);
    }

    /**
     * Handles everything triggered by a death: passives, the king's gauge, the gold chain,
     * releasing attackers, XP, skill copy and retargeting the killer. With no killer, only die(),
     * aim cleanup, the GIANT bonus and vibration run.
     */
    public void die(Character killer, boolean local) {
        // Offline, or when marked local, the death is processed fully here; otherwise only the
        // host forwards it as a packet.
        if (!Game.isOnline || local) {
            die();
            if (bow != null && bow.projectile != null) {
                bow.projectile.leaveAimMode(); // in case we died while in aiming mode
            }
            // Only the first living GIANT hero of the dying unit's team gains 5 max HP, and also 5
            // current HP if it was at full health, so it stays full.
            for (Hero hero : Game.entityHandler.heroList) {
                if (hero.team == team && hero.isAlive() && hero.heroBean.getPassiveSkill() == HeroBean.PassiveSkill.GIANT) {
                    if (hero.stats.hpCur == hero.stats.hpMax) {
                        hero.stats.hpCur += 5;
                    }
                    hero.stats.hpMax += 5;
                    break;
                }
            }
            if (this == Game.player) {
                if (Save.getInstance().enableVibration) {
                    Gdx.input.vibrate(50);
                }
            }
            if (killer != null) {
                // hero passives triggered by a kill
                boolean killerIsHero = killer instanceof Hero;
                if (killerIsHero) {
                    Hero hero = (Hero) killer;
                    if (hero.getHeroBean().getPassiveSkill() == HeroBean.PassiveSkill.GIANT) {
                        killer.stats.hpMax += 50;
                    } else if (hero.getHeroBean().getPassiveSkill() == HeroBean.PassiveSkill.STEALTH) {
                        // STEALTH cuts the active cooldown by twice the evolution level (level 3
                        // removes 6), clamps it at 0 and signals that the skill is ready.
                        int levelReducing = hero.getEvolutionLevel() * 2;
                        hero.setActiveSkillCurrentCooldown(hero.getActiveSkillCurrentCooldown() - levelReducing);
                        if (hero.getActiveSkillCurrentCooldown() <= 0) {
                            hero.setActiveSkillCurrentCooldown(0);
                            hero.onActiveSkillReady();
                        }
                    }
                }
                // goldValue is an int, so each float multiplier below truncates; for example, 301
                // times 1.5 becomes 451.
                int goldValue = getGoldValue();
                if (killer == Game.player || killer == Game.lanaya) {
                    Game.getSoundManager().playLastHit();
                    goldValue *= 3;
                    if (Save.getInstance().enableVibration) {
                        Gdx.input.vibrate(50);
                    }
                } else if (killer instanceof King) {
                    if (!(this instanceof Hero)) { // heroes don't fill the king's attack gauge
                        team.attackGauge++;
                    }
                    // The gauge grows only for non-hero victims; every 20th such kill, or every
                    // 50th when the team's power is 11, spawns an attacker.
                    int attackGaugeStep = 20;
                    if (team.getPower() == 11) {
                        attackGaugeStep = 50;
                    }
                    if (!(this instanceof Hero) && team.attackGauge % attackGaugeStep == 0) {
                        SoldierFactory.createAttacker(team); // spawn an attacker each time the gauge reaches a multiple of the step
                    }
                    if (Game.difficulty < 11) { // at first, only give gold for the first tiers (cause it's not difficult at start), then make it gain none at end
                        goldValue /= 3; // less gold if we kill King
                    } else {
                        goldValue = 0;
                    }
                } else {
                    if (killer instanceof Defender) {
                        goldValue *= 1.5f;
                    } else if (killer instanceof Attacker) {
                        goldValue *= 5;
                    }
                }
                // The victim's type multiplies the value again: hero x3, GoldSoldier x6,
                // DivineSoldier x30, Attacker to zero, and illusions always to zero. Example: the
                // player kills a GoldSoldier with a base of 300, giving 900 and then 5400.
                boolean isHero = this instanceof Hero;
                if (isHero) { // heroes give a healthy gold reward
                    goldValue *= 3;
                } else if (this instanceof GoldSoldier) {
                    goldValue *= 6;
                } else if (this instanceof DivineSoldier) {
                    goldValue *= 30;
                } else if (this instanceof Attacker) {
                    goldValue = 0;
                }
                if (isIllusion) { // If an illusion dies... no gold
                    goldValue = 0;
                }
                // Deaths on an allied team give 10%. Deaths of the player's own non-hero units
                // outside an enemy base give 65% and increment alliesDeadInEnemyBase; every fifth
                // one levels up the commander.
                if (team != Game.player.team && team.isOnTheSameAllianceAs(Game.player.team)) { // this is an allied team - give only 10% the gold
                    goldValue = (int) (goldValue * 0.1f);
                } else if (team == Game.player.team && !isInEnemyBase && !isHero) {
                    goldValue = (int) (goldValue * 0.65f); // give 65% of the value of the ally soldier
                    team.alliesDeadInEnemyBase++;
                    if (team.alliesDeadInEnemyBase % 5 == 0 && team.getHeroCommander() != null) {
                        team.getHeroCommander().levelUpXp(); // give 1 level each 5 death
                    }
                }
                // Gold reaches the player only when the victim or the killer is on the player's
                // team.
                if (team != Game.player.team && killer.team != Game.player.team) {
                    goldValue = 0;
                }
                // Faction scaling uses the dying unit's team, not the killer's.
                if (team.faction == Faction.WHITE) {
                    goldValue *= 0.75; // get 25% less if white
                } else if (team.faction == Faction.LOTUS) {
                    goldValue *= 1.25; // get 25% more if lotus
                }
                // Each unit from getAttackers drops the chase and stops; only the player
                // immediately takes the closest valid enemy in range and fires at it.
                for (Character character : getAttackers()) {
                    // every attacker stops chasing the dead unit
                    character.setChased(null);
                    character.stopAutoMoving();
                    if (character == Game.player) {
                        Entity possibleNextTarget = character.getClosestEnemyEntity();
                        if (possibleNextTarget != null && character.isInRangeToAttack(possibleNextTarget) && character.canAttackThisTarget(possibleNextTarget)) {
                            character.setChased(possibleNextTarget);
                            character.attack(possibleNextTarget);
                        }
                    }
                }
                if (!team.isOnTheSameAllianceAs(killer.team)) { // killing a unit of the same alliance gives neither gold nor xp
                    if (killerIsHero) {
                        ((Hero) killer).levelUpXp();
                    } else if (killer instanceof Lanaya) {
                        Game.player.levelUpXp();
                    }
                    // SKILL_COPY revives a non-hero, non-king victim on the killer's team at full
                    // HP as a charmed illusion that follows the killer. The casts require the
                    // victim to be a CharacterAI.
                    if (killerIsHero && ((Hero) killer).heroBean.getPassiveSkill() == HeroBean.PassiveSkill.SKILL_COPY) {
                        if (!(this instanceof Hero) && !(this instanceof King)) {
                            killer.stopAutoMoving();
                            team = killer.team;
                            alive = true;
                            stats.locallyDead = false;
                            stats.hpCur = stats.hpMax;
                            isIllusion = true;
                            isCharmed = true;
                            setChased(null);
                            stopAutoMoving();
                            killer.setChased(null);
                            ((CharacterAI) this).followedCharacter = killer;
                            ((CharacterAI) this).nullifyWaypoint();
                        }
                    }
                    // If the killer was still chasing this unit, it switches to the closest enemy
                    // in range and fires at once.
                    Entity closest = killer.getClosestEnemyEntity();
                    if (killer.getChased() == this && closest != null) {
                        if (killer.canAttackThisTarget(closest) && killer.isInRangeToAttack(closest)) {
                            killer.setChased(closest);
                            killer.attack(closest);
                        }
                    }
                } else {
                    goldValue = 0;
                }
                // Only a positive amount is shown as a floating number and added to the player's
                // gold.
                if (goldValue > 0) {
                    Game.getGameGUI().getDamageList().add(goldValue, getPosition().x, getPosition().y, NumberList.TYPE.GOLD);
                    Game.player.gold += goldValue;
                }
            }
        } else {
            // When we die, our clients need to be notified
            if(Game.isHost()) {
                Server.getInstance().sendDeathPacket(this, killer);
            }
        }
    }

    public void addText(String message) {
        Game.messageHandler.addCharacterLabel(this, message);
    }

    public void addText(String message, float time) {
        Game.messageHandler.addCharacterLabel(this, message, time);
    }

    /**
     * Offline or from the server, the chase is applied locally, and clearing it cancels the bow.
     * Online, any other call changes nothing locally: the host sends a chase packet, and a client
     * does nothing.
     */
    public void setChased(Entity chased, boolean fromServer) {
        if (!Game.isOnline || fromServer) {
            if (chased == null) {
                bow.cancel();
            }
            this.chased = chased;
        } else {
            // When we set a chased, our clients need to be notified
            if(Game.isHost()) {
                Server.getInstance().sendChasePacket(this, chased);
            }
        }
    }

    public void setChased(Entity chased) {
        setChased(chased, false);
    }

    public boolean isInAnyBase() {
        return currentBase != null;
    }

    /**
     * Base characters never target structures; canAttackThisTarget uses this.
     */
    public boolean canTargetStructures() {
        return false;
    }

    public Vector2 getDestination() {
        return destination;
    }

    /**
     * AI teams of power 10 or more get 25% more damage, and those below 3 get 60% plus 10% per
     * power level; for example, attack 20 at power 1 becomes 14. Powers 3 to 9 and player teams
     * are left unchanged.
     */
    public int computeDamage() { // attack compute
        int attack = bow.getAttack();
        if (team.isAi()) { // you don't get advantage if you're player
            if (team.getPower() >= 10) {
                attack *= 1.25f;
            } else if (team.getPower() < 3) {
                attack = (int) (attack * (0.6f + ((float) team.getPower() / 10)));
            }
        }
        return attack;
    }

    public Vector2 getVelocity() {
        return velocity;
    }

    public void drawGUI(SpriteBatch batch, BitmapFont font) {
        if (isVisible) {
            // Converts the world position to screen space and centers the HP number over a width
            // that shrinks as zoom grows: 26 divided by zoom, plus 12.
            font.draw(batch, Integer.toString(stats.hpCur), Utils.absoluteToScreenX(position.x) - 6, Utils.absoluteToScreenY(position.y - 5), 26f / Game.zoomLevel + 12, Align.center, false);
        }
    }

    public enum Effect {
        /**
         * Fountains and charm both show this single effect.
         */
        HEAL
    }

    public enum DIRECTION {
        LEFT, DOWN, RIGHT, UP
    }

    /**
     * Offline or from the server, the unit stops, drops its chase and joins the charmer's team.
     * Evolution 2 or DARKMESMER heals it to full, and evolution 3 or DARKMESMER divides attackTime
     * by 1.5 (1.5 s becomes 1 s). DARKMESMER then sets HP to twice the maximum. Otherwise, only
     * the host forwards a charm packet.
     */
    public void setCharmed(Hero charmer, boolean fromServer) {
        if (!Game.isOnline || fromServer) {
            stopAutoMoving();
            setChased(null);
            isCharmed = true;
            team = charmer.team;
            if ((charmer.getEvolutionLevel() == 2 || charmer.getHeroBean().getId() == HeroBean.Hero.DARKMESMER) && stats.hpCur < stats.hpMax) {
                // fully heal the charmed unit
                stats.heal(stats.hpMax - stats.hpCur, true);
            }
            if (charmer.getEvolutionLevel() == 3 || charmer.getHeroBean().getId() == HeroBean.Hero.DARKMESMER) {
                getBow().attackTime /= 1.5f; // increase attack speed
            }
            if (charmer.getHeroBean().getId() == HeroBean.Hero.DARKMESMER) { // increase HP
                stats.hpCur = stats.hpMax * 2;
            }
        } else {
            if (Game.isHost()) {
                Server.getInstance().sendCharmPacket(charmer, this);
            }
        }
    }

    public void playSpecialAppearAnimation() {
        // On any graphics setting except LOW, the unit stays hidden for 0.3 s through a timed
        // event while the clone particles play; on LOW it appears at once.
        if (Save.getInstance().graphics != Save.Graphics.LOW) {
            // the unit don't appear - does a special animation instead
            isVisible = false;
            Game.events.add(new Event(0.3f) {
                @Override
                public void action() {
                    Character.this.isVisible = true;
                }
            });
            Game.particleManager.playClone(this);
        }
    }

    public void setMapPath(Array<Vector2> path) {
        pathFinder.setMapPath(path);
    }

    public void setTeam(Team team) {
        this.team = team;
    }

    public PathFinder getPathFinder() {
        return pathFinder;
    }

    public UnitCreationPacket.CharacterType getType() {
        // default unit type for characters without a specific one
        return UnitCreationPacket.CharacterType.SoldierBasic1;
    }

    public Array<Character> findCloseCharacters() {
        // Searches within the stats vision radius around the target box center.
        return Game.findCloseCharacters(stats.radius, centerPosition);
    }

    public boolean isVeryCloseToKing() {
        // True when the unit stands on its own team's tiles within about 44.7 units (2000 squared)
        // of its living king's center.
        return currentBase == team && team.king.isAlive() && team.king.centerPosition.dst2(centerPosition) < 2000f;
    }
}
