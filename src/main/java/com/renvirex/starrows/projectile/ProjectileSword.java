/*
 * Makes a sword projectile that hovers next to its caster before it launches. init places it at a
 * random angle around the owner's centre and rotates it along the line to the target. update then
 * spends LAUNCH_DELAY seconds drifting and fading in. After that it moves at SPEED along that line
 * each frame and deals damage once the centre of its sprite falls inside the target's hitbox. If
 * the target is missing, dead or on the owner's team, the sword fades out and dies. Instances go
 * back to the sword pool through free.
 */
package com.renvirex.starrows.projectile;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.renvirex.starrows.entity.Character;
import com.renvirex.starrows.entity.Entity;

public class ProjectileSword extends Projectile {
    private static Sprite spriteLoaded;
    private static final float LAUNCH_DELAY = .5f;
    /**
     * Seconds left in the hover phase; init resets it to LAUNCH_DELAY, and the sword moves only
     * once it reaches zero or less.
     */
    private float countdown;
    /**
     * Set when the target becomes invalid, and cleared only by init.
     */
    private boolean isFading;
    private Color color;

    public static void loadImage(TextureAtlas atlas) {
        spriteLoaded = atlas.createSprite("graphics/sword");
    }

    @Override
    public void loadTransient() {
        float x = sprite.getX();
        float y = sprite.getY();
        sprite.set(spriteLoaded);
        sprite.setPosition(x, y);
    }

    @Override
    protected Sprite baseSprite() {
        return spriteLoaded;
    }

    @Override
    public void free() {
        ProjectileFactory.swordPool.free(this);
    }

    @Override
    public void init(Character from, Entity target) {
        // The offset (w/2, h/2 + 20) is rotated by a random whole degree and 10 is added to its x
        // before it is subtracted from the owner's centre. For a 20x40 sprite at 0 degrees this
        // puts the corner at centre minus (20, 40).
        position = from.getCenterPosition().cpy().sub(new Vector2(
                sprite.getWidth() / 2f,
                sprite.getHeight() / 2f + 20)
                .rotate(MathUtils.random(360))
                .sub(-10f, 0));
        owner = from;
        this.target = target;
        velocity.x = 0f;
        velocity.y = 0f;

        alive = true;
        // The target point is the target's centre shifted by half the sprite, so that it lines up
        // with the sprite's bottom-left position.
        Vector2 direction = position.cpy().sub(target.getCenterPosition().cpy()
                .sub(sprite.getWidth()
                        / 2f, sprite.getHeight() / 2f)).nor();
        sprite.setRotation(direction.angle());
        sprite.setPosition(position.x, position.y);

        isImmune = false;
        countdown = LAUNCH_DELAY;
        color = Color.WHITE.cpy();
        isFading = false;
        hasMaxLife = false;
    }

    @Override
    public void update(float delta) {
        float offset;
        if (isFading) {
            // Alpha drops by 2 per second, so a fully opaque sword disappears in 0.5 s and dies
            // once alpha goes below zero.
            color.a -= delta * 2f;
            if (color.a < 0f) {
                die();
            } else {
                sprite.setColor(color);
            }
        }

        // Any of these cases starts the fade instead of moving, including a target that changed to
        // the owner's team.
        if (target == null || !target.isAlive() || (owner != null &&
                target.getTeam() == owner.team)) {
            isFading = true;
        } else {
            Vector2 direction = position.cpy()
                    .sub(target.getCenterPosition().cpy().sub(
                            sprite.getWidth() / 2f,
                            sprite.getHeight() / 2f)).nor();

            if (countdown > 0f) {
                sprite.setRotation(direction.angle());
                // Because countdown is at most 0.5, countdown / 1.5 stays within [0, 1/3] and the
                // modulo never wraps. The exp5 result therefore stays between about -0.035 and
                // -0.05, so the sword sinks slightly each frame.
                offset = Interpolation.exp5.apply(-.05f, .05f, countdown / 1.5f % 1f);
                // Fade-in: a countdown of 0.5 gives alpha 0, 0.25 gives 0.5, and values near 0
                // give almost 1.
                color.a = Interpolation.linear.apply(1f, 0f, countdown / (LAUNCH_DELAY));
                countdown -= delta;
                sprite.setColor(color);
                position.y += offset;
                sprite.setY(position.y);
            } else {
                velocity.x = direction.x * SPEED;
                velocity.y = direction.y * SPEED;
                position.x += velocity.x * delta;
                position.y += velocity.y * delta;
                sprite.setPosition(position.x, position.y);
                sprite.setRotation(direction.angle());

                // The hit test uses the centre of the sprite's bounding rectangle, which takes
                // rotation into account, against the target's hitbox.
                if (target.getHitboxTarget().contains(sprite.getBoundingRectangle().x +
                                sprite.getBoundingRectangle().width / 2,
                        sprite.getBoundingRectangle().y + sprite.getBoundingRectangle().height / 2)) {
                    dealDamageToTarget(direction);
                    die();
                } else if (!target.isAlive() || (owner != null &&
                        target.getTeam() == owner.team)) {
                    die();
                }
            }
        }
    }

    @Override
    protected ProjectileFactory.TYPE getType() {
        return ProjectileFactory.TYPE.SWORD_BOOK;
    }

    /**
     * Left empty so that swords draw no water reflection.
     */
    @Override
    public void drawWaterReflection(SpriteBatch batch) {

    }

}
