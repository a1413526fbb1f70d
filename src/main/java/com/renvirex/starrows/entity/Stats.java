/*
 * Holds a character's health, speed, radius and status effects. receiveDamage is the main path: it
 * scales damage, shows numbers and hit effects, applies frost, curse or burn stacks, and gives
 * RED-faction lifesteal. It then decides between death, a saved last hit point, an illusion swap,
 * or an AI reaction. heal and setHpCur route changes through the server when online. Only the host
 * sends them, and other peers ignore them unless forceOffline is set. The owner must be attached
 * first through setOwner or loadTransient, since receiveDamage and the cure methods dereference
 * it.
 */
package com.renvirex.starrows.entity;

import com.badlogic.gdx.Gdx;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.team.Faction;
import com.renvirex.starrows.gui.NumberList;
import com.renvirex.starrows.gui.menu.HeroBean;
import com.renvirex.starrows.gui.menu.MapBean;
import com.renvirex.starrows.multiplayer.Client;
import com.renvirex.starrows.multiplayer.Server;
import com.renvirex.starrows.projectile.ProjectileFactory;
import com.renvirex.starrows.utils.Save;

public class Stats {

    private transient Character owner;

    /**
     * isFrosted and isCursed go by the hit counts below, not these floats. isWeakened tests
     * weakened above zero.
     */
    public float frosted = 0;
    public float weakened = 0;
    public float cursed = 0;
    public boolean foreverCursed = false;

    public int frostHitCount = 0;
    public int curseHitCount = 0;

    public float burning = 0;
    public int burnHitCount = 0;
    public float nextBurn = 1f;
    /**
     * Set once HP reaches zero. Online, it stops a second death from being handled while it stays
     * set; offline it is ignored.
     */
    public boolean locallyDead = false;
    public Character burner = null;

    public int hpCur;
    public int hpMax;
    public float speed;
    public int radius;

    public Stats() {
    }

    public Stats(int hp, float speed, int radiusPixels) {
        this.hpCur = hp;
        this.hpMax = hp;
        this.speed = speed;
        this.radius = radiusPixels;
    }

    public void setOwner(Character owner) {
        this.owner = owner;

        // Compound assignment truncates back to int: 200 becomes 270, and 150 becomes 202.
        // loadTransient skips this scaling.
        if (owner.getTeam().AILevel == 11 && owner.getTeam().isAi()) {
            hpCur *= 1.35f;
            hpMax *= 1.35f;
        }
    }
    public void loadTransient(Character owner) {
        this.owner = owner;
    }

    public boolean isFrosted() {
        return frostHitCount > 0;
    }

    public boolean isCursed() {
        return curseHitCount > 0 || foreverCursed;
    }

    public boolean isNotFullHP() {
        return hpMax > hpCur;
    }

