package com.renvirex.starrows.gui.menu;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.renvirex.starrows.MainState;

/**
 * Perks selection menu.
 */
public class PerksMainSelectionMenu extends AbstractMenu
{
    /**
     * Create perk selection menu.
     *
     * @param perks       perks atlas
     * @param perksState  perks state
     * @param menuSkin    menu skin
     */
    public PerksMainSelectionMenu(TextureAtlas perks, MainState perksState,
            Skin menuSkin)
    {
    }
    
    /**
     * This menu draws no header; the override adds nothing to the stage.
     */
    @Override
    protected void createMenuHeader(Skin skin, TextureRegion logo)
    {
    }
}
