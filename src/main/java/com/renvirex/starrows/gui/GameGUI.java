/*
 * Builds and runs the in-game HUD as scene2d actors on a Stage with a stretched virtual screen.
 * The HUD holds the health and element bars, XP pips, animated gold and timer readouts,
 * active-skill and teleport buttons, construction controls, a pause menu, a zoom slider and,
 * online, a chat. generateGUI clears the stage and rebuilds every widget, re-adding only the
 * actors registered through addIngameActor, and resize calls it again on desktop. update pushes
 * hero health, respawn text and construction visibility into the widgets and advances the stage;
 * render draws it. Many labels refresh themselves through never-ending actions that read the
 * static Game state, which every part of the class shares. loadImage must fill the static textures
 * before any instance is built.
 */
package com.renvirex.starrows.gui;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.renvirex.starrows.Construction;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.MainState;
import com.renvirex.starrows.Ressources;
import com.renvirex.starrows.entity.Hero;
import com.renvirex.starrows.entity.team.Faction;
import com.renvirex.starrows.graphics.RadialSprite;
import com.renvirex.starrows.gui.menu.HeroBean;
import com.renvirex.starrows.multiplayer.Client;
import com.renvirex.starrows.multiplayer.Server;
import com.renvirex.starrows.structure.GoldArchery;
import com.renvirex.starrows.structure.HallOfDefenders;
import com.renvirex.starrows.structure.HealingFountain2;
import com.renvirex.starrows.structure.Merchant;
import com.renvirex.starrows.structure.StrategicMap;
import com.renvirex.starrows.structure.Structure;
import com.renvirex.starrows.structure.StructureList;
import com.renvirex.starrows.structure.Warehouse;
import com.renvirex.starrows.utils.ActionResolver;
import com.renvirex.starrows.utils.Const;
import com.renvirex.starrows.utils.Global;
import com.renvirex.starrows.utils.Save;
import com.renvirex.starrows.utils.Utils;

import java.util.Locale;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.color;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.forever;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.visible;

public class GameGUI {

    private static int BUTTON_HEIGHT = 60;
    /**
     * Not final: generateGUI lowers it to 160 on small resolutions, and because it is static the
     * smaller width stays for every later instance and rebuild.
     */
    private static int BUTTON_WIDTH = 280;

    /**
     * Side length of each of the four nudge buttons, also used as the offset that arranges them
     * into a cross.
     */
    private static int BUTTON_PLACEMENT_SIZE = 70;
    /**
     * Width of the full health bar in stage units. The bar image itself is 1 unit wide, and update
     * sets its X scale to this times the health fraction.
     */
    private static int HEALTHBAR_WIDTH = 101;

    public Stage stage;
    /**
     * Sized in the constructor from the map size. The minimap texture is built from it, and
     * dispose releases both.
     */
    public Pixmap pixmap;
    public Texture minimap;
    private Skin skin;

    private Button construction, pauseButton, buildHere, saveAndQuit;

    private Label pageLabel, zoomLevel, fpsCounter, pauseLabel;
    private Label life, respawn, structureDescription;
    public ImageButton activeSkillIcon, tpIcon;
    private Image leftBarBackgroundImage, leftBarBackgroundImageTp;
    private Image[] els;
    private Image healthbar;
    private Slider zoom;

    private Table tableStructure, tableArrows;
    private ScrollPane scrollPane;
    private Table quickOptions;
    private Cursor cursor;
    private Group structureGroup;
    private Label chatLabel, benchmarkLabel;
    private StructureList structureList;
    /**
     * Set and cleared by IngameClickListener while a press that started on a tagged HUD button is
     * held; read through isTouchingButton().
     */
    private boolean isTouchingButton = false;
    public NumberList damageList;
    /**
     * Rebuilt from scratch by each generateTableStructure call, one entry per structure in
     * structureList.
     */
    private Array<Button> structureButtons = new Array<>();
    public ScrollPane chatPane;
    /**
     * Actors registered through addIngameActor. generateGUI clears the stage and then re-adds
     * these first, so they survive every rebuild and stay beneath the HUD.
     */
    public Array<Actor> structureButtonsIngame = new Array<>();
    /**
     * Online only: set when an activation request is sent, so repeated releases send no more
     * requests until clickedOnActiveSkill clears it.
     */
    private boolean activeSkillPending = false;
    private static TextureRegionDrawable activeSkillTexture;

    private static TextureRegion healthTextureBackground, playerInfoBackgroundTexture, leftBackgroundTexture;

    private static TextureRegion xpTexture, xpfullTexture, arrow, sell, repair, arrowBig;

    private static TextureRegionDrawable tpTexture, healthTexture, healthTextureOrange, healthTextureRed, healthTextureBlue, healthTextureGray;

    public Label xpLabel;
    private Label activeSkillCooldown;

    private Image activeSkillProgressImage;
    private RadialSprite activeSkillRadialSprite;
    /**
     * Five XP pips drawn on one spot; onKill turns them by multiples of 72 degrees so the visible
     * ones fan out around a circle.
     */
    private Image[] xp = new Image[5];
    /**
     * Static, so every rebuild adds these same Image objects to the new buttons. A scene2d actor
     * has only one parent, so adding one moves it off the old button.
     */
    private static Image hammer,
            chatIcon,
            goldIcon,
            timerIcon,
            pause,
            play;

    /**
     * True between a level-up and the delayed reset of the pips that onKill schedules; a kill in
     * that gap forces the reset at once.
     */
    private boolean xpTransition = false;

    public GameGUI() {
        // All HUD coordinates below are in this virtual size, which the StretchViewport scales to
        // the window.
        stage = new Stage(new StretchViewport(Utils.getMinimumWidth(), Utils.getHeightKeepRatioGameGui()));
        skin = Ressources.INSTANCE.skin;
        structureList = new StructureList();
        final float SCALE = 18;
        // Scale is 18 divided by the window pixels per virtual unit. For example, a 1600-pixel
        // window over an 800-unit virtual width gives 2, so scaleX is 9 and a 900-wide map yields
        // a 100-pixel-wide pixmap.
        float scaleX = SCALE / (((float) Gdx.graphics.getWidth()) / Utils.getMinimumWidth());
        float scaleY = SCALE / (((float) Gdx.graphics.getHeight()) / Utils.getHeightKeepRatioGameGui());
        // Game.map is dereferenced here, so it must be set before the GUI is built.
        pixmap = new Pixmap((int) (Game.map.getWidth() / scaleX), (int) (Game.map.getHeight() / scaleY), Pixmap.Format.RGBA8888);
        // Picks the marker regions used on the strategic map; maps whose path contains "volcano"
        // switch to the light variants below.
        StrategicMap.playerSelected = StrategicMap.player;
        StrategicMap.allySelected = StrategicMap.ally;
        StrategicMap.enemySelected = StrategicMap.enemy;
        if (Game.map != null && Game.map.mapBean!= null && Game.map.mapBean.getPath().contains("volcano")) {
            StrategicMap.playerSelected = StrategicMap.playerLight;
            StrategicMap.allySelected = StrategicMap.allyLight;
            StrategicMap.enemySelected = StrategicMap.enemyLight;
        }
        // The texture copies the pixmap as it is now; later drawing into the pixmap needs another
        // upload to show in the minimap.
        minimap = new Texture(pixmap);
        // Every widget is created here, so the constructor leaves a complete, running HUD.
        generateGUI();
    }

    /**
     * Static setup that must run before any GameGUI is constructed, since generateGUI dereferences
     * these regions and images without checks. Images created here are shared by all instances and
     * rebuilds.
     */
    public static void loadImage(TextureAtlas atlas) {
        arrow = atlas.findRegion("ui/arrow");
        arrowBig = atlas.findRegion("ui/arrow2");
        hammer = new Image(atlas.findRegion("ui/hammer"));
        chatIcon = new Image(atlas.findRegion("ui/chat2"));
        goldIcon = new Image(atlas.findRegion("ui/gold"));
        timerIcon = new Image(atlas.findRegion("ui/clock"));
        pause = new Image(atlas.findRegion("ui/pause"));
        play = new Image(atlas.findRegion("ui/play"));
        repair = atlas.findRegion("ui/repair");
        sell = atlas.findRegion("ui/sell");
        xpTexture = atlas.findRegion("ui/xp");
        xpfullTexture = atlas.findRegion("ui/xpfull");
        healthTextureBackground = atlas.findRegion("ui/health_gui_bckg");
        playerInfoBackgroundTexture = atlas.findRegion("ui/playerInfoBackground");
        leftBackgroundTexture = atlas.findRegion("ui/leftbarbackground");
        activeSkillTexture = new TextureRegionDrawable((atlas.findRegion("ui/activeskill")));
        tpTexture = new TextureRegionDrawable((atlas.findRegion("ui/teleport")));
        healthTexture = new TextureRegionDrawable((atlas.findRegion("ui/health_gui")));
        healthTextureOrange = new TextureRegionDrawable((atlas.findRegion("ui/health_gui_orange")));
        healthTextureRed = new TextureRegionDrawable((atlas.findRegion("ui/health_gui_red")));
        healthTextureBlue = new TextureRegionDrawable((atlas.findRegion("ui/health_gui_blue")));
        healthTextureGray = new TextureRegionDrawable((atlas.findRegion("ui/health_gui_gray")));
    }

