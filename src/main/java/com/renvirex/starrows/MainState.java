/*
 * Application root built on the libGDX Game class. create loads resources, builds every menu
 * screen, sound and shaders once, then shows the main menu. Menus store the chosen map, weather,
 * teams, difficulty and rules through the setters, and setScreen(STATE) turns a state into a
 * screen, creating a new Game for in-game states from those stored choices. The static accessors
 * only return values after create has run.
 */
package com.renvirex.starrows;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.renvirex.starrows.entity.team.Faction;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.graphics.Colors;
import com.renvirex.starrows.graphics.Shaders;
import com.renvirex.starrows.gui.menu.About;
import com.renvirex.starrows.gui.menu.AbstractMenu;
import com.renvirex.starrows.gui.menu.BlessingSelectionMenu;
import com.renvirex.starrows.gui.menu.HeroBean;
import com.renvirex.starrows.gui.menu.HeroSelectionMenu;
import com.renvirex.starrows.gui.menu.LoadingScreen;
import com.renvirex.starrows.gui.menu.LocalServerList;
import com.renvirex.starrows.gui.menu.MainMenu;
import com.renvirex.starrows.gui.menu.MapBean;
import com.renvirex.starrows.gui.menu.MapSelectionMenu;
import com.renvirex.starrows.gui.menu.MultiplayerMainMenu;
import com.renvirex.starrows.gui.menu.Options;
import com.renvirex.starrows.gui.menu.multiplayer.MultiplayerRoomLobby;
import com.renvirex.starrows.gui.menu.multiplayer.MultiplayerServerList;
import com.renvirex.starrows.multiplayer.Client;
import com.renvirex.starrows.multiplayer.Server;
import com.renvirex.starrows.multiplayer.packets.StartTheGamePacket;
import com.renvirex.starrows.sound.SoundManager;
import com.renvirex.starrows.utils.ActionResolver;
import com.renvirex.starrows.utils.BeansLists;
import com.renvirex.starrows.utils.Const;
import com.renvirex.starrows.utils.Global;
import com.renvirex.starrows.utils.SoundPlayer;
import com.renvirex.starrows.utils.Utils;

public class MainState extends com.badlogic.gdx.Game {

    /**
     * Assigned at the end of create, so it is null while the menus there are being constructed.
     */
    private static MainState instance;

    public static ActionResolver actionResolver;
    private static SoundManager soundManager;
    private static Shaders shaders;

    public MapSelectionMenu mapSelection;
    private HeroSelectionMenu heroSelection;
    private Screen ingame, about, loading, blessingSelection;
    private Options options;
    private MultiplayerMainMenu multiplayer;
    private LocalServerList localServerList;
    private com.renvirex.starrows.gui.menu.multiplayer.MultiplayerMainMenu multiplayerMainMenu;
    public MultiplayerServerList multiplayerServerList;
    public MainMenu menu;
    public StartTheGamePacket startTheGamePacket;

    private MapBean.Weather weather;
    private short overalldifficulty;
    private Array<Team> teams;
    private MapBean selectedMap;

    public MultiplayerRoomLobby multiplayerRoom;
    private boolean customRules;
    private SoundPlayer soundPlayer;

    /**
     * Only stores the platform hooks; screens and resources wait for create, which libGDX calls
     * once the graphics context exists.
     */
    public MainState(ActionResolver actionResolver, SoundPlayer soundPlayer) {
        MainState.actionResolver = actionResolver;
        this.soundPlayer = soundPlayer;
    }

    public static MainState getInstance() {
        return instance;
    }

