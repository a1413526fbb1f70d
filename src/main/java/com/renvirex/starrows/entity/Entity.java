/*
 * Base for every object in the world. It holds the alive flag and declares the position, team,
 * hitbox, drawing, update and damage methods each subclass supplies. getAttackers finds the
 * characters chasing this entity by scanning the game's character list, and getKing reads the king
 * from the entity's team.
 */
package com.renvirex.starrows.entity;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.Renderable;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.projectile.ProjectileFactory;

public abstract class Entity implements Renderable {

    protected boolean alive = true;

    protected Entity() { }

    public boolean isAlive() {
        return alive;
    }

    /**
     * Only clears the flag; removal from any list is left to other code.
     */
    public void die() {
        alive = false;
    }

    /**
     * One static list reused by every entity and call. Each getAttackers call clears and refills
     * it, so a caller must not keep the result across calls.
     */
    static Array<Character> attackers;

    public Array<Character> getAttackers() {
        if (attackers == null) attackers = new Array<Character>();
        else attackers.clear();
        for (Character character : Game.entityHandler.characterList) {
            // Identity check: a character counts only when its chased target is this exact object.
            if (character.getChased() == this) attackers.add(character);
        }
        return attackers;
    }

    public boolean isAbove() { return false; }

    /**
     * By default anything may attack; subclasses can refuse.
     */
    public boolean canBeAttacked(Entity character) {
        return true;
    }

    public abstract Vector2 getPosition();

    public abstract Vector2 getCenterPosition();

    public abstract Vector2 getPathfindingPosition();

    public abstract Team getTeam();

    public King getKing() {
        return getTeam().king;
    }

    public abstract Rectangle getHitboxTarget();

    public abstract void draw(SpriteBatch spriteBatch, boolean hidden);

    public abstract void drawWaterReflection(SpriteBatch spriteBatch);

    public abstract void update(float delta);

    public abstract void receiveDamage(Character killedBy, int damage, float angle, ProjectileFactory.TYPE type);

}
