/*
 * Scene2d group that draws a click marker from four copies of one sprite, each rotated to one
 * side. addCursorAction places the group, tints the pieces and starts a half-second animation in
 * which each piece slides 10 units while fading out. A forever action re-applies the stored
 * position each frame. Nothing starts once the player is dead or the game is won or lost.
 */
package com.renvirex.starrows.gui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.renvirex.starrows.Game;

public class Cursor extends Group {

    private static final float FADE_OUT_TIME = 0.5f;
    private static final int MOVE_OFFSET = 10;
    /**
     * pow4In keeps the pieces nearly opaque for most of the fade and drops alpha sharply near the
     * end.
     */
    private static final Interpolation INTERPOLATION = Interpolation.pow4In;

    public static final Color MOVE_COLOR = new Color( 0.53f, 0.6f, 1f, 0.65f );
    public static final Color NEUTRAL_COLOR = new Color( 1f, 1f, 1f, 0.65f );
    public static final Color ATTACK_COLOR = new Color( 1f, 0f, 0f, 0.65f );

    private Vector2 position;

    private Image cursorTop;
    private Image cursorLeft;
    private Image cursorRight;
    private Image cursorBottom;

    private Image[] cursors;

    private float cursorSize;

    public Cursor(TextureRegion cursorSprite)
    {
        this.position = new Vector2();

        this.cursorTop = new Image( cursorSprite );
        this.cursorLeft = new Image( cursorSprite );
        this.cursorRight = new Image( cursorSprite );
        this.cursorBottom = new Image( cursorSprite );

        this.cursors = new Image[] { this.cursorTop, this.cursorRight, this.cursorBottom, this.cursorLeft };

        // The width is read before scaling; setScale does not change an actor's width, so the
        // offsets below use the unscaled size.
        this.cursorSize = this.cursorTop.getWidth();

        float halfCursorWidth = this.cursorSize / 2;

        // initiate all the cursors
        for (int i = 0; i < 4; i++)
        {
            Image cursor = this.cursors[i];
            cursor.setScale( 0.4f );
            // The origin is at the sprite's center, so scaling and rotation act around it.
            cursor.setOrigin( halfCursorWidth, halfCursorWidth );
        }

        this.cursorLeft.setRotation( 270 );
        this.cursorRight.setRotation( 90 );
        this.cursorBottom.setRotation( 0 );
        this.cursorTop.setRotation( 180 );

        for (int i = 0; i < 4; i++)
        {
            this.addActor( this.cursors[i] );
        }

        // add an action that will set the cursor position every frame
        this.addAction( Actions.forever( new RepeatAction() {
            @Override
            public boolean delegate(float delta)
            {
                Cursor.this.setPosition( Cursor.this.position.x, Cursor.this.position.y );
                return super.delegate( delta );
            }
        } ) );
    }

    public void addCursorAction(Vector2 position, Color color)
    {
        if (!Game.player.isAlive() || Game.victory || Game.defeat)
                return;

        // Keeps the caller's vector itself, so if the caller later changes it, the per-frame
        // action moves the cursor with it.
        this.position = position;
        for (Image i : this.cursors)
        {
            i.setColor( color );
            // setColor restores alpha to the colour's 0.65, and clearing actions stops any
            // unfinished fade or slide, so a new click restarts the animation.
            i.clearActions();
        }

        this.setPosition( this.position.x, this.position.y );

        // Offsets are relative to the group. The top piece starts at y 0 and slides down 10, the
        // bottom piece starts at -cursorSize and slides up, and both are centred horizontally by
        // -cursorSize/2.
        this.cursorTop.setPosition( -this.cursorSize / 2, 0 );
        this.cursorTop.addAction( Actions.parallel( Actions.moveBy( 0, -MOVE_OFFSET, FADE_OUT_TIME, Interpolation.pow2 ),
            Actions.fadeOut( FADE_OUT_TIME, INTERPOLATION ) ) );

        this.cursorBottom.setPosition( -this.cursorSize / 2, -this.cursorSize );
        this.cursorBottom.addAction( Actions.parallel( Actions.moveBy( 0, MOVE_OFFSET, FADE_OUT_TIME, Interpolation.pow2 ),
            Actions.fadeOut( FADE_OUT_TIME, INTERPOLATION ) ) );

        // The side pieces mirror this: the left piece starts at -cursorSize and moves +10, the
        // right piece starts at 0 and moves -10.
        this.cursorLeft.setPosition( -this.cursorSize, -this.cursorSize / 2 );
        this.cursorLeft.addAction( Actions.parallel( Actions.moveBy( MOVE_OFFSET, 0, FADE_OUT_TIME, Interpolation.pow2 ),
            Actions.fadeOut( FADE_OUT_TIME, INTERPOLATION ) ) );

        this.cursorRight.setPosition( 0, -this.cursorSize / 2 );
        this.cursorRight.addAction( Actions.parallel( Actions.moveBy( -MOVE_OFFSET, 0, FADE_OUT_TIME, Interpolation.pow2 ),
            Actions.fadeOut( FADE_OUT_TIME, INTERPOLATION ) ) );
    }
}
