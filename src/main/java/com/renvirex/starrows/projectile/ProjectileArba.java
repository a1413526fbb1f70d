/*
 * Crossbow bolt that flies in a straight line fixed at launch and pierces, damaging each enemy
 * character it passes once. When the owning hero has the EXPLOSIVE active skill loaded, the bolt
 * instead explodes on reaching its target's hitbox or after 0.6 seconds. The explosion deals five
 * times the damage as FIRE to nearby characters and thirty times to nearby structures. The base
 * lifetime is switched off; the bolt dies after 0.9 seconds and returns to
 * ProjectileFactory.arbaPool through free.
 */
package com.renvirex.starrows.projectile;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.Entity;
import com.renvirex.starrows.entity.Hero;
import com.renvirex.starrows.gui.menu.HeroBean;
import com.renvirex.starrows.multiplayer.Server;
import com.renvirex.starrows.projectile.ProjectileFactory.TYPE;
import com.renvirex.starrows.structure.Structure;

public class ProjectileArba extends Projectile {
    /**
     * Hides Projectile.SPEED; update scales it by a further 0.6, giving 300 units per second.
     */
    private static final int SPEED = -500;
    /**
     * Set in init when the owner used the EXPLOSIVE skill; the skill is unloaded there, so one
     * activation makes one explosive shot.
     */
    boolean isExplosive;
    private static Sprite spriteLoaded;
    // trajectory of the projectile
    private Vector2 aim;

    /**
     * Seconds since launch; drives both the 0.6 second fuse and the 0.9 second expiry.
     */
    private float timer;

    /**
     * Characters this bolt has already damaged, compared by identity so piercing hits each once;
     * cleared in init and die.
     */
    private Array<com.renvirex.starrows.entity.Character> attacked = new Array<>();

    public static void loadImage(TextureAtlas atlas) {
        spriteLoaded = atlas.createSprite("graphics/arrow_arba");
    }

    @Override
    public void init(com.renvirex.starrows.entity.Character character, Entity enemy) {
        super.init(character, enemy);
        // Aim is fixed here and never recomputed, unlike the base class, so the bolt keeps a
        // straight line even if the target moves.
        aim = position.cpy().sub(enemy.getCenterPosition().cpy()
                .sub(sprite.getWidth() / 2, sprite.getHeight() / 2));
        aim.nor();
        sprite.setRotation(aim.angle());
        timer = 0;
        attacked.clear();
        sprite.setAlpha(1f);
        isExplosive = false;

        // The skill is consumed only when the bow has a projectile and the owner is a hero using
        // EXPLOSIVE.
        if (character.bow.projectile != null && character instanceof Hero) {
            Hero h = (Hero) character;
            if (h.isUsingActiveSkill()
                    && h.getHeroBean().getActiveSkill() == HeroBean.ActiveSkill.EXPLOSIVE) {
                isExplosive = true;
                h.unloadActiveSkill();
            }
        }

        // Expiry is driven by timer instead of the base lifetime.
        hasMaxLife = false;
    }

    @Override
    public void loadTransient() {
        float posX = sprite.getX();
        float posY = sprite.getY();

        // Sprite.set copies every property of the loaded sprite, so position is restored and scale
        // reset afterwards.
        sprite.set(spriteLoaded);
        sprite.setPosition(posX, posY);
        sprite.setScale(1f);
    }

