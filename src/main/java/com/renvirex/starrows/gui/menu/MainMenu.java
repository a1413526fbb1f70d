/*
 * Builds the main menu screen on the stage and skin inherited from AbstractMenu: a table of
 * navigation buttons, plus buttons placed directly on the stage along the bottom edge. When the
 * save marks a version change, the constructor also builds a changelog dialog and clears that
 * flag. It then fills the table, adds the bottom buttons and shows the dialog last. show()
 * rebuilds the table every time the screen appears, so the resume button follows whether a save
 * file currently exists. Each listener moves to another screen through MainState.setScreen, and
 * firstLaunch plays a one-off slide-in of the background images.
 */
package com.renvirex.starrows.gui.menu;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.MainState;
import com.renvirex.starrows.Ressources;
import com.renvirex.starrows.multiplayer.Client;
import com.renvirex.starrows.utils.Const;
import com.renvirex.starrows.utils.Global;
import com.renvirex.starrows.utils.Save;

/**
 * Main Menu screen
 */
public class MainMenu extends AbstractMenu {

    /**
     * Kept so the listeners created in generateMenu, which run long after construction, can still
     * switch screens.
     */
    private MainState mainState;
    private TextureRegion wifiRegion;
    private Dialog dialog;

    public MainMenu(final MainState state) {
        this.mainState = state;
        // Must be set before generateMenu runs, because the online button puts this region in an
        // Image.
        wifiRegion = Ressources.INSTANCE.wifiRegion;
        createMenuFooter();

        // The flag is set back to false at the end of this block, so this construction uses it up.
        if (Save.getInstance().versionChange) {
            String changelog = Gdx.files.internal("last_changelog.txt").readString();
            Label label = new Label(changelog, skin);
            label.setWrap(true);
            ScrollPane infoPane = new ScrollPane(label);
            dialog = new Dialog("Last update changelog", skin);
            // Sizes follow the stage. On a 480x800 stage the dialog is 470 wide and 500 tall, and
            // the scroll pane inside it is 380x500.
            dialog.setBounds(10, 10, stage.getWidth() - 10f, stage.getHeight() - 300f);
            dialog.setMovable(false);
            dialog.getContentTable().add(infoPane).width(stage.getWidth() - 100).height(stage.getHeight() - 300f);
            Button ok = new Button(skin);
            ok.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    // Only the field is cleared here. Registering the button with setObject below
                    // makes it a result button of the Dialog, so clicking it also hides the
                    // dialog.
                    dialog = null;
                }
            });
            ok.add("Ok");
            dialog.setObject(ok, null);
            dialog.getButtonTable().add(ok).width(Global.width / 2).height(Global.height / 13);
            Save.getInstance().versionChange = false;
        }

        // The same table is rebuilt again in show(), because generateMenu clears it first.
        generateMenu();

        // bottom of the screen
        Button optionsButton = new Button(skin,"bottom-right");
        optionsButton.padBottom(11);
        // The three bottom buttons tile the width and overhang the edges by about 10 px. With a
        // width of 480, this one starts at x = 480 - 160 + 10 = 330, is 170 wide and ends 20 px
        // off screen. y = -10 pushes its lower border below the screen.
        optionsButton.setPosition(Global.width - Global.width / 3 + 10, -10);
        optionsButton.setSize(Global.width / 3 + 10, Global.height / 13 + 10);
        optionsButton.add("Options");
        optionsButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Game.getSoundManager().playButtonSound();
                state.setScreen(MainState.STATE.OPTIONS);
            }
        });

        stage.addActor(optionsButton);

        Button websiteButton = new Button(skin, "bottom-right");
        websiteButton.add("Website");
        websiteButton.padBottom(11);
        // Middle third: with a width of 480 it spans x 150 to 330, so it meets the options button
        // exactly.
        websiteButton.setPosition(Global.width / 3 - 10, -10);
        websiteButton.setSize(Global.width / 3 + 20, Global.height / 13 + 10);
        websiteButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Gdx.net.openURI("https://game.example");
            }
        });
        stage.addActor(websiteButton);

        if (Gdx.app.getType() != Application.ApplicationType.WebGL) { // no exit button on webgl platform
            Button exitButton = new Button(skin, "bottom-left");
            exitButton.add("Exit");
            exitButton.padBottom(11);
            // With a width of 480 this spans x -10 to 150, where the website button begins.
            exitButton.setSize(Global.width / 3, Global.height / 13 + 10);
            exitButton.setPosition(-10, -10);
            exitButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    // Saved before exit so the state is written before the application closes.
                    Save.getInstance().save();
                    Gdx.app.exit();
                }
            });
            stage.addActor(exitButton);
        }
        // Shown after all bottom buttons are added, so the dialog sits above them on the stage.
        if (dialog != null) {
            dialog.show(stage);
        }
    }

    /**
     * Clears and refills the table: header, new game, optional resume, online, and a trailing
     * empty cell. It is safe to call repeatedly because nothing is appended without the clear.
     */
    private void generateMenu() {
        table.clear();
        createMenuHeader(skin, logoRegion);
        Button newGameButton = new Button(skin);
        newGameButton.add("New Game");
        newGameButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Game.getSoundManager().playButtonSound();
                // The save is written before the map selection screen takes over.
                Save.getInstance().save();
                mainState.setScreen(MainState.STATE.MAP_SELECTION);
            }
        });
        table.add(newGameButton).size(Global.width / 2, Global.height / 13).spaceBottom(60);

        table.row();

        // The resume row exists only while the local save file is present. When it is absent,
        // online follows new game directly.
        if (Gdx.files.local(Const.SAVE_FILE).exists()) {
            Button resumeButton = new Button(skin);
            resumeButton.add("Resume last game");
            resumeButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    Game.getSoundManager().stopAllMenuMusics();
                    Game.getSoundManager().playButtonSound();
                    // The save is loaded before the screen changes to INGAME_LOAD.
                    Save.getInstance().load();
                    mainState.setScreen(MainState.STATE.INGAME_LOAD);
                }
            });
            table.add(resumeButton).size(Global.width / 2, Global.height / 13).spaceBottom(60);

            table.row();
        }

        Button onlineButton = new Button(skin);
        onlineButton.add(new Image(wifiRegion));
        // When isRecent() is false, the button is both disabled and tinted red.
        onlineButton.setDisabled(!MainState.actionResolver.isRecent());
        if (!MainState.actionResolver.isRecent()) {
            onlineButton.setColor(Color.RED);
        }
        onlineButton.add(" Online");
        onlineButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Game.getSoundManager().playButtonSound();
                Save.getInstance().save();
                mainState.setScreen(MainState.STATE.MULTIPLAYER_MAIN_MENU);
            }
        });
        table.add(onlineButton).size(Global.width / 2, Global.height / 13).spaceBottom(60);

        table.row();
        // This empty cell expands over the remaining space and aligns to the top, which keeps the
        // button rows packed at the upper part of the table.
        table.add().spaceBottom(30).expand().top();
    }

    @Override
    public void show() {
        super.show();
        // Rebuilt on every show so the resume button reflects the save file as it is now, not as
        // it was at construction.
        generateMenu();
        Client.dispose();
    }

    /**
     * Each image is offset by the same amount its moveBy later reverses, so it ends at its
     * starting x. For example, backgroundSoldierImage starts 200 px left and returns over 0.9 s.
     * The 100 px offsets use shorter durations of 0.3 to 0.55 s.
     */
    public void firstLaunch() {
        // shifts the background soldiers outwards, then slides them back into place
        backgroundSoldierImageUp.setX(backgroundSoldierImageUp.getX() - 100);
        backgroundSoldierImage.setX(backgroundSoldierImage.getX() - 200);
        backgroundSoldierImageMirrorUpFar.setX(backgroundSoldierImageMirrorUpFar.getX() + 100);
        backgroundSoldierImageMirrorUp.setX(backgroundSoldierImageMirrorUp.getX() + 100);
        backgroundSoldierImageMirror.setX(backgroundSoldierImageMirror.getX() + 200);
        backgroundSoldierImageUpFar.setX(backgroundSoldierImageUpFar.getX() - 100);
        backgroundSoldierImageUpFar.addAction(Actions.moveBy(100, 0, 0.3f));
        backgroundSoldierImageUp.addAction(Actions.moveBy(100, 0, 0.55f));
        backgroundSoldierImage.addAction(Actions.moveBy(200, 0, 0.9f));
        backgroundSoldierImageMirrorUpFar.addAction(Actions.moveBy(-100, 0, 0.3f));
        backgroundSoldierImageMirrorUp.addAction(Actions.moveBy(-100, 0, 0.5f));
        backgroundSoldierImageMirror.addAction(Actions.moveBy(-200, 0, 0.9f));
    }

    /**
     * Exposes the stage of this menu to callers.
     */
    public Stage getStage() {
        return stage;
    }
}
