/*
 * Builds the multiplayer room lobby screen: a player table, a chat panel with a send bar, and
 * Back, Ready, Start and Hero Selection buttons. The widgets are kept in static fields so that the
 * static methods (addLine, refreshTeamList, connectionError, clearChat) can update them without an
 * instance, which means those methods rely on the constructor having run first. Except clearChat,
 * they post their work to the render thread through Gdx.app.postRunnable. toggleHost chooses
 * whether Ready or Start is shown. refreshTeamList rebuilds the table from the game's teams and
 * the client's current room, and for the host it also decides whether Start is enabled.
 */
package com.renvirex.starrows.gui.menu.multiplayer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.MainState;
import com.renvirex.starrows.Ressources;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.gui.menu.AbstractMenu;
import com.renvirex.starrows.multiplayer.Client;
import com.renvirex.starrows.multiplayer.Server;
import com.renvirex.starrows.multiplayer.packets.menu.PlayerInRoomBean;
import com.renvirex.starrows.utils.Global;
import com.renvirex.starrows.utils.Utils;

public class MultiplayerRoomLobby extends AbstractMenu {

    private static Table playerListTable;
    private static Label chat;
    private static ScrollPane scrollPaneChat;
    private static CheckBox ready;
    private static Button confirm;
    /**
     * Set by toggleHost; refreshTeamList only recomputes the Start button's state when this is
     * true.
     */
    public static boolean isHost;

    @Override
    protected void generateLogo() {
        // The logo is drawn at half its region size.
        Image image = new Image(logoRegion);
        table.add(image).size(image.getWidth() / 2f, image.getHeight() / 2f);
    }

