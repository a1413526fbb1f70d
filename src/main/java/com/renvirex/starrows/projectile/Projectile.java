/*
 * Base for pooled arrows and spells that fly from a shooting character toward one target entity
 * and damage it on contact. init resets the reused state and places the sprite just in front of
 * the shooter. update then steers toward the target's center each frame, tests the target's
 * hitbox, and kills the projectile on a hit, when the target dies, or after MAX_LIFETIME. Damage
 * goes through onHit and dealDamageToTarget: offline it is applied directly, on the host it is
 * routed through Server, and on a client it is only computed. computeDamage folds passive skills,
 * curses, crits and class modifiers into one integer. Subclasses supply the sprite, the TYPE, the
 * pool to return to, and a way to reload the image.
 */
package com.renvirex.starrows.projectile;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.Attacker;
import com.renvirex.starrows.entity.DivineSoldier;
import com.renvirex.starrows.entity.Entity;
import com.renvirex.starrows.entity.GoldSoldier;
import com.renvirex.starrows.entity.Hero;
import com.renvirex.starrows.entity.King;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.gui.menu.HeroBean;
import com.renvirex.starrows.multiplayer.Server;
import com.renvirex.starrows.projectile.ProjectileFactory.TYPE;
import com.renvirex.starrows.structure.Structure;
import com.renvirex.starrows.utils.Utils;

/**
 * Implements Pool.Poolable so each subclass instance is recycled through a ProjectileFactory pool;
 * free hands it back and reset parks it.
 */
public abstract class Projectile extends Entity implements Pool.Poolable {

    /**
     * Negative because aim vectors point from the target back to the projectile, so scaling by a
     * negative speed moves the projectile toward the target; update multiplies by dt, making this
     * units per second.
     */
    public static final int SPEED = -300;
    /**
     * Seconds a projectile may fly while hasMaxLife is set.
     */
    public static final float MAX_LIFETIME = 3f;
    /**
     * Scratch list shared by every projectile for gathering several hit candidates in one update;
     * initMultipleTargetsArray must run before each use to create or empty it.
     */
    protected static Array<com.renvirex.starrows.entity.Character> characters;
    protected Vector2 velocity;
    protected Entity target;
    /**
     * Bottom-left corner of the sprite, not its center; it is null until setDefaultPosition first
     * assigns it, so setPosition and reset need init to have run once.
     */
    protected Vector2 position;

    // the character owning the projectile
    protected com.renvirex.starrows.entity.Character owner;

    public boolean isImmune;
    /**
     * Multiplier on SPEED; onHit drops it to 0.5 when a shot is sent back at its owner, and init
     * restores 1.
     */
    protected float speedModifier;

    /**
     * Seconds flown so far, counted only while hasMaxLife is true.
     */
    private float life;
    /**
     * When false the projectile ignores MAX_LIFETIME; init clears it for shots owned by
     * Game.lanaya.
     */
    protected boolean hasMaxLife;

    public boolean drawAimingMode;

    protected Sprite sprite;

    /**
     * Builds the sprite from the subclass's baseSprite, so that subclass's static image must be
     * loaded before any instance is created.
     */
    Projectile() {
        velocity = new Vector2();
        isImmune = false;
        speedModifier = 1f;
        life = 0;
        hasMaxLife = true;
        sprite = new Sprite(baseSprite());
    }

    /**
     * Takes a center point and stores the matching bottom-left corner, e.g. center (100, 50) with
     * a 16x8 sprite gives (92, 46); the sprite itself only moves on the next update.
     */
    public void setPosition(float x, float y) {
        position.x = x - sprite.getWidth() / 2;
        position.y = y - sprite.getHeight() / 2;
    }

    /**
     * Every per-shot field is reset here because pooled instances are reused.
     */
    public void init(com.renvirex.starrows.entity.Character character, Entity enemy) {
        velocity.x = velocity.y = 0;
        alive = true;
        setDefaultPosition(character, enemy);
        isImmune = false;
        speedModifier = 1f;
        drawAimingMode = true;
        life = 0;
        hasMaxLife = true;
        // Shots owned by Game.lanaya never time out.
        if (character == Game.lanaya)
            hasMaxLife = false;
    }

