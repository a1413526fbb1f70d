/*
 * Crossbow-style weapon that fires ARBA projectiles by default and uses a default attack time of
 * 0.85 s. Every attack upgrade on a hero-owned arbalest also shortens its attack time, and each
 * shot plays the heavy-arrow sound.
 */
package com.renvirex.starrows.entity.bow;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.Hero;
import com.renvirex.starrows.projectile.Projectile;
import com.renvirex.starrows.projectile.ProjectileFactory;

public class Arbalest extends Bow {
	private static Sprite bowImage;
	private ProjectileFactory.TYPE type = ProjectileFactory.TYPE.ARBA;

	protected Arbalest() {
		super();
	}
	/**
	 * Passes attack as both the minimum and the maximum, so getAttack returns exactly that value.
	 */
	public Arbalest(int attack, float attackTime) {
		super(new Sprite(bowImage), attack, attack, attackTime);
	}

	@Override
	public void loadTransient() {
		bowSprite = new Sprite(bowImage);
	}

	public Arbalest(int attack) {
		this(attack, 0.85f);
	}

	@Override
	public void addAttackMinMax(int min, int max) {
		super.addAttackMinMax(min, max);
		levelUp();
	}

	private void levelUp() {
		if(owner != null && owner instanceof Hero) {
			// The attack time shrinks by 2% per upgrade only while it is at least 0.15 s, e.g.
			// 0.85 becomes 0.833. The last step can land slightly below 0.15.
			if(attackTime >= 0.15) {
				attackTime *= 0.98f;
			}
		}
	}

	public static void loadImage(TextureAtlas atlas) {
		bowImage = atlas.createSprite("graphics/arbalest");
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
		Game.getSoundManager().playHeavyArrow(owner.getCenterPosition());
	}
}
