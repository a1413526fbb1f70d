/*
 * Builds the multiplayer lobby screen: a list of rooms from the server, a lobby chat with its
 * participants, and buttons to host, join, refresh or exit. The constructor places every widget at
 * absolute coordinates derived from Global.width and Global.height and wires the button listeners.
 * show() resets the labels and connects the Client each time the screen appears. The
 * network-facing methods (updateListe, displayJoinError, denyJoin, addChatMessage) hand their
 * widget changes to the render thread through Gdx.app.postRunnable. The ping and
 * nbPlayersConnected fields feed getLabelInfo, which rebuilds the info text.
 */
package com.renvirex.starrows.gui.menu.multiplayer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.renvirex.starrows.MainState;
import com.renvirex.starrows.Ressources;
import com.renvirex.starrows.gui.menu.AbstractMenu;
import com.renvirex.starrows.gui.menu.BlackBackgroundActor;
import com.renvirex.starrows.multiplayer.Client;
import com.renvirex.starrows.multiplayer.Room;
import com.renvirex.starrows.multiplayer.packets.menu.FullRoomPacket;
import com.renvirex.starrows.multiplayer.packets.menu.JoinRoomPacket;
import com.renvirex.starrows.utils.Const;
import com.renvirex.starrows.utils.Global;
import com.renvirex.starrows.utils.Save;
import com.renvirex.starrows.utils.Utils;

import java.io.IOException;

public class MultiplayerServerList extends AbstractMenu {
    /**
     * Set to true once a join request has been sent, from either the direct join or the password
     * window; denyJoin sets it back to false.
     */
    public boolean joining = false;
    /**
     * Shared dimming layer placed behind whichever modal window (host or join) is open; each
     * window's buttons hide it again.
     */
    private BlackBackgroundActor blackBackground = new BlackBackgroundActor();
    public int nbPlayersConnected;
    /**
     * Holds a raw System.currentTimeMillis() timestamp right after show(), then the latency passed
     * to updateListe; getLabelInfo zeroes any value above 1000000 so the timestamp is never shown
     * as latency.
     */
    public long ping;
    private Label name;
    private VerticalGroup playerList;
    private Label chat;
    private final ScrollPane chatPane;
    public Label infos;
    private Button join;
    /**
     * Its items are replaced wholesale by updateListe, and its selected room is what both join
     * paths send to the server.
     */
    private List<Room> roomList;

