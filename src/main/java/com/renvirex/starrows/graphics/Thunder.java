/*
 * Entity holding only an origin and a destination vector. Every entity callback has an empty body
 * and every getter returns null, so update, draw and damage do nothing, and callers asking for its
 * team, hitbox or positions get null.
 */
package com.renvirex.starrows.graphics;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.renvirex.starrows.entity.Entity;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.projectile.ProjectileFactory;

public class Thunder extends Entity {

    /**
     * Both vectors are public and stored by reference, so later changes to the caller's vectors
     * show through here.
     */
    public Vector2 origin;
    public Vector2 destination;
    
    public Thunder(Vector2 origin, Vector2 destination)
    {
        this.origin = origin;
        this.destination = destination;
    }
    
    @Override
    public void update(float delta)
    {
        
    }

    @Override
    public void draw(SpriteBatch batch)
    {

    }

    @Override
    public void draw(SpriteBatch batch, boolean hidden)
    {

    }

    @Override
    public void drawWaterReflection(SpriteBatch batch)
    {

    }
    
    @Override
    public void receiveDamage(com.renvirex.starrows.entity.Character attacker, int damage, float angle, ProjectileFactory.TYPE type) {
    }

    @Override
    public Team getTeam()
    {
        return null;
    }

    @Override
    public Rectangle getHitboxTarget()
    {
        return null;
    }

    @Override
    public Vector2 getPosition()
    {
        return null;
    }

    @Override
    public Vector2 getCenterPosition()
    {
        return null;
    }

    @Override
    public Vector2 getPathfindingPosition()
    {
        return null;
    }

    @Override
    public void drawDebug(ShapeRenderer shapeRender)
    {

    }

}
