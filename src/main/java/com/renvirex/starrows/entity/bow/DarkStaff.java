/*
 * Variant of BasicStaff that fires DARKNESS projectiles and uses its own image. The multi-target
 * volley, the hidden aiming projectile and the fireball sound stay unchanged.
 */
package com.renvirex.starrows.entity.bow;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.projectile.Projectile;
import com.renvirex.starrows.projectile.ProjectileFactory;

public class DarkStaff extends BasicStaff {
	private static Sprite bowImage;

	protected DarkStaff() {
		super();
	}

	public DarkStaff(int attackMin, int attackMax, float attackTime) {
		// The static image must be loaded through loadImage before this runs, because the sprite
		// copies it.
		super(new Sprite(bowImage), attackMin, attackMax, attackTime);
	}

	@Override
	public void loadTransient() {
		bowSprite = new Sprite(bowImage);
	}

	public static void loadImage(TextureAtlas atlas) {
		bowImage = atlas.createSprite("graphics/darkwand");
	}

	@Override
	public ProjectileFactory.TYPE getProjectileType() {
		return ProjectileFactory.TYPE.DARKNESS;
	}

	@Override
	public void playSound(Projectile projectile) {
		Game.getSoundManager().playFireBall(owner.getCenterPosition());
	}
}
