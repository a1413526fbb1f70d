/*
 * Cuts a sprite sheet into four looping direction animations. The region is split into a grid of 3
 * columns by 4 rows. Each row becomes one direction's frames, in the order up, right, down, left.
 * Each animation plays its frames at 0.1 s in ping-pong mode.
 */
package com.renvirex.starrows.entity;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class SpriteAnimation {

    public static final int FRAME_COLS = 3;
    public static final int FRAME_ROWS = 4;
    public static final float FRAME_DURATION = 0.1f;

    private Animation topAnimation;
    private Animation rightAnimation;
    private Animation downAnimation;
    private Animation leftAnimation;

    public SpriteAnimation(TextureRegion textureRegion) {
        TextureRegion[] topFrames = new TextureRegion[FRAME_COLS];
        TextureRegion[] rightFrames = new TextureRegion[FRAME_COLS];
        TextureRegion[] downFrames = new TextureRegion[FRAME_COLS];
        TextureRegion[] leftFrames = new TextureRegion[FRAME_COLS];
        // Cell size uses integer division. A 96x128 region gives 32x32 cells; when the size does
        // not divide evenly, the leftover pixels at the right or bottom edge are not used.
        TextureRegion[][] allFrames = textureRegion.split(textureRegion.getRegionWidth() / FRAME_COLS, textureRegion.getRegionHeight() / FRAME_ROWS);

        for (int i = 0; i < FRAME_ROWS; ++i) {
            for (int j = 0; j < FRAME_COLS; ++j) {
                // Row order in the sheet fixes the direction: row 0 is up, 1 right, 2 down, 3
                // left.
                switch (i) {
                    case 0:
                        topFrames[j] = allFrames[i][j];
                        break;
                    case 1:
                        rightFrames[j] = allFrames[i][j];
                        break;
                    case 2:
                        downFrames[j] = allFrames[i][j];
                        break;
                    case 3:
                        leftFrames[j] = allFrames[i][j];
                        break;
                }
            }
        }

        topAnimation = new Animation<TextureRegion>(FRAME_DURATION, topFrames);
        rightAnimation = new Animation<TextureRegion>(FRAME_DURATION, rightFrames);
        downAnimation = new Animation<TextureRegion>(FRAME_DURATION, downFrames);
        leftAnimation = new Animation<TextureRegion>(FRAME_DURATION, leftFrames);

        // With three frames, libGDX ping-pong plays frames 0, 1, 2, 1 and repeats, so one cycle
        // takes 0.4 s.
        topAnimation.setPlayMode(Animation.PlayMode.LOOP_PINGPONG);
        rightAnimation.setPlayMode(Animation.PlayMode.LOOP_PINGPONG);
        downAnimation.setPlayMode(Animation.PlayMode.LOOP_PINGPONG);
        leftAnimation.setPlayMode(Animation.PlayMode.LOOP_PINGPONG);
    }

    public Animation getUpAnimation() {
        return topAnimation;
    }

    public Animation getRightAnimation() {
        return rightAnimation;
    }

    public Animation getDownAnimation() {
        return downAnimation;
    }

    public Animation getLeftAnimation() {
        return leftAnimation;
    }
}