    public MultiplayerServerList(final MainState mainState) {
        // Added to the stage before every other actor, so it stays underneath until toFront() is
        // called when a window opens.
        blackBackground.hide();
        stage.addActor(blackBackground);

        int spaceTop = 0;

        // Small screens (under 600 px tall) get a 5 px top gap instead of 30 px.
        if (Global.height < 600) spaceTop = 5;
        else spaceTop = 30;

        table.row().spaceTop(spaceTop);

        // Rooms List
        roomList = new List<Room>(skin, "markup");
        ScrollPane pane = new ScrollPane(roomList, Ressources.INSTANCE.skin);
        // Horizontal scrolling is off and vertical scrolling is on; the scrollbars stay visible
        // instead of fading.
        pane.setScrollingDisabled(true, false);
        pane.setFadeScrollBars(false);
        pane.setX(Global.width * 0.05f);
        // Bottom edge sits two button-heights (height/13 each) above the screen bottom, clearing
        // the Refresh and bottom button rows; for a 720 px screen that is about 110 px.
        pane.setY(Global.height/13*2);
        pane.setWidth(Global.width * 0.9f);
        pane.setHeight(Global.height * 0.35f);
        stage.addActor(pane);

        // Players list
        playerList = new VerticalGroup();
        playerList.left();
        ScrollPane playerListPane = new ScrollPane(playerList, Ressources.INSTANCE.skin);
        playerListPane.setScrollingDisabled(true, false);
        playerListPane.setFadeScrollBars(false);
        playerListPane.setX(Global.width * 0.05f);
        playerListPane.setY(Global.height * 0.5f+20);
        playerListPane.setWidth(Global.width * 0.25f);
        playerListPane.setHeight(Global.height * 0.28f);
        stage.addActor(playerListPane);

        final Label inChat = new Label("In chat:", skin);
        inChat.setX(playerListPane.getX());
        // Placed 3 px above the top edge of the player list pane, so it must be computed after
        // that pane's position and height are set.
        inChat.setY(playerListPane.getY() + playerListPane.getHeight()+3);
        stage.addActor(inChat);

        // MultiplayerChat
        chat = new Label("", skin, "default-markup");
        chat.setWrap(true);
        chat.setAlignment(Align.topLeft);
        chatPane = new ScrollPane(chat);
        chatPane.setScrollingDisabled(true, false);
        chatPane.setFadeScrollBars(false);
        // The chat pane starts 10 px right of the player list and stretches to 10 px short of the
        // right screen edge.
        chatPane.setX(playerListPane.getX() + playerListPane.getWidth() + 10);
        chatPane.setY(Global.height * 0.5f+70);
        chatPane.setWidth(Global.width - chatPane.getX() - 10);
        chatPane.setHeight(Global.height * 0.25f);
        stage.addActor(chatPane);

        Table chatSendBarTable = MultiplayerRoomLobby.createChatSendBarTable(skin);

        // The send bar sits 25 px below the bottom of the chat pane and matches its width.
        chatSendBarTable.setPosition(chatPane.getX(), chatPane.getY() - 25);
        chatSendBarTable.setWidth(chatPane.getWidth());
        stage.addActor(chatSendBarTable);

        // Infos
        infos = new Label(getLabelInfo(), Ressources.INSTANCE.skin);
        infos.setWrap(true);
        infos.setWidth(Global.width);
        infos.setY(Global.height - 100);
        infos.setAlignment(Align.center);
        stage.addActor(infos);

        table.row();
        table.add().expand();

        // Bouton Exit
        Button exit = new Button(skin, "bottom-left");
        exit.add("Exit");
        exit.padBottom(11);
        // The three bottom buttons tile edge to edge with 10 px pushed off each side: for a 900 px
        // width, Exit spans -10..290, Host 290..610 and Join 610..910.
        exit.setSize(Global.width / 3, Global.height / 13+10);
        exit.setPosition(-10, -10);
        exit.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                // The client connection is disposed before returning to the main menu; after that
                // the menu music restarts from a stopped state.
                Client.dispose();
                mainState.setScreen(MainState.STATE.MENU);

                MainState.getSoundManager().stopAllMenuMusics();
                MainState.getSoundManager().playMenuMusic();
            }
        });
        stage.addActor(exit);

        final TextField hostName = new TextField("", skin);
        hostName.setMaxLength(60);
        final TextField password = new TextField("", skin);
        password.setPasswordCharacter('*');
        password.setPasswordMode(true);
        final TextField joinPassword = new TextField("", skin);
        joinPassword.setPasswordCharacter('*');
        joinPassword.setPasswordMode(true);

        final Window hostOptions = new Window("Hosting options", skin);
        hostOptions.setModal(true);
        hostOptions.setMovable(false);
        hostOptions.add().spaceBottom(15).row();
        hostOptions.add("Room's name:").row();
        hostOptions.add(hostName).row();
        hostOptions.add("Password:").spaceTop(15).row();
        hostOptions.add("(Leave blank to host a public game)", "small").row();
        hostOptions.add(password).row();
        Table hostButtTable = new Table();
        Button cancel = new TextButton("Cancel", skin);
        Button create = new TextButton("Create", skin);
        hostButtTable.add(cancel).height(50).width(cancel.getWidth() + 30);
        hostButtTable.add(create).height(50).width(create.getWidth() + 30).spaceLeft(30);
        hostOptions.add(hostButtTable).space(25);
        hostOptions.setVisible(false);
        // pack() sizes the window to its content first, so its height can be used to centre it
        // vertically; only then is the width forced to 80% of the screen and the window centred
        // horizontally at 10%.
        hostOptions.pack();
        hostOptions.setY((int) (Global.height / 2 - hostOptions.getHeight() / 2f));
        hostOptions.setWidth((int) (Global.width * 0.8f));
        hostOptions.setX((int) (Global.width * 0.1f));
        cancel.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                hostOptions.setVisible(false);
                blackBackground.setVisible(false);
            }
        });
        create.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // The chosen name and password are stored in HostInfo for the map selection
                // screen. The password field is then cleared, while the name field keeps its text
                // until Host refills it.
                HostInfo.getInstance().roomName = hostName.getText();
                HostInfo.getInstance().roomPassword = password.getText();

                mainState.setScreen(MainState.STATE.MULTIPLAYER_HOST_MAP_SELECTION);
                password.setText("");
                hostOptions.setVisible(false);
                blackBackground.setVisible(false);
            }
        });
        stage.addActor(hostOptions);

        final Window joinOptions = new Window("Join", skin);
        joinOptions.setModal(true);
        joinOptions.setMovable(false);
        joinOptions.add("This game requires a password.").spaceBottom(15).row();
        joinOptions.add("Password:").spaceTop(15).row();
        joinOptions.add(joinPassword).row();
        Table joinButtTable = new Table();
        Button cancelJoin = new TextButton("Cancel", skin);
        Button confirmJoin = new TextButton("Join", skin);
        joinButtTable.add(cancelJoin).height(50).width(cancelJoin.getWidth() + 30);
        joinButtTable.add(confirmJoin).height(50).width(confirmJoin.getWidth() + 30).spaceLeft(30);
        joinOptions.add(joinButtTable).space(25);
        joinOptions.setVisible(false);
        joinOptions.pack();
        joinOptions.setY((int) (Global.height / 2 - joinOptions.getHeight() / 2f));
        joinOptions.setWidth((int) (Global.width * 0.8f));
        joinOptions.setX((int) (Global.width * 0.1f));
        cancelJoin.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                joinOptions.setVisible(false);
                joinPassword.setText("");
                blackBackground.setVisible(false);
            }
        });
        confirmJoin.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Sends the selected room together with the typed password. The field is cleared
                // straight away and again before closing, so a password never remains in the
                // window for the next attempt.
                Client.getInstance().sendLobbyJoinRoomPacket(roomList.getSelected(), true, joinPassword.getText());
                joinPassword.setText("");
                toggleLoading("Connecting to the room");
                joining = true;
                joinOptions.setVisible(false);
                joinPassword.setText("");
                blackBackground.setVisible(false);
            }
        });
        stage.addActor(joinOptions);

        // Bouton Host
        Button host = new Button(skin);
        host.padBottom(11);
        host.add("Host");
        host.setSize(Global.width / 3 + 20, Global.height / 13+10);
        host.setPosition(Global.width / 3 - 10, -10);
        host.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                // Each opening refills the room name with "<player name>'s room", overwriting any
                // earlier edit; the black background is raised before the window so the window
                // ends up on top.
                hostOptions.setVisible(true);
                blackBackground.toFront();
                blackBackground.show();
                hostOptions.toFront();
                hostName.setText(Save.getInstance().name + "'s room");
            }
        });
        stage.addActor(host);

        // Bouton Join
        join = new Button(skin, "bottom-right");
        join.padBottom(11);
        join.add("Join");
        join.setSize(Global.width / 3, Global.height / 13+10);
        // position
        join.setPosition(Global.width / 1.5f + 10, -10);
        join.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                // Password-protected rooms open the password window first; other rooms send the
                // join request at once with a null password and show the loading overlay.
                if (roomList.getSelected().hasPassword()) {
                    blackBackground.toFront();
                    blackBackground.show();
                    joinOptions.toFront();
                    joinOptions.setVisible(true);
                } else {
                    Client.getInstance().sendLobbyJoinRoomPacket(roomList.getSelected(), true, null);
                    toggleLoading("Connecting to the room");
                    joining = true;
                }

            }
        });
        stage.addActor(join);

        // Bouton Refresh
        Button refresh = new Button(skin);
        refresh.add("Refresh");
        refresh.setSize(Global.width / 3, Global.height / 13);
        // Placed directly above the Join button, using Join's final position and height.
        refresh.setPosition(Global.width / 1.5f + 10, join.getY() + join.getHeight());
        refresh.padRight(11);
        refresh.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                // Refresh does not touch the list itself; it only asks the Client to send a ping.
                Client.getInstance().sendPing();
            }
        });
        stage.addActor(refresh);

        // The markup label style renders the player name in cyan; "[]" ends the colour.
        name = new Label("Connected as [CYAN]" + Save.getInstance().name + "[]", skin, "default-markup");
        name.setAlignment(Align.center);
        name.setX(0);
        name.setY(Global.height - Global.height / 13);
        name.setWidth(Global.width);
        name.setHeight(Global.height / 13);
        stage.addActor(name);

        createMenuFooter();
    }

    /**
     * Runs each time the screen becomes visible. It clears the chat, refreshes the player name and
     * info text, starts the hero-selection music, shows a loading overlay and connects to the
     * server. A failed connection is reported in an error dialog on this screen.
     */
    @Override
    public void show() {
        super.show();

        chat.setText("");
        name.setText("Connected as [CYAN]" + Save.getInstance().name + "[]");
        // The info label is rebuilt right after this assignment, and getLabelInfo resets this
        // timestamp to 0, so no latency line appears until updateListe supplies a real value.
        ping = System.currentTimeMillis();
        infos.setText(getLabelInfo());
        MainState.getSoundManager().playHeroSelectionMusic();

        // The overlay stays up until updateListe calls toggleLoading(null).
        toggleLoading("Connecting to the Skyport");

        try {
            // Const.DEBUG_ONLINE_TO_LOCAL switches the target host to localhost.
            Client.getInstance().joinServer(null, Const.DEBUG_ONLINE_TO_LOCAL ? "localhost" : "game-server.example");
        } catch (IOException e) {
            e.printStackTrace();
            Utils.createErrorDialog(this, "Error", "Could not connect :" + e.getMessage(), stage, skin);
        }
    }

    /**
     * Applied on the render thread: it stores the latency and player count, replaces the room
     * list, disables Join when no rooms exist, removes the loading overlay and rebuilds the info
     * text from the new values.
     */
    public void updateListe(final FullRoomPacket fullRoomPacket, final int ping) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                MultiplayerServerList.this.ping = ping;
                nbPlayersConnected = fullRoomPacket.nbPlayers;
                roomList.setItems(fullRoomPacket.rooms);
                // An empty list disables Join, so its listener's getSelected() call is reached
                // only when rooms are present.
                join.setDisabled(roomList.getItems().size == 0);
                toggleLoading(null);
                infos.setText(getLabelInfo());
            }
        });
    }

    /**
     * Shows the error message on the render thread, then disposes the client connection.
     */
    public void displayJoinError(final String error) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                Utils.createErrorDialog(MultiplayerServerList.this, "Error", error, stage, skin);
                Client.dispose();
            }
        });
    }

    /**
     * Clears the joining flag and shows the server's reason; a null reason falls back to a generic
     * full-or-disbanded message.
     */
    public void denyJoin(final JoinRoomPacket joinRoomPacket) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                joining = false;
                if (joinRoomPacket.reason != null)
                    Utils.createErrorDialog(MultiplayerServerList.this, "Error", "Could not connect : " + joinRoomPacket.reason, stage, skin);
                else
                    Utils.createErrorDialog(MultiplayerServerList.this, "Error", "Could not connect : the room is full or has been disbanded.", stage, skin);
            }
        });
    }

    /**
     * Builds up to three lines: the room count, the connected-player count and, if ping is
     * positive, the latency. For example, 1 room, 3 players and ping 42 give "There is one
     * available room.\n3 players connected\nLatency: 42ms".
     */
    public String getLabelInfo() {
        if (ping > 1000000)
            ping = 0;
        String label = "";
        int nb = roomList.getItems().size;
        label += nb == 0 ? "There is no available room." : (nb == 1 ? "There is one available room." : "There are " + nb + " available rooms.");
        label += "\n" + nbPlayersConnected + " player" + (nbPlayersConnected > 1 ? "s" : "") + " connected";
        if (ping > 0)
            label += "\nLatency: " + ping + "ms";

        return label;
    }

    /**
     * A non-empty message is appended as a timestamped line. The player list is rebuilt only when
     * playersInChat is non-null, and an empty array clears it, so either part can be updated
     * alone.
     */
    public void addChatMessage(final String responseMessage, final String[] playersInChat) {
        Gdx.app.postRunnable(new Runnable() {

            @Override
            public void run() {
                if (responseMessage != null && !responseMessage.isEmpty()) {
                    chat.setText(chat.getText() + Utils.getDate() + " - " + responseMessage + "\n");
                    // layout() must run first so the pane knows the taller content;
                    // setScrollPercentY(100f) then scrolls to the newest line.
                    chatPane.layout();
                    chatPane.setScrollPercentY(100f);
                }

                if (playersInChat != null) {
                    playerList.clear();
                    for (String name : playersInChat) {
                        Label label = new Label("- " + name, skin);
                        label.setAlignment(Align.left);
                        playerList.addActor(label);
                    }
                }
            }
        });
    }

    /**
     * Overridden to draw nothing, so this screen has no menu header.
     */
    @Override
    protected void createMenuHeader(Skin skin, TextureRegion menuHeaderTex) {
        // no header
    }
}
