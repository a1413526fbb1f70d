/*
 * Builds the scene2d screen where a map, a difficulty (or per-slot custom rules) and, in custom
 * mode, weather, alliances and start positions are chosen before a match. onMapChange is the hub:
 * the map box, the custom-rules toggle and show() all call it. It redraws the preview and player
 * markers, rebuilds the shared teams array with one Team per player map, and regenerates every
 * custom-mode widget inside customGroup. The Start listener then finalises those teams and hands
 * map, difficulty, teams, weather and the custom flag to MainState. It then opens hero selection
 * or, in multiplayer, sends a new room through the client. toggleMultiplayer only sets flags and
 * layout, so it has to run before show() for the rebuilt slots to get multiplayer types.
 */
package com.renvirex.starrows.gui.menu;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.MainState;
import com.renvirex.starrows.entity.team.Blessing;
import com.renvirex.starrows.entity.team.Faction;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.entity.team.Teams;
import com.renvirex.starrows.gui.menu.multiplayer.HostInfo;
import com.renvirex.starrows.multiplayer.Client;
import com.renvirex.starrows.multiplayer.Room;
import com.renvirex.starrows.multiplayer.Server;
import com.renvirex.starrows.multiplayer.SharedNetwork;
import com.renvirex.starrows.utils.ActionResolver;
import com.renvirex.starrows.utils.BeansLists;
import com.renvirex.starrows.utils.Global;
import com.renvirex.starrows.utils.Save;

/**
 * Map selection menu
 */

public class MapSelectionMenu extends AbstractMenu {

    /**
     * One row per team in custom mode (slot button or "Player" label, alliance box, position box);
     * detached and cleared at the start of every custom rebuild.
     */
    private Table playerTable;

    /**
     * Dimming backdrop shown when a slot's edit window opens and hidden by that window's Apply
     * button; it lives in customGroup, so each rebuild re-adds it.
     */
    private BlackBackgroundActor bba;

    /**
     * Set true once Start has sent a new room in multiplayer; nothing in this class resets it.
     */
    public boolean isHosting;

    /**
     * Side length of the square preview, also used as the width of the map box, the description
     * and the difficulty slider.
     */
    private float mapSize;
    private Label mapDescription;
    private Image mapPreview;
    /**
     * Slot-number markers drawn over the preview; removed from the stage and recreated on each map
     * change.
     */
    private Array<Label> mapLabels;

    /**
     * One Team per player map of the selected map, index 0 being the local player or host; emptied
     * and refilled by onMapChange, so slot edits do not survive a map or mode change.
     */
    private final Array<Team> teams = new Array<>(Team.class);

    /**
     * Shared bean list behind the map box; its indices are what Save.lastMap stores and what the
     * room packet sends as the map number.
     */
    private Array<MapBean> mapBeanList = BeansLists.getInstance().mapBeanList;

    /**
     * Container for every custom-mode actor (weather box, slot list, edit windows, backdrop); its
     * children are all removed on each onMapChange and it is hidden outside custom mode.
     */
    private final Group customGroup = new Group();

    private SelectBox<MapBean> mapList;
    private SelectBox<MapBean.Weather> weatherSelect;

    private Slider difficultySlider;
    private Label difficultyLabel;
    private TextButton customRules;
    private Label maxDifficulty;

    private Button start;
    private Label startLabel;

    /**
     * Weather handed to MainState on Start; written by the weather box, and forced to DEFAULT by
     * toggleMultiplayer and by Start when custom rules are off.
     */
    private MapBean.Weather weather;

    /**
     * Flipped only by switchCustomRule; decides whether onMapChange builds the custom widgets and
     * whether Start applies the preset team layout.
     */
    private boolean usesCustomRules;

    /**
     * Set only through toggleMultiplayer; changes default slot types, the slot type choices, what
     * Back and Start do, and whether onTeamChange can disable Start.
     */
    private boolean isMultiplayer;