    @Override
    public void update(float dt) {
        if (target == null) {
            die();
            return;
        }

        velocity.x = aim.x * SPEED;
        velocity.y = aim.y * SPEED;

        position.x += velocity.x * dt * 0.6f;
        position.y += velocity.y * dt * 0.6f;
        sprite.setPosition(position.x, position.y);

        TYPE type = getType();

        if (isExplosive) {
            boolean exploded = false;
            // Explosive bolts go off after 0.6 seconds even without touching the target.
            if (timer > 0.6f) {
                exploded = true;
            }

            // actually shoots on the castle
            if (target instanceof Structure) {
                // When the target is a structure, the owner's chase target is cleared.
                owner.setChased(null);
            }

            initMultipleTargetsArray();
            if ((exploded || target.getHitboxTarget().contains(
                    (sprite.getBoundingRectangle().x + sprite.getBoundingRectangle().width / 2),
                    (sprite.getBoundingRectangle().y + sprite.getBoundingRectangle().height / 2)))) {

                // Candidates come from findCloseCharacters(120) and are then kept only within 100
                // units (10000 squared); the owner is excluded, but teams are not checked.
                for (com.renvirex.starrows.entity.Character character : Game.findCloseCharacters(120, position)) {
                    if (character != owner && character.getCenterPosition().dst2(position) < 100 * 100)
                        characters.add(character);
                }

                // Each character takes five times computeDamage as FIRE: 20 base damage becomes
                // 100.
                for (com.renvirex.starrows.entity.Character character : characters) {
                    if (!Game.isOnline) {
                        character.receiveDamage(owner, computeDamage(owner, character, aim.angle(), TYPE.FIRE) * 5, aim.angle() + 180,
                                TYPE.FIRE);
                    } else {
                        if (Game.isHost()) {
                            Server.getInstance().sendDamage(owner, character,
                                    computeDamage(owner, character, aim.angle(), TYPE.FIRE) * 5, aim.angle() + 180, TYPE.FIRE);
                        }
                    }
                }

                // Structures within 100 units take thirty times the damage of the bolt's own type;
                // a GdxRuntimeException while walking structureList is printed and the explosion
                // still plays.
                try {
                    for (Structure str : Game.entityHandler.structureList) {
                        if (str.getCenterPosition().dst2(position) < 100 * 100) {
                            if (!Game.isOnline) {
                                str.receiveDamage(owner, computeDamage(owner, str, aim.angle(), type) * 30, aim.angle() + 180, type);
                            } else {
                                if (Game.isHost()) {
                                    Server.getInstance().sendDamage(owner, str,
                                            computeDamage(owner, str, aim.angle(), type) * 30, aim.angle() + 180, type);
                                }
                            }
                        }
                    }
                } catch (GdxRuntimeException e) {
                    e.printStackTrace();
                }

                // make a nice explosion
                Game.particleManager.playExplosion((sprite.getX() + sprite.getWidth() / 2) + velocity.x * dt * 2,
                        (sprite.getY() + sprite.getHeight() / 2) + velocity.y * dt * 2);

                Game.getSoundManager().playExplosion();

                // Returning here skips the piercing pass for this frame.
                die();
                return;
            }
        }

        // Piercing pass: enemies within 30 units that are not yet hit and not allied are tested
        // against the bolt's center.
        if (Game.entityHandler != null) {
            if (Game.entityHandler.characterList != null) {
                initMultipleTargetsArray();
                for (com.renvirex.starrows.entity.Character chara : Game.findCloseCharacters(30, position)) {
                    if (attacked.contains(chara, true) || chara.team.isOnTheSameAllianceAs(getTeam())) {
                        // skip characters already hit and allies
                        continue;
                    }
                    characters.add(chara);
                }
                for (com.renvirex.starrows.entity.Character character : characters) {
                    if (character.getHitboxTarget().contains(
                            (sprite.getBoundingRectangle().x + sprite.getBoundingRectangle().width / 2),
                            (sprite.getBoundingRectangle().y + sprite.getBoundingRectangle().height / 2))) {
                        if (!Game.isOnline) {
                            character.receiveDamage(owner, computeDamage(owner, character, aim.angle(), type), aim.angle() + 180,
                                    type);
                        } else {
                            if (Game.isHost()) {
                                Server.getInstance().sendDamage(owner, character,
                                        computeDamage(owner, character, aim.angle(), type), aim.angle() + 180, type);
                            }
                        }
                        // Recorded so later frames skip this character.
                        attacked.add(character);
                    }
                }
            }
        }

        timer += dt;

        // Any bolt still flying dies after 0.9 seconds.
        if (timer > 0.9) {
            die();
        }

    }

    /**
     * Clears the hit list before the base die, so a pooled bolt starts fresh.
     */
    @Override
    public void die() {
        attacked.clear();
        super.die();
    }

    @Override
    protected Sprite baseSprite() {
        return spriteLoaded;
    }

    @Override
    public void free() {
        ProjectileFactory.arbaPool.free(this);
    }

    @Override
    protected TYPE getType() {
        return TYPE.ARBA;
    }
}
