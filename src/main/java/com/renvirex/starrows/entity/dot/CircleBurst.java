/*
 * A ground effect placed by a hero that spins, pulses about once per second to damage enemies
 * within a fixed radius, and with upgrades also heals allied characters, then shrinks and removes
 * itself. The constructor picks a lifetime from the caster team's upgrade level and calls
 * loadTransient, which builds the sprite, particles and looping sound; update later ends them.
 * Each pulse reads the caster's bow attack at that moment.
 */
package com.renvirex.starrows.entity.dot;

import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.Character;
import com.renvirex.starrows.entity.Entity;
import com.renvirex.starrows.entity.Hero;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.multiplayer.Server;
import com.renvirex.starrows.projectile.ProjectileFactory;
import com.renvirex.starrows.utils.Save;

public class CircleBurst extends Entity {
    /**
     * Holds a squared distance, because it is compared with dst2, so the effect radius is about
     * sqrt(6000) ≈ 77.5 units.
     */
    private static final int RANGE = 6000;

    protected static TextureAtlas.AtlasRegion image;
    protected Vector2 centerPosition;
    /**
     * seconds starts at 1, so the first update with a positive delta pulses immediately.
     */
    protected float duration, timer, seconds = 1;
    protected transient Sprite sprite;
    protected Hero caster;
    protected transient ParticleEmitter particle;
    protected transient long soundId;

    protected CircleBurst() {}

    public CircleBurst(Vector2 centerPosition, Hero caster) {
        this.centerPosition = centerPosition;
        this.caster = caster;
        // Upgrade level 1 gives 7 seconds, level 2 gives 10, and any other level gives 5.
        switch (caster.team.upgradeLevel){
            case 1:
                duration = 7;
                break;
            case 2:
                duration = 10;
                break;
            default:
                duration = 5;
        }
        loadTransient();
    }

    public void loadTransient() {
        sprite = new Sprite(image);
        sprite.setPosition(centerPosition.x-sprite.getWidth()/2, centerPosition.y-sprite.getHeight()/2);

        // Particles are created only above LOW graphics, so particle may stay null, and update
        // checks for that.
        if(Save.getInstance().graphics != Save.Graphics.LOW){
            Game.particleManager.playCircleBurstActivation(centerPosition.x, centerPosition.y);
            particle = Game.particleManager.playCircleBurst();
            particle.setPosition(centerPosition.x, centerPosition.y);
            particle.start();
        }

        // The sound id is kept so that update can stop this burst's own sound when it ends.
        soundId = Game.getSoundManager().playCircleBurst(centerPosition);
    }

    @Override
    public void draw(SpriteBatch spriteBatch, boolean hidden) {
        sprite.setPosition(centerPosition.x-sprite.getWidth()/2, centerPosition.y-sprite.getHeight()/2);
        sprite.draw(spriteBatch);
    }

    @Override
    public void draw(SpriteBatch spriteBatch) {
        draw(spriteBatch, false);
    }

    @Override
    public void drawDebug(ShapeRenderer sr) {
        sr.begin(ShapeRenderer.ShapeType.Line);
        sr.circle(centerPosition.x, centerPosition.y, (float) Math.sqrt(RANGE));
        sr.end();
    }

    @Override
    public Vector2 getPosition() {
        return new Vector2(0, 100000000);
    }


    @Override
    public Rectangle getHitboxTarget() {
        return null;
    }

    @Override
    public boolean isAbove() {
        return false;
    }

    @Override
    public void update(float delta) {
        sprite.rotate(-delta*100);
        timer += delta;
        seconds += delta;

        // Shrinks during the last 0.25 seconds with scale = 4*(duration-timer). For example, with
        // duration 5 and timer 4.875 the scale is 0.5. It reaches 0 at the end and is clamped
        // there.
        if(timer > duration-.25f) {
            float scale = -4 * (timer-duration);
            if(scale < 0)
                scale = 0;

            sprite.setScale(scale);
        }

        // Ends the burst: particles finish their current cycle instead of vanishing, the stored
        // sound stops and the entity is removed.
        if(timer > duration) {
            if(particle != null)
                particle.allowCompletion();
            Game.getSoundManager().stopCircleBurst(soundId);
            die();
        }
        if(seconds > 1) {
            doEachSeconds();
            // seconds is reset to 0 rather than reduced by 1, so leftover time is dropped and
            // pulses come slightly more than a second apart.
            seconds = 0;
        }
    }

    private void doEachSeconds() {
        for (int i=0; i< Game.entityHandler.entities.size; i++){
            Entity e = Game.entityHandler.entities.get(i);
            // Entities without a center position are skipped. Others are affected only if they are
            // inside the squared range and accept attack from this burst.
            if(e.getCenterPosition() != null && centerPosition.dst2(e.getCenterPosition()) < RANGE) {
                if(e.canBeAttacked(this)) {
                    boolean isOnTheSameAlliance = e.getTeam().isOnTheSameAllianceAs(caster.team);

                    float upgradeBonus = 1.5f;
                    if(caster.team.upgradeLevel >= 1)
                        upgradeBonus = 2;
                    // Damage is the bow attack times 1.5, or times 2 from upgrade level 1,
                    // truncated to int. For example, a bow attack of 40 gives 60 or 80.
                    int attack = (int) (caster.bow.getAttack()*upgradeBonus);

                    if(!isOnTheSameAlliance){
                        // Offline, the damage is applied locally. Online, only the host sends it
                        // through the server, so clients apply nothing here.
                        if(!Game.isOnline)
                            e.receiveDamage(caster, attack, 0f, ProjectileFactory.TYPE.FROST);
                        else if(Game.isHost())
                            Server.getInstance().sendDamage(caster, e, attack, 0f, ProjectileFactory.TYPE.FROST);
                    } else if(caster.team.upgradeLevel >= 1 && e instanceof Character) {
                        float bonusLifeSteal = .25f;
                        if(caster.team.upgradeLevel >= 2)
                            bonusLifeSteal = .75f;

                        // Allied characters heal 25% of the attack at level 1 and 75% at level 2,
                        // so an attack of 80 heals 20 or 60. Healing does not depend on online or
                        // host status.
                        int amount = (int) (attack*bonusLifeSteal);
                        ((Character)e).stats.heal(amount);
                    }
                }
            }
        }
        if(Save.getInstance().graphics != Save.Graphics.LOW)
            Game.particleManager.playCircleBurstActivation(centerPosition.x, centerPosition.y);
        Game.getSoundManager().playUltraLevelUp(centerPosition);
    }

    @Override
    public Team getTeam() {
        return caster.team;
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
    public void drawWaterReflection(SpriteBatch spriteBatch) {}

    @Override
    public void receiveDamage(Character attacker, int damage, float angle, ProjectileFactory.TYPE type) {}

    @Override
    public boolean canBeAttacked(Entity attacker) {
        // Together with the empty receiveDamage and the null hitbox, this means the burst is never
        // a target.
        return false;
    }

    public static void loadImage(TextureAtlas textureAtlas) {
        image = textureAtlas.findRegion("graphics/black_hole");
    }


}
