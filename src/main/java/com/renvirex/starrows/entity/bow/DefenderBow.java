/*
 * Bow that fires KING projectiles, with a default attack time of 1 s. It uses Bow's standard
 * update, aiming and arrow sound.
 */
package com.renvirex.starrows.entity.bow;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.renvirex.starrows.projectile.ProjectileFactory;

public class DefenderBow extends Bow {
	private static Sprite bowImage;

	protected DefenderBow() {
		super();
	}

	public DefenderBow(int attackMin, int attackMax) {
		// The two-argument form fixes the attack time at 1 second.
		super(new Sprite(bowImage), attackMin, attackMax, 1f);
	}

	public DefenderBow(int attackMin, int attackMax, float attackTime) {
		super(new Sprite(bowImage), attackMin, attackMax, attackTime);
	}

	@Override
	public void loadTransient() {
		bowSprite = new Sprite(bowImage);
	}

	public static void loadImage(TextureAtlas atlas) {
		bowImage = atlas.createSprite("graphics/defenderbow");
	}

	@Override
	public ProjectileFactory.TYPE getProjectileType() {
		return ProjectileFactory.TYPE.KING;
	}
}
