/*
 * A bow that fires GOLD projectiles with an attack time of 1.35, drawing its own Sprite copied
 * from an image that all gold bows share.
 */
package com.renvirex.starrows.entity.bow;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.renvirex.starrows.projectile.ProjectileFactory;

public class GoldBow extends Bow {

	private static Sprite bowImage;

	protected GoldBow() {
	}
	
	public GoldBow(int attackMin, int attackMax) {
		super(new Sprite(bowImage), attackMin, attackMax, 1.35f);
	}

	@Override
	public void loadTransient() {
		bowSprite = new Sprite(bowImage);
	}
	
	/**
	 * Must be called before any constructor or loadTransient, because both copy bowImage.
	 */
	public static void loadImage(TextureAtlas textureAtlas){
		bowImage = textureAtlas.createSprite("graphics/goldbow");
	}

	@Override
	public ProjectileFactory.TYPE getProjectileType() {
		return ProjectileFactory.TYPE.GOLD;
	}
	
}
