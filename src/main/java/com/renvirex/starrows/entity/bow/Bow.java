/*
 * Base class for every weapon a character holds. It owns an attack timer that fire resets to zero
 * and update advances to attackTime. At that point a projectile of the subclass's
 * getProjectileType goes to ProjectileFactory, or the active skill runs for a hero whose bow is
 * hidden. While the timer runs, the sprite is aimed at the target and an aiming projectile is
 * shown from half-charge on. The owner, sprite and projectile are transient, so after loading,
 * setOwner and loadTransient must run before update or draw.
 */
package com.renvirex.starrows.entity.bow;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.renvirex.starrows.Event;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.CharacterAI;
import com.renvirex.starrows.entity.Entity;
import com.renvirex.starrows.entity.Hero;
import com.renvirex.starrows.entity.HeroAI;
import com.renvirex.starrows.entity.King;
import com.renvirex.starrows.entity.LegendaryDivineSoldier;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.graphics.Colors;
import com.renvirex.starrows.gui.menu.HeroBean;
import com.renvirex.starrows.projectile.Projectile;
import com.renvirex.starrows.projectile.ProjectileFactory;
import com.renvirex.starrows.utils.Save;
import com.renvirex.starrows.utils.Utils;

public abstract class Bow extends Entity {
	/**
	 * Aiming projectile drawn with the bow. It is created in fire and reused while it stays alive.
	 */
	public transient Projectile projectile;
	protected transient com.renvirex.starrows.entity.Character owner;
	protected Entity target;
	public boolean phantomUpgrade = false;
	public transient Sprite bowSprite;
	public int attackMin;
	public int attackMax;
	public float attackTime;
	/**
	 * Runs from 0 up to attackTime. Any value below attackTime means an attack is in progress, and
	 * attackTime itself means idle.
	 */
	protected float currentTime;

	protected Bow() {

	}
	public Bow(Sprite bowSprite, int attackMin, int attackMax, float attackTime) {
		this.bowSprite = bowSprite;
		this.attackMin = attackMin;
		this.attackMax = attackMax;
		this.attackTime = attackTime;
		// Starting at attackTime keeps a new bow idle until fire is called.
		currentTime = attackTime;
	}

	@Override
	public void draw(SpriteBatch batch) {
		draw(batch, false);
	}
	@Override
	public void draw(SpriteBatch batch, boolean hidden) {
		// Nothing is drawn when idle, so the bow appears only while attacking.
		if(isAttacking()) {
			if(!hidden) {
				if(phantomUpgrade) {
					bowSprite.setColor(Color.DARK_GRAY);
				} else {
					bowSprite.setColor(Color.WHITE);
				}
			}
			else {
				bowSprite.setColor(Colors.HIDDEN_COLOR);
			}
			bowSprite.draw(batch);
			if(projectile != null && projectile.drawAimingMode) {
				projectile.draw(batch);
			}
		}
	}

	@Override
	public void drawWaterReflection(SpriteBatch batch) {
		// Draws the bow 10 units higher for the reflection, then restores the position so the
		// normal draw is unaffected.
		bowSprite.setPosition(bowSprite.getX(), bowSprite.getY() + 10);
		draw(batch);
		bowSprite.setPosition(bowSprite.getX(), bowSprite.getY() - 10);
	}

	@Override
	public Vector2 getPosition() {
		return owner.getPosition();
	}

	protected void bowPositionning(Entity target) {
		// dest is the unit vector from the target to the owner. The sprite is moved 3 units
		// against it, toward the target, and the angle of dest sets the rotation.
		Vector2 dest = Utils.tmp().set(owner.getPosition()).sub(target.getCenterPosition()).nor();
        bowSprite.setPosition(owner.getPosition().x - dest.x * 3f + 3f, owner.getPosition().y - dest.y * 3f);
        bowSprite.setRotation(dest.angle());
		owner.lookAt(target.getPosition());
	}

	public void fire(Entity target) {
		// Restarting at zero begins a full charge, and update fires when the timer reaches
		// attackTime.
		currentTime = 0;
		owner.stopAutoMoving();
		this.target = target;
		bowPositionning(target);
		if(displayProjectile()) {
			// An existing live aiming projectile is reused rather than replaced.
			if(projectile == null || !projectile.isAlive()) {
				projectile = ProjectileFactory.projectile(getProjectileType(), owner, target);
			}
		}
	}

