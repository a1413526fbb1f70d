/*
 * Standard bow that fires BASIC projectiles, with a default attack time of 0.5 s; setType can
 * change the projectile type. All other behaviour, including the plain arrow sound, comes from
 * Bow.
 */
package com.renvirex.starrows.entity.bow;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.renvirex.starrows.projectile.ProjectileFactory;

public class BasicBow extends Bow {
	private static Sprite bowImage;
	private ProjectileFactory.TYPE type = ProjectileFactory.TYPE.BASIC;

	protected BasicBow() {
		super();
	}

	public BasicBow(int attackMin, int attackMax, float attackTime) {
		super(new Sprite(bowImage), attackMin, attackMax, attackTime);
	}

	@Override
	public void loadTransient() {
		// Rebuilds the transient sprite after loading. loadImage must have run first, because the
		// sprite copies the shared static image.
		bowSprite = new Sprite(bowImage);
	}

	public BasicBow(int attackMin, int attackMax) {
		this(attackMin, attackMax, 0.5f);
	}

	public static void loadImage(TextureAtlas atlas) {
		bowImage = atlas.createSprite("graphics/bow");
	}

	@Override
	public ProjectileFactory.TYPE getProjectileType() {
		return type;
	}

	public void setType(ProjectileFactory.TYPE type) {
		this.type = type;
	}
}