    /**
     * Records owner and target, then places the sprite at the shooter's center, pushed 6.5 units
     * toward the target and rotated along the aim.
     */
    public void setDefaultPosition(com.renvirex.starrows.entity.Character character, Entity enemy) {
        this.owner = character;
        this.target = enemy;

        position = character.getCenterPosition().cpy().sub(sprite.getWidth() / 2, sprite.getHeight() / 2);

        // Big bows raise the spawn point by 5 units.
        if (character.bow.isBig())
            position.y += 5;

        // aim runs from the target's center, shifted to a sprite corner, back to the projectile,
        // so scaling it by -6.5 moves the projectile forward; the rotation uses this same reversed
        // vector, as update does.
        Vector2 aim = position.cpy()
                .sub(enemy.getCenterPosition().cpy()
                        .sub(sprite.getWidth() / 2, sprite.getHeight() / 2));
        aim.nor();
        position.add(aim.cpy().scl(-6.5f));
        sprite.setRotation(aim.angle());
        sprite.setPosition(position.x, position.y);
    }

    @Override
    public Vector2 getPosition() {
        return position;
    }

    @Override
    public void update(float dt) {
        if (target == null) {
            die();
            return;
        }

        // Recomputed every frame, so the projectile homes in on a moving target.
        Vector2 aim = Utils.tmp()
                .set(position)
                .sub(Utils.tmp2().set(target.getCenterPosition()).sub(sprite.getWidth() / 2, sprite.getHeight() / 2))
                .nor();
        velocity.x = aim.x * SPEED * speedModifier;
        velocity.y = aim.y * SPEED * speedModifier;

        // test for Lanaya
        if (target == Game.player) {
            // A MAGIC shot from Game.lanaya at Game.player moves at 1/100 of normal speed: SPEED /
            // 100 is -3 in integer math, so with modifier 1 that is 3 units per second.
            if (owner == Game.lanaya) {
                if (getType() == ProjectileFactory.TYPE.MAGIC) {
                    velocity.x = aim.x * SPEED / 100 * speedModifier;
                    velocity.y = aim.y * SPEED / 100 * speedModifier;
                }
            }
        }

        position.x += velocity.x * dt;
        position.y += velocity.y * dt;
        sprite.setPosition(position.x, position.y);
        sprite.setRotation(aim.angle());     // angle projectile rotation

        // A hit is the sprite's bounding-box center falling inside the target's hitbox; failing
        // that, the projectile dies once its target is dead, except Game.lanaya's shots at
        // Game.player, which keep flying.
        if (target.getHitboxTarget().contains(
                (sprite.getBoundingRectangle().x + sprite.getBoundingRectangle().width / 2),
                (sprite.getBoundingRectangle().y + sprite.getBoundingRectangle().height / 2))) {
            // onHit returns false when the shot is reflected, keeping the projectile alive with a
            // new target.
            if (onHit(aim))
                die();
        } else if (!target.isAlive() && !(target == Game.player && owner == Game.lanaya)) {
            //if the target dies
            die();
        }

        // Example: at 60 frames per second, life passes 3 seconds after about 180 frames.
        if (hasMaxLife)
            if ((life += dt) > MAX_LIFETIME)
                die();
    }

    /**
     * A Hero in defensive mode takes a zero-damage hit and sends the projectile back at its owner
     * at half speed; otherwise damage is dealt and true tells update to kill the projectile.
     */
    protected boolean onHit(Vector2 aim) {
        if (target instanceof Hero) {
            if (((Hero) target).isInDefensiveMode()) {
                // Offline the hit is applied directly; online only the host sends it through
                // Server, and a client does nothing here.
                if (!Game.isOnline)
                    target.receiveDamage(owner, 0, aim.angle() + 180, getType());
                else if (Game.isHost())
                    Server.getInstance().sendDamage(owner, target, 0, aim.angle() + 180, getType());

                // Retargeting makes the next update steer back toward the owner; owner is
                // unchanged, so the return hit is still credited to the original shooter.
                target = owner;
                speedModifier = 0.5f;
                return false;
            }
        }
        dealDamageToTarget(aim);
        return true;
    }

    /**
     * computeDamage runs on every peer, even a client that sends nothing, because it can call
     * receiveDamage on the shooter for DISPERSION heroes; the angle passed on is aim plus 180, the
     * direction of travel.
     */
    protected void dealDamageToTarget(Vector2 aim) {
        if (!Game.isOnline) {
            target.receiveDamage(owner, computeDamage(owner, target, aim.angle(), getType()), aim.angle() + 180, getType());
        } else if (Game.isHost()) {
            Server.getInstance().sendDamage(owner, target,
                    computeDamage(owner, target, aim.angle(), getType()), aim.angle() + 180, getType());
        } else {
            // deal client-side damage without transmitting it
            computeDamage(owner, target, aim.angle(), getType());
        }
    }