	protected void setPosition(Vector2 dest) {
		bowSprite.setPosition(owner.getPosition().x - dest.x * 3f + 3f, owner.getPosition().y - dest.y * 3f);
	}

	@Override
	public void update(float delta) {
		// Having no target, or a dead one, cancels the charge by setting the timer to idle.
		if(null != target && target.isAlive()) {
			updateProjectile();

			if(currentTime < attackTime) {
				// Sprite aiming is skipped on LOW graphics.
				if(Save.getInstance().graphics != Save.Graphics.LOW) {
					if(target != null) {
						bowPositionning(target);
					}
				}
				if(owner.stats.frostHitCount >= 1) {
					// Frost slows the charge. With 3 frost hits, delta is divided by about 1.52,
					// so the charge runs at roughly 66% speed.
					currentTime += delta / (owner.stats.frostHitCount / 5.8f + 1);
				} else {
					currentTime += delta;
				}
				if(currentTime >= attackTime) {
					// A hero with displayBow false gets its active skill instead of a projectile,
					// while non-hero owners always shoot.
					if(owner.displayBow || !(owner instanceof Hero)) {
						ProjectileFactory.addProjectileToEntityHandler(getProjectileType(), owner, target);
					} else {
						useSpecialSkill();
					}
					// Clamping to attackTime ends the attack, so the next shot needs another call
					// to fire.
					currentTime = attackTime;
				}
			}
		} else {
			currentTime = attackTime;
		}
	}

    /**
     * Runs the owner's active skill against target. Callers must ensure the owner is a Hero and
     * the target is set, because both are cast or dereferenced unchecked. For CHARM, uncharmed
     * characters inside an 85-unit circle around the target become charmed; heroes, legendary
     * soldiers and kings of other teams are exempt. Otherwise a circle burst is created for a
     * HeroAI using CIRCLE_BURST, or for the player. Both paths then reset the cooldown and stop
     * the owner.
     */
    void useSpecialSkill() {
		Hero hero = (Hero) owner;
		hero.unloadActiveSkill();
		if (hero.getHeroBean().getActiveSkill() == HeroBean.ActiveSkill.CHARM) {
			Circle area = new Circle(target.getCenterPosition(), 85);
			if (Save.getInstance().graphics != Save.Graphics.LOW) {
				Game.particleManager.playCharm(target.getCenterPosition().x, target.getCenterPosition().y, hero.getHeroBean().getId());
			}
			boolean toofast = false;
			for (com.renvirex.starrows.entity.Character character : Game.entityHandler.characterList) {
				if(character.isCharmed && area.contains(character.getCenterPosition())) {
					if(character instanceof CharacterAI) {
						CharacterAI characterAI = (CharacterAI) character;
						// An already charmed CharacterAI heading straight to the king marks the
						// cast as ineffective. This is reported after the loop unless the caster
						// is DARKMESMER.
						if(characterAI.goStraighToKing) {
							toofast = true;
						}
					}
				}
				if (!character.isCharmed && area.contains(character.getCenterPosition())) {
					// Heroes and legendary soldiers are never charmed. Kings are charmed only if
					// they are on the bow's own team.
					if (!(character instanceof Hero) && !(character instanceof LegendaryDivineSoldier) &&
							(!(character instanceof King) || character.getTeam() == getTeam())) {
						// Charming Game.lanaya while she is in an enemy alliance queues a short
						// cutscene with dialogue 0.2 s later.
						if(character == Game.lanaya && !character.team.isOnTheSameAllianceAs(owner.team)) {
							Game.events.add(new Event(0.2f) {
								@Override
								public void action() {
									Game.setCutscene(character.getCenterPosition().cpy(), 2.5f);
									character.addText("I can't control myself... " + Game.player.getHeroBean().getName() + "...");
									Game.player.addText("No! Snap out of it!", -4.5f);
								}
							});
						}
						character.setCharmed(hero, false);
					} else if (character instanceof Hero && this.owner != character && !character.team.isOnTheSameAllianceAs(owner.team)) {
						Hero hero2 = (Hero) character;
						// An enemy DARKMESMER hero is strengthened instead: 25% more hpMax, hpCur
						// set to twice the new maximum, +10/+20 attack and a 1 s skill cooldown.
						if(hero2.getHeroBean().getId() == HeroBean.Hero.DARKMESMER) {
							character.addText("Really?");
							hero2.setActiveSkillCurrentCooldown(1f);
							owner.addText("My powers are making her stronger!", -1f);
							character.stats.hpMax *= 1.25f;
							character.stats.hpCur = character.stats.hpMax * 2;
							character.bow.attackMin += 10;
							character.bow.attackMax += 20;
						}
					} else if(character instanceof LegendaryDivineSoldier && !character.team.isOnTheSameAllianceAs(owner.team)) {
						character.addText("Your cheap tricks won't work against me, Mesmer!");
					} else if(!character.team.isOnTheSameAllianceAs(owner.team)) {
						character.addText("This won't work against me!");
					}
				}
			}

			if(toofast && hero.getHeroBean().getId() != HeroBean.Hero.DARKMESMER) {
				owner.addText("What? My powers aren't working!");
			}
		} else if ((hero.getHeroBean().getActiveSkill() == HeroBean.ActiveSkill.CIRCLE_BURST && owner instanceof HeroAI) ||
				(owner == Game.player)) {
			hero.createCircleBurst(target.getCenterPosition().cpy(), false);
		}
		owner.setChased(null);
		owner.stopAutoMoving();
		hero.setActiveSkillCurrentCooldown(hero.getHeroBean().getActiveSkillCooldown());
		// For the player, input is blocked for 0.5 s and the GUI is told that the skill has
		// finished.
		if (Game.player == owner) {
			Game.player.acceptInput = false;
			Game.getGameGUI().onActiveSkillFinished();
			Game.events.add(new Event(0.5f) {
				@Override
				public void action() {
					Game.player.acceptInput = true;
				}
			});
		}
    }

