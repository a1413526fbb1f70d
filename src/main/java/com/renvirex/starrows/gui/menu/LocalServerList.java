/*
 * Lets a player find a game server on the local network and join it. Each show starts the music
 * and calls generateTable, which clears the results, shows a searching message and runs discovery
 * on a later frame through postRunnable. A server that is found is listed with a Join button,
 * which connects and opens the client player list. If nothing was listed, a help message fills the
 * table.
 */
package com.renvirex.starrows.gui.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.renvirex.starrows.MainState;
import com.renvirex.starrows.multiplayer.Client;
import com.renvirex.starrows.utils.Global;
import com.renvirex.starrows.utils.Utils;

import java.io.IOException;
import java.net.InetAddress;

public class LocalServerList extends AbstractMenu {

    MainState mainState;
    boolean isHost;
    Table serverList;

    public LocalServerList(final MainState mainState) {
        super();
        this.mainState = mainState;

        int marginTop = 30;

        // Screens shorter than 600 px get a 5 px top gap instead of 30 px.
        if (Global.height < 600)
            marginTop = 5;
        table.row().spaceTop(marginTop);

        serverList = new Table(skin);
        table.add(serverList).row();
        table.row();
        table.add().expand();

        Button back = new Button(skin);
        back.add("Back");
        back.setSize(Global.width / 3, Global.height / 13);
        back.setPosition(0, 0);
        back.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                mainState.setScreen(MainState.STATE.MULTIPLAYER_MAIN_MENU_LOBBY);
            }
        });
        stage.addActor(back);

        createMenuFooter();
    }

    @Override
    public void show() {
        super.show();
        MainState.getSoundManager().playHeroSelectionMusic();
        generateTable();
    }

    public void toggleHost(boolean isHost) {
        this.isHost = isHost;
    }

    public void generateTable() {
        toggleLoading("Searching for servers");
        serverList.clear();
        // Discovery runs on the render thread through postRunnable, so it happens on a later frame
        // and not inside the call to generateTable.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    // Gives at most one address; null means no server answered, which leaves the
                    // table empty for the finally block.
                    final InetAddress adr = Client.getInstance().disoverServer();
                    toggleLoading(null);
                    if (adr != null) {
                        // Listed with InetAddress.toString, which gives an optional host name, a
                        // slash and then the IP.
                        serverList.add(adr.toString()).row();
                        Button join = new Button(skin);
                        join.add("Join");
                        join.addListener(new ChangeListener() {
                            @Override
                            public void changed(ChangeEvent event, Actor actor) {
                                try {
                                    // If the connection fails, this screen stays open and shows an
                                    // error dialog with the exception message.
                                    Client.getInstance().joinServer(adr);
                                    mainState.setScreen(MainState.STATE.MULTIPLAYER_LIST_CLIENT);
                                } catch (IOException e1) {
                                    Utils.createErrorDialog(LocalServerList.this, "Error", "Could not connect :" + e1.getMessage(), stage, skin);
                                    e1.printStackTrace();
                                }
                            }
                        });
                        serverList.add(join);
                    }
                } catch (IOException e) {
                    toggleLoading(null);
                    e.printStackTrace();
                } finally {
                    // Runs after success, failure or no answer alike. Any content added above
                    // keeps the help text away; otherwise it is shown, wrapped to the screen width
                    // less 30 px.
                    if (serverList.getChildren().size == 0) {
                        Label noServers = new Label("No servers were found.\n\nTo play this mode, you need to be connected on the same network with multiple devices (for example via the same WiFi router) ", skin);
                        noServers.setWrap(true);
                        serverList.add(noServers).width(Global.width - 30);
                    }
                }
            }
        });
    }

}
