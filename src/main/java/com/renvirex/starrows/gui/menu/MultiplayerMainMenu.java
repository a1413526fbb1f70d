/*
 * Screen for local network play that shows the network name the device reports, an editable player
 * name, and host and join buttons. The constructor lays out the table and seeds the name field
 * from the save. The join and back buttons copy the typed name back into the save and persist it
 * before or after changing screen. show() starts the hero selection music and refreshes the
 * network label, opening an error dialog when no network name is reported.
 */
package com.renvirex.starrows.gui.menu;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.MainState;
import com.renvirex.starrows.multiplayer.Client;
import com.renvirex.starrows.multiplayer.Server;
import com.renvirex.starrows.utils.Global;
import com.renvirex.starrows.utils.Save;
import com.renvirex.starrows.utils.Utils;

public class MultiplayerMainMenu extends AbstractMenu {

	/**
	 * Static, so it always refers to the field of the most recently constructed instance.
	 */
	public static TextField name;

	/**
	 * Starts empty and is filled in show(), so it reflects the network at the time the screen
	 * appears.
	 */
	private Label wifiName = new Label("", skin);

	public MultiplayerMainMenu(final MainState mainState) {
		// Spacing shrinks to 5 px on screens shorter than 600 px, otherwise 30 px.
		int spaceBetweenObject = Global.height < 600 ? 5 : 30;
		table.row();
		table.add("Connected to");
		table.row();
		table.add(wifiName);

		table.row().spaceTop(spaceBetweenObject);
		Table infoTable = new Table(skin);
		infoTable.add("Name:");
		name = new TextField(Save.getInstance().name, skin);
		infoTable.add(name);
		table.add(infoTable).spaceBottom(spaceBetweenObject).row();

		Table buttons = new Table(skin);

		Button hostButton = new Button(skin);
		hostButton.add("Host");
		hostButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {

			}
		});

		Button joinButton = new Button(skin);
		joinButton.add("Join");
		joinButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				Game.getSoundManager().playButtonSound();
				mainState.setScreen(MainState.STATE.LOCAL_SERVER_LIST_CLIENT);
				// The name is stored after setScreen returns, while this listener keeps running.
				Save.getInstance().name = name.getText();
				Save.getInstance().save();
			}
		});

		// Square buttons, each a quarter of the width. A width of 480 gives 120x120.
		buttons.add(hostButton).size(Global.width / 4, Global.width / 4).spaceRight(spaceBetweenObject);
		buttons.add(joinButton).size(Global.width / 4, Global.width / 4);
		buttons.pack();

		table.add(buttons).center();

		table.row();
		// The empty expanding cell takes the leftover height, keeping the content above it at the
		// top.
		table.add().expand();

		Button backButton = new Button(skin, "bottom-left");
		backButton.add("Back");
		backButton.setSize(Global.width / 3, Global.height / 13 + 10);
		backButton.setPosition(-10, -10);
		backButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// Menu music is restarted, the name is saved and the menu is shown, and then both
				// the Server and the Client are disposed.
				MainState.getSoundManager().stopAllMenuMusics();
				MainState.getSoundManager().playMenuMusic();
				Save.getInstance().name = name.getText();
				Save.getInstance().save();
				mainState.setScreen(MainState.STATE.MENU);
				Server.dispose();
				Client.dispose();
			}
		});

		stage.addActor(backButton);

		createMenuFooter();
	}

	@Override
	public void show() {
		super.show();
		MainState.getSoundManager().playHeroSelectionMusic();
		String wifiNameString = MainState.actionResolver.getWifiName();
		// A null name and an empty name are handled the same way: the error dialog opens and a
		// placeholder label is used.
		if (wifiNameString == null || wifiNameString.equals("")) {
			addError("No local network has been detected.\nTo play this mode, you need to be connected on the same network with multiple devices " +
					"(for example via the same WiFi router)");
			wifiNameString = "No network detected";
		}
		wifiName.setText(wifiNameString);
	}

	/**
	 * Opens an error dialog titled "Error" on this screen's stage and skin.
	 */
	public void addError(String errorToAdd) {
		Utils.createErrorDialog(this, "Error", errorToAdd, stage, skin);
	}
}
