/*
 * A fast weapon with a default 0.2 attack time that fires SWORD_BOOK projectiles, or whatever
 * setType selects. It does not draw the projectile and plays its own sword sound.
 */
package com.renvirex.starrows.entity.bow;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.projectile.Projectile;
import com.renvirex.starrows.projectile.ProjectileFactory;

public class SwordBook extends Bow {

    private static Sprite bowImage;
    private ProjectileFactory.TYPE type = ProjectileFactory.TYPE.SWORD_BOOK;

    protected SwordBook() {
    }

    public SwordBook(int attackMin, int attackMax, float attackTime) {
        super(new Sprite(bowImage), attackMin, attackMax, attackTime);
    }

    @Override
    public void loadTransient() {
        bowSprite = new Sprite(bowImage);
    }

    public SwordBook(int attackMin, int attackMax) {
        // Gives the two-argument constructor a default attack time of 0.2.
        this(attackMin, attackMax, 0.2f);
    }

    public static void loadImage(TextureAtlas textureAtlas) {
        bowImage = textureAtlas.createSprite("graphics/null");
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
        // Ignores the projectile and plays the sword sound at the owner's center, so the sound
        // follows the shooter rather than the shot.
        Game.getSoundManager().playSwordArrow(owner.getCenterPosition());
    }

    @Override
    protected boolean displayProjectile() {
        return false;
    }
}
