/*
 * Manages character speech labels. addCharacterLabel takes a label from a static pool and queues
 * it as pending. update moves pending labels to the active list once a second, only for owners
 * with no active label, then ticks each active label and returns dead ones to the pool. draw
 * renders the active list.
 */
package com.renvirex.starrows.gui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.renvirex.starrows.Game;

import java.util.Iterator;

public class CharacterLabelHandler
{
    /**
     * Static pool shared by every handler; newObject runs only when no freed label is available.
     */
    private static final Pool<CharacterLabel> LABEL_POOL = new Pool<CharacterLabel>() {
        @Override
        protected CharacterLabel newObject()
        {
            return new CharacterLabel();
        }
    };

    // Labels are added in two steps, to prevent modifying the list during an active iteration.
    // Every second, pending labels are moved into activeCharalabelList.
    private float updateTimer;
    private Array<CharacterLabel> pendingCharalabelList;
    public final Array<CharacterLabel> activeCharalabelList;

    public CharacterLabelHandler()
    {
        this.updateTimer = 0f;
        this.pendingCharalabelList = new Array<>();
        this.activeCharalabelList = new Array<>();
    }

    public void update(float delta)
    {
        this.updateTimer += delta;
        // Promotion runs at most once per second, so a new label can wait up to a second before it
        // shows.
        if (this.updateTimer > 1)
        {
            this.updateTimer = 0f;

            // only add pending labels if their owner is not already represented on the active list
            Iterator<CharacterLabel> it = this.pendingCharalabelList.iterator();
            while (it.hasNext())
            {
                CharacterLabel label = it.next();
                boolean isContained = false;

                for (CharacterLabel l : this.activeCharalabelList)
                {
                    // This is a reference comparison, so each character has at most one active
                    // label and a second line waits until the first dies.
                    if (l.owner == label.owner)
                    {
                        isContained = true;
                        break;
                    }
                }

                if (!isContained)
                {
                    this.activeCharalabelList.add( label );
                    // Only promoted labels leave the pending list; a second pending label for the
                    // same owner then finds the first on the active list and stays for a later
                    // pass.
                    it.remove();
                }
            }
        }

        // The loop runs backwards so removeIndex does not shift labels that have not been visited
        // yet.
        for (int i = this.activeCharalabelList.size - 1; i >= 0; i--)
        {
            CharacterLabel label = this.activeCharalabelList.get( i );

            label.update( delta );

            if (!label.isAlive)
            {
                LABEL_POOL.free( label );
                this.activeCharalabelList.removeIndex( i );
            }
        }
    }

    public void draw(ShapeRenderer shapeRenderer, SpriteBatch batch, BitmapFont font)
    {
        // Only the shape renderer gets the camera matrix here; the batch keeps whatever projection
        // the caller set.
        shapeRenderer.setProjectionMatrix( Game.camera.combined );

        for (CharacterLabel label : this.activeCharalabelList)
        {
            label.draw( batch, font, shapeRenderer );
        }

        // Resets the colour the labels leave behind, so later shape drawing starts from white.
        shapeRenderer.setColor( Color.WHITE );
    }

    public void addCharacterLabel(com.renvirex.starrows.entity.Character character, String text)
    {
        this.addCharacterLabel( character, text, 0f );
    }

    public void addCharacterLabel(com.renvirex.starrows.entity.Character character, String text, float delay)
    {
        // A positive delay becomes negative, since CharacterLabel counts up from that value. A
        // delay of 1.5 becomes -1.5, and the first character appears after about 1.53 seconds.
        delay = (delay > 0f) ? delay * -1f : delay;

        CharacterLabel label = LABEL_POOL.obtain();
        // In online games the colour markup tags [YELLOW], [RED], [GREEN] and [] are stripped
        // before display.
        label.init( character, (Game.isOnline) ? text.replaceAll( "\\[YELLOW\\]", "" ).replaceAll( "\\[RED\\]", "" ).replaceAll( "\\[GREEN\\]", "" )
                .replaceAll( "\\[\\]", "" ) : text, delay );
        this.pendingCharalabelList.add( label );
    }
}