    public void receiveDamage(Character damager, int hpDamage, float direction, ProjectileFactory.TYPE projectileType) {
        // A crit is inferred when damage exceeds twice the damager's bow attackMax. damager must not
        // be null.
        boolean crit = hpDamage > 2 * damager.bow.attackMax;
        boolean frost = projectileType == ProjectileFactory.TYPE.FROST || projectileType == ProjectileFactory.TYPE.FROST2;
        boolean dark = projectileType == ProjectileFactory.TYPE.DARKNESS;
        boolean fire = projectileType == ProjectileFactory.TYPE.FIRE;

        if (owner.isAlive()) {
            // Int truncation applies here too: 10 damage becomes 7. The crit flag was computed
            // before this reduction.
            if (owner.isNearFountain) {
                hpDamage *= 0.75f;
            }

            if (hpDamage > 0) {
                // Damage numbers appear only when the player is involved, the player's hero is
                // VALKYRIE, or the owner is a King.
                if (owner == Game.player || damager == Game.player || Game.player.heroBean.getId() == HeroBean.Hero.VALKYRIE || owner instanceof King) {
                    if (crit) {
                        Game.getGameGUI().getDamageList().add(hpDamage, owner.getPosition().x, owner.getPosition().y, NumberList.TYPE.CRITICAL);
                    } else {
                        Game.getGameGUI().getDamageList().add(hpDamage, owner.getPosition().x, owner.getPosition().y, NumberList.TYPE.NORMAL);
                    }
                }

                if (Save.getInstance().graphics != Save.Graphics.LOW) {
                    Game.particleManager.playHit(owner.getCenterPosition().x, owner.getCenterPosition().y, direction);
                }
            } else if (damager != owner && owner instanceof Hero && (((Hero) owner).getHeroBean().getPassiveSkill() == HeroBean.PassiveSkill.GIANT || ((Hero) owner).justRespawned())) {
                Game.getSoundManager().playBlock(owner.centerPosition);
                Game.getGameGUI().getDamageList().add(0, owner.getPosition().x, owner.getPosition().y, NumberList.TYPE.NORMAL);
            }

            hpCur -= hpDamage;

            // A frost hit raises the frost duration to at least 3.5 rather than adding to it.
            if (frost) {
                if (frosted < 3.5f) {
                    frosted = 3.5f;
                }
                if (this.frostHitCount > 0 && damager instanceof Hero) {
                    // Stacks are capped at the hero level / 3; level 7 allows 2. A non-hero damager
                    // resets the count to 1.
                    if (((Hero) damager).getLevel() / 3 > this.frostHitCount) {
                        this.frostHitCount++;
                    }
                } else {
                    this.frostHitCount = 1;
                }
            }
            if (dark) {
                applyCurse(damager);
            }
            if (fire) {
                // Burn stacks cap at level / 3 + 1, so level 7 allows 3. Hits at the cap still
                // refresh the duration below.
                if (this.burnHitCount > 0 && damager instanceof Hero) {
                    if (((Hero) damager).getLevel() / 3 + 1 > this.burnHitCount) {
                        this.burnHitCount++;
                        this.burner = damager;
                        Game.particleManager.playBurning(owner);
                    }
                } else {
                    this.burnHitCount = 1;
                    this.nextBurn = 1f;
                    this.burner = damager;
                    Game.particleManager.playBurning(owner);
                }
                // For example, 2 stacks give 4, which becomes 6 under LAVA and 2 under SNOWY.
                burning = 2f + this.burnHitCount;
                if (Game.map.getWeather() == MapBean.Weather.LAVA) {
                    burning *= 1.5f;
                } else if (Game.map.getWeather() == MapBean.Weather.SNOWY) {
                    burning *= 0.5f;
                }
            }

            if (damager.team.faction == Faction.RED) {
                // Lifesteal is 5% truncated, with a minimum of 1 on real damage. 15 damage gives
                // 1, and 40 gives 2, plus 20 for a DARKNESS hero. The heal goes through
                // Stats.heal, so its online routing applies.
                int heal = (int) (hpDamage * 0.05f);
                if (heal == 0 && hpDamage > 0) heal = 1;

                if (projectileType == ProjectileFactory.TYPE.DARKNESS && damager instanceof Hero) {
                    heal += hpDamage / 2;
                }

                damager.stats.heal(heal);
            } else if (projectileType == ProjectileFactory.TYPE.DARKNESS && damager instanceof Hero) {
                damager.stats.heal(hpDamage / 2);
            }

            if (hpCur <= 0 && (!locallyDead || !Game.isOnline)) {
                // The tutorial Lanaya on the player's team, or a BERSERK hero mid-skill hit by
                // anything but a KING projectile, keeps 1 HP instead of dying.
                if (owner == Game.lanaya && Game.lanaya.tutorial && Game.lanaya.team == Game.player.team ||
                        owner instanceof Hero && ((Hero) owner).getHeroBean().getActiveSkill() == HeroBean.ActiveSkill.BERSERK && ((Hero) owner).isUsingActiveSkill() && projectileType != ProjectileFactory.TYPE.KING) {
                    hpCur = 1;
                    return;
                }

                locallyDead = true;
                hpCur = 0;
                if (owner == Game.player && Save.getInstance().enableVibration) {
                    Gdx.input.vibrate(200);
                }

                // A REPLICANT with upgrade level 2 or higher survives by taking over the first
                // same-team illusion found. It takes the illusion's HP, kills the illusion, moves
                // to its position, and clears its own movement and chase.
                if (owner instanceof Hero && ((Hero) owner).getHeroBean().getId() == HeroBean.Hero.REPLICANT && owner.team.upgradeLevel >= 2) {

                    boolean replaced = false;
                    for (Character character : Game.entityHandler.characterList) {
                        if (character instanceof Hero && character.isIllusion && character.team == owner.team) {
                            owner.stats.hpCur = character.stats.hpCur;
                            locallyDead = false;
                            Game.toggleBlinkCamera();
                            character.die(owner, false);
                            owner.getPosition().set(character.getPosition().cpy());
                            owner.stopAutoMoving();
                            owner.setChased(null);

                            if (Game.isOnline) {
                                Client.getInstance().sendPositionAndDestination(owner.getPosition(), owner.getDestination(), true, false);
                            }
                            replaced = true;
                            break;
                        }
                    }

                    if (!replaced) {
                        owner.die(damager, false);
                    }
                } else {
                    owner.die(damager, false);
                }
            } else if (owner instanceof CharacterAI && owner.canAttackThisTarget(damager)) {
                owner.setChased(damager);
            } else if (owner instanceof HeroAI) {
                ((HeroAI) owner).onAttacked(damager);
            }
        }
    }

