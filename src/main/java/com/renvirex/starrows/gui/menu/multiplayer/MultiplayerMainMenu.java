/*
 * Builds the online entry screen: Back returns to the main menu and Connect opens the lobby state.
 * A text field edits the player name, and every change is written to Save and saved at once.
 * createMenuHeader adds an "Online" title and a version label that pulses between LOGO_COLOR and
 * white. Two notice labels and empty expanding rows and cells fill the table before the footer is
 * added.
 */
package com.renvirex.starrows.gui.menu.multiplayer;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.renvirex.starrows.MainState;
import com.renvirex.starrows.gui.menu.AbstractMenu;
import com.renvirex.starrows.utils.Const;
import com.renvirex.starrows.utils.Global;
import com.renvirex.starrows.utils.Save;

public class MultiplayerMainMenu extends AbstractMenu
{
	public MultiplayerMainMenu(final MainState mainState)
	{
		table.row();
		Button backButton=new Button(skin,"bottom-left");
		backButton.add("Back");
		backButton.padBottom(11f);
		// Back spans -10 to w/3-10 and Connect spans w/2 to w+10, so for w=900 they cover -10..290
		// and 450..910, leaving a gap between them.
		backButton.setSize(Global.width / 3, Global.height / 13 + 10);
		backButton.setPosition(-10f, -10f);
		backButton.addListener(new ChangeListener()
		{					
			@Override
			public void changed(ChangeEvent event, Actor actor)
			{
				mainState.setScreen(MainState.STATE.MENU);
			}
		});
		stage.addActor(backButton);
		Button connectButton=new Button(skin,"bottom-right");
		connectButton.add("Connect");
		connectButton.padBottom(11f);
		connectButton.setSize(Global.width / 2 + 10, Global.height / 13 + 10);
		connectButton.setPosition(Global.width / 2, -10f);
		connectButton.addListener(new ChangeListener()
		{					
			@Override
			public void changed(ChangeEvent event, Actor actor)
			{
				// The lobby switch goes through MainState.getInstance() rather than the mainState
				// passed to the constructor.
				MainState.getInstance().setScreen(MainState.STATE.MULTIPLAYER_MAIN_MENU_LOBBY);
			}
		});
		stage.addActor(connectButton);
		Table playerNameTable = new Table(skin);
		Label labelNaming = new Label("Player name:", skin);
		playerNameTable.add(labelNaming);
		final TextField name = new TextField(Save.getInstance().name, skin);
		// Names longer than 60 characters cannot be typed.
		name.setMaxLength(60);
		name.addListener(new ChangeListener()
		{								
			@Override
			public void changed(ChangeEvent event, Actor actor)
			{
				// Each edit, keystroke by keystroke, stores the name and calls save(), unlike
				// Options, which saves only when the screen is left.
				Save.getInstance().name = name.getText();
				Save.getInstance().save();
			}
		});
		playerNameTable.row();
		playerNameTable.add(name);
		playerNameTable.setY(Global.height-(Global.height / 13));
		table.row();
		table.add(playerNameTable).expand();
		table.row();
		Label instructions = new Label("Please note that multiplayer mode requires an Internet connection and might be unstable.", skin);
		instructions.setWrap(true);
		instructions.setAlignment(Align.center);
		// Wrapping needs a fixed width, so the label takes the full screen width and breaks inside
		// it.
		table.add(instructions).width(Global.width);
		table.row().expand();
		table.row();
		Label instructions2 = new Label("Gaming experience may change during online play.", skin);
		instructions2.setWrap(true);
		instructions2.setAlignment(Align.center);
		table.add(instructions2).spaceTop(20f).width(Global.width);
		table.row().expand();
		// These two empty expanding cells take up spare height below the notices.
		table.add().expand().row();
		table.add().expand().row();
		createMenuFooter();
	}
	@Override
	protected void createMenuHeader(Skin skin, TextureRegion header)
	{
		// Multiplayer label
		Label menuTitle = new Label("Online", skin, "big");
		menuTitle.setAlignment(Align.center);
		menuTitle.setWidth(Global.width);
		menuTitle.setPosition(0, Global.height - 40);
		stage.addActor(menuTitle);

		// Add version label
		Label version = new Label("Version " + Const.ROUNDED_VERSION, skin);
		version.setAlignment(Align.center);
		// Fades to LOGO_COLOR over 2 s and back to white over 2 s, repeating every 4 s for as long
		// as the label exists.
		version.addAction(Actions.forever(Actions.sequence(Actions.color(LOGO_COLOR, 2f),
						Actions.color(Color.WHITE, 2f))));
		// The 50 px top padding keeps the version below the title, which is placed 40 px from the
		// top of the screen.
		table.add(version).padTop(50f).expand().top();
		table.row();
	}
}
