/*
 * A bow with a default 0.5 attack time that fires SACRED projectiles unless setType picks another
 * projectile type for this instance.
 */
package com.renvirex.starrows.entity.bow;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.renvirex.starrows.projectile.ProjectileFactory;

public class SacredBow extends Bow {

    private static Sprite bowImage;
    /**
     * Held per instance, so setType changes what one bow fires without affecting others.
     * getProjectileType returns it unchanged.
     */
    private ProjectileFactory.TYPE type = ProjectileFactory.TYPE.SACRED;

    protected SacredBow() {
    }

    public SacredBow(int attackMin, int attackMax, float attackTime) {
        super(new Sprite(bowImage), attackMin, attackMax, attackTime);
    }

    @Override
    public void loadTransient() {
        bowSprite = new Sprite(bowImage);
    }

    /**
     * The two-argument form is used when the default 0.5 attack time is wanted.
     */
    public SacredBow(int attackMin, int attackMax) {
        this(attackMin, attackMax, 0.5f);
    }

    public static void loadImage(TextureAtlas textureAtlas) {
        bowImage = textureAtlas.createSprite("graphics/sacred_bow");
    }

    @Override
    public ProjectileFactory.TYPE getProjectileType() {
        return type;
    }

    public void setType(ProjectileFactory.TYPE type) {
        this.type = type;
    }
}