    /**
     * Starts from the shooter's own computeDamage and applies modifiers in a fixed order,
     * truncating to int along the way. The order is reflection, target bonus and curse, crit or
     * class scaling, the shooter's curse, target-side rules, then weakness; the DISPERSION clamp
     * depends on the running value.
     */
    protected static int computeDamage(com.renvirex.starrows.entity.Character attacker, Entity enemy, float aim, TYPE type) {
        int damage = attacker.computeDamage();

        boolean isHero = enemy instanceof Hero;

        if (isHero) {
            Hero hero = (Hero) enemy;
            // A DISPERSION hero sends a share of the damage back to the shooter and takes the
            // rest: at evolution level 2 with 50 damage, the shooter receives 20 and 30 remains.
            // Any other level keeps a share of 1, returning everything and leaving 0.
            if (hero.getHeroBean().getPassiveSkill() == HeroBean.PassiveSkill.DISPERSION) {
                short evolutionLevel = hero.getEvolutionLevel();
                float returnedShare = 1f;

                switch (evolutionLevel) {
                    case 3:
                        returnedShare = .6f;
                        break;
                    case 2:
                        returnedShare = .4f;
                        break;
                    case 1:
                        returnedShare = .2f;
                        break;
                }
                attacker.receiveDamage(attacker, (int) (damage * returnedShare), aim, type);
                damage = (int) (damage * (1 - returnedShare));
            }
        }

        // Wung Zi Obligiri's skill
        if (enemy instanceof com.renvirex.starrows.entity.Character) {
            com.renvirex.starrows.entity.Character character = (com.renvirex.starrows.entity.Character) enemy;

            // A SKILL_COPY hero adds 5% of the target's current HP while the target is above 15%:
            // 30 damage against 400 HP becomes 50.
            if (attacker instanceof Hero
                    && ((Hero) attacker).getHeroBean().getPassiveSkill() == HeroBean.PassiveSkill.SKILL_COPY) {
                if (character.stats.getPercent() > .15f)
                    damage = (int) (damage + character.stats.hpCur * 0.05f);
            }

            // Each curse hit multiplies by 1.5 with truncation: 20 with two hits becomes 30, then
            // 45.
            if (character.stats.isCursed()) {
                for (int i = 0; i < character.stats.curseHitCount; i++) {
                    damage = (int) (damage * 1.5);
                }
            }
        } else if (enemy instanceof Structure) {
            // The INSIPID hero triples damage against structures.
            if (attacker instanceof Hero && ((Hero) attacker).getHeroBean().getId() == HeroBean.Hero.INSIPID)
                damage *= 3;
        }

        // if a hero made a critical hit
        if (attacker instanceof Hero) {
            // cannot crit when cursed
            if (!attacker.stats.isCursed() && MathUtils.random(100) <= ((Hero) attacker).getCritChance()) {
                // MathUtils.random(100) returns 0 to 100 inclusive, so a whole-number crit chance
                // c succeeds in c+1 of 101 cases; the 2.5 multiplier truncates, turning 15 into
                // 37.
                damage *= 2.5;
            }
        }
        else if (attacker instanceof King) {
            // the king deals half damage to attackers
            if (enemy instanceof Attacker)
                damage /= 2;
            else if (isHero) {
                // the king only deals 25% damage to heroes of weak teams
                if (attacker.team.getPower() < 5)
                    damage *= .25f;
            }
        } else if (attacker instanceof GoldSoldier) {
            // gold soldiers only do 1/4 the damage towards heroes
            if (isHero)
                damage *= .25f;
        } else if (attacker instanceof DivineSoldier) {
            // Only one class branch applies. Apart from the hero crit, a King keeps a quarter
            // against heroes of teams below power 5, gold soldiers quarter damage to heroes, and
            // divine soldiers halve it.
            if (isHero)
                damage /= 2;
        }

        float cursedness = 0f;
        // a cursed attacker's damage is reduced
        if (attacker.stats.isCursed()) {
            // The shooter's curse scales damage by 1 minus hits/10, counting zero hits as one and
            // flooring at 0: three hits leave 70%, and ten or more leave nothing.
            cursedness = 1 - (attacker.stats.curseHitCount == 0 ? 1
                    : (float) attacker.stats.curseHitCount) / 10;
            if (cursedness < 0)
                cursedness = 0;

            damage *= cursedness;
        }

        // Target-side rules run only while the target is alive.
        if (enemy.isAlive()) {
            if (isHero) {
                // heroes of weak AI teams deal less damage
                float dodgeChance = 0f;

                // Heroes on AI teams below power 4 keep 70% of their damage against heroes.
                if (attacker.team.isAi()) {
                    if (attacker instanceof Hero) {
                        if (attacker.team.getPower() < 4)
                            damage *= .7f;
                    }
                }

                // No damage right after respawn
                if (((Hero) enemy).justRespawned())
                    damage = 0;

                // A GIANT hero fully dodges with chance 5, 30 or 65 percent at evolution levels 1
                // to 3. random(99)+1 gives 1 to 100, so a 30 chance succeeds on rolls 1 to 30;
                // other levels never dodge.
                if (((Hero) enemy).getHeroBean().getPassiveSkill() == HeroBean.PassiveSkill.GIANT) {
                    short evolutionLevel = ((Hero) enemy).getEvolutionLevel();
                    switch (evolutionLevel) {
                        case 3:
                            dodgeChance = 65;
                            break;
                        case 2:
                            dodgeChance = 30f;
                            break;
                        case 1:
                            dodgeChance = 5f;
                            break;
                    }
                    damage *= ((MathUtils.random(99) + 1 <= dodgeChance) ? 0 : 1);
                } else if (((Hero) enemy).getHeroBean().getPassiveSkill() == HeroBean.PassiveSkill.DISPERSION) {
                    // A DISPERSION hero above 1 HP is never taken below 1 by a single hit: 10 HP
                    // against 25 damage yields 9.
                    if (((Hero) enemy).stats.hpCur > 1) {
                        if (((Hero) enemy).stats.hpCur - damage < 1)
                            damage = ((Hero) enemy).stats.hpCur - 1;
                    }
                }

            }
        }

        // a weakened attacker only deals 25% damage
        if (attacker.stats.isWeakened()) {
            // Weakness is applied last, after the DISPERSION cap, so capped damage is quartered
            // too.
            damage *= .25f;
        }

        return damage;
    }

