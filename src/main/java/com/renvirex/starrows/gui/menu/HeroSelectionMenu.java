/*
 * Builds the hero-picking screen: a hero list on the left, a scrolling stat and skill sheet on the
 * right, and Back and Play buttons along the bottom. The constructor makes one hero image and one
 * floating bow image for each entry of the shared hero bean list, in that list's order, so the
 * list's selected index can pick them directly. Each show() refills the list, sometimes without
 * the last hero, restores the saved selection and redraws the sheet. The selection listener does
 * that redraw again and, in multiplayer, sends the index to the server. Pressing Play fills in
 * missing commanders, stores the choice, saves and moves on.
 */
package com.renvirex.starrows.gui.menu;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.MainState;
import com.renvirex.starrows.MainState.STATE;
import com.renvirex.starrows.Ressources;
import com.renvirex.starrows.entity.bow.Bow;
import com.renvirex.starrows.entity.bow.SacredBow;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.graphics.Colors;
import com.renvirex.starrows.gui.menu.multiplayer.MultiplayerRoomLobby;
import com.renvirex.starrows.multiplayer.Client;
import com.renvirex.starrows.utils.BeansLists;
import com.renvirex.starrows.utils.Global;
import com.renvirex.starrows.utils.Save;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.forever;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class HeroSelectionMenu extends AbstractMenu {

    private static final int MARGIN_TOP = 25;
    private boolean isMultiplayer;

    /**
     * Icon regions are read from the shared resource singleton when the menu is created;
     * refreshDescription pairs each one with a stat or skill value.
     */
    private TextureRegion clockRegion = Ressources.INSTANCE.clockRegion;
    private TextureRegion durationRegion = Ressources.INSTANCE.durationRegion;
    private TextureRegion healthRegion = Ressources.INSTANCE.healthRegion;
    private TextureRegion attackRegion = Ressources.INSTANCE.attackRegion;
    private TextureRegion speedRegion = Ressources.INSTANCE.speedRegion;
    private TextureRegion rangeRegion = Ressources.INSTANCE.rangeRegion;
    private TextureRegion asRegion = Ressources.INSTANCE.asRegion;

    /**
     * The full hero list in BeansLists order, never trimmed here; show() works on a copy, so
     * heroImages and bowImages keep exactly one entry per hero in this list.
     */
    private Array<HeroBean> heroBeanList;

    /**
     * Index i holds the picture for heroBeanList entry i; refreshDescription reads both arrays by
     * the list's selected index.
     */
    private Array<Image> heroImages = new Array<>();
    private Array<Image> bowImages = new Array<>();

    private Label playAsLabel;
    private List<HeroBean> heroList;
    private Table heroDescription;
    private final ScrollPane heroDescriptionScrollPane;
    private Button confirm;
    private Label backLabel;
    /**
     * Runs on each change of list selection: redraws the sheet, relabels the Play button and
     * stores the index as lastHero. That index goes to disk through the save() call in the Play
     * handler. In multiplayer it also sends the index to the server.
     */
    private final ChangeListener heroListener = new ChangeListener() {
        @Override
        public void changed(ChangeEvent event, Actor actor) {
            MainState.getSoundManager().playButtonSound();
            refreshDescription();
            playAsLabel.setText("Play as the " + heroList.getSelected().toString());
            Save.getInstance().lastHero = heroList.getSelectedIndex();
            if (isMultiplayer) Client.getInstance().sendHeroID((short) heroList.getSelectedIndex());
        }
    };

    public HeroSelectionMenu(final MainState mainState) {
        super();
        heroBeanList = BeansLists.getInstance().heroBeanList;
        for (HeroBean bean : heroBeanList) {
            TextureAtlas.AtlasRegion hero = bean.getSpriteSheet();
            // Splits the sheet into a grid of 3 columns by 4 rows and takes row 3, column 1; for
            // example, a 96x128 region gives 32x32 frames, and this picks the frame whose top-left
            // corner is at (32, 96).
            Image heroImage = new Image(hero.split(hero.getRegionWidth() / 3, hero.getRegionHeight() / 4)[3][1]);
            // scaleBy adds to the default scale of 1, so the frame is drawn at three times its
            // size; the bow below is scaled the same way.
            heroImage.scaleBy(2);
            heroImage.setColor(Colors.HALF_TRANSPARENT);
            heroImages.add(heroImage);

            // Heroes with the TRUE_SIGHT passive get a SacredBow built from their two attack
            // values and their attack speed; every other hero uses the bow its bean creates.
            Bow bow = bean.getPassiveSkill() == HeroBean.PassiveSkill.TRUE_SIGHT ?
                    new SacredBow(bean.getAttack()[0], bean.getAttack()[1], bean.getAttackSpeed()) :
                    bean.createBowFromBean();
            Image bowImage = new Image(bow.bowSprite);
            bowImage.scaleBy(2);
            bowImage.rotateBy(-45);
            bowImage.setColor(Colors.HALF_TRANSPARENT);
            // Bobs forever: it moves up 5 px over 2 s, then down 5 px over 3 s, so it is back at
            // its start after each 5 s cycle.
            bowImage.addAction(forever(sequence(moveBy(0, 5, 2, Interpolation.exp5), moveBy(0, -5, 3, Interpolation.exp5))));
            bowImages.add(bowImage);
        }


        /*
        Table:
         ______________________________
        |    ________ ________________ |
        |   /        |                ||
        |  |  list   |                ||
        |  |   of    |   Character    ||
        |  |  heros  |  description   ||
        |  |         |                ||
        |  |_________|                ||
        |  |                          ||
        |__|__________________________||
        |____________[START]___________||
         */

        Label title = new Label("Hero Selection", skin, "big");
        title.setAlignment(Align.center);
        title.setWidth(Global.width);
        // Spans the full screen width with centred text, 40 px below the top edge.
        title.setPosition(0, Global.height - 40);

        playAsLabel = new Label("Play as [HeroName]", skin);
        stage.addActor(title);

        heroList = new List<HeroBean>(skin);
        // Pulses between gray and white for as long as the menu exists, spending 2 s on each half
        // of the cycle.
        heroList.addAction(forever(sequence(Actions.color(Color.GRAY, 2), Actions.color(Color.WHITE, 2))));
        table.add(heroList);

        // The scroll pane wraps the base menu table that holds the list and takes the left 40 % of
        // the screen (width / 2.5) at full height.
        ScrollPane heroListPane = new ScrollPane(table, skin);
        heroListPane.setWidth(Global.width / 2.5f);
        heroListPane.setHeight(Global.height);
        stage.addActor(heroListPane);

        heroDescription = new Table(skin);
        heroDescription.setWidth(Global.width / 2);
        heroDescription.setPosition(0, Global.height / 2);

        // Covers the right 60 % of the screen, from x = 0.4 * width, and is about 71 % of the
        // screen tall (height / 1.4).
        heroDescriptionScrollPane = new ScrollPane(heroDescription, skin);
        heroDescriptionScrollPane.setWidth(Global.width * 0.6f);
        heroDescriptionScrollPane.setHeight(Global.height / 1.4f);
        heroDescriptionScrollPane.setX(Global.width * 0.4f);
        heroDescriptionScrollPane.setY((Global.height - Global.height / 1.5f) / 2f);

        stage.addActor(heroDescriptionScrollPane);

        confirm = new Button(skin, "bottom-right");
        confirm.add(playAsLabel);
        confirm.padBottom(11);
        // Made 10 px wider and taller than its share and placed at y = -10. Starting at x = width
        // / 2, it reaches 10 px past the right edge and 10 px below the bottom edge.
        confirm.setSize(Global.width / 2 + 10, Global.height / 13 + 10);
        confirm.setPosition(Global.width / 2, -10);
        confirm.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Game.getSoundManager().playButtonSound();
                // Set only when a DARKMESMER player gets a LANAYA1 commander at difficulty 11; it
                // triggers the team id swap below.
                boolean swapTeamIds = false;
                // Only teams whose commander is still null get one; teams that already have a
                // commander keep it.
                for (Team t : mainState.getTeams()) {
                    if (t.commanderBean == null) {
                        // MathUtils.random(n) includes n, so this draws an index from 0 to size -
                        // 2 and the last hero is never picked at random; with 8 heroes it picks
                        // from 0 to 6.
                        t.commanderBean = heroBeanList.get(MathUtils.random(heroBeanList.size - 2));
                        // At difficulty 11 the random pick is replaced: a DARKMESMER player meets
                        // LANAYA1, and any other hero meets the last hero in the list.
                        if (mainState.getDifficulty() == 11) {
                            HeroBean.Hero h = heroList.getSelected().getId();
                            if (h == HeroBean.Hero.DARKMESMER) {
                                t.commanderBean = BeansLists.getInstance().findById(HeroBean.Hero.LANAYA1);
                                swapTeamIds = true;
                            } else {
                                t.commanderBean = heroBeanList.get(heroBeanList.size - 1);
                            }
                        }
                    }
                }

                if (swapTeamIds) {
                    Array<Team> teams = mainState.getTeams();
                    // Skipped when there are exactly four teams. Otherwise only the first two
                    // teams change, whatever their ids were: team 0 gets id 2 and team 1 gets id
                    // 1.
                    if (teams.size != 4) {
                        teams.get(0).id = 2;
                        teams.get(1).id = 1;
                    }
                }

                // Stores the choice and then writes the save, which includes the lastHero index
                // set by the list listener, before leaving the screen.
                mainState.setHeroBean(heroList.getSelected());
                Save.getInstance().save();
                // Multiplayer goes straight into the match, through the loading screen on WebGL
                // builds; single player goes on to blessing selection.
                if (isMultiplayer) {
                    if (Gdx.app.getType() == Application.ApplicationType.WebGL)
                        mainState.setScreen(STATE.LOADING);
                    else
                        mainState.setScreen(STATE.INGAME);
                } else {
                    mainState.setScreen(STATE.BLESSING_SELECTION);
                }
            }
        });
        stage.addActor(confirm);

        Button back = new Button(skin, "bottom-left");
        backLabel = new Label("Back", skin);
        back.add(backLabel);
        back.padBottom(11);
        back.setSize(Global.width / 3 + 10, Global.height / 13 + 10);
        // Placed at (-10, -10), so like the Play button it runs 10 px past the bottom-left corner.
        back.setPosition(-10, -10);
        back.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // In multiplayer this button reads "Ok" (see toggleMultiplayer) and returns to the
                // host's or the client's player list, depending on MultiplayerRoomLobby.isHost;
                // otherwise it goes back to map selection.
                if (isMultiplayer) {
                    if (MultiplayerRoomLobby.isHost) {
                        mainState.setScreen(STATE.MULTIPLAYER_PLAYER_LIST_HOST);
                    } else {
                        mainState.setScreen(STATE.MULTIPLAYER_LIST_CLIENT);
                    }
                } else {
                    mainState.setScreen(STATE.MAP_SELECTION);
                }
            }
        });
        stage.addActor(back);
    }

    @Override
    public void show() {
        super.show();
        // Works on a copy so the removal below never shrinks the field; with 8 heroes the list
        // shows 7 while the last one is locked.
        Array<HeroBean> heroBeanList = new Array<HeroBean>(this.heroBeanList);
        // The last hero is hidden in multiplayer and until difficulty 11 was reached on the selected map
        if (isMultiplayer || Save.getInstance().getMaxDifficultyFromMap(MainState.getInstance().getSelectedMap()) < 11)
            heroBeanList.removeIndex(heroBeanList.size - 1);
        heroList.setItems(heroBeanList);
        int index = Save.getInstance().lastHero;
        // A saved index past the end falls back to the first hero; for example, the last hero
        // saved as 7 while only entries 0 to 6 are shown.
        if (index >= heroList.getItems().size) index = 0;
        heroList.setSelectedIndex(index);
        // The list index is sent to the server, not the hero id. Only the last entry is ever
        // removed, so indices still match BeansLists order.
        // One listener for every show: addListener skips a listener the list already has.
        heroList.addListener(heroListener);

        heroList.setWidth(Global.width / 2.5f);
        // Adjusts the padding of the selection drawable in the list's style; the top and bottom
        // padding scale with screen height, about 10.3 px each at a height of 720.
        heroList.getStyle().selection.setLeftWidth(34);
        heroList.getStyle().selection.setRightWidth(24);
        heroList.getStyle().selection.setTopHeight(Global.height / 70f);
        heroList.getStyle().selection.setBottomHeight(Global.height / 70f);
        // On the first show the listener is added only after setSelectedIndex, so this line and
        // the two after it do its work directly for the restored selection.
        playAsLabel.setText("Play as the " + heroList.getSelected().toString());
        if (isMultiplayer) Client.getInstance().sendHeroID((short) heroList.getSelectedIndex());
        refreshDescription();
    }

    private void refreshDescription() {
        // With nothing selected the sheet is left as it was.
        HeroBean selectedHero = heroList.getSelected();
        if (selectedHero == null) return;
        // Rebuilt from scratch on each call; the hero and bow Image actors are reused and added
        // again to a new inner table.
        heroDescription.clear();
        heroDescription.add(new Label(selectedHero.getName(), skin, "hero")).colspan(2).row();
        Label heroTitle = new Label("The " + selectedHero.toString(), skin, "italic");
        heroDescription.add(heroTitle).colspan(2).row();

        float padding = 40;
        Table heroImage = new Table(skin);
        // This index is valid for heroImages and bowImages only because show() removes nothing but
        // the last entry, so list positions match heroBeanList.
        int currentHero = heroList.getSelectedIndex();
        heroImage.add(bowImages.get(currentHero)).colspan(2).right().padTop(-50);
        heroImage.add(heroImages.get(currentHero)).right().padLeft(padding);
        heroDescription.add(heroImage).spaceTop(65);
        heroDescription.row();

        Table table = new Table(skin);
        float labelDefaultSpace = 15;
        // The table has three columns: icon, value, then growth in brackets. Columns 1 and 2 are
        // left-aligned, with gaps of 15 px and 10 px before them.
        table.columnDefaults(1).spaceLeft(labelDefaultSpace).left();
        table.columnDefaults(2).spaceLeft(labelDefaultSpace - 5).left();

        Image health = new Image(healthRegion);
        health.setColor(Color.GREEN);
        table.add(health);
        table.add(Integer.toString(selectedHero.getHp()));
        // Health growth appears only when it is positive; attack and speed growth below are always
        // shown.
        if (selectedHero.getHpGain() > 0) {
            Label gain = new Label("(+" + selectedHero.getHpGain() + ")", skin, "italic");
            gain.setColor(Colors.DARK_GREEN);
            table.add(gain);
        }
        table.row();

        Image attackImage = new Image(attackRegion);
        attackImage.setColor(Color.PINK);
        table.add(attackImage);
        table.add(selectedHero.getAttack()[0] + "-" + selectedHero.getAttack()[1]);
        Label gain = new Label("(+" + selectedHero.getAttackGain()[0] + "-" + selectedHero.getAttackGain()[1] + ")", skin, "italic");
        gain.setColor(Colors.DARK_GREEN);
        table.add(gain);
        table.row();

        Image speed = new Image(speedRegion);
        speed.setColor(Color.CYAN);
        table.add(speed);
        // Speed is cut to an int for display, so 2.9 is shown as 2.
        table.add(Integer.toString((int) selectedHero.getSpeed()));
        gain = new Label("(+" + selectedHero.getSpeedGain() + ")", skin, "italic");
        gain.setColor(Colors.DARK_GREEN);
        table.add(gain);
        table.row();
        table.add(new Image(rangeRegion));
        // Range and attack speed have no growth column, so each value spans the last two columns.
        table.add(Integer.toString(selectedHero.getRadius())).colspan(2);
        table.row();
        table.add(new Image(asRegion));
        table.add(selectedHero.getAttackSpeed() + "s").colspan(2);
        table.row().spaceTop(20);

        heroDescription.add(table).spaceTop(25).colspan(2).row();

        float width = Global.width * 0.6f;
        Label activeName = new Label(selectedHero.getActiveSkillName(), skin, "hero");
        heroDescription.add(activeName).width(width).colspan(2).spaceTop(25).row();
        activeName.setAlignment(Align.center);
        activeName.setWrap(true);
        Table activeInfos = new Table(skin);
        activeInfos.add(new Image(clockRegion));
        activeInfos.add(Integer.toString(selectedHero.getActiveSkillCooldown()) + "s").spaceRight(20).spaceLeft(5);
        // A duration of -1 marks a skill without one, and its icon, value and growth are all left
        // out. Growth is shown in green when positive and in gray otherwise.
        if (selectedHero.getActiveSkillDuration() != -1) {
            activeInfos.add(new Image(durationRegion));
            activeInfos.add(Integer.toString(selectedHero.getActiveSkillDuration()) + "s").spaceLeft(5);
            Label durationGain = new Label(" (+" + selectedHero.getActiveSkillDurationGain() + "s)", skin, "italic");
            if (selectedHero.getActiveSkillDurationGain() > 0) {
                durationGain.setColor(Colors.DARK_GREEN);
            } else {
                durationGain.setColor(Color.GRAY);
            }
            activeInfos.add(durationGain).row();
        }
        heroDescription.add(activeInfos).colspan(2).row();
        Label activeDescription = new Label("Active Skill - " + selectedHero.getActiveSkillDescription(), skin, "italic");
        heroDescription.add(activeDescription).colspan(2).width(width);
        activeDescription.setWrap(true);

        heroDescription.row().spaceTop(25);
        Label passiveName = new Label(selectedHero.getPassiveSkillName(), skin, "hero");
        passiveName.setWrap(true);
        heroDescription.add(passiveName).width(width).colspan(2).row();
        passiveName.setAlignment(Align.center);
        // The passive subtitle row is added only when the bean gives a non-null subtitle.
        if (selectedHero.getPassiveSkillSubtitle() != null) {
            Label SubTitle = new Label(selectedHero.getPassiveSkillSubtitle(), skin, "italic");
            SubTitle.setColor(Color.YELLOW);
            SubTitle.setWrap(true);
            heroDescription.add(SubTitle).colspan(2).width(width).row();
            SubTitle.setAlignment(Align.center);
        }
        Label passiveDescription = new Label("Passive Skill - " + selectedHero.getPassiveSkillDescription(), skin, "italic");
        passiveDescription.setWrap(true);
        heroDescription.add(passiveDescription).colspan(2).width(width).row();

        // Each extra-info entry except "History" gets its own block, in the map's iteration order;
        // History is shown only for DARKMESMER, after a separator.
        if (selectedHero.getExtraInfos() != null) {
            for (String name : selectedHero.getExtraInfos().keySet()) {
                if (!name.equals("History")) {
                    addSkillDescription(selectedHero, width, name);
                }
            }

            if (selectedHero.getId() == HeroBean.Hero.DARKMESMER) {
                Label separator = new Label("-", skin, "hero");
                heroDescription.row().spaceTop(25);
                separator.setWrap(true);
                heroDescription.add(separator).colspan(2).width(width).row();
                separator.setAlignment(Align.center);
                addSkillDescription(selectedHero, width, "History");
            } else if (selectedHero.getId() == HeroBean.Hero.KANJA) {
                Label concept = new Label("Hero Concept:\nJordan P. and Casey M.", skin, "italic");
                concept.setColor(Color.CYAN);
                concept.setWrap(true);
                heroDescription.row().padTop(50);
                heroDescription.add(concept).colspan(2).width(width).row();
                concept.setAlignment(Align.center);
            }
        }

        // Scrolls back to the top and lays the sheet out at once, so a newly chosen hero is not
        // shown at the previous scroll offset.
        heroDescriptionScrollPane.setScrollPercentY(0);
        heroDescriptionScrollPane.validate();

    }

    /**
     * Appends a titled block for one extra-info key. The value array holds an optional subtitle at
     * [0], skipped when null, and the body text at [1]. The body cell is not ended with row(), so
     * the next block has to start a new row.
     */
    private void addSkillDescription(HeroBean heroBean, float width, String heroBeanExtraInfo) {
        heroDescription.row().spaceTop(25);
        Label extraName = new Label(heroBeanExtraInfo, skin, "hero");
        extraName.setWrap(true);
        heroDescription.add(extraName).colspan(2).width(width).row();
        extraName.setAlignment(Align.center);
        String[] extraText = heroBean.getExtraInfos().get(heroBeanExtraInfo);
        if (extraText[0] != null) {
            Label subTitle = new Label(extraText[0], skin, "italic");
            subTitle.setColor(Color.YELLOW);
            subTitle.setWrap(true);
            heroDescription.add(subTitle).colspan(2).width(width).row();
            subTitle.setAlignment(Align.center);
        }
        Label extraDetails = new Label(extraText[1], skin, "italic");
        extraDetails.setWrap(true);
        heroDescription.add(extraDetails).colspan(2).width(width);
    }

    /**
     * In multiplayer the Play button is hidden and set pulsing, and Back becomes "Ok". Switching
     * back clears every action on the button, shows it again and restores "Back". It uses buttons
     * made in the constructor.
     */
    public void toggleMultiplayer(boolean isMultiplayer) {
        this.isMultiplayer = isMultiplayer;
        if (isMultiplayer) {
            confirm.addAction(forever(sequence(Actions.color(Color.GRAY, 2), Actions.color(Color.WHITE, 2))));
            confirm.setVisible(false);
            backLabel.setText("Ok");
        } else {
            confirm.clearActions();
            confirm.setVisible(true);
            backLabel.setText("Back");
        }
    }

    /**
     * Empty body; the only title this class shows is the label the constructor adds to the stage.
     */
    @Override
    protected void createMenuHeader(Skin skin, TextureRegion image) {

    }
}
