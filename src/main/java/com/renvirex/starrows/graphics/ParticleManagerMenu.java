/*
 * Builds the two menu background effects, a fire effect just below y 0 and an arrows effect just
 * above the screen height, and pre-warms both. Each is wrapped in a ParticleEffectActor for a menu
 * stage, and dispose() frees both effects.
 */
package com.renvirex.starrows.graphics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.renvirex.starrows.gui.menu.ParticleEffectActor;
import com.renvirex.starrows.utils.Global;

public class ParticleManagerMenu {

	private ParticleEffect fire = new ParticleEffect();
	private ParticleEffect arrows;
	
	private ParticleEffectActor fire2;
	private ParticleEffectActor arrows2;
	
	public ParticleManagerMenu() {
		this.fire.load(Gdx.files.internal("graphics/particles/menuNewFire.p"), Gdx.files.internal("graphics/particles"));
		this.fire.setPosition(0, -32);
		// The spawn width of both fire emitters is set to the screen width so the fire spans the
		// screen.
		this.fire.getEmitters().get(0).getSpawnWidth().setHigh(Global.width);
		this.fire.getEmitters().get(1).getSpawnWidth().setHigh(Global.width);
	
		this.arrows = new ParticleEffect();
		this.arrows.load(Gdx.files.internal("graphics/particles/arrows.p"), Gdx.files.internal("graphics/particles"));
		this.arrows.setPosition(0, Global.height + 32);
		ParticleEmitter arrowsEmitter = this.arrows.getEmitters().get(0);
	
		if (Global.isSmallRes) {
			arrowsEmitter.getDuration().setLow(1, 1);
		}

		// A random X offset between 0 and width+50 spreads arrow spawns across the top edge.
		arrowsEmitter.getXOffsetValue().setLow(0, Global.width + 50);
	
		// Fifteen 0.1-second steps advance both effects by 1.5 seconds, so the menu opens with
		// particles already on screen.
		for (int i = 0; i < 15; i++) {
		    fire.update(.1f);
		    arrows.update(.1f);
		}
		
		fire2 = new ParticleEffectActor(this.fire);
		arrows2 = new ParticleEffectActor(this.arrows);
	}
	
	public void dispose() {
		fire.dispose();
		arrows.dispose();
	}

	/**
	 * @return the fire2
	 */
	public ParticleEffectActor getFire2() {
		return fire2;
	}

	/**
	 * @return the arrows2
	 */
	public ParticleEffectActor getArrows2() {
		return arrows2;
	}
}