    @Override
    public void create() {
        Ressources.INSTANCE.load();

        Global.width = Utils.getResizedWidth(Gdx.graphics.getWidth());
        Global.height = Utils.getResizedHeight(Gdx.graphics.getHeight());
        // Small when either raw dimension is at or below its limit, e.g. 400x800 counts as small
        // and 480x800 does not.
        Global.isSmallRes = Gdx.graphics.getWidth() <= 400 || Gdx.graphics.getHeight() <= 500;

        AbstractMenu.loadCommonRegions();

        menu = new MainMenu(this);
        options = new Options(this);
        about = new About(this);
        mapSelection = new MapSelectionMenu(this);
        heroSelection = new HeroSelectionMenu(this);
        blessingSelection = new BlessingSelectionMenu(this);
        loading = new LoadingScreen(this);
        multiplayer = new MultiplayerMainMenu(this);
        multiplayerRoom = new MultiplayerRoomLobby(this);
        localServerList = new LocalServerList(this);
        multiplayerMainMenu = new com.renvirex.starrows.gui.menu.multiplayer.MultiplayerMainMenu(this);
        multiplayerServerList = new MultiplayerServerList(this);

        // Built with the SoundPlayer handed to the constructor, and menu music starts right away.
        soundManager = new SoundManager(soundPlayer);
        soundManager.playMenuMusic();

        menu.firstLaunch();

        shaders = new Shaders();

        instance = this;

        setScreen(menu);
    }

    @Override
    public void dispose() {
        // ingame stays null until a game state has been entered.
        if(ingame != null)
            ingame.dispose();
        menu.dispose();
        about.dispose();
        heroSelection.dispose();
        loading.dispose();
        multiplayer.dispose();
        mapSelection.dispose();
        multiplayerRoom.dispose();
        soundManager.dispose();
        shaders.dispose();
        Client.dispose();
        Server.dispose();
    }

    @Override
    public void resize(int width, int height) {
        // If either side is under the minimum, both become 240x320, e.g. 200x600 becomes 240x320;
        // the screen still receives the real window size.
        if(height < 320 || width < 240) {
            width = 240;
            height = 320;
        }
        Global.width = Utils.getResizedWidth(width);
        Global.height = Utils.getResizedHeight(height);
        this.getScreen().resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }

    @Override
    public void pause() {
        this.getScreen().pause();
    }

    @Override
    public void resume() {
        Ressources.INSTANCE.load();
        this.getScreen().resume();
    }

    /**
     * Overloads setScreen(Screen): every case ends in that call, and menu states reuse the
     * instances built in create.
     */
    public void setScreen(STATE newState) {

        switch (newState) {
            case BENCHMARK:
                // Replaces the stored teams with two new ones using the first two hero beans, the
                // second in alliance 2, at difficulty 5.
                teams = new Array<Team>();
                teams.add(new Team(1));
                teams.add(new Team(2));
                teams.get(0).commanderBean = BeansLists.getInstance().heroBeanList.get(0);
                teams.get(1).commanderBean = BeansLists.getInstance().heroBeanList.get(1);
                teams.get(1).alliance = 2;
                ingame = new Game(this, true, MapBean.getBenchmarkMap(), MapBean.Weather.DEFAULT, teams, (short) 5, null, false);
                this.setScreen(ingame);
                break;
            case INGAME:
                ingame = new Game(this, false, selectedMap, weather, teams, overalldifficulty, null, customRules);
                // The local save file is deleted after the new Game is built; INGAME_LOAD keeps it
                // and passes no map, no weather and difficulty -1.
                Gdx.files.local(Const.SAVE_FILE).delete();
                this.setScreen(ingame);
                break;
            case INGAME_ONLINE:
                // startTheGamePacket must be set first, since its difficulty is read; it is then
                // cleared, so a later online start needs a new packet.
                ingame = new Game(this, false, selectedMap, weather, teams, startTheGamePacket.difficulty, startTheGamePacket, customRules);
                startTheGamePacket = null;
                this.setScreen(ingame);
                break;
            case INGAME_RE:
                // Shows the existing game again without building one, so a game must already
                // exist.
                this.setScreen(ingame);
                break;
            case INGAME_LOAD:
                ingame = new Game(this, false, null, null, teams, (short) -1, null, customRules);
                this.setScreen(ingame);
                break;
            case LOADING:
                this.setScreen(loading);
                break;
            case ABOUT:
                this.setScreen(about);
                break;
            case MAP_SELECTION:
                // Map and hero selection share one screen each for both modes; the toggle before
                // showing picks the mode.
                mapSelection.toggleMultiplayer(false);
                this.setScreen(mapSelection);
                break;
            case BLESSING_SELECTION:
                this.setScreen(blessingSelection);
                break;
            case HERO_SELECTION:
                heroSelection.toggleMultiplayer(false);
                this.setScreen(heroSelection);
                break;
            case HERO_SELECTION_ONLINE:
                heroSelection.toggleMultiplayer(true);
                this.setScreen(heroSelection);
                break;
            case MENU:
                this.setScreen(menu);
                break;
            case OPTIONS:
                options.setIngame(false);
                this.setScreen(options);
                break;
            case OPTIONS_INGAME:
                options.setIngame(true);
                this.setScreen(options);
                break;
            case MULTIPLAYER_MAIN_MENU:
                this.setScreen(multiplayerMainMenu);
                break;
            case MULTIPLAYER_MAIN_MENU_ERROR:
                // Shows the gui.menu MultiplayerMainMenu with an error added, while
                // MULTIPLAYER_MAIN_MENU shows the one from the multiplayer package.
                multiplayer.addError("Error : disconnected from server");
                this.setScreen(multiplayer);
                break;
            case MULTIPLAYER_HOST_MAP_SELECTION:
                mapSelection.toggleMultiplayer(true);
                this.setScreen(mapSelection);
                break;
            case MULTIPLAYER_PLAYER_LIST_HOST:
                multiplayerRoom.toggleHost(true);
                this.setScreen(multiplayerRoom);
                break;
            case LOCAL_SERVER_LIST_CLIENT:
                this.setScreen(localServerList);
                break;
            case MULTIPLAYER_LIST_CLIENT:
                multiplayerRoom.toggleHost(false);
                this.setScreen(multiplayerRoom);
                break;
            // The lobby and server-list states show the same server list screen.
            case MULTIPLAYER_MAIN_MENU_LOBBY:
                this.setScreen(multiplayerServerList);
                break;
            case MULTIPLAYER_SERVER_LIST:
                this.setScreen(multiplayerServerList);
                break;
            // Every STATE value has its own case above; default changes nothing.
            default:
                break;
        }
    }