    public MultiplayerRoomLobby(MainState mainState) {
        super();

        playerListTable = new Table(skin);
        // The table is 40 units narrower than the screen width.
        table.add(playerListTable).width(Global.width - 40).row();

        /* chat panel */
        table.row().spaceTop(35);

        Table sendChatBar = createChatSendBarTable(skin);
        table.add(sendChatBar).width(Global.width - 40).row();

        chat = new Label("", skin);
        chat.setWrap(true);

        scrollPaneChat = new ScrollPane(chat);
        // The chat is 80% of the stage width (1 / 1.25) and height / 2.4 tall, so a height of 1200
        // gives a 500-unit pane.
        table.add(scrollPaneChat).width(stage.getWidth() / 1.25f).height(Global.height / 2.4f).row();

        // This empty expanding cell takes the leftover space in the layout table.
        table.add().expand();

        /* back */
        Button back = new Button(skin);
        back.add("Back");
        // Back sits at the bottom-left corner, one third of the width and 1/13 of the height.
        back.setSize(Global.width / 3, Global.height / 13);
        back.setPosition(0, 0);
        back.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Client.dispose();
                mainState.setScreen(MainState.STATE.MENU);
            }
        });
        stage.addActor(back);

        /* ready */
        ready = new CheckBox("Ready", skin);
        // Ready shares the right-half slot of Start, raised 3 units above it; toggleHost makes
        // only one of them visible. Hero Selection takes the row below at y 0.
        ready.setPosition(Global.width / 2, Global.height / 13 + 3f);
        ready.setSize(Global.width / 2, Global.height / 13);
        ready.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Sends the new checked state on every change. With scene2d's default programmatic
                // change events, the setChecked(false) in show also fires this and sends false if
                // the box was checked.
                Client.getInstance().sendReady(ready.isChecked());
            }
        });
        stage.addActor(ready);

        /* confirm */
        confirm = new Button(skin);
        confirm.add("Start the game");
        confirm.setSize(Global.width / 2, Global.height / 13);
        confirm.setPosition(Global.width / 2, Global.height / 13);
        confirm.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Game.getSoundManager().playButtonSound();
                // Only reachable by the host, because toggleHost hides this button for everyone
                // else.
                Server.getInstance().sendGameStart();
            }
        });
        // Start stays disabled and red until refreshTeamList finds the room ready.
        confirm.setDisabled(true);
        confirm.setColor(Color.RED);
        stage.addActor(confirm);

        /* hero selection */
        Button heroSelection = new Button(skin);
        heroSelection.add(new Label("Hero Selection", skin));
        heroSelection.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Game.getSoundManager().playButtonSound();
                mainState.setScreen(MainState.STATE.HERO_SELECTION_ONLINE);
            }
        });
        heroSelection.setSize(Global.width / 2, Global.height / 13);
        heroSelection.setPosition(Global.width / 2, 0);
        stage.addActor(heroSelection);

        createMenuFooter();
    }

    /**
     * Builds one row with a label, a text field and a Send button. Pressing Enter in the field and
     * clicking Send behave the same: non-blank text is sent, then the field is cleared.
     */
    public static Table createChatSendBarTable(Skin skin) {
        Table table = new Table(skin);

        table.add("Message:");

        final TextField messageField = new TextField("", skin);
        // Input is capped at 500 characters.
        messageField.setMaxLength(500);
        messageField.setTextFieldListener(new TextField.TextFieldListener() {

            @Override
            public void keyTyped(TextField textField, char c) {
                // Enter can arrive as either '\n' or '\r', and both send. The on-screen keyboard
                // is hidden first.
                if (c == '\n' || c == '\r') {
                    textField.getOnscreenKeyboard().show(false);
                    // Whitespace-only text is not sent, but the field is still cleared. Sent text
                    // keeps its original spacing because only the check trims.
                    if (!textField.getText().trim().equals(""))
                        Client.getInstance().sendChatMessage(messageField.getText());
                    textField.setText("");
                }
            }
        });

        TextButton sendButton = new TextButton("Send", skin);
        sendButton.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                if (!messageField.getText().trim().equals(""))
                    Client.getInstance().sendChatMessage(messageField.getText());
                messageField.setText("");
            }
        });

        table.add(messageField).prefWidth(500);
        table.add(sendButton);

        return table;
    }

    /**
     * Ready and Start are mutually exclusive. The host sees Start, and everyone else sees Ready.
     */
    public void toggleHost(boolean b) {
        isHost = b;
        ready.setVisible(!isHost);
        confirm.setVisible(isHost);
    }

    /**
     * Appends a timestamped line on the render thread. Each append leaves the text ending in
     * "\n\n", and the next append cuts those two characters first. Starting empty, "hi" gives
     * "\n<date> - hi\n\n", and "bye" then gives "\n<date> - hi\n<date> - bye\n\n". So lines are
     * separated by single newlines with one trailing blank line.
     */
    public static void addLine(final String line) {
        Gdx.app.postRunnable(new Runnable() {

            @Override
            public void run() {
                String finalText;
                if (chat.getText().length() > 2)
                    finalText = chat.getText().subSequence(0, chat.getText().length() - 2) + "\n" + Utils.getDate() + " - " + line + "\n\n";
                else
                    finalText = chat.getText() + "\n" + Utils.getDate() + " - " + line + "\n\n";
                chat.setText(finalText);
                // Scrolls to the bottom so the newest line is visible.
                scrollPaneChat.setScrollPercentY(100);
            }
        });
    }

    /**
     * Switches to the multiplayer error screen, deferred to the render thread.
     */
    public static void connectionError() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                MainState.getInstance().setScreen(MainState.STATE.MULTIPLAYER_MAIN_MENU_ERROR);
            }
        });
    }

    /**
     * Unlike the other static updaters, this changes the label immediately on the calling thread,
     * without postRunnable.
     */
    public static void clearChat() {
        chat.setText("");
    }

    /**
     * Uses the shared skin from Ressources because static code has no access to the menu's skin
     * field.
     */
    private static Label createCenteredLabel(String text) {
        Label res = new Label(text, Ressources.INSTANCE.skin);
        res.setAlignment(Align.center);
        return res;
    }

    /**
     * Rebuilds the whole table on the render thread: five headers, one row per team, then an
     * optional spectator line. For the host, it then recomputes whether Start is enabled.
     */
    public static void refreshTeamList() {
        Gdx.app.postRunnable(new Runnable() {

            @Override
            public void run() {
                // Removes every previous row so that repeated refreshes don't stack duplicates.
                playerListTable.clear();

                // The five header columns each take 18% of the width, 90% in total.
                playerListTable.add(createCenteredLabel("Player")).width(Global.width * 0.18f);
                playerListTable.add(createCenteredLabel("Hero")).width(Global.width * 0.18f);
                playerListTable.add(createCenteredLabel("Team")).width(Global.width * 0.18f);
                playerListTable.add(createCenteredLabel("Pos.")).width(Global.width * 0.18f);
                playerListTable.add(createCenteredLabel("Status")).width(Global.width * 0.18f);
                playerListTable.row();

                // The first cell is the name of the room player holding this team id. With no
                // player, it shows the slot type: yellow "AI", an "Open Slot" button that asks to
                // join this team, or "Closed".
                for (final Team team : MainState.getInstance().getTeams()) {
                    PlayerInRoomBean player = Client.getInstance().currentRoom.getTeamPlayer(team.id);

                    if (player != null)
                        playerListTable.add(new Label(player.name, Ressources.INSTANCE.skin));
                    else {
                        switch (team.getType()) {
                            case AI:
                                Label aiText = new Label("AI", Ressources.INSTANCE.skin);
                                aiText.setColor(Color.YELLOW);
                                playerListTable.add(aiText);
                                break;
                            case OPEN:
                                TextButton openSlotButton = new TextButton("Open Slot", Ressources.INSTANCE.skin);
                                openSlotButton.addListener(new ChangeListener() {
                                    @Override
                                    public void changed(ChangeEvent event, Actor actor) {
                                        Client.getInstance().sendLobbyJoinTeamPacket(team.id);
                                    }
                                });
                                playerListTable.add(openSlotButton);
                                break;
                            case CLOSED:
                                playerListTable.add(new Label("Closed", Ressources.INSTANCE.skin));
                                break;
                            default:
                                break;
                        }
                    }

                    String role = "-";
                    // Empty open or closed slots show "-". Occupied slots and AI slots show the
                    // commander's role.
                    if ((team.getType() == Team.TYPE.OPEN || team.getType() == Team.TYPE.CLOSED) && player == null)
                        role = "-";
                    else
                        role = String.valueOf(team.commanderBean.getRole());
                    playerListTable.add(new Label(role, Ressources.INSTANCE.skin));

                    // alliance
                    playerListTable.add(new Label(String.valueOf(team.alliance), Ressources.INSTANCE.skin));

                    // position
                    playerListTable.add(new Label(String.valueOf(team.id), Ressources.INSTANCE.skin));

                    // Only occupied slots get a Status cell, so AI and empty rows end after four
                    // cells.
                    if (player != null) {
                        // isReady
                        if (player.isReady) {
                            Label ready = new Label("Ready", Ressources.INSTANCE.skin);
                            ready.setColor(Color.GREEN);
                            playerListTable.add(ready);
                        } else {
                            Label ready = new Label("Not ready", Ressources.INSTANCE.skin);
                            ready.setColor(Color.RED);
                            playerListTable.add(ready);
                        }
                    }

                    playerListTable.row();
                }
                // Players with teamId -1 haven't picked a team yet. They are listed on one line
                // spanning four columns.
                Array<PlayerInRoomBean> spectators = getSpectators();
                if (spectators.size > 0)
                    playerListTable.add(new Label("Need to join: " + spectators.toString(", "), Ressources.INSTANCE.skin)).colspan(4);

                if (isHost) {
                    // Start needs more than one player in the room, every player ready, and no
                    // spectators. For example, three ready players where one still has teamId -1
                    // leave the button disabled and red.
                    boolean canStart = Client.getInstance().currentRoom.playersInRoom.size() > 1;

                    for (PlayerInRoomBean player : Client.getInstance().currentRoom.playersInRoom) {
                        if (!player.isReady) {
                            canStart = false;
                            break;
                        }
                    }

                    canStart &= spectators.size == 0;
                    confirm.setDisabled(!canStart);
                    if (canStart)
                        confirm.setColor(Color.WHITE);
                    else
                        confirm.setColor(Color.RED);
                }
            }
        });
    }

    /**
     * Collects the room players whose teamId is -1, in room order.
     */
    private static Array<PlayerInRoomBean> getSpectators() {
        Array<PlayerInRoomBean> array = new Array<PlayerInRoomBean>();
        for (PlayerInRoomBean player : Client.getInstance().currentRoom.playersInRoom)
            if (player.teamId == -1)
                array.add(player);
        return array;
    }

    @Override
    public void show() {
        super.show();
        // Clears the Ready box on every entry to the screen, then rebuilds the table.
        ready.setChecked(false);
        refreshTeamList();
    }

}
