/*
 * Large bow that fires GODRIK projectiles, with a default attack time of 0.7 s. It charges twice
 * as fast while its owner stands in its own base near an allied fountain.
 */
package com.renvirex.starrows.entity.bow;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.projectile.Projectile;
import com.renvirex.starrows.projectile.ProjectileFactory;
import com.renvirex.starrows.projectile.ProjectileGodrik;

public class GodrikBow extends Bow {
	private static Sprite bowImage;
	private ProjectileFactory.TYPE type = ProjectileFactory.TYPE.GODRIK;

	protected GodrikBow() {
		super();
	}

	public GodrikBow(int attackMin, int attackMax, float attackTime) {
		super(new Sprite(bowImage), attackMin, attackMax, attackTime);
	}
	@Override
	public void loadTransient() {
		bowSprite = new Sprite(bowImage);
	}

	public GodrikBow(int attackMin, int attackMax) {
		this(attackMin, attackMax, 0.7f);
	}

	public static void loadImage(TextureAtlas atlas) {
		bowImage = atlas.createSprite("graphics/godrikbow");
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
		// The argument must be a ProjectileGodrik. Its isKing flag selects the special sound over
		// the heavy-arrow sound.
		if(((ProjectileGodrik)projectile).isKing) {
			Game.getSoundManager().playSpecialGodrikArrow(owner.getCenterPosition());
		} else {
			Game.getSoundManager().playHeavyArrow(owner.getCenterPosition());
		}
	}

	@Override
	public void update(float delta) {
		if (owner.isInOwnBase() && owner.isNearAllyFountain()) {
			// Doubling delta before Bow.update halves the charge time, e.g. 0.7 s becomes 0.35 s.
			// The frost slowdown still applies on top.
			delta *= 2f;
		}
		super.update(delta);
	}

	@Override
	public boolean isBig() {
		return true;
	}
}