    @Override
    public void draw(SpriteBatch batch) {
        draw(batch, false);
    }

    @Override
    public void draw(SpriteBatch batch, boolean hidden) {
        if (sprite.getTexture() != null)
            sprite.draw(batch);
    }

    /**
     * Draws a faint copy 10 units higher, then restores the position and full alpha so the normal
     * draw is unchanged.
     */
    @Override
    public void drawWaterReflection(SpriteBatch batch) {
        sprite.setPosition(sprite.getX(), sprite.getY() + 10);
        sprite.setAlpha(.25f);
        sprite.draw(batch);
        sprite.setPosition(sprite.getX(), sprite.getY() - 10);
        sprite.setAlpha(1);
    }

    @Override
    public void drawDebug(ShapeRenderer shapeRenderer) {
        shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
        shapeRenderer.rect(sprite.getBoundingRectangle().x, sprite.getBoundingRectangle().y,
                sprite.getBoundingRectangle().width, sprite.getBoundingRectangle().height);
        shapeRenderer.end();
    }

    @Override
    public Team getTeam() {
        return owner.getTeam();
    }

    /**
     * Called by the pool on free; marks the projectile dead and parks it at (10000, 10000).
     */
    @Override
    public void reset() {
        alive = false;
        position.x = position.y = 10000;
    }

    protected abstract Sprite baseSprite();

    /**
     * These three return null, and canBeAttacked returns false: projectiles are not targets.
     */
    @Override
    public Vector2 getCenterPosition() {
        return null;
    }

    @Override
    public Vector2 getPathfindingPosition() {
        return null;
    }

    @Override
    public Rectangle getHitboxTarget() {
        return null;
    }

    protected abstract TYPE getType();

    public abstract void loadTransient();

    /**
     * Projectiles ignore incoming damage.
     */
    @Override
    public void receiveDamage(com.renvirex.starrows.entity.Character user, int dmg, float angle, TYPE type) {
    }

    @Override
    public boolean canBeAttacked(Entity entity) {
        return false;
    }

    public abstract void free();

    public Entity getTarget() {
        return target;
    }

    /**
     * Enters draw aiming mode and sets the correct angle.
     *
     * @param character
     * @param target
     */
    public void enterDrawAimingMode(com.renvirex.starrows.entity.Character character, Entity target) {
        drawAimingMode = true;
        // Reuses setDefaultPosition, so owner and target are overwritten along with the pose.
        setDefaultPosition(character, target);
    }

    public void leaveAimMode() {
        drawAimingMode = false;
    }

    /**
     * Lazily creates the shared list with capacity 32, otherwise empties it, so characters
     * gathered for another projectile are not carried over.
     */
    void initMultipleTargetsArray() {
        if (characters == null)
            characters = new Array<>(32);
        else
            characters.clear();
    }
}
