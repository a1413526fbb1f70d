/*
 * Local server search screen. Each time it is shown, it plays the hero selection music and asks
 * the client to discover a server. If one answers, it lists that address with a Join button.
 * Joining resets the lobby's Ready box and opens the client lobby. A failed join shows an error
 * dialog.
 */
package com.renvirex.starrows.gui.menu;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.renvirex.starrows.MainState;
import com.renvirex.starrows.multiplayer.Client;
import com.renvirex.starrows.utils.Global;
import com.renvirex.starrows.utils.Utils;

import java.io.IOException;
import java.net.InetAddress;

public class MultiplayerServerList extends AbstractMenu
{
	MainState mainState;
	Table serverList;
	boolean isHost;

	public MultiplayerServerList(final MainState mainState, Skin skin)
	{
		super();

		this.mainState = mainState;

		int space;
		if(Global.height<600)
		{
			space = 5;
		}
		else
		{
			space = 30;
		}
		table.row().spaceTop(space);

		serverList = new Table(skin);

		table.add(serverList).row();

		table.row();
		table.add().expand();

		Button back = new Button(skin);
		back.add("Back");
		back.setSize(Global.width/3, Global.height/13);
		back.setPosition(0, 0);
		back.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor)
			{
				mainState.setScreen(MainState.STATE.MULTIPLAYER_MAIN_MENU);
			}
		});
		stage.addActor(back);

		createMenuFooter();
	}

	@Override
	public void show()
	{
		super.show();

		MainState.getSoundManager().playHeroSelectionMusic();

		// Rebuilt on every show, so returning to this screen searches again.
		generateTable();
	}

	public void toggleHost(boolean isHost)
	{
		this.isHost = isHost;
	}

	public void generateTable()
	{
		// Clearing first keeps an earlier result from lingering when discovery now finds nothing
		// or fails.
		serverList.clear();

		try
		{
			final InetAddress adr = Client.getInstance().disoverServer();
			// At most one server is listed, because discovery returns a single address or null.
			if(adr!=null)
			{
				serverList.add(adr.toString()).row();

				Button join = new Button(skin);
				join.add("Join");
				join.addListener(new ChangeListener() {

					@Override
					public void changed(ChangeEvent event, Actor actor)
					{
						try
						{
							Client.getInstance().joinServer(adr);
							// Uses the lobby's static box, so a lobby must already have been
							// built. This clears a Ready state left over from an earlier room.
							MultiplayerLobby.ready.setChecked(false);
							mainState.setScreen(MainState.STATE.MULTIPLAYER_LIST_CLIENT);
						} catch (IOException e3)
						{
							Utils.createErrorDialog(MultiplayerServerList.this, "Error", "Could not connection :" + e3.getMessage(), stage, skin);
							e3.printStackTrace();
						}
					}
				});
				serverList.add(join);
			}
		} catch (IOException e1)
		{
			// A discovery failure leaves the table empty and shows the user no dialog.
			e1.printStackTrace();
		}
	}



}
