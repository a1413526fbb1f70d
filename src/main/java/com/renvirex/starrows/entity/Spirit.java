/*
 * Each update drives a FloatAction that ping-pongs between 0 and floatMax() over duration() for a
 * bobbing motion. While following, the spirit accelerates toward the character's center plus
 * offset when farther than about 32 units, and slows down otherwise. Drawing adds the bob value to
 * y; the water reflection subtracts it. Subclasses supply floatMax and duration. loadImage must
 * set the shared image before any spirit is built, since loadTransient makes the Sprite from it.
 */
package com.renvirex.starrows.entity;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.FloatAction;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.projectile.ProjectileFactory;

/**
 * Spirit follows, at a given offset, the character it is linked to.
 * It cannot be attacked and ignores damage.
 * */
public abstract class Spirit extends Entity {

    /**
     * Speed change per second, scaled by delta in update; from rest the spirit reaches MAX_SPEED
     * after one second.
     */
    protected static final float ACCELERATION = 2;
    /**
     * Speed cap in units per update call, since position moves by direction times speed with no
     * delta.
     */
    protected static final float MAX_SPEED = 2;

    protected static TextureAtlas.AtlasRegion spiritImage;
    /**
     * Transient, so loadTransient rebuilds it together with the sprite.
     */
    protected transient FloatAction floatAction;

    protected transient Sprite sprite;
    /**
     * Holds a unit direction rather than a point; zeroed while the character is dead.
     */
    protected Vector2 destination = new Vector2();
    private Vector2 heroCenter = new Vector2();
    /**The character this spirit is following*/
    protected Character character;

    /**
     * Stored by reference from the constructor, so moving the spirit also moves the vector that
     * was passed in.
     */
    protected Vector2 centerPosition;

    protected Team team;
    protected float speed;
    protected boolean follow = true;

    protected float offsetX = 0;
    protected float offsetY = 0;

    protected abstract float floatMax();

    protected abstract float duration();

    protected Spirit(){}

    Spirit(Character character, Vector2 starCenterPosition, Team team){
        this.character = character;
        this.centerPosition = starCenterPosition;
        this.team = team;

        // Calls the subclass's floatMax and duration during construction, and needs spiritImage
        // already loaded.
        loadTransient();
    }

    public void loadTransient(){
        sprite = new Sprite(spiritImage);
        sprite.setPosition(centerPosition.x, centerPosition.y);

        floatAction = new FloatAction(0, floatMax());
        floatAction.setDuration(duration());
        floatAction.setInterpolation(Interpolation.exp5);
    }


    // -------------------------- OVERRIDDEN METHODS --------------------------
    /**Draws the sprite at centerPosition, raised by the current float value*/
    @Override
    public void draw(SpriteBatch batch, boolean hidden) {

        // Nothing is drawn while the character is dead, and hidden is ignored.
        if (!character.isAlive()) {
            return;
        }

        sprite.setPosition(centerPosition.x, centerPosition.y+floatAction.getValue());
        sprite.draw(batch);
    }

    /**Draws the sprite at centerPosition, lowered by the current float value*/
    @Override
    public void drawWaterReflection(SpriteBatch batch) {

        if (!character.isAlive()) {
            return;
        }

        sprite.setPosition(centerPosition.x, centerPosition.y-floatAction.getValue());
        sprite.draw(batch);
    }

    @Override
    public void draw(SpriteBatch batch) {
        draw(batch, false);
    }

    @Override
    public Vector2 getPosition() {
        return centerPosition;
    }

    @Override
    public void update(float delta) {

        // While the character is dead the spirit sits on the king position and the bob pauses.
        // Destination is zeroed, so any leftover speed moves nothing.
        if (!character.isAlive()){
            centerPosition.x = team.kingPosition.x;
            centerPosition.y = team.kingPosition.y;
            destination.x = 0;
            destination.y = 0;
            return;
        }

        floatAction.act(delta);
        // Equality holds once the action finishes on its end value. Restarting with the reverse
        // flag flipped makes the value swing 0 to floatMax and back without end.
        if(floatAction.getValue() == floatAction.getEnd()){
            floatAction.restart();
            floatAction.setReverse(true);
        } else if(floatAction.getValue() == floatAction.getStart()){
            floatAction.restart();
            floatAction.setReverse(false);
        }

        if(follow) {
            //go back to the character (plus offset) if too far
            heroCenter.set(offsetX, offsetY).add(character.centerPosition);
            // dst2 is the squared distance, so 1000 means a radius of about 31.6 units.
            if (centerPosition.dst2(heroCenter) > 1000) {// roughly 32 pixels away
                // sub overwrites heroCenter, and nor turns the result into a unit direction.
                destination.set(heroCenter.sub(centerPosition).nor());
                // Speed rises by ACCELERATION*delta and is clamped; for example, 1.5 plus 2*0.5
                // gives 2.5, which is set to 2.
                if (speed < MAX_SPEED && (speed += ACCELERATION * delta)
                        > MAX_SPEED) {
                    speed = MAX_SPEED;
                }
            } else {
                // Inside the radius speed decays at the same rate down to 0, keeping the last
                // direction so the spirit glides to a stop.
                if (speed > 0 && (speed -= ACCELERATION * delta) < 0) {
                    speed = 0;
                }
            }

            if(speed > 0) {
                centerPosition.add(destination.cpy().scl(speed));
            }
        }
    }

    @Override
    public Rectangle getHitboxTarget() {
        return null;
    }

    @Override
    public void receiveDamage(Character sender, int dmg, float angle, ProjectileFactory.TYPE type) {}

    @Override
    public boolean canBeAttacked(Entity enemy) {
        return false;
    }

    @Override
    public boolean isAbove() {
        return true;
    }

    @Override
    public Team getTeam() {
        return team;
    }

    @Override
    public Vector2 getCenterPosition() {
        return centerPosition;
    }

    @Override
    public Vector2 getPathfindingPosition() {
        return centerPosition;
    }

    @Override
    public void drawDebug(ShapeRenderer renderer) {}

    // --------------------------STATIC LOADER --------------------------
    /**Called to set correct texture*/
    public static void loadImage(TextureAtlas teamsSpritesheet){
        spiritImage = teamsSpritesheet.findRegion("graphics/spirit");
    }
}