    /**
     * Creates every fixed widget once; it does not call onMapChange, so the preview, markers and
     * teams stay empty until show() runs.
     */
    public MapSelectionMenu(final MainState mainState) {
        super();

        playerTable = new Table();

        mapLabels = new Array<Label>();

        bba = new BlackBackgroundActor();

        stage.addActor(customGroup);

        Label title = new Label("Map Selection", skin, "big");
        title.setAlignment(Align.center);
        title.setWidth(Global.width);
        title.setPosition(0, Global.height - 40);
        stage.addActor(title);

        // Preview takes 70% of the screen width, e.g. a 480-wide screen gives 336.
        mapSize = Global.width * 0.7f;
        if (mapSize < 200)
            mapSize = 100;

        // Left edge that centres the preview; reused for the map list table and the slider, e.g.
        // (480 - 336) / 2 = 72.
        final float x = (Global.width - mapSize) / 2;

        mapPreview = new Image();
        // The preview's top sits 45 units below the screen top, just under the title placed at
        // height - 40.
        mapPreview.setBounds(x, Global.height - 45 - mapSize, mapSize, mapSize);

        // Added to the stage before the preview, so it is drawn behind it with the same bounds.
        RectangleBackground background = new RectangleBackground(skin);
        background.setBounds(mapPreview.getX(), mapPreview.getY(), mapPreview.getWidth(), mapPreview.getHeight());
        stage.addActor(background);

        stage.addActor(mapPreview);

        mapDescription = new Label("", skin);
        mapDescription.setWrap(true);

        Table mapListTable = new Table(skin);

        mapList = new SelectBox<>(skin);

        mapList.setItems(mapBeanList);
        // The saved map index is restored before the listener is attached, so this selection does
        // not trigger onMapChange; show() does that later.
        mapList.setSelectedIndex(Save.getInstance().lastMap);
        mapList.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                onMapChange();
            }
        });

        mapListTable.add(mapList).width(mapSize).row();

        mapListTable.add().spaceTop(15).row();

        // Its text is overwritten with the saved best score each time onMapChange runs outside
        // custom mode.
        maxDifficulty = new Label("Max difficulty beaten - BUG/10", skin);
        maxDifficulty.setColor(new Color(0.8f, 0.8f, 0.8f, 1));

        Table tableScrollpane = new Table(skin);
        tableScrollpane.add(mapDescription).width(mapSize).row();
        tableScrollpane.add(maxDifficulty).row();

        ScrollPane scrollPane = new ScrollPane(tableScrollpane);
        mapListTable.add(scrollPane);
        mapListTable.top();
        // The list area runs from y = 200 up to 20 units below the preview's bottom edge.
        mapListTable.setBounds(x, 200, mapSize, mapPreview.getY() - 220);
        stage.addActor(mapListTable);

        difficultyLabel = new Label("", skin);
        difficultyLabel.setWidth(Global.width);
        difficultyLabel.setAlignment(Align.center);
        difficultyLabel.setPosition(0, Global.height * 0.13f + 50);

        // Whole steps from 1 to 10; onMapChange widens the range to 11 once the map's best
        // difficulty is at least 10.
        difficultySlider = new Slider(1, 10, 1, false, skin);
        difficultySlider.setPosition(x, Global.height * 0.09f);
        difficultySlider.setWidth(mapSize);
        difficultySlider.setHeight(difficultySlider.getHeight() * 2);
        difficultySlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                difficultyLabel.setText(getDifficultyText((short) difficultySlider.getValue()));
            }
        });

        // The range must be widened before setValue, because the slider clamps to its range and a
        // saved 11 would otherwise come back as 10.
        if (Save.getInstance().lastDifficulty > 10)
            difficultySlider.setRange(1, Save.getInstance().lastDifficulty);

        difficultySlider.setValue(Save.getInstance().lastDifficulty);
        difficultyLabel.setText(getDifficultyText((short) difficultySlider.getValue()));

        stage.addActor(difficultySlider);
        stage.addActor(difficultyLabel);

        // Sits in the middle third of the bottom bar, between Back on the left and Start on the
        // right.
        customRules = new TextButton("Custom Rules", skin, "bottom-right");
        customRules.padBottom(11);
        customRules.setPosition(Global.width / 3 - 10, -10);
        customRules.setSize(Global.width / 3 + 20, Global.height / 13 + 10);
        customRules.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                onCustomDifficultyClick();
            }
        });
        stage.addActor(customRules);

        weatherSelect = new SelectBox<>(skin);
        weatherSelect.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                weather = weatherSelect.getSelected();
            }
        });

        Button btnBack = new Button(skin, "bottom-left");
        btnBack.add("Back");
        btnBack.padBottom(11);
        btnBack.setSize(Global.width / 3, Global.height / 13 + 10);
        btnBack.setPosition(-10, -10);
        btnBack.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Single player returns to the main menu with menu music restarted. Multiplayer
                // first sends a lobby join-room packet for the current room, if any, then disposes
                // both client and server before opening the lobby.
                if (isMultiplayer == false) {
                    MainState.getSoundManager().stopAllMenuMusics();
                    MainState.getSoundManager().playMenuMusic();
                    mainState.setScreen(MainState.STATE.MENU);
                } else {
                    if (Client.getInstance().currentRoom != null) {
                        Client.getInstance().sendLobbyJoinRoomPacket(Client.getInstance().currentRoom, false, null);
                    }
                    Client.dispose();
                    Server.dispose();
                    mainState.setScreen(MainState.STATE.MULTIPLAYER_MAIN_MENU_LOBBY);
                }
            }
        });
        stage.addActor(btnBack);

        start = new Button(skin, "bottom-right");
        start.padBottom(11);
        startLabel = new Label("Start", skin);
        start.add(startLabel);
        start.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Game.getSoundManager().playButtonSound();

                // The chosen map and the slider value are pushed first; in custom mode the hidden
                // slider holds 5, set by switchCustomRule.
                mainState.setSelectedMap(mapList.getSelected());

                short difficulty = (short) difficultySlider.getValue();

                mainState.setDifficulty(difficulty);

                // Preset rules: the player is alliance 1 with id 1, and every other slot becomes
                // alliance 2 with id i + 1 and AI level equal to the difficulty. Four- and
                // eight-slot maps are then adjusted below.
                if (usesCustomRules == false) {
                    weather = MapBean.Weather.DEFAULT;

                    teams.first().alliance = 1;

                    for (int i = 1; i < teams.size; i++) {
                        Team team = teams.get(i);
                        team.AILevel = difficulty;
                        team.alliance = 2;
                        team.id = i + 1;
                    }

                    teams.first().id = 1;

                    // Four slots up to difficulty 10 give a 2v2 with slot 1 as the player's ally.
                    // Above 5 the ally's level comes from getAllyLevelFromDifficulty (difficulty
                    // 10 gives 9); at 5 or below it keeps the difficulty value. At 11, slots 1 and
                    // 2 are closed, leaving the player against slot 3 alone.
                    if (teams.size == 4) {
                        if (difficulty <= 10) {
                            teams.get(1).alliance = 1;
                            if (difficulty > 5)
                                teams.get(1).AILevel = getAllyLevelFromDifficulty(difficulty);
                        } else if (difficulty == 11) {
                            teams.get(1).setType(Team.TYPE.CLOSED);
                            teams.get(2).setType(Team.TYPE.CLOSED);
                        }
                    }
                    // Eight slots up to difficulty 10 form four pairs: alliance 1 = slots 0 and 2,
                    // 2 = slots 1 and 3, 3 = slots 5 and 7, 4 = slots 4 and 6. At 11, slots 2 to 7
                    // are closed, leaving the player against slot 1.
                    if (teams.size == 8) {
                        if (difficulty <= 10) {
                            teams.get(2).alliance = 1;
                            if (difficulty > 5)
                                teams.get(2).AILevel = getAllyLevelFromDifficulty(difficulty);

                            teams.get(3).alliance = 2;
                            teams.get(1).alliance = 2;
                            teams.get(5).alliance = 3;
                            teams.get(7).alliance = 3;
                            teams.get(6).alliance = 4;
                            teams.get(4).alliance = 4;
                        } else if (difficulty == 11) {
                            for (int i = 2; i < 8; i++) {
                                teams.get(i).setType(Team.TYPE.CLOSED);
                            }
                        }
                    }
                } else {
                    // Every team still lacking a commander, the player's slot and open slots
                    // included, gets a random hero. MathUtils.random(n) is inclusive, so indices 0
                    // to size - 2 are drawn and the last hero is never picked here (10 heroes give
                    // 0..8).
                    for (Team team : teams) {
                        if (team.commanderBean == null) {
                            team.commanderBean = BeansLists.getInstance().heroBeanList.get(MathUtils.random(BeansLists.getInstance().heroBeanList.size - 2));
                        }
                    }
                }

                for (Team team : teams) {
                    if (team.isAi() && (usesCustomRules == false || team.faction == null)) {
                        // MathUtils.random(3) is inclusive, so each of the four factions is picked
                        // with equal odds. In custom mode only AI teams without a blessing applied
                        // get one, so a blessing chosen in the slot's box is kept.
                        switch (MathUtils.random(3)) {
                            case 0:
                                team.faction = Faction.RED;
                                break;
                            case 1:
                                team.faction = Faction.GREEN;
                                break;
                            case 2:
                                team.faction = Faction.BLUE;
                                break;
                            case 3:
                                team.faction = Faction.LOTUS;
                                break;
                        }
                    }
                }

                // The finalised teams, weather and custom flag go to MainState in one step, after
                // the faction pass above.
                mainState.setTeams(teams);
                mainState.setWeather(weather);
                mainState.setCustomRules(usesCustomRules);

                // Single player moves to hero selection. Multiplayer sends a Room built from
                // HostInfo's name and password, the saved player name, the map index, the number
                // of OPEN slots and the teams as packets, then shows a loading message while the
                // room is prepared.
                if (isMultiplayer == false) {
                    mainState.setScreen(MainState.STATE.HERO_SELECTION);
                } else {
                    Client.getInstance().sendNewHost(new Room(HostInfo.getInstance().roomName, Save.getInstance().name, HostInfo.getInstance().roomPassword, (short) mapList.getSelectedIndex(), countNbOpenTeams(), SharedNetwork.teamsToPackets(teams)));
                    isHosting = true;
                    toggleLoading("Preparing the room");
                }

                // Persisted on both paths; in custom mode this stores 5 from the hidden slider.
                Save.getInstance().lastDifficulty = (int) difficultySlider.getValue();
                Save.getInstance().save();
            }
        });

        stage.addActor(start);
    }

    /**
     * Leaving custom mode on Android first asks for confirmation through the action resolver,
     * because switchCustomRule rebuilds and loses all slot edits; "Yes" toggles and "No" keeps the
     * mode. Entering custom mode, or any other platform, toggles at once.
     */
    private void onCustomDifficultyClick() {
        if (usesCustomRules && Gdx.app.getType() == Application.ApplicationType.Android) {
            MainState.actionResolver.showAlertBox("Warning", "All current custom rules will be reset if you cancel custom mode. Are you sure you wish to continue?", "No", "Yes", new ActionResolver.Answer() {
                @Override
                public void yes() {
                    switchCustomRule();
                }

                @Override
                public void no() {
                }
            });
        } else {
            switchCustomRule();
        }
    }

    /**
     * Flips the mode, parks the hidden slider at 5 when entering custom mode, swaps the button
     * text, and calls onMapChange so teams and widgets are rebuilt for the new mode.
     */
    private void switchCustomRule() {
        usesCustomRules = !usesCustomRules;
        if (usesCustomRules) {
            difficultySlider.setValue(5);
        }
        difficultySlider.setVisible(!usesCustomRules);
        difficultyLabel.setVisible(!usesCustomRules);
        if (usesCustomRules) {
            customRules.setText("Cancel");
        } else {
            customRules.setText("Custom Rules");
        }
        onMapChange();
    }

    /**
     * Left empty so this menu draws no header or banner.
     */
    @Override
    protected void createMenuHeader(Skin skin, TextureRegion menuBannerTexture) {
    }

    /**
     * Builds the two-line slider caption, e.g. 4 gives "Difficulty : 4/11" then "- Normal -"; a
     * value outside 1 to 11 leaves name null and the second line reads "null".
     */
    private String getDifficultyText(short difficulty) {
        String name = null;
        switch (difficulty) {
            case 1:
                name = "- Easiest -";
                break;
            case 2:
                name = "- Very easy -";
                break;
            case 3:
                name = "- Easy -";
                break;
            case 4:
                name = "- Normal -";
                break;
            case 5:
                name = "- Hard -";
                break;
            case 6:
                name = "- Very hard -";
                break;
            case 7:
                name = "- Deadly -";
                break;
            case 8:
                name = "- Elite -";
                break;
            case 9:
                name = "- Extreme -";
                break;
            case 10:
                name = "- The final battle -";
                break;
            case 11:
                name = "- The final battle II -";
                break;
        }
        return "Difficulty : " + difficulty + "/11\n" + name;
    }

    /**
     * Builds the strength caption for a slot's edit window, e.g. 5 gives "Strength : 5/11 -
     * Strong"; values outside 1 to 11 end in "null".
     */
    private String getStrenthText(short strenth) {
        String name = null;
        switch (strenth) {
            case 1:       name = "Weakest";
                break;
            case 2:       name = "Very weak";
                break;
            case 3:      name = "Weak";
                break;
            case 4:      name = "Normal";
                break;
            case 5:      name = "Strong";
                break;
            case 6:      name = "Very strong";
                break;
            case 7:     name = "Deadly";
                break;
            case 8:     name = "Elite";
                break;
            case 9:     name = "Extreme";
                break;
            case 10:    name = "Emperor";
                break;
            case 11:    name = "Supreme";
                break;
        }

        return "Strength : " + strenth + "/11 - " + name;
    }

    /**
     * Called by the map box, by switchCustomRule and by show(). It redraws the preview and
     * markers, then rebuilds teams and, in custom mode, all slot widgets, and finally re-checks
     * Start.
     */
    private void onMapChange() {
        Texture mapPreviewTexture = mapList.getSelected().getMapPreviewTexture();
        mapPreview.setDrawable(new TextureRegionDrawable(new TextureRegion(mapPreviewTexture)));
        mapPreview.layout();
        // Old markers must leave the stage before the list is cleared, or they would stay drawn
        // with no reference left.
        for (Label l : mapLabels) {
            l.remove();
        }

        // Map coordinates are on a 1000 unit scale
        float factor = 1000 / mapPreview.getWidth();
        mapLabels.clear();
        for (PlayerMap player : mapList.getSelected().getPlayerMaps()) {
            Label l = new Label(Integer.toString(player.number), skin, "bordered");
            l.setPosition(mapPreview.getX() + player.x / factor - 25, mapPreview.getY() + player.y / factor);
            l.setAlignment(Align.center);
            l.setWidth(50);
            mapLabels.add(l);
            stage.addActor(l);
        }

        // The unlock hint is appended whenever this map's saved best is below 10.
        String description = mapList.getSelected().getDescription();
        int maxDiff = Save.getInstance().getMaxDifficultyFromMap(mapList.getSelected());
        if (maxDiff < 10) {
            description += "\n\nBeat this map at difficulty 10 to unlock the 11th level!";
        }
        // In custom mode the description area only carries the "Weather:" caption for the weather
        // box.
        if (usesCustomRules) {
            mapDescription.setText("Weather:");
        } else {
            mapDescription.setText(description);
        }

        maxDifficulty.setVisible(!usesCustomRules);

        // toArray works on a copy, because removing actors changes the group's child list while it
        // is being walked.
        for (Actor actor : customGroup.getChildren().toArray()) {
            actor.remove();
        }

        // Slot 0 is always OPEN for the local player or host; other slots start OPEN in
        // multiplayer and AI in single player.
        teams.clear();
        for (int i = 0; i < mapList.getSelected().getPlayerMaps().length; i++) {
            Team team = new Team(i);
            if (i > 0) {
                if (isMultiplayer == true) {
                    team.setType(Team.TYPE.OPEN);
                } else {
                    team.setType(Team.TYPE.AI);
                }
            } else {
                team.setType(Team.TYPE.OPEN);
            }

            teams.add(team);
        }

        if (usesCustomRules) {
            // Every Weather constant is offered; the box's listener writes the pick into weather.
            final Array<MapBean.Weather> weatherValues = new Array<>(MapBean.Weather.values());
            weatherSelect.setItems(weatherValues);
            weatherSelect.setWidth(mapSize / 2);
            weatherSelect.setPosition(Global.width / 2 - mapSize / 2, Global.height * 0.35f);
            weatherSelect.remove();
            customGroup.addActor(weatherSelect);

            // A z-index beyond the child count moves the group to the end of the stage's children,
            // so it draws above the preview and the fresh markers.
            customGroup.setZIndex(99);

            playerTable.remove();
            playerTable.clear();

            final Array<AllianceMenu> alliances = new Array<>();
            final Array<PositionMenu> positions = new Array<>();

            // One alliance entry and one position entry per team position of the map. Boxes later
            // fetch entry i for slot i, so this list needs at least as many entries as there are
            // player maps.
            for (int i : mapList.getSelected().getTeamPositions()) {
                alliances.add(new AllianceMenu(i));
                positions.add(new PositionMenu(i));
            }

            final Array<SelectBox<PositionMenu>> positionSelects = new Array<>();
            final Array<SelectBox<AllianceMenu>> allianceSelects = new Array<>();

            for (int i = 0; i < teams.size; i++) {
                final Team team = teams.get(i);
                // Slot 0 only gets a "Player" label; every other slot gets a button that opens its
                // own modal edit window.
                if (i > 0) {
                    final Window teamWindow = new Window("Team #" + i + " Edition", skin);
                    // The switch below maps index 0 to AI, 1 to OPEN and 2 to CLOSED, and the
                    // initial index is the type's ordinal, so both orders are expected to match;
                    // in single player "Empty" is index 1 and becomes OPEN.
                    final SelectBox<String> selectType = new SelectBox<>(skin);
                    if (isMultiplayer == true) {
                        selectType.setItems("AI", "Open slot", "Closed slot");
                    } else {
                        selectType.setItems("AI", "Empty");
                    }
                    selectType.setSelectedIndex(team.getType().ordinal());

                    final Table aiOptions = new Table();
                    aiOptions.add(new Label("Hero", skin));
                    aiOptions.row();

                    final SelectBox<HeroBean> selectHero = new SelectBox<>(skin);
                    selectHero.setItems(BeansLists.getInstance().heroBeanMenuList);
                    aiOptions.add(selectHero);
                    aiOptions.row().padTop(20);

                    final Label label = new Label("Blessing", skin);
                    aiOptions.add(label);
                    aiOptions.row();

                    final SelectBox<Blessing> selectBlessing = new SelectBox<>(skin);
                    selectBlessing.setItems(BeansLists.getInstance().blessingList);
                    aiOptions.add(selectBlessing);
                    aiOptions.row().padTop(20);

                    // In multiplayer the blessing widgets are only hidden; Apply still copies the
                    // box's current item into the faction.
                    if (isMultiplayer) {
                        label.setVisible(false);
                        selectBlessing.setVisible(false);
                    }

                    // Strength starts at 5 and the team's AI level is set to 5 straight away, so
                    // the slot button reads "lvl 5" before any Apply.
                    final Label strengthLabel = new Label(getStrenthText((short) 5), skin);
                    aiOptions.add(strengthLabel);
                    aiOptions.row();
                    final Slider strengthSlider = new Slider(1, 11, 1, false, skin);
                    strengthSlider.setValue(5);
                    team.AILevel = 5;
                    strengthSlider.addListener(new ChangeListener() {
                        @Override
                        public void changed(ChangeEvent event, Actor actor) {
                            strengthLabel.setText(getStrenthText((short) strengthSlider.getValue()));
                        }
                    });

                    aiOptions.add(strengthSlider);
                    teamWindow.add(aiOptions).row();

                    final Button apply = new Button(skin);
                    apply.add("Apply");

                    teamWindow.padBottom(15);

                    // The window stays hidden until its slot button is clicked and is packed
                    // before it becomes modal and fixed in place.
                    teamWindow.setVisible(false);
                    customGroup.addActor(teamWindow);

                    packTeamWindow(teamWindow);
                    teamWindow.setModal(true);
                    teamWindow.setMovable(false);

                    // The button shows getSlotName, so its text is refreshed on each Apply.
                    final TextButton details = new TextButton(getSlotName(team, i), skin);
                    details.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            super.clicked(event, x, y);
                            teamWindow.setVisible(true);
                            bba.show();
                            teamWindow.toFront();
                        }
                    });

                    playerTable.add(details).height(37).align(Align.right);


                    // The type is written to the team immediately, before Apply, and the window
                    // content is rebuilt so AI options show only for AI slots.
                    selectType.addListener(new ChangeListener() {
                        @Override
                        public void changed(ChangeEvent event, Actor actor) {
                            switch (selectType.getSelectedIndex()) {
                                case 0:
                                    team.setType(Team.TYPE.AI);
                                    break;
                                case 1:
                                    team.setType(Team.TYPE.OPEN);
                                    break;
                                case 2:
                                    team.setType(Team.TYPE.CLOSED);
                                    break;
                            }

                            updateAIGroupVisible(team, teamWindow, aiOptions, apply, selectType);

                        }
                    });

                    // Builds the window's initial content for the slot's starting type.
                    updateAIGroupVisible(team, teamWindow, aiOptions, apply, selectType);

                    final int index = i;
                    apply.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            // Apply copies hero, blessing and strength into the team, relabels the
                            // slot button and re-checks Start through onTeamChange.
                            super.clicked(event, x, y);
                            teamWindow.setVisible(false);
                            bba.hide();

                            // A "random hero" at strength 11 on the slider picks the last hero.
                            if (selectHero.getSelected() != BeansLists.getInstance().randomHeroBean) {
                                team.commanderBean = selectHero.getSelected();
                            } else {
                                if (strengthSlider.getValue() == 11)
                                    team.commanderBean = BeansLists.getInstance().heroBeanList.get(BeansLists.getInstance().heroBeanList.size - 1);
                                else
                                    team.commanderBean = BeansLists.getInstance().heroBeanList.get(MathUtils.random(BeansLists.getInstance().heroBeanList.size - 2));
                            }

                            // The random-blessing entry takes the faction of the blessing list's
                            // last entry.
                            if (selectBlessing.getSelected() != BeansLists.getInstance().randomBlessing) {
                                team.faction = selectBlessing.getSelected().faction;
                            } else {
                                team.faction = BeansLists.getInstance().blessingList.get(BeansLists.getInstance().blessingList.size - 1).faction;
                            }

                            team.AILevel = (short) strengthSlider.getValue();

                            details.setText(getSlotName(team, index));

                            // Open and closed slots end with AI level 0 whatever the slider says;
                            // the label was already set and shows no level for those types.
                            if (team.getType() == Team.TYPE.CLOSED || team.getType() == Team.TYPE.OPEN) {
                                team.AILevel = 0;
                            }

                            onTeamChange();
                        }
                    });
                } else {
                    playerTable.add(new Label("Player", skin));
                }

                // Each slot's position box starts on entry i while team.id starts at i + 1.
                final SelectBox<PositionMenu> position = new SelectBox<>(skin);
                position.setItems(positions);
                position.setSelected(positions.get(i));
                team.id = i + 1;
                // Picking a position held by another box swaps: that box is set to the entry at
                // index team.id - 1 (this team's old position), which fires its own listener and
                // updates its team. For example, slot 0 on Pos 1 choosing Pos 3 held by slot 2
                // moves slot 2 to Pos 1.
                position.addListener(new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                        for (int i = 0; i < positionSelects.size; i++) {
                            SelectBox<PositionMenu> posm = positionSelects.get(i);
                            if (posm != position && posm.getSelected() == position.getSelected()) {
                                posm.setSelected(positions.get(team.id - 1));
                            }
                        }
                        team.id = position.getSelected().position;
                    }
                });
                positionSelects.add(position);

                // Every slot starts in its own alliance (i + 1), so custom mode begins as a
                // free-for-all.
                team.alliance = i + 1;
                final SelectBox<AllianceMenu> allianceSelect = new SelectBox<>(skin);
                allianceSelect.setItems(alliances);
                allianceSelect.setSelected(alliances.get(i));
                // After storing the new alliance, if Teams.getRemaningAlliances returns exactly
                // one value, another box is forced into alliance 2 (or 1 when that value is not
                // 1). That box is the last slot's when the first slot changed, otherwise the first
                // slot's. For example, all teams in alliance 1 push one box to alliance 2.
                allianceSelect.addListener(new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                        team.alliance = allianceSelect.getSelected().alliance;

                        IntArray remainingAlliances = Teams.getRemaningAlliances(teams);
                        if (remainingAlliances.size == 1) {
                            int allianceToSet;
                            if (remainingAlliances.first() == 1) {
                                allianceToSet = 2;
                            } else {
                                allianceToSet = 1;
                            }
                            if (allianceSelects.first() == allianceSelect) {
                                allianceSelects.get(allianceSelects.size - 1).setSelected(alliances.get(allianceToSet - 1));
                            } else {
                                allianceSelects.first().setSelected(alliances.get(allianceToSet - 1));
                            }
                        }

                        onTeamChange();
                    }
                });
                allianceSelects.add(allianceSelect);
                playerTable.add(allianceSelect);

                playerTable.add(position);


                playerTable.row();
            }

            // The list fills the gap between the bottom buttons (height / 13) and the weather box.
            ScrollPane scrollPane = new ScrollPane(playerTable);
            scrollPane.setPosition(0, Global.height / 13f);
            scrollPane.setWidth(stage.getWidth());
            scrollPane.setHeight(weatherSelect.getY() - scrollPane.getY());
            customGroup.addActor(scrollPane);

            // Added last so it covers the slot list; a slot's window is brought to the front when
            // opened, putting it above the backdrop.
            customGroup.addActor(bba);

            customGroup.setVisible(true);
        } else {
            // Outside custom mode the slot widgets are hidden, the best score is shown, and level
            // 11 is offered only once this map's best reaches 10.
            customGroup.setVisible(false);

            maxDifficulty.setText("Max difficulty beaten : " + maxDiff + "/11");

            if (maxDiff >= 10) {
                difficultySlider.setRange(1, 11);
            } else {
                difficultySlider.setRange(1, 10);
            }
        }

        // The index is stored in the save object on every change but written to disk only when
        // Start saves.
        Save.getInstance().lastMap = mapList.getSelectedIndex();
        onTeamChange();
    }

    private void onTeamChange() {
        // Single player only: in custom mode Start stays disabled and red until at least one AI is
        // outside the player's alliance. Preset rules always have opponents. Multiplayer never
        // disables it here.
        if (isMultiplayer == false) {
            boolean hasOpponents = usesCustomRules == false;
            for (int i = 1; i < teams.size; i++) {
                Team t = teams.get(i);
                if (t.isAi() && t.isOnTheSameAllianceAs(teams.first()) == false) {
                    hasOpponents = true;
                    break;
                }
            }

            start.setDisabled(!hasOpponents);

            if (start.isDisabled()) {
                start.setColor(Color.RED);
            } else {
                start.setColor(Color.WHITE);
            }
        }
    }

    /**
     * Counts OPEN slots, including slot 0, which is always OPEN; a four-slot room with every other
     * slot open reports 4.
     */
    public short countNbOpenTeams() {
        short openTeams = 0;

        for (Team team : teams) {
            if (team.getType() == Team.TYPE.OPEN) {
                openTeams++;
            }
        }

        return openTeams;
    }

    /**
     * Packs to preferred height and centres it vertically, then forces 80% of the screen width
     * with a 10% left margin, e.g. 384 wide at x = 48 on a 480-wide screen.
     */
    private void packTeamWindow(Window window) {
        window.pack();
        window.setY((int) (Global.height / 2 - window.getHeight() / 2));
        window.setWidth((int) (Global.width * 0.8f));
        window.setX((int) (Global.width * 0.1f));
    }

    /**
     * Clears and refills the window: slot type caption and box, the AI options only for an AI
     * slot, then Apply at half the window's current width and 50 high, followed by a re-pack.
     */
    private void updateAIGroupVisible(Team team, Window window, Table aiOptions, Button apply, SelectBox<String> selectType) {
        window.clear();

        window.row().padTop(25);
        window.add(new Label("Slot type", skin));
        window.row();
        window.add(selectType);
        window.row().padTop(20);

        window.removeActor(apply);
        if (team.getType() == Team.TYPE.AI) {
            window.add(aiOptions).row();
        }
        window.add(apply).width(window.getWidth() / 2).height(50).row();

        packTeamWindow(window);
    }

    /**
     * For example, an AI in slot 2 at level 7 reads "AI #2 (lvl 7)", and an OPEN slot reads
     * "Player" for slot 0 and "Open slot" otherwise.
     */
    private String getSlotName(Team team, int slot) {
        switch (team.getType()) {
            case AI:
                return "AI #" + slot + " (lvl " + team.AILevel + ")";
            case OPEN:
                if (slot == 0)
                    return "Player";
                else
                    return "Open slot";
            case CLOSED:
                return "Closed slot";
            default:
                return "-";
        }
    }

    /**
     * Every show rebuilds the screen through onMapChange. In multiplayer, custom rules are
     * switched on and their button hidden, which triggers a second rebuild in custom mode.
     */
    @Override
    public void show() {
        super.show();
        MainState.getSoundManager().playHeroSelectionMusic();
        onMapChange();

        if (isMultiplayer && usesCustomRules == false) {
            onCustomDifficultyClick();
            customRules.setVisible(false);
        }
    }

    /**
     * Only sets flags, visibility and layout and does not rebuild teams, so it has to precede
     * show(). In multiplayer Start takes the right half of the bar labelled "Lobby", otherwise the
     * right third labelled "Start".
     */
    public void toggleMultiplayer(boolean multiplayer) {
        this.isMultiplayer = multiplayer;
        weatherSelect.setVisible(!multiplayer);
        mapDescription.setVisible(!multiplayer);
        weather = MapBean.Weather.DEFAULT;

        if (multiplayer) {
            startLabel.setText("Lobby");
        } else {
            startLabel.setText("Start");
        }

        customRules.setVisible(!multiplayer);

        if (multiplayer) {
            start.setSize(Global.width / 2 + 10, Global.height / 13 + 10);
            start.setPosition(Global.width / 2, -10);
        } else {
            start.setSize(Global.width / 3 + 10, Global.height / 13 + 10);
            start.setPosition(Global.width * 2 / 3 + 10, -10);
        }
    }

    @SuppressWarnings("SuspiciousNameCombination")
    private short getAllyLevelFromDifficulty(int difficulty) {
        short allyLvl = (short) difficulty;
        if (allyLvl > 9) {
            allyLvl = 9;
        } else if (allyLvl < 4) {
            allyLvl = 4;
        }
        return allyLvl;
    }

    /**
     * Alliance entry for the select boxes; the box displays toString, e.g. "Team 2".
     */
    private class AllianceMenu {
        int alliance;

        AllianceMenu(int alliance) {
            this.alliance = alliance;
        }

        @Override
        public String toString() {
            return "Team " + (alliance);
        }
    }

    /**
     * Position entry for the select boxes, displayed as e.g. "Pos 3"; its value becomes the team's
     * id when chosen.
     */
    private class PositionMenu {
        int position;

        PositionMenu(int position) {
            this.position = position;
        }

        @Override
        public String toString() {
            return "Pos " + (position);
        }
    }
}