    public static SoundManager getSoundManager() {
        return soundManager;
    }

    public static Shaders getShaders() {
        return shaders;
    }

    public MapBean getSelectedMap() {
        return selectedMap;
    }

    public void setSelectedMap(MapBean selectedMap) {
        this.selectedMap = selectedMap;
    }

    /**
     * Writes to the first team, so teams must already be set.
     */
    public void setHeroBean(HeroBean heroBean) {
        this.teams.get(0).commanderBean = heroBean;
    }

    public void setFaction(Faction faction) {
        this.teams.get(0).faction = faction;
    }

    public short getDifficulty() {
        return overalldifficulty;
    }

    public void setDifficulty(short overalldifficulty) {
        this.overalldifficulty = overalldifficulty;
    }

    /**
     * Colors each team after the first by the first team's alliance: allies green, others red
     * below AILevel 10 and dark red from 10 up. The first team's color is left unchanged, and the
     * array must hold at least one team.
     */
    public void setTeams(Array<Team> teams) {
        this.teams = teams;

        int alliance = teams.first().alliance;

        for(int i = 1; i < teams.size; i++) {
            Team team = teams.get(i);
            if(team.alliance == alliance) {
                team.color = Color.GREEN;
            } else if(team.AILevel < 10){
                team.color = Color.RED;
            } else {
                team.color = Colors.DARK_RED;
            }
        }
    }

    public void setWeather(MapBean.Weather weather) {
        this.weather = weather;
    }

    public Array<Team> getTeams() {
        return teams;
    }

    public void setCustomRules(boolean customRules) {
        this.customRules = customRules;
    }

    /**
     * Every screen or mode that setScreen(STATE) can switch to.
     */
    public enum STATE {
        MENU, INGAME, INGAME_ONLINE, BLESSING_SELECTION, INGAME_RE, INGAME_LOAD, OPTIONS, OPTIONS_INGAME, ABOUT, BENCHMARK, MAP_SELECTION, HERO_SELECTION, LOADING, MULTIPLAYER_MAIN_MENU, MULTIPLAYER_MAIN_MENU_LOBBY, MULTIPLAYER_MAIN_MENU_ERROR, MULTIPLAYER_HOST_MAP_SELECTION, MULTIPLAYER_PLAYER_LIST_HOST, LOCAL_SERVER_LIST_CLIENT, MULTIPLAYER_LIST_CLIENT, HERO_SELECTION_ONLINE, MULTIPLAYER_SERVER_LIST
    }
}
