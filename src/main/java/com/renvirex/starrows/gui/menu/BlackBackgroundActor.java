/*
 * Full-screen black image for fades: it starts hidden and transparent, show makes it visible and
 * fades it in over 0.2 seconds, and hide makes it transparent at once and invisible.
 */
package com.renvirex.starrows.gui.menu;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.renvirex.starrows.Ressources;
import com.renvirex.starrows.utils.Global;

/**
 * Black background for the fade effect
 *
 */
public class BlackBackgroundActor extends Image {

	public BlackBackgroundActor() {
		super(Ressources.INSTANCE.atlas.findRegion("ui/blackFade"));
		setBounds(0, 0, Global.width, Global.height);
		hide();
	}
	
	public void hide() {
		addAction(Actions.fadeOut(0));
		setVisible(false);
	}
	
	public void show() {
		setVisible(true);
		addAction(Actions.fadeIn(0.2f));
	}
	
}