    public TextureRegion getRepairIcon() {
        return repair;
    }

    public TextureRegion getSellIcon() {
        return sell;
    }

    public Skin getSkin() {
        return skin;
    }

    public Cursor getCursor() {
        return cursor;
    }

    /**
     * Builds the whole HUD from scratch, in the order in which actors are added; later actors draw
     * on top and are hit first. Widgets that hold state (pause, chat, skill colours) are rebuilt
     * in their default state, and the end of the method restores the skill icon from the hero's
     * cooldown. It can run again at any time, as resize does on desktop.
     */
    public void generateGUI() {

        // Begin
        stage.clear();
        // The clear above also dropped the ingame actors; they are added back first so everything
        // added below sits over them.
        for (Actor b : structureButtonsIngame) {
            stage.addActor(b);
        }

        // Resolution handling

        if (Global.isSmallRes) {
            BUTTON_WIDTH = 160;
        }

        // Life label
        life = new Label("", skin);
        // The text follows hpCur / hpMax and is refreshed by the forever action below, so no other
        // code has to update it.
        life.setWidth(HEALTHBAR_WIDTH);
        life.setAlignment(Align.center);
        // The RepeatAction wraps nothing and has a repeat count of zero, so super.delegate reports
        // it done on each act and forever restarts it. The text is therefore re-read once per
        // frame.
        life.addAction(Actions.forever(new RepeatAction() {
            @Override
            public boolean delegate(float delta) {
                life.setText(Game.player.stats.hpCur + " / " + Game.player.stats.hpMax);
                return super.delegate(delta);
            }
        }));

        // Respawn label
        respawn = new Label(" ", skin);
        // Sized to nearly the full screen and wrapped so the multi-line death message fits; update
        // shows it and fills its text.
        respawn.setWrap(true);
        respawn.setVisible(false);
        respawn.setAlignment(Align.center);
        respawn.setSize(Utils.getMinimumWidth() - 20, Utils.getHeightKeepRatioGameGui());

        // Pause label. The font of the one built before is no longer shown.
        if (pauseLabel != null) pauseLabel.getStyle().font.dispose();
        // The font is loaded from file rather than taken from the skin, so this class owns it and
        // frees it here and in dispose.
        LabelStyle labelStyle = new LabelStyle(new BitmapFont(Gdx.files.internal("ui/fontBig.fnt"), false),
                Color.WHITE);
        pauseLabel = new Label("Pause", labelStyle);
        pauseLabel.setVisible(false);
        pauseLabel.setAlignment(Align.center);
        // Pulses between yellow and white, one second each way, for as long as the label exists.
        pauseLabel.addAction(forever(sequence(color(Color.YELLOW, 1, Interpolation.pow2), color(Color.WHITE, 1, Interpolation.pow2))));

        // FPS
        fpsCounter = new Label("", skin);
        fpsCounter.addAction(Actions.forever(new RepeatAction() {
            @Override
            public boolean delegate(float delta) {
                fpsCounter.setText("FPS: " + Gdx.graphics.getFramesPerSecond());
                return super.delegate(delta);
            }
        }));
        // Shown when the saved option asks for it or in benchmark mode; resume re-applies this
        // after the option changes.
        fpsCounter.setVisible(Save.getInstance().showFPS || Game.isBenchmarkMode());

        // Construction button
        construction = new Button(skin);
        // Also reset by toggleMode, which swaps the content between the hammer with "Build" and
        // "Cancel".
        construction.add(hammer);
        construction.add("Build");
        construction.addListener(new IngameClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // A press on the enabled button stops the hero's automatic movement before
                // construction mode starts.
                if (!construction.isDisabled()) {
                    Game.player.stopAutoMoving();
                }
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Rebuilt on each click, even while the button is disabled, so prices and
                // affordability match the current gold.
                generateTableStructure();
                if (!construction.isDisabled()) {
                    toggleMode();
                }
            }
        });
        if (Global.isSmallRes) {
            construction.setSize(90, 35);
        } else {
            construction.setSize(94, 45);
        }
        // Placed at the right edge minus its width plus 5, so it overhangs the screen by 5 units,
        // and 100 units below the top.
        construction
                .setPosition(Utils.getMinimumWidth() - construction.getWidth() + 5, Utils.getHeightKeepRatioGameGui() - 100);
        stage.addActor(construction);
        final TextField chatField;
        Button chatButton;
        if (Game.isOnline) {
            // A TextField subclass only so that Enter can be caught in the field's own key
            // listener.
            chatField = new TextField("", skin) {
                @Override
                protected InputListener createInputListener() {
                    return new TextFieldClickListener() {
                        public boolean keyUp(InputEvent event, int keycode) {
                            if (keycode == Input.Keys.ENTER) {
                                // Blank or whitespace-only text is ignored, leaving the field
                                // open; otherwise the message is sent and the field is cleared and
                                // hidden.
                                if (!getText().trim().equals("")) {
                                    Client.getInstance().sendIngameChatMessage(getText());
                                    stage.setKeyboardFocus(null);
                                    chatPane.setTouchable(Touchable.disabled);
                                    setText("");
                                    setVisible(false);
                                }
                            }
                            return super.keyUp(event, keycode);
                        }
                    };
                }
            };

            chatButton = new Button(skin);
            chatButton.add(chatIcon);

            chatButton.addListener(new IngameClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    // The field and the history pane open and close together.
                    chatField.setVisible(!chatField.isVisible());
                    chatPane.setVisible(chatField.isVisible());
                    if (chatField.isVisible()) {
                        stage.setKeyboardFocus(chatField);
                        chatField.getOnscreenKeyboard().show(true);
                        chatPane.setTouchable(Touchable.enabled);
                        // Cancels the delayed hide queued by addChatMessage, so the history stays
                        // open while the user types.
                        chatPane.clearActions();
                    } else {
                        hideChat(chatField);
                    }
                }
            });
            if (Global.isSmallRes) {
                chatButton.setSize(60, 35);
            } else {
                chatButton.setSize(64, 45);
            }
            // Stacked directly under the construction button.
            chatButton
                    .setPosition(Utils.getMinimumWidth() - chatButton.getWidth() + 5, Utils.getHeightKeepRatioGameGui() - 100 - construction.getHeight());
            stage.addActor(chatButton);

            // Spans from x=50 to the chat button's left edge, which sits at the screen width minus
            // the button width plus 5.
            chatField.setWidth(Utils.getMinimumWidth() - chatButton.getWidth() + 5 - 50);
            chatField.setHeight(chatButton.getHeight());
            chatField.setPosition(50, chatButton.getY());
            chatField.setMaxLength(300);
            stage.addActor(chatField);

            // addChatMessage writes [COLOR]...[] tags into this label to colour each sender's
            // name.
            chatLabel = new Label("", skin, "default-markup");
            chatLabel.setAlignment(Align.topLeft);
            chatLabel.setWrap(true);
            chatPane = new ScrollPane(chatLabel);
            chatPane.setScrollingDisabled(true, false);
            chatPane.setFadeScrollBars(false);
            chatPane.setPosition(chatField.getX(), 50);
            // Height and then y make the pane's top edge meet the field's bottom edge: (H/2 + fh)
            // + (fy - fh - H/2) = fy. The y of 50 given above is overwritten.
            chatPane.setHeight(chatField.getY() - chatField.getHeight() - Utils.getHeightKeepRatioGameGui() / 2);
            chatPane.setWidth(chatField.getWidth());
            chatPane.setY(Utils.getHeightKeepRatioGameGui() / 2 + chatField.getHeight());
            stage.addActor(chatPane);
            // The chat starts closed and untouchable until the chat button is pressed.
            hideChat(chatField);
            chatField.setVisible(false);
        }

        Image arrowUp = new Image(arrowBig);
        // Origins are centred so that the rotations below turn each arrow in place.
        arrowUp.setOrigin(arrowUp.getWidth() / 2, arrowUp.getHeight() / 2);

        Image arrowDown = new Image(arrowBig);
        arrowDown.setOrigin(arrowDown.getWidth() / 2, arrowDown.getHeight() / 2);
        Image arrowLeft = new Image(arrowBig);
        arrowLeft.setOrigin(arrowLeft.getWidth() / 2, arrowLeft.getHeight() / 2);
        Image arrowRight = new Image(arrowBig);
        arrowRight.setOrigin(arrowRight.getWidth() / 2, arrowRight.getHeight() / 2);

        // Structure groupe
        structureGroup = new Group();

        // Up button of the nudge cross. Each button moves the selected structure by 4 units along
        // one axis, with up and right positive.
        Button buttonUp = new Button(skin, "square");
        buttonUp.add(arrowUp);
        buttonUp.setSize(BUTTON_PLACEMENT_SIZE, BUTTON_PLACEMENT_SIZE);
        buttonUp.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                Game.getConstruction().moveSelectedStructureBy(0, 4);
            }
        });
        structureGroup.addActor(buttonUp);

        Button buttonDown = new Button(skin, "square");
        arrowDown.setRotation(180);
        buttonDown.add(arrowDown);
        buttonDown.setSize(BUTTON_PLACEMENT_SIZE, BUTTON_PLACEMENT_SIZE);
        buttonDown.setPosition(buttonUp.getX(), buttonUp.getY() - BUTTON_PLACEMENT_SIZE);
        buttonDown.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                Game.getConstruction().moveSelectedStructureBy(0, -4);
            }
        });
        structureGroup.addActor(buttonDown);

        Button buttonLeft = new Button(skin, "square");
        arrowLeft.setRotation(90);
        buttonLeft.add(arrowLeft);
        buttonLeft.setSize(BUTTON_PLACEMENT_SIZE, BUTTON_PLACEMENT_SIZE);
        // The side buttons sit half a button lower than the up button and one button width to
        // either side, making a cross with the down button.
        buttonLeft.setPosition(buttonUp.getX() - BUTTON_PLACEMENT_SIZE, buttonUp.getY() - BUTTON_PLACEMENT_SIZE / 2);
        buttonLeft.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                Game.getConstruction().moveSelectedStructureBy(-4, 0);
            }
        });
        structureGroup.addActor(buttonLeft);

        Button buttonRight = new Button(skin, "square");
        arrowRight.setRotation(270);
        buttonRight.add(arrowRight);
        buttonRight.setSize(BUTTON_PLACEMENT_SIZE, BUTTON_PLACEMENT_SIZE);
        buttonRight.setPosition(buttonUp.getX() + BUTTON_PLACEMENT_SIZE, buttonUp.getY() - BUTTON_PLACEMENT_SIZE / 2);
        buttonRight.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                Game.getConstruction().moveSelectedStructureBy(4, 0);
            }
        });
        structureGroup.addActor(buttonRight);
        // The group is centred horizontally at y=250. On small screens it is built but never
        // added, though update still toggles its visibility.
        structureGroup.setPosition(Utils.getMinimumWidth() / 2 - BUTTON_PLACEMENT_SIZE / 2, 250);

        if (!Global.isSmallRes) {
            stage.addActor(structureGroup);
        }
        // Carries an IngameClickListener so the press registers as a HUD touch, and a
        // ChangeListener that builds and then leaves construction mode.
        buildHere = new Button(skin);
        buildHere.add("Build here");
        buildHere.addListener(new IngameClickListener());
        buildHere.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Game.getConstruction().build();
                toggleMode();
            }
        });
        // Hidden at first; update shows it whenever Construction.canBuildHere accepts the selected
        // structure outside a cutscene.
        buildHere.setVisible(false);
        if (!Global.isSmallRes) {
            buildHere.setSize(200, 70);
            buildHere.setPosition(Utils.getMinimumWidth() / 2 - buildHere.getWidth() / 2, 100);
        } else {
            buildHere.setSize(160, 30);
            buildHere.setPosition(Utils.getMinimumWidth() / 2 - buildHere.getWidth() / 2, 60);
        }
        stage.addActor(buildHere);

        // Distance in units that each edge arrow bobs inward and back.
        final int arrowMinimapCaveSize = 15;

        Table table = new Table(skin);
        // Holds four animated arrows at the screen edges, shown while a structure is selected.
        tableArrows = new Table(skin);

        table.setFillParent(true);

        Image arrowTop = new Image(arrow);
        arrowTop.setOrigin(arrowTop.getWidth() / 2, arrowTop.getHeight() / 2);

        Image arrowSideLeft = new Image(arrow);
        arrowSideLeft.setOrigin(arrowSideLeft.getWidth() / 2, arrowSideLeft.getHeight() / 2);
        arrowSideLeft.setRotation(90);
        Image arrowSideRight = new Image(arrow);
        arrowSideRight.setOrigin(arrowSideRight.getWidth() / 2, arrowSideRight.getHeight() / 2);
        arrowSideRight.setRotation(270);
        Image arrowBottom = new Image(arrow);
        arrowBottom.setOrigin(arrowBottom.getWidth() / 2, arrowBottom.getHeight() / 2);
        arrowBottom.setRotation(180);

        // The cursor uses the same small arrow region and is advanced by update, not by the stage.
        cursor = new Cursor(arrow);

        // Each arrow moves 15 units toward the centre and back with pow2 easing, one second each
        // way, so one cycle takes 2 seconds.
        arrowTop.addAction(forever(sequence(moveBy(0, -arrowMinimapCaveSize, 1, Interpolation.pow2),
                moveBy(0, +arrowMinimapCaveSize, 1, Interpolation.pow2))));
        arrowBottom.addAction(forever(sequence(moveBy(0, +arrowMinimapCaveSize, 1, Interpolation.pow2),
                moveBy(0, -arrowMinimapCaveSize, 1, Interpolation.pow2))));


        arrowSideLeft.addAction(forever(sequence(moveBy(+arrowMinimapCaveSize, 0, 1, Interpolation.pow2),
                moveBy(-arrowMinimapCaveSize, 0, 1, Interpolation.pow2))));
        arrowSideRight.addAction(forever(sequence(moveBy(-arrowMinimapCaveSize, 0, 1, Interpolation.pow2),
                moveBy(+arrowMinimapCaveSize, 0, 1, Interpolation.pow2))));

        tableArrows.setFillParent(true);

        // Three cells per row, with empty expanding cells, push the arrows to the top centre, the
        // middle left and right, and the bottom centre.
        tableArrows.add().expand();
        tableArrows.add(arrowTop).expand().top();
        tableArrows.add().expand().row();
        tableArrows.add(arrowSideLeft).expand().left();
        tableArrows.add().expand();
        tableArrows.add(arrowSideRight).right().row();
        tableArrows.add().expand();
        tableArrows.add(arrowBottom).expand().bottom();

        // Selection structure
        tableStructure = new Table(skin);

        // Structure buttons from generateTableStructure go in this table, inside a scroll pane
        // that only scrolls vertically.
        tableStructure.setFillParent(false);
        scrollPane = new ScrollPane(tableStructure, skin);
        // Large screens centre a pane of BUTTON_WIDTH + 20; small screens stretch it from the left
        // edge to 20 units past the construction button's x.
        scrollPane.setWidth(BUTTON_WIDTH + 20);
        if (Global.isSmallRes) {
            scrollPane.setX(0);
            scrollPane.setWidth(construction.getX() + 20);
        } else {
            scrollPane.setX(Utils.getMinimumWidth() / 2 - scrollPane.getWidth() / 2);
        }
        // Covers the middle 80% of the screen height, starting 10% from the bottom.
        scrollPane.setY(Utils.getHeightKeepRatioGameGui() * 0.10f);
        scrollPane.setHeight(Utils.getHeightKeepRatioGameGui() * 0.8f);
        scrollPane.setScrollingDisabled(true, false);
        scrollPane.setFadeScrollBars(false);
        stage.addActor(scrollPane);

        stage.addActor(tableArrows);
        stage.addActor(table);

        // Structure description label
        structureDescription = new Label(" ", skin);
        // The text comes from setDescription; update shows it only while a structure is selected.
        structureDescription.setVisible(false);
        structureDescription.setWrap(true);
        structureDescription.setAlignment(Align.top);
        structureDescription.setPosition(100, Utils.getHeightKeepRatioGameGui() - 70);
        structureDescription.setWidth(Utils.getMinimumWidth() - 200);
        if (Global.isSmallRes) {
            structureDescription.setPosition(3, Utils.getHeightKeepRatioGameGui() - 80);
            structureDescription.setWidth(Utils.getMinimumWidth() - construction.getWidth() - 3);
            structureDescription.setAlignment(Align.topLeft);
        }
        stage.addActor(structureDescription);

        pageLabel = new Label("", skin);
        pageLabel.setVisible(false);
        pageLabel.setAlignment(Align.center);

        // The pause menu fills the lower half of the screen; resumeGame shows it while paused.
        quickOptions = new Table(skin);
        quickOptions.setPosition(0, 0);
        quickOptions.setSize(Utils.getMinimumWidth(), Utils.getHeightKeepRatioGameGui() / 2);

        Button resume = new Button(skin);
        resume.add("Resume");
        resume.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                resumeGame();
            }
        });

        saveAndQuit = new Button(skin);
        saveAndQuit.add("Save and exit");
        // resumeGame disables this button at difficulty 11 before 120 seconds of game time, and a
        // disabled Button fires no ChangeEvent.
        saveAndQuit.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (Gdx.files.isLocalStorageAvailable()) {
                    Utils.saveLastGame();
                    Game.getMainState().setScreen(MainState.STATE.MENU);
                }
            }
        });

        Button options = new Button(skin);
        options.add("Options");
        options.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Game.getMainState().setScreen(MainState.STATE.OPTIONS_INGAME);
            }
        });

        Button exit = new Button(skin);
        exit.add("Exit");
        exit.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // On Android, offline, with a quicksave present, the player confirms first,
                // because leaving deletes the save.
                if (Gdx.files.local(Const.SAVE_FILE).exists() && Gdx.app.getType() == Application.ApplicationType.Android && !Game.isOnline) {
                    MainState.actionResolver
                            .showAlertBox("Exit",
                                    "This game is from a quicksave. If you exit via this button, the save will be gone. Do you really want to continue?",
                                    "No", "Yes and delete the quicksave.",
                                    new ActionResolver.Answer() {
                                        @Override
                                        public void yes() {
                                            Gdx.files.local(Const.SAVE_FILE).delete();
                                            Game.getMainState().setScreen(MainState.STATE.MENU);
                                            Game.getSoundManager().playMenuMusic();
                                        }

                                        @Override
                                        public void no() {

                                        }
                                    });
                } else {
                    // Without a prompt: offline games delete the quicksave, the host disposes the
                    // Server, and other online players dispose the Client before returning to the
                    // menu.
                    if (!Game.isOnline) {
                        Gdx.files.local(Const.SAVE_FILE).delete();
                    } else if (Game.isHost()) {
                        Server.dispose();
                    } else {
                        Client.dispose();
                    }
                    Game.getMainState().setScreen(MainState.STATE.MENU);
                    Game.getSoundManager().playMenuMusic();
                }
            }
        });
        // Each button is half the screen wide and 1/14 of its height, with 15 units between rows.
        quickOptions.add(resume).size(Utils.getMinimumWidth() / 2, Utils.getHeightKeepRatioGameGui() / 14).spaceBottom(15).row();
        // Save and exit is offered only with local storage, outside WebGL, and offline.
        if (Gdx.files.isLocalStorageAvailable() && Gdx.app.getType() != Application.ApplicationType.WebGL && !Game.isOnline) {
            quickOptions.add(saveAndQuit).size(Utils.getMinimumWidth() / 2, Utils.getHeightKeepRatioGameGui() / 14).spaceBottom(15).row();
        }
        quickOptions.add(options).size(Utils.getMinimumWidth() / 2, Utils.getHeightKeepRatioGameGui() / 14).spaceBottom(15).row();
        quickOptions.add(exit).size(Utils.getMinimumWidth() / 2, Utils.getHeightKeepRatioGameGui() / 14);
        quickOptions.setVisible(false);
        stage.addActor(quickOptions);

        // middle of the screen
        table.row().fill().expand();


        // Pause button

        pauseButton = new Button(skin, "pause");
        // The shared pause or play image inside this button is how resumeGame tells running from
        // paused.
        pauseButton.add(pause);
        pauseButton.addListener(new IngameClickListener());
        pauseButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                resumeGame();
            }
        });

        // Zoom slider
        zoom = new Slider(0.5f, 1.5f, 0.1f, true, skin);
        // The slider is vertical, from 0.5 to 1.5 in steps of 0.1, and restores the saved value.
        zoom.setValue(Save.getInstance().zoomValue);
        zoom.setPosition(stage.getWidth() - 75, 50);
        if (Global.isSmallRes) {
            zoom.setX(stage.getWidth() - 50);
        }
        zoom.setHeight(zoom.getHeight() * 1.5f);
        zoom.addListener(new ChangeListener() {

            // Captured when the listener is created, so the zoom always scales the camera zoom of
            // that moment. A slider at 1.5 with a default of 1 gives zoomNext 0.667 and "Zoom :
            // +5"; 0.5 gives 2 and "-5".
            private float defaultZoom = Game.zoomLevel;

            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Save.getInstance().zoomValue = zoom.getValue();
                Game.zoomNext = defaultZoom / zoom.getValue();
                int level = Math.round((zoom.getValue() - 1) * 10);
                zoomLevel.setText("Zoom : " + (level > 0 ? "+" : "") + level);
            }
        });
        // setValue fires a ChangeEvent only when the value changes, so repeating the value set
        // above leaves Game.zoomNext untouched.
        zoom.setValue(Save.getInstance().zoomValue);
        zoom.setVisible(false);
        stage.addActor(zoom);

        // Zoom label
        int level = (Math.round((zoom.getValue() - 1) * 10));
        // Same level formula as the listener, so the label opens with the correct text before any
        // slider change.
        zoomLevel = new Label("Zoom : " + (level > 0 ? "+" : "") + level, skin, "italic");
        zoomLevel.setPosition(-20, 10);
        zoomLevel.setWidth(stage.getWidth());
        zoomLevel.setAlignment(Align.right);
        zoomLevel.setVisible(false);
        stage.addActor(zoomLevel);

        // bottom line of the screen
        table.row().expand();

        Table tableMessage = new Table(skin);

        tableMessage.setFillParent(true);
        // Expanding cells centre the pause text, with the respawn message below it.
        tableMessage.add(pauseLabel).expand().row();
        // A wrapped label has no preferred width, so its cell takes the label's own.
        tableMessage.add(respawn).width(respawn.getWidth()).center().top().expand().row();

        stage.addActor(tableMessage);

        if (Game.isBenchmarkMode()) {
            // Kept off the stage and drawn by render. Each of the 29 repeats counts down once and
            // then waits a second, and the first act replaces the starting text. At zero the label
            // is removed and the field is nulled, which render checks.
            benchmarkLabel = new Label("Benchmark Mode (remaining 11s)", skin);
            benchmarkLabel.addAction(Actions.repeat(29, Actions.sequence(new Action() {
                int time = 29;

                @Override
                public boolean act(float delta) {
                    time--;
                    benchmarkLabel.setText("Benchmark Mode (remaining " + time + "s)");
                    if (time <= 0) {
                        benchmarkLabel.remove();
                        benchmarkLabel = null;
                    }
                    return true;
                }
            }, Actions.delay(1))));
            benchmarkLabel.setPosition(20, 20);
        }

        // A fresh list on each rebuild; getDamageList hands it out.
        damageList = new NumberList();

        // The full-screen table only holds layout rows and stays hidden.
        table.setVisible(false);

        // Xp
        Image playerInfoImage = new Image(playerInfoBackgroundTexture);
        // Anchored to the top-left corner by its own region height.
        playerInfoImage.setPosition(0, Utils.getHeightKeepRatioGameGui() - playerInfoBackgroundTexture.getRegionHeight());
        stage.addActor(playerInfoImage);

        for (int i = 0; i < 5; i++) {
            xp[i] = new Image(xpTexture);
            xp[i].setPosition(0, Utils.getHeightKeepRatioGameGui() - xp[i].getHeight());
            // The origin sets the pivot for onKill's rotations; all five pips share the same
            // position.
            xp[i].setOrigin(xp[i].getWidth() / 2, xp[i].getWidth() / 2);
            xp[i].setVisible(false);
            xp[i].setColor(Color.CYAN);
            stage.addActor(xp[i]);
        }

        // Placed 2 units left of and 2 units above the pips, so it frames them.
        Image xpFullImage = new Image(xpfullTexture);
        xpFullImage.setPosition(-2, Utils.getHeightKeepRatioGameGui() - xpFullImage.getHeight() + 2);
        stage.addActor(xpFullImage);

        // Shows the level number; onLoad and onKill replace the starting "1" with level + 1.
        xpLabel = new Label("1", skin);
        stage.addActor(xpLabel);
        xpLabel.setVisible(true);
        xpLabel.setPosition(0, Utils.getHeightKeepRatioGameGui() - 30);
        xpLabel.setText("1");
        xpLabel.setWidth(40);
        xpLabel.setAlignment(Align.center);
        xpLabel.setColor(Color.CYAN);

        // Healthbar
        life.setVisible(true);
        // Its text comes from the action set above; update positions it each frame.
        stage.addActor(life);
        Image healthbar_background = new Image(healthTextureBackground);
        // The background is 103 units wide (HEALTHBAR_WIDTH + 2) and 6 tall, one unit outside the
        // bar on each side.
        healthbar_background.setBounds(50, Utils.getHeightKeepRatioGameGui() - 27, HEALTHBAR_WIDTH + 2, 6);
        stage.addActor(healthbar_background);
        healthbar = new Image(healthTexture);
        // Starts 1 unit wide with scale 1; update scales X toward HEALTHBAR_WIDTH times the health
        // fraction.
        healthbar.setBounds(51, Utils.getHeightKeepRatioGameGui() - 26, 1, 4);
        stage.addActor(healthbar);

        // Els
        els = new Image[3];
        // Three segments under the health bar, each about a third of it (101 / 3 = 33 in integer
        // maths). Their 1-unit heights are stretched by setScaleY from the bottom edge, 4 for the
        // backgrounds and 2 for the fills.
        Image el1Background = new Image(healthTextureBackground);
        el1Background.setBounds(50, Utils.getHeightKeepRatioGameGui() - 32, HEALTHBAR_WIDTH / 3, 1);
        el1Background.setScaleY(4);
        stage.addActor(el1Background);
        els[0] = new Image(healthTextureGray);
        els[0].setBounds(51, Utils.getHeightKeepRatioGameGui() - 31, HEALTHBAR_WIDTH / 3 - 2, 1);
        els[0].setScaleY(2);
        stage.addActor(els[0]);
        Image el2Background = new Image(healthTextureBackground);
        // The second background starts at 50 + 33 + 1 = 84 and is 34 wide.
        el2Background.setBounds(HEALTHBAR_WIDTH / 3 + 50 + 1, Utils.getHeightKeepRatioGameGui() - 32, HEALTHBAR_WIDTH / 3 + 1, 1);
        el2Background.setScaleY(4);
        stage.addActor(el2Background);
        els[1] = new Image(healthTextureGray);
        els[1].setBounds(HEALTHBAR_WIDTH / 3 + 51 + 1, Utils.getHeightKeepRatioGameGui() - 31, HEALTHBAR_WIDTH / 3 - 1, 1);
        els[1].setScaleY(2);
        stage.addActor(els[1]);
        Image el3Background = new Image(healthTextureBackground);
        // The third starts at 101 * 2/3 + 52, about 119.3, and is 34 wide.
        el3Background.setBounds(HEALTHBAR_WIDTH * (2 / 3f) + 50 + 1 + 1, Utils.getHeightKeepRatioGameGui() - 32, HEALTHBAR_WIDTH / 3 + 1, 1);
        el3Background.setScaleY(4);
        stage.addActor(el3Background);
        els[2] = new Image(healthTextureGray);
        els[2].setBounds(HEALTHBAR_WIDTH * (2 / 3f) + 51 + 1 + 1, Utils.getHeightKeepRatioGameGui() - 31, HEALTHBAR_WIDTH / 3 - 1, 1);
        els[2].setScaleY(2);
        stage.addActor(els[2]);
        // Starts with one segment lit; updateEl changes the count.
        updateEl(1);

        // Active Skill
        leftBarBackgroundImage = new Image(leftBackgroundTexture);
        // The background is also a touch target for the skill, through the shared listener below.
        leftBarBackgroundImage.setPosition(0, Utils.getHeightKeepRatioGameGui() - 127);
        // The icon region is named after the hero's active skill in lower case; Locale.ENGLISH
        // keeps the lower case the same in every system locale.
        activeSkillIcon = new ImageButton(new TextureRegionDrawable(Ressources.INSTANCE.atlas.findRegion("ui/skills/" + Game.player.getHeroBean().getActiveSkill().toString().toLowerCase(Locale.ENGLISH))));

        activeSkillIcon.setPosition(0, Utils.getHeightKeepRatioGameGui() - 107);
        activeSkillRadialSprite = new RadialSprite(new TextureRegionDrawable(Ressources.INSTANCE.atlas.findRegion("ui/skills/progress")).getRegion());
        activeSkillRadialSprite.setOrigin(activeSkillRadialSprite.getWidth() / 2, activeSkillRadialSprite.getHeight() / 2);
        // Flipped vertically around its centre before drawing.
        activeSkillRadialSprite.setScale(1, -1);
        // With the bottom-right option, the icon moves to that corner. The background turns 180
        // degrees around its bottom-left origin, so placed at (screen width, height) it covers
        // from (screen width - width, 0) up to that point.
        if (Save.getInstance().skillBtnBottomRight) {
            activeSkillIcon.setPosition(Utils.getMinimumWidth() - activeSkillIcon.getWidth(), 20);
            leftBarBackgroundImage.setRotation(180);
            leftBarBackgroundImage.setPosition(Utils.getMinimumWidth(), leftBarBackgroundImage.getHeight());
        }

        activeSkillProgressImage = new Image(activeSkillRadialSprite);
        // Centred on the icon so the cooldown sweep overlays it.
        activeSkillProgressImage.setPosition(activeSkillIcon.getX() + activeSkillIcon.getWidth() / 2, activeSkillIcon.getY() + activeSkillIcon.getHeight() / 2, Align.center);
        activeSkillProgressImage.setVisible(false);


        // One listener is shared by the background, the sweep and the icon. Red on the icon marks
        // an armed press. Dragging off or releasing elsewhere restores the white pulse, and a
        // release while still red fires the skill.
        ClickListener activeSkillListener = new ClickListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Arms only when the skill is off cooldown and not in use; clearing the pulse
                // first keeps the colour exactly red for the check in touchUp.
                if (!(Game.player.isActiveskillOnCooldown()) && !(Game.player.isUsingActiveSkill())) {
                    activeSkillIcon.getImage().clearActions();
                    activeSkillIcon.getImage().setColor(Color.RED);
                }
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                // isPressed turns false once the pointer leaves the actor, which disarms the
                // press.
                if (!(Game.player.isActiveskillOnCooldown()) && !(Game.player.isUsingActiveSkill()) && !isPressed()) {
                    activeSkillIcon.getImage().setColor(Color.WHITE);
                    activeSkillIcon.getImage().clearActions();
                    onActiveSkillReady();
                }
                super.touchDragged(event, x, y, pointer);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (!(Game.player.isActiveskillOnCooldown()) && !(Game.player.isUsingActiveSkill()) && Game.player.isAlive()) {
                    if (activeSkillIcon.getImage().getColor().equals(Color.RED)) {
                        // Offline the skill fires at once. Online only a request is sent, and
                        // clickedOnActiveSkill runs later to clear activeSkillPending.
                        if (!Game.isOnline) {
                            clickedOnActiveSkill();
                        } else if (!activeSkillPending) {
                            activeSkillPending = true;
                            Client.getInstance().sendActiveSkillActivation(Game.player);
                        }
                    } else {
                        activeSkillIcon.getImage().setColor(Color.WHITE);
                        activeSkillIcon.getImage().clearActions();
                        onActiveSkillReady();
                    }
                } else {
                    // Reached when the hero is dead or the skill is in use; the highlight is
                    // cleared unless a cooldown is running.
                    if (!Game.player.isActiveskillOnCooldown()) {
                        activeSkillIcon.getImage().clearActions();
                        activeSkillIcon.getImage().setColor(Color.WHITE);
                    }
                }
                super.touchUp(event, x, y, pointer, button);
            }
        };
        leftBarBackgroundImage.addListener(activeSkillListener);
        activeSkillProgressImage.addListener(activeSkillListener);
        activeSkillIcon.addListener(activeSkillListener);

        activeSkillCooldown = new Label("0", skin, "bordered");
        // Covers the sweep exactly so the remaining seconds appear centred on it.
        activeSkillCooldown
                .setBounds(activeSkillProgressImage.getX(), activeSkillProgressImage.getY(), activeSkillProgressImage.getWidth(), activeSkillProgressImage.getHeight());
        activeSkillCooldown.setAlignment(Align.center);
        activeSkillCooldown.setVisible(false);
        // WHITE-faction players get no skill widgets on stage. The fields still exist, so other
        // methods can toggle them safely.
        if (Game.player.team.faction != Faction.WHITE) {
            stage.addActor(leftBarBackgroundImage);
            stage.addActor(activeSkillIcon);
            stage.addActor(activeSkillProgressImage);
            stage.addActor(activeSkillCooldown);
        }
        // After a rebuild the icon returns to the hero's real state: pulsing when ready, white
        // while a cooldown is counting down, yellow while the skill is in use.
        onActiveSkillReady();
        if (Game.player.isActiveskillOnCooldown()) {
            activeSkillIcon.getImage().clearActions();
            if (Game.player.getActiveSkillCurrentCooldown() > 0) {
                onActiveSkillFinished();
            } else if (Game.player.isUsingActiveSkill()) {
                activeSkillIcon.getImage().setColor(Color.YELLOW);
            }
        }
        // TP
        leftBarBackgroundImageTp = new Image(leftBackgroundTexture);
        // The teleport button sits 83 units below the skill button.
        leftBarBackgroundImageTp.setPosition(0, Utils.getHeightKeepRatioGameGui() - 210);
        tpIcon = new ImageButton(tpTexture);
        tpIcon.setPosition(0, Utils.getHeightKeepRatioGameGui() - 190);
        tpIcon.getImage().setColor(Color.LIGHT_GRAY);

        // Only the background listens. It is added to the stage after tpIcon, so it draws over it
        // and receives the touches within its bounds.
        leftBarBackgroundImageTp.addListener(new ClickListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                tpIcon.getImage().setColor(Color.RED);
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if (isPressed()) {
                    tpIcon.getImage().setColor(Color.RED);
                } else {
                    tpIcon.getImage().setColor(Color.LIGHT_GRAY);
                }
                super.touchDragged(event, x, y, pointer);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Teleports only when the release comes while the press is still armed in red.
                if (tpIcon.getImage().getColor().equals(Color.RED)) {
                    tpIcon.getImage().setColor(Color.LIGHT_GRAY);
                    Game.player.teleportToKing(false);
                }
                super.touchUp(event, x, y, pointer, button);
            }
        });

        stage.addActor(tpIcon);
        stage.addActor(leftBarBackgroundImageTp);
        // Hidden unless the hero can teleport right now.
        showTeleport(Game.player.canTeleport());

        final Label gold = new Label("", skin);
        gold.addAction(Actions.forever(new RepeatAction() {

            // Starts at the real gold, so a rebuilt GUI shows the exact value with no roll. The
            // readout then rolls toward Game.player.gold and clamps at it.
            int currentGold = Game.player.gold;

            @Override
            public boolean delegate(float delta) {
                if (currentGold < Game.player.gold) {
                    // More than 10000 away it moves 25000 per second, otherwise 2000. At 60 fps a
                    // 20000 gap closes about 416 per frame for the first 10000, then about 33 per
                    // frame, near 5.4 seconds in all.
                    if (currentGold < Game.player.gold - 10000) {
                        currentGold += 25000f * delta;
                    } else {
                        currentGold += 2000f * delta;
                    }
                    if (currentGold > Game.player.gold) {
                        currentGold = Game.player.gold;
                    }
                } else if (currentGold > Game.player.gold) {
                    if (currentGold > Game.player.gold + 10000) {
                        currentGold -= 25000f * delta;
                    } else {
                        currentGold -= 2000f * delta;
                    }
                    if (currentGold < Game.player.gold) {
                        currentGold = Game.player.gold;
                    }
                }
                gold.setText(String.valueOf(currentGold));
                return super.delegate(delta);
            }
        }));

        Table tableGold = new Table(skin);
        tableGold.add(goldIcon);
        tableGold.add(gold).spaceLeft(5);
        gold.setColor(Color.YELLOW);
        tableGold.setWidth(150);
        tableGold.right();
        // Right-aligned in a 150-unit-wide table 38 units below the top-right corner.
        tableGold.setPosition(Utils.getMinimumWidth() - 152, Utils.getHeightKeepRatioGameGui() - 38);
        stage.addActor(tableGold);

        final Label timer = new Label("", skin);
        // The delay after each refresh limits the timer text to one update per second.
        timer.addAction(Actions.forever(sequence(new RepeatAction() {
            @Override
            public boolean delegate(float delta) {
                timer.setText(Utils.timerToString(Game.timer));
                return super.delegate(delta);
            }
        }, Actions.delay(1f))));

        Table tableTimer = new Table(skin);
        tableTimer.add(timerIcon);
        tableTimer.add(timer).spaceLeft(5);
        tableTimer.setWidth(150);
        tableTimer.right();
        tableTimer.setPosition(Utils.getMinimumWidth() - 152, Utils.getHeightKeepRatioGameGui() - 13);
        stage.addActor(tableTimer);

        fpsCounter.setWidth(Utils.getMinimumWidth());
        fpsCounter.setAlignment(Align.center);
        fpsCounter.setPosition(0, 10);
        // In benchmark mode the counter moves to the left, above the benchmark label.
        if (Game.isBenchmarkMode()) {
            fpsCounter.setAlignment(Align.left);
            fpsCounter.setPosition(20, 50);
        }
        stage.addActor(fpsCounter);

        // The -4 offset pushes the button's border just off the bottom-left corner.
        pauseButton.setPosition(-4, -4);
        pauseButton.setSize(68, 48);
        stage.addActor(pauseButton);
    }

    /**
     * Drops the keyboard focus, stops the pane from taking touches and clears the draft. The field
     * and pane visibility is left to the caller.
     */
    public void hideChat(TextField chatField) {
        stage.setKeyboardFocus(null);
        chatPane.setTouchable(Touchable.disabled);
        chatField.setText("");
    }

    /**
     * Toggles pause. If the pause icon is showing, the game is running, so the call pauses;
     * otherwise it resumes. Construction mode is left before pausing. The controls that work only
     * while running are hidden, and the zoom slider and quick options are shown, then
     * Game.setPauseMode is set to match.
     */
    public void resumeGame() {
        boolean started = pauseButton.getChildren().get(0) == pause;
        if (started) {
            pauseButton.clearChildren();
            pauseButton.add(play);
            if (Game.isConstructionMode()) {
                Game.getGameGUI().toggleMode();
            }
            // At difficulty 11, saving is refused during the first 120 seconds of game time, and
            // the button turns red to show it.
            saveAndQuit.setDisabled(Game.difficulty == 11 && Game.timer < 120);
            if (saveAndQuit.isDisabled()) {
                saveAndQuit.setColor(Color.RED);
            } else {
                saveAndQuit.setColor(Color.WHITE);
            }
            Game.getSoundManager().pauseMainMusic();
        } else {
            pauseButton.clearChildren();
            pauseButton.add(pause);
            Game.getSoundManager().playMainMusic();
        }
        zoomLevel.setVisible(started && !Global.isSmallRes);
        zoom.setVisible(started);
        activeSkillIcon.setVisible(!started);
        leftBarBackgroundImage.setVisible(!started);
        // The teleport widgets change only if the hero can teleport, so pausing never reveals a
        // hidden teleport.
        if (tpIcon != null && Game.player.canTeleport()) {
            tpIcon.setVisible(!started);
            leftBarBackgroundImageTp.setVisible(!started);
        }
        construction.setDisabled(started);
        activeSkillRadialSprite.setVisible(!started);
        // The cooldown number returns on resume only if a cooldown is still counting.
        activeSkillCooldown.setVisible(!started && Game.player.getActiveSkillCurrentCooldown() > 0);
        Game.setPauseMode(started);
        pauseLabel.setVisible(started && !Game.isOnline);
        quickOptions.setVisible(started);
    }

    /**
     * Called with Game.player.canTeleport() while the GUI is built and can be called again
     * whenever that changes.
     */
    public void showTeleport(boolean canTeleport) {
        tpIcon.setVisible(canTeleport);
        leftBarBackgroundImageTp.setVisible(canTeleport);
    }

    /**
     * Replays onKill for each pip earned in the current level. xp 13 gives 13 % 5 = 3, so
     * onKill(1), (2) and (3) run, rebuilding the fan before the level label is set.
     */
    public void onLoad() {
        int currentXpLevel = Game.player.xp % 5;
        for (int i = 1; i <= currentXpLevel; i++) {
            onKill(i);
        }
        xpLabel.setText(Integer.toString(Game.player.getLevel() + 1));
    }

    /**
     * index is the pip slot just earned, 1 to 4 within a level and 0 when the fifth kill completes
     * it. Each call turns pip 0 and every pip from index to 4 by -72 degrees, so pip k ends at
     * -(k-1)*72: pip 2 at -72, pip 4 at -216, and pip 0 at -288 on level-up.
     */
    public void onKill(final int index) {

        // Stop the rotation
        if (xpTransition) {
            // A pending level-up reset is done at once, so the new pip starts from an empty fan.
            for (int i = 0; i < xp.length; i++) {
                xp[i].setRotation(0);
                xp[i].setVisible(false);
                xp[i].clearActions();
            }
            xpTransition = false;
        }

        // Update the xp
        xp[index].setVisible(true);
        if (index != 1) {
            xp[0].addAction(Actions.rotateBy(-72, 0.2f));
            // For index 0 the loop is skipped, because it would otherwise turn all five pips.
            if (index != 0) {
                for (int i = xp.length - 1; i >= index; i--) {
                    xp[i].addAction(Actions.rotateBy(-72, 0.2f));
                }
            }
        }
        // Level-up: the number updates now, and 0.2 seconds later, when the turns finish, every
        // pip is reset and hidden.
        if (index == 0) {
            xpLabel.setText(Integer.toString(Game.player.getLevel() + 1));
            xpTransition = true;
            xp[0].addAction(sequence(delay(0.2f), new Action() {
                @Override
                public boolean act(float delta) {
                    for (int i = 0; i < xp.length; i++) {
                        xp[i].setRotation(0);
                        xp[i].setVisible(false);
                        xp[i].clearActions();
                    }
                    xpTransition = false;
                    // clearActions on xp[0] has already removed this sequence, so the reset runs
                    // only once.
                    return false;
                }
            }));
        }
    }

    /**
     * A structure is affordable only if its player price fits in the current gold and the
     * structure itself reports it can be bought.
     */
    private boolean isBuyableForPlayer(Structure structure) {
        return (structure.getCostForPlayer() <= Game.player.gold && structure.isBuyable());
    }

    /**
     * Rebuilds one button per structure in structureList. Each shows name, price, a rule badge,
     * and a description on large screens; unaffordable buttons are tinted red with gray text.
     * Affordability is checked again on click, and a click selects a copy of the template, never
     * the template.
     */
    private void generateTableStructure() {
        tableStructure.reset();
        structureButtons.clear();

        tableStructure.row();
        for (int i = 0; i < structureList.size; i++) {
            final Structure structure = structureList.get(i);
            Button but = new Button(skin);
            but.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    if (isBuyableForPlayer(structure)) {
                        Game.getConstruction().setSelectedStructure(structure.copy());
                    }
                }
            });
            // Small screens put the price on its own line to keep the buttons narrow.
            if (Global.isSmallRes) {
                but.add(structure.getName()).center().row();
                but.add("(" + structure.getCostForPlayer() + ")").center();
            } else {
                but.add(structure.getName() + " (" + structure.getCostForPlayer() + ")").center();
            }

            if (structure instanceof Merchant) {
                but.row();
                // The Merchant needs an Archery for the team first. Once the team's upgrade level
                // reaches 2 it shows the "Max 2" badge.
                if (!Merchant.hasArchery(Game.player.team)) {
                    but.add("(requires Archery)").center();
                } else {
                    if (Game.player.team.upgradeLevel >= 2) {
                        but.add("(Max 2)").center();
                    }
                }
            } else if (structure instanceof GoldArchery) {
                but.row();
                // The GoldArchery is marked as needing two Merchants until the upgrade level
                // reaches 2.
                if (Game.player.team.upgradeLevel < 2) {
                    but.add("(requires 2 Merchants)").center();
                }
            } else if (structure instanceof HallOfDefenders) {
                but.row();
                if (Game.player.team.hasDefenders) {
                    but.add("(Unique)").center();
                }
            } else if (structure instanceof HealingFountain2) {
                but.row();
                // Scans every structure for one of the player's team, so the fountain is marked
                // Unique once the team owns one.
                for (Structure st : Game.entityHandler.structureList) {
                    if (st.getTeam() == Game.player.getTeam() && st instanceof HealingFountain2) {
                        but.add("(Unique)").center();
                    }
                }
            } else if (structure instanceof Warehouse) {
                but.row();
                short count = 0;
                for (Structure st : Game.entityHandler.structureList) {
                    if (st.getTeam() == Game.player.getTeam() && st instanceof Warehouse) {
                        count++;
                    }
                }
                // Counts the team's Warehouses, with a badge at four or more.
                if (count >= 4) {
                    but.add("(Max 4)").center();
                }
            }

            but.row();
            if (!Global.isSmallRes) {
                // Ellipsis keeps a long description within the button width.
                Label labelDescription = new Label(structure.getShortDescription(), skin, "small");
                labelDescription.setWrap(true);
                labelDescription.setAlignment(Align.center);
                labelDescription.setEllipsis(true);
                but.add(labelDescription).minWidth(BUTTON_WIDTH);
            }

            if (!isBuyableForPlayer(structure)) {
                but.setColor(Color.RED);
                // Grays each child (labels and rows) on top of the red button tint.
                for (Actor label : but.getChildren()) {
                    label.setColor(Color.GRAY);
                }
            } else {
                but.setColor(Color.WHITE);
            }
            // Packing first gives the button its preferred height, which the cell below pads by 20
            // as a minimum.
            but.pack();

            tableStructure.add(but).minHeight(but.getHeight() + 20).minWidth(BUTTON_WIDTH).spaceTop(2).center().colspan(2);
            tableStructure.row();
            structureButtons.add(but);
        }

        // Keeps scene2d debug outlines off for the whole stage.
        stage.setDebugAll(false);
    }

    /**
     * Each resize makes a new viewport of the same virtual size. Desktop rebuilds the whole GUI,
     * then the viewport is fitted to the window with a centred camera, and the structure list is
     * rebuilt to match the current state.
     */
    public void resize(int width, int height) {
        stage.setViewport(new StretchViewport(Utils.getMinimumWidth(), Utils.getHeightKeepRatioGameGui()));
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            // The pause menu's visibility is the only pause flag available, and it must be read
            // before the rebuild replaces the menu.
            boolean paused = quickOptions != null && quickOptions.isVisible();
            generateGUI();
            // The rebuilt GUI starts running; a paused game gets its pause panel back.
            if (paused) {
                resumeGame();
            }
        }
        stage.getViewport().update(width, height, true);
        generateTableStructure();
        // The list shows only in construction mode before a structure is picked.
        setStructureButtonsVisible(Game.isConstructionMode() && !Game.getConstruction().hasSelectedStructure());
    }

    /**
     * Normal mode draws the whole stage. Benchmark mode skips it and advances and draws only the
     * off-stage benchmark label, which is why it acts here.
     */
    public void render() {
        if (!Game.isBenchmarkMode()) {
            stage.draw();
        } else if (benchmarkLabel != null) {
            // act can end the countdown and null the field, so the reference is checked again
            // before drawing.
            stage.getBatch().begin();
            benchmarkLabel.act(Gdx.graphics.getDeltaTime());
            if (benchmarkLabel != null) {
                benchmarkLabel.draw(stage.getBatch(), 1);
            }
            stage.getBatch().end();
        }
        // Drawn outside the stage so the counter also appears in benchmark mode, where stage.draw
        // is skipped; in normal mode it stops once the game is won or lost.
        if ((Save.getInstance().showFPS && !Game.defeat && !Game.victory) || (Game.isBenchmarkMode() && !Game
                .isBenchmarkOver())) {
            stage.getBatch().begin();
            fpsCounter.draw(stage.getBatch(), 1);
            stage.getBatch().end();
        }
    }

    /**
     * Advances the stage and cursor and syncs the HUD with the game: health bar, respawn message
     * and construction widgets. It also advances the respawn timer of every dead hero, so respawns
     * only progress while this runs with the game unpaused, outside construction mode and not in
     * benchmark mode.
     */
    public void update(float delta) {
        boolean longHealth = false;
        // Above 1 means more health than the maximum; the bar clamps to full and turns blue.
        float healthPercent = ((float) Game.player.stats.hpCur) / Game.player.stats.hpMax;
        if (healthPercent > 1) {
            longHealth = true;
            healthPercent = 1;
        }
        float finalHealth = HEALTHBAR_WIDTH * healthPercent;
        // A 0.1-second scale action is started whenever the target differs from the current scale.
        // For example, 30/100 hp targets a width of 30.3 and turns red below the 0.33 threshold.
        if (finalHealth != healthbar.getScaleX()) {
            healthbar.addAction(Actions.scaleTo(finalHealth, 1, 0.1f));
            if (longHealth) {
                healthbar.setDrawable(healthTextureBlue);
            } else if (healthPercent < 0.33f) {
                healthbar.setDrawable(healthTextureRed);
            } else if (healthPercent < 0.66f) {
                healthbar.setDrawable(healthTextureOrange);
            } else {
                healthbar.setDrawable(healthTexture);
            }
        }
        life.setVisible(true);
        // Set every frame so the label stays on the bar after a rebuild.
        life.setPosition(50, Utils.getHeightKeepRatioGameGui() - 12);

        stage.act(delta);
        // The cursor is not on the stage, so it is advanced here.
        cursor.act(delta);

        // The message clears as soon as the hero is alive or the game has ended.
        if (respawn.isVisible() && (Game.victory || Game.defeat || Game.player.isAlive())) {
            respawn.setVisible(false);
        }

        if (!Game.isBenchmarkMode()) {
            if (!Game.victory && !Game.defeat) {
                if (!Game.isPauseMode() && !Game.isConstructionMode()) {
                    if (!Game.player.isAlive()) {
                        respawn.setVisible(true);
                        // The gold-loss text depends on the passive skill. The countdown is
                        // getRespawnTime() minus the truncated respawnTime, so 10 and 3.7 read "7
                        // seconds".
                        if (Game.player.getHeroBean().getPassiveSkill() == HeroBean.PassiveSkill.STEAM_SALES) {
                            respawn.setText("You were killed.\nYou've lost 25% of your gold!\nRespawning in "
                                    + (Game.player.getRespawnTime() - (int) Game.player.respawnTime) + " seconds");
                        } else if (Game.player.getHeroBean().getPassiveSkill() == HeroBean.PassiveSkill.GIANT) {
                            respawn.setText("You were killed.\nYou've lost all of your gold!\nRespawning in "
                                    + (Game.player.getRespawnTime() - (int) Game.player.respawnTime) + " seconds");
                        } else {
                            respawn.setText("You were killed.\nYou've lost half of your gold!\nRespawning in "
                                    + (Game.player.getRespawnTime() - (int) Game.player.respawnTime) + " seconds");
                        }
                    }
                    for (Hero p : Game.entityHandler.heroList) {
                        if (!p.isAlive()) {
                            p.updateRespawn(delta);
                        }
                    }
                }
            }
        }

        // The placement widgets follow whether a structure is selected, checked every frame.
        boolean hasSelectedStructure = Game.getConstruction().hasSelectedStructure();
        tableArrows.setVisible(hasSelectedStructure);
        structureDescription.setVisible(hasSelectedStructure);
        structureGroup.setVisible(hasSelectedStructure);
        buildHere.setVisible(Construction.canBuildHere(Game.getConstruction().selectedStructure) && !Game.isCutscene());
        construction.setVisible(!Game.isCutscene());
    }

    /**
     * Frees the stage, the pause font this class loaded, and the minimap pixmap and texture. The
     * static images from loadImage are not freed here.
     */
    public void dispose() {
        stage.dispose();
        pauseLabel.getStyle().font.dispose();
        pixmap.dispose();
        minimap.dispose();
    }

    public boolean isTouchingButton() {
        return isTouchingButton;
    }

    /**
     * Flips Game's construction mode, then updates the widgets. Entering shows "Cancel" and the
     * edge arrows, hides the skill, and moves the camera to the team base centre if the hero is
     * elsewhere. Leaving restores the hammer and "Build". Both clear the selected structure.
     */
    public void toggleMode() {
        Game.toggleMode();
        setStructureButtonsVisible(Game.isConstructionMode());

        construction.clearChildren();
        if (Game.isConstructionMode()) {
            activeSkillIcon.setVisible(false);
            construction.add("Cancel");
            tableArrows.setVisible(true);
            if (!Game.player.isInOwnBase()) {
                Game.cameraPositionSwitch.x = (Game.player.team.base.getX() + Game.player.team.base.getWidth() / 2);
                Game.cameraPositionSwitch.y = (Game.player.team.base.getY() + Game.player.team.base.getHeight() / 2);
            }
        } else {
            activeSkillIcon.setVisible(true);
            construction.add(hammer);
            construction.add("Build");
            tableArrows.setVisible(false);
        }
        leftBarBackgroundImage.setVisible(!Game.isConstructionMode());
        // Teleport widgets change only if the hero can teleport.
        if (leftBarBackgroundImageTp != null && Game.player.canTeleport()) {
            tpIcon.setVisible(!Game.isConstructionMode());
            leftBarBackgroundImageTp.setVisible(!Game.isConstructionMode());
        }
        Game.getConstruction().setSelectedStructure(null);
    }

    /**
     * Shows or hides the scroll pane holding the structure list.
     */
    public void setStructureButtonsVisible(boolean visible) {
        scrollPane.setVisible(visible);
    }

    public NumberList getDamageList() {
        return damageList;
    }

    public void setDescription(String description) {
        structureDescription.setText(description);
    }

    public Button getPauseButton() {
        return pauseButton;
    }

    public Button getConstructionButton() {
        return construction;
    }

    /**
     * Recorded so generateGUI re-adds it after clearing the stage. toBack puts it behind every HUD
     * widget in both drawing and touch order.
     */
    public void addIngameActor(Actor actor) {
        structureButtonsIngame.add(actor);
        stage.addActor(actor);
        actor.toBack();
    }

    /**
     * Re-applies the FPS option, which may have changed in the in-game options screen.
     */
    public void resume() {
        fpsCounter.setVisible(Save.getInstance().showFPS || Game.isBenchmarkMode());
    }

    /**
     * Pulses between light gray and white, one second each way, to show the skill is ready;
     * callers clear older actions first when they need a single pulse.
     */
    public void onActiveSkillReady() {
        activeSkillIcon.getImage().addAction(forever(sequence(color(Color.LIGHT_GRAY, 1), color(Color.WHITE, 1))));
    }

    public void onActiveSkillFinished() {
        activeSkillIcon.getImage().setColor(Color.WHITE);
    }

    /**
     * Marks the skill as in use with yellow and plays it. Online it also ends the wait started in
     * the touch listener, so the next press can send a new request.
     */
    public void clickedOnActiveSkill() {
        activeSkillPending = false;
        activeSkillIcon.getImage().clearActions();
        activeSkillIcon.getImage().setColor(Color.YELLOW);
        Game.player.playActiveSkill();
        Game.getSoundManager().playActiveSkill();
    }

    /**
     * The body is posted to the render thread, so messages may come from any thread. Own name is
     * white, allies green, anyone else red. The pane scrolls to the newest line and hides 10
     * seconds later unless the chat is opened, and a living sender also shows the text above the
     * hero. It uses the chat label, so it needs an online GUI.
     */
    public void addChatMessage(final Hero sender, final String responseMessage) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                String color = "RED";
                if (sender != Game.player) {
                    if (sender.team.isOnTheSameAllianceAs(Game.player.team)) {
                        color = "GREEN";
                    }
                } else {
                    color = "WHITE";
                }
                chatLabel.setText(chatLabel.getText() + Utils.getDate() + " - [" + color + "]" + sender.getHeroBean().getName() + "[] (" + sender.playerName + "): "
                        + responseMessage + "\n");
                // Layout first so the new text height counts before the scroll jumps to the
                // bottom.
                chatPane.layout();
                chatPane.setScrollPercentY(100);
                chatPane.setVisible(true);
                chatPane.clearActions();
                chatPane.addAction(delay(10, visible(false)));
                if (sender.isAlive()) {
                    sender.addText(responseMessage);
                }
            }
        });
    }

    /**
     * Sets the Merchant price in this GUI's structure list: 15000 at upgrade level 1 and 10000 at
     * any other level. The BLUE faction pays 10% more, so 15000 becomes 16500.
     */
    public void updateStructuresPrice(int upgradeLevel) {
        if (upgradeLevel == 1) {
            for (Structure st : structureList) {
                if (st instanceof Merchant) {
                    st.cost = 15000;
                    if (Game.player.team.faction == Faction.BLUE) {
                        st.cost *= 1.1f;
                    }
                }
            }
        } else {
            for (Structure st : structureList) {
                if (st instanceof Merchant) {
                    st.cost = 10000;
                    if (Game.player.team.faction == Faction.BLUE) {
                        st.cost *= 1.1f;
                    }
                }
            }
        }
    }

    /**
     * percent is the fraction of the cooldown sweep, drawn as 360 * percent degrees, so 0.25 gives
     * 90. At 0 or at 1 and above, the sweep and number hide. The number is the remaining cooldown
     * truncated, so 4.8 shows "4".
     */
    public void setActiveSkillRadialSpritePercent(float percent) {
        float angle = 360 * percent;
        activeSkillCooldown.setText(Integer.toString((int) (Game.player.getActiveSkillCurrentCooldown())));
        if (percent >= 1 || percent == 0) {
            activeSkillProgressImage.setVisible(false);
            activeSkillCooldown.setVisible(false);
        } else {
            activeSkillProgressImage.setVisible(true);
            activeSkillCooldown.setVisible(true);
            activeSkillRadialSprite.setAngle(angle);
            activeSkillCooldown.setVisible(true);
        }
    }

    /**
     * Lights the first n segments; 0 or less shows none and 3 or more shows all three.
     */
    public void updateEl(int n) {
        for (int i = 0; i < els.length; i++) {
            els[i].setVisible(i < n);
        }
    }

    /**
     * Added to HUD buttons so a press on them raises isTouchingButton until release. Only presses
     * that start on the button reach touchUp.
     */
    public class IngameClickListener extends ClickListener {

        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            isTouchingButton = true;
            return super.touchDown(event, x, y, pointer, button);
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            isTouchingButton = false;
            super.touchUp(event, x, y, pointer, button);
        }
    }
}