    /**
     * Every call refreshes the duration to 4.0. A stack and its particles are added only for the
     * first stack, or when a hero curser's evolution level exceeds the current count.
     */
    public void applyCurse(Character curser) {
        cursed = 4.0f;
        if (curseHitCount == 0 || (curser instanceof Hero && curseHitCount < ((Hero) curser).getEvolutionLevel())) {
            curseHitCount++;
            Game.particleManager.playCursed(owner);
        }
    }

    /**
     * Non-positive amounts are ignored. Offline or on the host, an evolution-3 VALKYRIE gets
     * double. Online without forceOffline, only the host sends the amount and nothing changes
     * locally. Otherwise the full amount is shown and HP is clamped: 95/100 healed by 10 shows 10
     * and ends at 100.
     */
    public void heal(int hpHeal, boolean forceOffline) {
        if (hpHeal <= 0) return;

        if (!Game.isOnline || Game.isHost()) {
            if (owner instanceof Hero && ((Hero) owner).getEvolutionLevel() == 3 && ((Hero) owner).getHeroBean().getId() == HeroBean.Hero.VALKYRIE) {
                hpHeal *= 2;
            }
        }
        if (Game.isOnline && !forceOffline) {
            if (Game.isHost()) {
                Server.getInstance().sendHeal(owner, hpHeal);
            }
        } else if (hpCur < hpMax) {
            Game.getGameGUI().getDamageList().add(hpHeal, owner.position.x, owner.position.y, NumberList.TYPE.HEAL);

            hpCur += hpHeal;
            if (hpCur > hpMax) {
                hpCur = hpMax;
            }
        }
    }

    public void heal(int hpHeal) {
        heal(hpHeal, false);
    }

    public float getPercent() {
        // Float division, so an hpMax of zero yields NaN or infinity rather than an exception.
        return (float) hpCur / (float) hpMax;
    }

    public void setHpCur(int hpCurNew) {
        setHpCur(hpCurNew, false);
    }

    /**
     * Uses the same routing as heal, but the value is stored as given, with no clamping.
     */
    public void setHpCur(int hpCurNew, boolean forceOffline) {
        if (Game.isOnline && !forceOffline) {
            if (Game.isHost()) {
                Server.getInstance().sendSetHpCur(owner, hpCurNew);
            }
        } else {
            hpCur = hpCurNew;
        }
    }

    public boolean isBurning() {
        return burnHitCount > 0;
    }

    public boolean isWeakened() {
        return weakened > 0f;
    }

    public void cureFrost() {
        owner.stats.frosted = 0f;
        owner.stats.frostHitCount = 0;
    }

    public void cureBurn() {
        owner.stats.burnHitCount = 0;
        owner.stats.burner = null;
        owner.stats.burning = 0f;
        owner.stats.nextBurn = 1f;
    }

    public void cureWeaken() {
        owner.stats.weakened = 0f;
    }

    /**
     * Adds 10% of current HP per level bought, truncated: 200 HP with 2 levels becomes 240. The
     * result is not capped at hpMax.
     */
    public void applyMerchantBoost() {
        if (owner != null && owner.team != null) {
            hpCur += (int) (hpCur * 0.10 * owner.team.lvlsBought);
        }
    }
}