	public void updateProjectile() {
		if(projectile != null) {
			// The aiming projectile shows only during the second half of a charge, with a live
			// owner and a set target. For example, with attackTime 0.8 it appears once currentTime
			// reaches 0.4.
			if(!isAttacking() || owner == null || target == null || currentTime < attackTime / 2f || !owner.isAlive()) {
				if(projectile.drawAimingMode) {
					projectile.leaveAimMode();
				}
			} else {
				if(!projectile.drawAimingMode) {
					projectile.enterDrawAimingMode(owner, target);
				}
				// Repositioned on every update so the aiming projectile tracks both the owner and
				// the target.
				projectile.setDefaultPosition(owner, target);
			}
		}
	}
	
	public void setAttackTime(float attackTime) {
		this.attackTime = attackTime;
	}

	@Override
	public void drawDebug(ShapeRenderer shapeRenderer) {
	}

	public boolean isBig() {
		return false;
	}

	@Override
	public Vector2 getCenterPosition() {
		return null;
	}

	@Override
	public Rectangle getHitboxTarget() {
		return null;
	}

	@Override
	public Vector2 getPathfindingPosition() {
		return null;
	}
	
	@Override
	public void receiveDamage(com.renvirex.starrows.entity.Character shooter, int damage, float angle, ProjectileFactory.TYPE type) {
	}

	public void playSound(Projectile projectile) {
		Game.getSoundManager().playArrow(owner.getCenterPosition());
	}

	public boolean isAttacking() {
		return currentTime < attackTime;
	}

	public void reloadHalfFast() {
		// Resumes the attack at half-charge, so with attackTime 1 the bow fires 0.5 s later.
		currentTime = attackTime / 2f;
	}

	public int getAttack() {
		// Both bounds are inclusive.
		return MathUtils.random(attackMin, attackMax);
	}

	public void cancel() {
		// Ends an attack without firing.
		currentTime = attackTime;
	}

	public void addAttackMinMax(int min, int max) {
		attackMin += min;
		attackMax += max;
	}

	@Override
	public Team getTeam() {
		return owner.getTeam();
	}

	public void setOwner(com.renvirex.starrows.entity.Character owner) {
		this.owner = owner;
	}

	public abstract ProjectileFactory.TYPE getProjectileType();

	public boolean isAlmostFiring() {
		// True once more than 30% of the charge has passed and before it completes. With
		// attackTime 1, currentTime 0.4 gives 0.6 < 0.7, so the result is true. It is false both
		// when idle and at the very start of a charge.
		return attackTime - currentTime != 0 && attackTime - currentTime < attackTime * 0.7f;
	}

	protected boolean displayProjectile() {
		return true;
	}

	/**
	 * Recreates the transient sprite from the subclass's static image after loading.
	 */
	public abstract void loadTransient();
}
