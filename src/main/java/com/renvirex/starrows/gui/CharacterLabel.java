/*
 * Pooled speech-bubble label that types its text out above a character. init() must run before
 * update or draw. update() reveals characters every DELAY seconds, with longer pauses after full
 * stops and commas, then keeps the finished text for a while before clearing isAlive. draw() sizes
 * a dark box with a white border and a pointer triangle to the wrapped text and places it in
 * screen coordinates from the owner's position.
 */
package com.renvirex.starrows.gui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pool;
import com.renvirex.starrows.utils.Utils;

public class CharacterLabel
    implements Pool.Poolable
{
    /**
     * Seconds per revealed character, about 36 characters per second.
     */
    private static final float DELAY = 0.028f;

    /** Text wrap width, a third of the screen width. */
    private static float wrapWidth;

    /** Pixel distance always at 8px. */
    private static final float MARGIN = 8f;

    private static final Color COLOR_BACKGROUND = new Color( 0.1f, 0.1f, 0.1f, 1 );

    private int currentCharIndex;
    private boolean isComplete;
    private float timer;

    private String fullText;
    private String currentText;

    private GlyphLayout layout;

    public com.renvirex.starrows.entity.Character owner;
    public boolean isAlive;

    CharacterLabel()
    {

        // This is recomputed on each construction and is static, so every label shares the latest
        // screen width.
        wrapWidth = Gdx.graphics.getWidth() / 3f;
    }

    @Override
    public void reset()
    {
        // Only marks the label dead; the text, owner and layout stay until the next init.
        this.isAlive = false;
    }

    public void init(com.renvirex.starrows.entity.Character owner, String fullText, float timer)
    {
        this.owner = owner;
        this.fullText = fullText;
        this.currentCharIndex = 0;
        this.isComplete = false;
        // The handler passes zero or a negative start value; a negative timer delays the first
        // character by that many seconds.
        this.timer = timer;
        this.currentText = "";

        this.isAlive = true;
        this.layout = new GlyphLayout();
    }

    public void init(com.renvirex.starrows.entity.Character owner, String fullText)
    {
        this.init( owner, fullText, 0f );
    }

    public void update(float delta)
    {
        if (this.isComplete)
        {
            // keep the finished text visible for a while before dying
            this.timer += delta;
            // currentCharIndex / 16 is integer division. A 40-character text gives 2, so it
            // lingers 2 seconds; any text under 32 characters uses the 1.5-second floor.
            if (this.timer > 1.5f && this.timer > this.currentCharIndex / 16)
            {
                this.isAlive = false;
            }

            return;
        }

        this.timer += delta;

        // continue with next characters
        if (this.timer < DELAY)
                return;

        // Catch-up after a slow frame: with timer 0.09, charNum is 3, so up to three characters
        // are revealed in one call.
        int charNum = (int)(this.timer / DELAY);

        // we can add several characters at once
        for (int i = 0; i < charNum; i++)
        {
            // The timer is reset on each iteration, so leftover time is dropped rather than
            // carried into the next frame.
            this.timer = 0f;

            // Empty text completes at once; without this check, charAt(0) would throw.
            if (this.fullText.length() == 0)
            {
                this.isComplete = true;
                return;
            }

            char nextCharacter = this.fullText.charAt( this.currentCharIndex );

            // small pause after a sentence
            if (nextCharacter == '.')
            {
                // A negative timer makes the next reveal wait 0.3 + 0.028 seconds.
                this.timer = -0.3f;

                // only one at a time when pausing
                if (charNum > 1)
                        return;
            }
            else if (nextCharacter == ',')
            {
                this.timer = -0.18f;
                if (charNum > 1)
                        return;
            }

            this.currentText += nextCharacter;

            this.currentCharIndex++;

            if (this.currentCharIndex == this.fullText.length())
            {
                this.isComplete = true;
                this.timer = 0f;
                return;
            }
        }
    }

    public void draw(SpriteBatch batch, BitmapFont font, ShapeRenderer shapeRenderer)
    {
        if (this.currentText.length() == 0)
        {
            return;
        }

        this.layout.setText( font, this.currentText, Color.WHITE, wrapWidth, Align.left, true );

        float width = this.layout.width + MARGIN * 2;
        // Height is negative, so rectangles drawn from y extend downward from the top of the text.
        float height = -this.layout.height - MARGIN * 2 - 4;
        float x = Utils.absoluteToScreenX(this.owner.getPosition().x) - MARGIN;
        // y is the top of the box: the owner's position plus 40 world units, converted to the
        // screen, plus the margin and the text height.
        float y = Utils.absoluteToScreenY(this.owner.getPosition().y + 40) + MARGIN + this.layout.height;

        shapeRenderer.begin( ShapeRenderer.ShapeType.Filled );

        // border
        shapeRenderer.setColor( Color.WHITE );
        // The pointer's base width is half the box width, clamped to 22..35; a 100-pixel box gives
        // 50, which is clamped to 35.
        int triangleHeight = (int) (width / 2f);

        if (triangleHeight > 35)
                triangleHeight = 35;
        if (triangleHeight < 22)
                triangleHeight = 22;

        // The border is a rectangle one pixel larger on each side plus a slightly larger triangle,
        // drawn first so the dark fill covers all but the edge.
        shapeRenderer.rect( x - 1, y + 1, width + 2, height - 2 );
        shapeRenderer.triangle( x + triangleHeight + 1, y + height, x + 4, y + height + 10, x + 36, y + height - 22 );

        // actual label
        shapeRenderer.setColor( COLOR_BACKGROUND );
        shapeRenderer.rect( x, y, width, height );
        shapeRenderer.triangle( x + triangleHeight, y + height, x + 5, y + height + 10, x + 35, y + height - 20 );
        shapeRenderer.end();

        // The label opens its own batch after ending the shape renderer, so the caller must not
        // have begun the batch.
        batch.begin();
        // The text is drawn at the owner's screen x without MARGIN, so it sits inset by MARGIN
        // inside the box.
        font.draw( batch, this.currentText,
            Utils.absoluteToScreenX(this.owner.getPosition().x),
            Utils.absoluteToScreenY(this.owner.getPosition().y + 40) + this.layout.height, wrapWidth,
            Align.left, true );
        batch.end();
    }

    public void drawDebug(ShapeRenderer shapeRender)
    {

    }

}
