/*
 * Magic staff whose update replaces Bow.update. When a charge completes, it sends MAGIC
 * projectiles at several nearby enemies in range as well as at the current target, then plays the
 * fireball sound. It shows no aiming projectile and clamps its sprite rotation so the staff stays
 * tilted upward. BlueStaff and DarkStaff extend it and change the projectile type and image, and
 * for BlueStaff the charge speed.
 */
package com.renvirex.starrows.entity.bow;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.Entity;
import com.renvirex.starrows.entity.Hero;
import com.renvirex.starrows.projectile.Projectile;
import com.renvirex.starrows.projectile.ProjectileFactory;
import com.renvirex.starrows.utils.Utils;

public class BasicStaff extends Bow {
	private static Sprite bowImage;

	protected BasicStaff() {
		super();
	}

	public BasicStaff(int attackMin, int attackMax, float attackTime) {
		super(new Sprite(bowImage), attackMin, attackMax, attackTime);
	}

	/**
	 * Lets subclasses supply their own sprite while reusing this class's firing logic.
	 */
	public BasicStaff(Sprite bowSprite, int attackMin, int attackMax, float attackTime) {
		super(bowSprite, attackMin, attackMax, attackTime);
	}

	@Override
	public void loadTransient() {
		bowSprite = new Sprite(bowImage);
	}

	public BasicStaff(int attackMin, int attackMax) {
		this(attackMin, attackMax, 1.7f);
	}

	public static void loadImage(TextureAtlas atlas) {
		bowImage = atlas.createSprite("graphics/staff");
	}

	@Override
	public ProjectileFactory.TYPE getProjectileType() {
		return ProjectileFactory.TYPE.MAGIC;
	}

	@Override
	public void playSound(Projectile projectile) {
		Game.getSoundManager().playFireBall(owner.getCenterPosition());
	}

	@Override
	public void update(float delta) {
		// Unlike Bow.update, this charges without checking the target and without the frost
		// slowdown. When no attack is in progress, nothing happens.
		if(currentTime < attackTime) {
			// A hero with its bow hidden runs the active skill instead of charging.
			if(owner.displayBow || !(owner instanceof Hero)) {
				currentTime += delta;
				if(currentTime >= attackTime) {
					currentTime = attackTime;
					int countHits = 0;
					for(com.renvirex.starrows.entity.Character target : owner.findCloseCharacters()) {
						if(!target.getTeam().isOnTheSameAllianceAs(owner.getTeam())) {
							if(owner.getRange().contains(target.getCenterPosition())) {
								// The current target is skipped here because it gets its own
								// projectile after the loop.
								if(this.target != target) {
									ProjectileFactory.addProjectileToEntityHandler(getProjectileType(), owner, target);
									countHits++;
									// The volley stops after upgradeLevel * 2 + 2 extra
									// projectiles, e.g. 2 at level 0 and 4 at level 1.
									if(countHits > owner.team.upgradeLevel * 2 + 1) {
										break;
									}
								}
							}
						}
					}
					if (null != this.target && this.target.isAlive()) {
						ProjectileFactory.addProjectileToEntityHandler(getProjectileType(), owner, this.target);
					}
					playSound(null);
				}
			} else {
				useSpecialSkill();
			}
		}
	}

	@Override
	protected boolean displayProjectile() {
		// Returning false makes fire skip creating an aiming projectile.
		return false;
	}

	@Override
    protected void bowPositionning(Entity target) {
		Vector2 dest = Utils.tmp().set(owner.getPosition()).sub(target.getCenterPosition()).nor();
        bowSprite.setPosition(owner.getPosition().x - dest.x * 3f + 7f, owner.getPosition().y - dest.y * 3f);
        float rotation = dest.angle();
        // Angles between 40 and 220 degrees clamp to 40, and angles of 220 or more clamp to 320.
        // For example, 90 becomes 40 and 250 becomes 320.
        if(rotation > 40 && rotation < 220) {
        	rotation = 40;
        } else if(rotation >= 220) {
        	rotation = 320;
        }
        bowSprite.setRotation(rotation);
		owner.lookAt(target.getPosition());
	}

	@Override
	public Vector2 getCenterPosition() {
		return null;
	}
}
