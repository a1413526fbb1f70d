/*
 * Multiplayer room screen. It lists each player's name, hero role and ready state, shows a chat
 * log, and offers Back, Ready or Start, and hero selection. Its widgets are held in static fields,
 * so static methods called from outside can update them. Those methods post their work with
 * Gdx.app.postRunnable so it runs on the render thread. The newest constructed lobby owns the
 * statics.
 */
package com.renvirex.starrows.gui.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.MainState;
import com.renvirex.starrows.Ressources;
import com.renvirex.starrows.graphics.Colors;
import com.renvirex.starrows.multiplayer.Client;
import com.renvirex.starrows.multiplayer.Server;
import com.renvirex.starrows.multiplayer.packets.PlayerInRoomBean;
import com.renvirex.starrows.utils.BeansLists;
import com.renvirex.starrows.utils.Global;
import com.renvirex.starrows.utils.Utils;

public class MultiplayerLobby extends AbstractMenu
{
	static Label chat;
	static ScrollPane scrollPaneChat;
	static Table playerList;
	static Button confirm;
	/**
	 * Set by toggleHost. It decides what Back does, and toggleHost uses it to choose between the
	 * Ready box and the Start button.
	 */
	public static boolean isHost = false;
	static CheckBox ready;

	public MultiplayerLobby(final MainState mainState, Skin skin)
	{
		super();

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

		playerList = new Table(skin);

		table.add(playerList).width(Global.width-40).row();

		table.row().spaceTop(35);

		chat = new Label("", skin);
		chat.setWrap(true);
		scrollPaneChat = new ScrollPane(chat);
		table.add(scrollPaneChat).width(stage.getWidth()/1.25f).height(Global.height/2.4f).row();
		table.add().expand();

		Button back = new Button(skin);
		back.add("Back");
		back.setSize(Global.width/3, Global.height/13);
		back.setPosition(0, 0);
		back.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor)
			{
				// A host goes back to map selection and keeps the client. A joined player disposes
				// the client before going back to the server list.
				if(isHost)
					mainState.setScreen(MainState.STATE.MULTIPLAYER_HOST_MAP_SELECTION);
				else
				{
					Client.dispose();
					mainState.setScreen(MainState.STATE.LOCAL_SERVER_LIST_CLIENT);
				}
			}
		});
		stage.addActor(back);

		ready = new CheckBox("Ready", skin);
		ready.setPosition(Global.width/2, Global.height/13 + 3);
		ready.setSize(Global.width/2, Global.height/13);
		ready.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor)
			{
				// Each change of the box sends the new state to the server.
				Client.getInstance().sendReady(ready.isChecked());
			}

		});
		stage.addActor(ready);


		confirm = new Button(skin);
		confirm.add("Start the game");
		confirm.setSize(Global.width/2, Global.height/13);
		confirm.setPosition(Global.width/2, Global.height/13);
		confirm.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor)
			{
				Game.getSoundManager().playButtonSound();
				// Only the host sees this button, and it stays disabled until generateTable finds
				// everyone ready.
				Server.getInstance().sendGameStart();
			}

		});
		// Starts disabled and red until a player-list update enables it.
		confirm.setDisabled(true);
		confirm.setColor(Color.RED);
		stage.addActor(confirm);

		Button hero = new Button(skin);
		hero.add(new Label("Hero Selection", skin));
		hero.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor)
			{
				Game.getSoundManager().playButtonSound();
				mainState.setScreen(MainState.STATE.HERO_SELECTION_ONLINE);
			}
		});

		hero.setSize(Global.width/2, Global.height/13);
		hero.setPosition(Global.width/2, 0);
		stage.addActor(hero);

		createMenuFooter();
	}

	/**
	 * Shows exactly one of the Ready box and the Start button.
	 */
	public void toggleHost(boolean isHost)
	{
		MultiplayerLobby.isHost = isHost;

		ready.setVisible(!isHost);
		confirm.setVisible(isHost);
	}

	/**
	 * Rebuilds the whole table from the array, one row per player. The role is looked up by the
	 * player's hero index. Start is enabled only if every entry is ready and there are at least
	 * two. An empty or single-entry array leaves it disabled.
	 */
	public static void generateTable(final PlayerInRoomBean[] playerList)
	{
		Gdx.app.postRunnable(new Runnable()
		{

			@Override
			public void run()
			{
				MultiplayerLobby.playerList.clear();

				boolean everyoneReady = true;

				for (PlayerInRoomBean player : playerList)
				{
					MultiplayerLobby.playerList.add(player.name).spaceRight(15);
					MultiplayerLobby.playerList.add(BeansLists.getInstance().heroBeanList.get(player.playerBeanIndex).getRole()).spaceRight(15);

					Label ready = new Label("", Ressources.INSTANCE.skin);
					if(player.isReady)
					{
						ready.setText("Ready");
						ready.setColor(Colors.DARK_GREEN);
					}

					else
					{
						ready.setText("Not ready");
						ready.setColor(Colors.DARK_RED);
						everyoneReady = false;
					}

					MultiplayerLobby.playerList.add(ready);
					MultiplayerLobby.playerList.row();
				}

				if(everyoneReady && playerList.length>1)
				{
					MultiplayerLobby.confirm.setDisabled(false);
					MultiplayerLobby.confirm.setColor(Color.WHITE);
					// Each refresh runs this branch again, so the pulse is added only when no
					// action is running; otherwise forever-actions would stack up.
					if(MultiplayerLobby.confirm.getActions().size == 0)
						MultiplayerLobby.confirm.addAction(Actions.forever(Actions.sequence(Actions.color(Color.GRAY, 1.4f), Actions.color(Color.WHITE, 1.4f))));
				}
				else
				{
					// Stopping the pulse keeps it from overwriting the red color.
					MultiplayerLobby.confirm.clearActions();
					MultiplayerLobby.confirm.setDisabled(true);
					MultiplayerLobby.confirm.setColor(Color.RED);
				}
			}

		});
	}

	public static void addLine(final String line)
	{
		Gdx.app.postRunnable(new Runnable()
		{

			@Override
			public void run()
			{
				// Each line is written followed by two newlines. Before appending, those two
				// trailing characters are cut and replaced by one newline, so only the newest line
				// has the blank gap after it.
				if(chat.getText().length()>2)
					chat.setText(chat.getText().subSequence(0, chat.getText().length()-2)+"\n"+Utils.getDate()+" - "+line+"\n\n");
				else
					chat.setText(chat.getText()+"\n"+Utils.getDate()+" - "+line+"\n\n");
				// Keeps the newest line in view, once the pane has laid out the taller text.
				scrollPaneChat.validate();
				scrollPaneChat.setScrollPercentY(100);
			}

		});
	}

	public static void connectionError()
	{
		Gdx.app.postRunnable(new Runnable()
		{

			@Override
			public void run()
			{
				MainState.getInstance().setScreen(MainState.STATE.MULTIPLAYER_MAIN_MENU_ERROR);
			}

		});
	}

	/**
	 * Not posted to the render thread, so call it from that thread.
	 */
	public static void clearChat()
	{
		chat.setText("");
	}

}
