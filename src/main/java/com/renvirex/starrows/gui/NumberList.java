/*
 * Floating combat numbers. add() takes a pooled Damage, sets its text and colour from the value
 * and TYPE, and queues it. render() advances each entry by the frame time, draws it rising over
 * its world position in the big or normal font, and returns it to the pool once DISPLAY_TIME has
 * passed.
 */
package com.renvirex.starrows.gui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.Ressources;
import com.renvirex.starrows.utils.Utils;

import java.util.Iterator;

public class NumberList {
    
    private static final Pool<Damage> damagePool = new Pool<Damage>() {
        @Override
        protected Damage newObject() {
            // Damage is a non-static inner class and needs an outer instance, which the GUI's
            // damageList supplies, so Game.getGameGUI() must be ready before the first add.
            return Game.getGameGUI().damageList.new Damage();
        }
    };
    
    private Array<Damage> damageList;
	private boolean sort;
	private GlyphLayout layout;
	
	NumberList() {
	    this.damageList = new Array<Damage>();
		this.sort = false;
		this.layout = new GlyphLayout();
	}
	
	public void add(int value, float x, float y, TYPE type) {
		Damage damage = damagePool.obtain();
		damage.init(x, y, value, type);
		this.damageList.add(damage);
	}
	
	public void render(SpriteBatch batch) {
		
		Iterator<Damage> iter = this.damageList.iterator();
		while (iter.hasNext()) {
			Damage d = iter.next();
			// Updates run inside render with the global frame delta, so numbers only move and fade
			// while render is being called.
			d.update(Gdx.graphics.getDeltaTime());
			
			BitmapFont font = (d.isBig()) ? Ressources.INSTANCE.bigFontDamage : Ressources.INSTANCE.normalFont;
			// The colour is set on the shared font for each entry, so after the loop the font
			// keeps the last entry's colour.
			font.setColor(d.color);
			this.layout.setText(font, d.renderedString);
			// x centres the text by subtracting half the layout width, times the zoom, from the
			// position plus 12; y adds the rise and yOffset (10, or 0 for gold).
			font.draw(batch, d.renderedString, Utils.absoluteToScreenX(d.position.x + 12 - layout.width / 2 * Game.zoomLevel), Utils.absoluteToScreenY(d.position.y + d.y + d.yOffset));

			// Removal comes after drawing, so an entry is shown once more on the frame it expires.
			if (d.displayedTime > Damage.DISPLAY_TIME) {
			    damagePool.free( d );
				iter.remove();
			}
		}
	}
	
	private class Damage implements Pool.Poolable, Comparable<Damage>{
		public static final float DISPLAY_TIME = 2f;
		public static final float SPEED = 25;
		
		public Vector2 position;
		private TYPE type;
		public float y;
        public float yOffset;
		private float displayedTime;
		public int value;
		public String renderedString;
		public Color color;
        
        public Damage() {
            this.position = new Vector2();
        }
        
        public void init(float x, float y, int value, TYPE type) {
            this.position.x = x;
            this.position.y = y;
            this.y = 0f;
            this.displayedTime = 0f;
            this.value = value;
            this.type = type;
            
            // The Color is created once and reused on later inits, because reset() clears nothing.
            if (this.color == null) {
                this.color = new Color();
            }
            
            // For positive values the colour comes from the type, with CRITICAL sharing white with
            // NORMAL; zero or negative values show light grey.
            if (value > 0) {
                switch(type) {
                    case NORMAL:
                    case CRITICAL:
                        this.color.set(Color.WHITE); break;
                    case HEAL:
                        this.color.set(Color.GREEN); break;
                    case GOLD:
                        this.color.set(Color.YELLOW); break;
                    default:
                        break;
                }
            } else {
                this.color.set(Color.LIGHT_GRAY);
            }

            // big hits stay on screen a bit longer
            if (value > 50 && (type == NumberList.TYPE.CRITICAL || type == NumberList.TYPE.NORMAL))
                this.displayedTime = -0.5f;
            
            this.yOffset = 10;
            
            String s;
            // GOLD always shows its number, even at 0 ("0 g"); other types at 0 or below show
            // "Blocked!".
            if (value > 0 || this.type == NumberList.TYPE.GOLD)
            {
                s = Integer.toString( value );
                if (this.type == NumberList.TYPE.GOLD)
                {
                    s += " g";
                    this.yOffset = 0;
                }
                else if (this.type == NumberList.TYPE.HEAL)
                {
                    s = "+" + s;
                }

            }
            else
            {
                s = "Blocked!";
                                
            }
            this.renderedString = s;

        }
        
        public void update(float delta) {
            // The number rises 25 units per second, 50 over a normal 2-second life.
            this.y += delta*SPEED;
            this.displayedTime += delta;
            // Alpha fades from 1 to 0 over DISPLAY_TIME. The negative head start of big hits keeps
            // it at 1, since alpha above 1 wraps around when the colour is packed.
            float alpha = Interpolation.fade.apply(1, 0, Math.max(0, displayedTime) / DISPLAY_TIME);
            this.color.a = alpha;
        }
        
        public boolean isBig()
        {
            // && binds before ||, so this is true for any CRITICAL, or for a NORMAL of at least
            // 70.
            return this.type == TYPE.CRITICAL || this.value >= 70 && this.type == TYPE.NORMAL;
        }

        @Override
        public int compareTo( Damage o )
        {
            // Small entries sort before big ones; two entries of the same size compare as 0.
            if (this.isBig() && !o.isBig())
                return 1;
            if (o.isBig() && !this.isBig())
                return -1;
            
            return 0;
        }

        
        @Override
        public void reset()
        {
        }

	}
	
	public static enum TYPE {
		NORMAL, GOLD, HEAL, CRITICAL
	}
}
