/*
 * Bow that fires FIRE projectiles, with an update that replaces Bow.update; setType can change the
 * projectile type. When a charge completes and the owner is a hero with a team upgrade level above
 * zero or an active skill in use, extra projectiles go to enemies in range besides the target. The
 * fireball sound then plays.
 */
package com.renvirex.starrows.entity.bow;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.Hero;
import com.renvirex.starrows.projectile.Projectile;
import com.renvirex.starrows.projectile.ProjectileFactory;

public class FireBow extends Bow {
	private static Sprite bowImage;
	private ProjectileFactory.TYPE type = ProjectileFactory.TYPE.FIRE;

	protected FireBow() {
		super();
	}

	public FireBow(int attackMin, int attackMax, float attackTime) {
		super(new Sprite(bowImage), attackMin, attackMax, attackTime);
	}

	@Override
	public void loadTransient() {
		bowSprite = new Sprite(bowImage);
	}

	private int getMaxArrows() {
		// Sets the extra-arrow cap by team upgrade level: 1 at level 1, 4 at level 2, and 0 at
		// every other level.
		switch (owner.team.upgradeLevel) {
			case 0:
				return 0;

			case 1:
				return 1;

			case 2:
				return 4;
		}
		return 0;
	}

	@Override
	public void update(float delta) {
		super.updateProjectile();
		// Charges without the frost slowdown and without the target check that Bow.update applies.
		if(currentTime < attackTime) {
			currentTime += delta;
			if(currentTime >= attackTime) {
				currentTime = attackTime;
				int countHits = 0;
				if(owner instanceof Hero && (owner.team.upgradeLevel > 0 || ((Hero)owner).isUsingActiveSkill())) {
					for(com.renvirex.starrows.entity.Character target : owner.findCloseCharacters()) {
						if(!target.getTeam().isOnTheSameAllianceAs(owner.getTeam())) {
							if(owner.getRange().contains(target.getCenterPosition())) {
								if(this.target != target) {
									ProjectileFactory.addProjectileToEntityHandler(getProjectileType(), owner, target);
									countHits++;
									// The cap is ignored while the active skill is in use, so
									// every eligible enemy is shot. At level 1 without the skill,
									// the loop stops after one extra arrow.
									if(countHits >= getMaxArrows() && !((Hero)owner).isUsingActiveSkill()) {
										break;
									}
								}
							}
						}
					}
				}
				// The main target is shot last and only while it is alive, even when no extra
				// arrows were fired.
				if (null != this.target && this.target.isAlive()) {
					ProjectileFactory.addProjectileToEntityHandler(getProjectileType(), owner, this.target);
				}
				playSound(null);
			}
		}
	}

	public static void loadImage(TextureAtlas atlas) {
		bowImage = atlas.createSprite("graphics/fire_bow");
	}

	@Override
	public ProjectileFactory.TYPE getProjectileType() {
		return type;
	}

	public void setType(ProjectileFactory.TYPE type) {
		this.type = type;
	}

	@Override
	public void playSound(Projectile projectile) {
		Game.getSoundManager().playFireBall(owner.getCenterPosition());
	}
}
