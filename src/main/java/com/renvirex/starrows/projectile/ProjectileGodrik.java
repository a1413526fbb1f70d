/*
 * Arrow whose empowered form turns a hit into a blast. It is armed in init when a Hero owner is
 * using its STEEL active skill, and that skill is used up at firing time. When the base onHit
 * returns true, the owner gives up half its current HP, nearby enemies are weakened and damaged,
 * and the owner is moved onto the target.
 */
package com.renvirex.starrows.projectile;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.Character;
import com.renvirex.starrows.entity.Entity;
import com.renvirex.starrows.entity.Hero;
import com.renvirex.starrows.gui.menu.HeroBean;

public class ProjectileGodrik extends Projectile {

    private static Sprite spriteLoaded;
    public boolean isKing;

    @Override
    public void init(Character owner, Entity target) {
        super.init(owner, target);

        // A pooled instance keeps the previous shot's flag, so the flag is cleared before the
        // checks.
        this.isKing = false;

        if (owner.bow.projectile != null && owner instanceof Hero) {
            Hero godrik = (Hero) owner;
            if (godrik.isUsingActiveSkill() && godrik.getHeroBean().getActiveSkill() == HeroBean.ActiveSkill.STEEL) {
                this.isKing = true;
                // The skill is unloaded as soon as the arrow is fired, whether or not it later
                // hits.
                godrik.unloadActiveSkill();
            }
        }
    }

    @Override
    public void loadTransient() {
        float oldX = sprite.getX();
        float oldY = sprite.getY();

        sprite.set(spriteLoaded);
        sprite.setPosition(oldX, oldY);
    }

    @Override
    protected boolean onHit(Vector2 speedVector) {
        boolean killed = super.onHit(speedVector);
        if (killed && isKing) {
            // The owner sacrifices half of its current HP to fuel the blast
            int damage = owner.stats.hpCur / 2;
            // hpCur is read before the self-damage, so 201 HP gives a damage of 100 through
            // integer division. The enemy damage below is based on this same amount.
            owner.stats.receiveDamage(owner, damage, 0, ProjectileFactory.TYPE.GODRIK);

            initMultipleTargetsArray();
            // Candidates come from a 120 search around the target. They must not be the owner,
            // must be under 100 units from the arrow (dst2 below 10000 compares squared distance)
            // and must be outside the owner's alliance.
            for (Character character : Game.findCloseCharacters(120, target.getPosition())) {
                if (character != owner &&
                        (character.getCenterPosition().dst2(position) < 10000 &&
                                !character.team.isOnTheSameAllianceAs(owner.team))) {
                    characters.add(character);
                }
            }
            for (Character character : characters) {
                if (character != owner &&
                        (character.getCenterPosition().dst2(position) < 10000 &&
                                !character.team.isOnTheSameAllianceAs(owner.team))) {

                    // The weakened value depends on the owner's team upgrade level: 0 gives 6, 1
                    // gives 11, and any higher level gives 17.
                    switch (owner.team.upgradeLevel) {
                        case 0: character.stats.weakened = 6; break;
                        case 1: character.stats.weakened = 11; break;
                        default: character.stats.weakened = 17; break;
                    }

                }
                // Each collected character takes a tenth of the sacrificed amount, truncated. A
                // damage of 100 gives 10 each, and 5 gives 0.
                character.receiveDamage(owner, (int) (damage * 0.1f), 0, ProjectileFactory.TYPE.GODRIK);
            }
            // The owner moves only after the damage loop, so the distance checks above use
            // positions from before the jump. The hitbox is then rebuilt from the new position.
            owner.getPosition().set(target.getPosition());
            owner.refreshHitboxFromPosition();
            Game.toggleBlinkCamera();
            Game.particleManager.playGodrikExplosion(target.getCenterPosition().x, target.getCenterPosition().y);
        }
        return killed;
    }

    public static void loadImage(TextureAtlas atlasEntities) {
        spriteLoaded = atlasEntities.createSprite("graphics/arrow");
    }

    @Override
    protected Sprite baseSprite() {
        return spriteLoaded;
    }

    @Override
    public void free() {
        ProjectileFactory.godrikPool.free(this);
    }

    @Override
    protected ProjectileFactory.TYPE getType() {
        return ProjectileFactory.TYPE.GODRIK;
    }
}
