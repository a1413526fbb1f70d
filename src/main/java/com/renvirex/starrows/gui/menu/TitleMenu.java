/*
 * Shows the background region as one Image centred on the stage. A side larger than the Global
 * size is replaced by the window's size from Gdx.graphics, each side checked on its own.
 */
package com.renvirex.starrows.gui.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.renvirex.starrows.MainState;
import com.renvirex.starrows.utils.Global;

/**
 * Title menu.
 */
public class TitleMenu extends AbstractMenu
{
    /**
     * Create game title screen.
     *
     * @param TitleState  title state
     * @param menuSkin    menu skin
     * @param background  background texture
     */
    public TitleMenu(MainState TitleState, Skin menuSkin, TextureRegion background)
    {
		Image title=new Image(background);
		// Width and height are clamped separately, so an image that is too large on only one side
		// changes its proportions.
		if(title.getWidth()>Global.width)
			title.setWidth(Gdx.graphics.getWidth());
		if(title.getHeight()>Global.height)
			title.setHeight(Gdx.graphics.getHeight());
        title.setPosition((stage.getWidth() / 2f) - (title.getWidth() / 2f),
                (stage.getHeight() / 2f) - (title.getHeight() / 2f));
        stage.addActor(title);
    }
}
