/*
 * Runs one match as a libGDX screen. The constructor builds the match, either new from a map bean
 * and team list or restored from the local save file, and fills the many static fields that other
 * classes read as shared game state. Each `render` call runs `update` through `gameLoopHandler`
 * unless online synchronisation is pending, then calls `draw` for the world, draws labels without
 * zoom, adds weather and skill tints and checks for victory or defeat. `show` must run after the
 * constructor, because it installs the input processors that the constructor creates.
 */
package com.renvirex.starrows;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.renvirex.starrows.entity.Character;
import com.renvirex.starrows.entity.Entity;
import com.renvirex.starrows.entity.Hero;
import com.renvirex.starrows.entity.HeroAI;
import com.renvirex.starrows.entity.King;
import com.renvirex.starrows.entity.KingFactory;
import com.renvirex.starrows.entity.Lanaya;
import com.renvirex.starrows.entity.Player;
import com.renvirex.starrows.entity.SoldierBasic;
import com.renvirex.starrows.entity.SoldierFactory;
import com.renvirex.starrows.entity.Spirit;
import com.renvirex.starrows.entity.dot.CircleBurst;
import com.renvirex.starrows.entity.team.Faction;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.entity.team.Teams;
import com.renvirex.starrows.graphics.Colors;
import com.renvirex.starrows.graphics.ParticleManager;
import com.renvirex.starrows.gui.CharacterLabelHandler;
import com.renvirex.starrows.gui.GameGUI;
import com.renvirex.starrows.gui.menu.HeroBean;
import com.renvirex.starrows.gui.menu.MapBean;
import com.renvirex.starrows.gui.menu.multiplayer.MultiplayerRoomLobby;
import com.renvirex.starrows.map.Map;
import com.renvirex.starrows.multiplayer.Client;
import com.renvirex.starrows.multiplayer.Server;
import com.renvirex.starrows.multiplayer.packets.StartTheGamePacket;
import com.renvirex.starrows.multiplayer.packets.menu.PlayerInRoomBean;
import com.renvirex.starrows.projectile.Projectile;
import com.renvirex.starrows.sound.SoundManager;
import com.renvirex.starrows.structure.StrategicMap;
import com.renvirex.starrows.structure.Structure;
import com.renvirex.starrows.utils.BeansLists;
import com.renvirex.starrows.utils.Const;
import com.renvirex.starrows.utils.Global;
import com.renvirex.starrows.utils.IngameInputProcessor;
import com.renvirex.starrows.utils.ObjectHandler;
import com.renvirex.starrows.utils.Save;
import com.renvirex.starrows.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class Game implements Screen, Renderable {

	/**
	 * Divides the step given to entities during a cutscene, so a 0.016 s frame advances them by
	 * only 0.00032 s.
	 */
	public static final int CUTSCENE_SLOWDOWN = 50;

	/**
	 * These colours are passed to `addTint`, which blends a full-map rectangle over the world, so
	 * the alpha value sets how strong each tint is.
	 */
	public final static Color DARK_TRANSPARENT = new Color(0, 0, 0, 0.5f);
	public final static Color THUNDER_TINT = new Color(1, 1, 1, 0.8f);
	public final static Color FINAL_TINT = new Color(0.33f, 0, 0, 0.3f);
	public final static Color RAIN_TINT = new Color(0, 0, 0.35f, 0.4f);
	public final static Color TIME_STOP = new Color(0.3f, 0, 0.7f, 0.5f);
	public final static Color FROST = new Color(1, 1, 1, 0.25f);
	/**
	 * Zoom change per second of game time in `update`, so easing from zoom 1 to 2.5 takes one
	 * second.
	 */
	private static final float ZOOM_FACTOR = 1.5f;
	private static final float MINIMUM_INTERVAL = 0.08f; // maximum update step when playing offline
	/**
	 * Compared with `timer` in seconds of game time. Benchmark frames run four updates each, so
	 * this passes after roughly 29 real seconds at a steady frame rate.
	 */
	public static final int BENCHMARK_DURATION = 115;

	static public Player player;
	static public OrthographicCamera camera;
	static public Team playerDefaultTeam;
	static public Teams teams;
	/**
	 * Grows only in updates where the simulation runs, so offline pause, construction mode and
	 * cutscenes do not count toward it.
	 */
	static public float timer;
	static public IngameInputProcessor inputProcessor;

	// game states
	static public boolean victory;
	static public boolean defeat;
	/**
	 * Reset only when a new game is built; the load path does not reset it.
	 */
	static public boolean isAboutToEnd;
	/**
	 * Set to the room size online and left at 0 otherwise.
	 */
	static public short nbPlayer;
	/**
	 * Each event fires once, on the first update where its elapsed time exceeds its timer, and is
	 * then removed.
	 */
	static public Array<Event> events;

	static public Map map;
	static public ParticleManager particleManager;

	/**
	 * Filled with new AI heroes for a new game, or with the AI teams' commanders when a game is
	 * loaded.
	 */
	static public Array<HeroAI> heroAIs;

	static private GameGUI gameGUI;
	static public Lanaya lanaya;

	static private MainState mainState;
	/**
	 * Seconds since victory or defeat; once it passes 10 the screen returns to the menu.
	 */
	private float backToMenu = 0;
	/**
	 * `zoomNext` is the target zoom, and `update` moves `zoomLevel` toward it by `ZOOM_FACTOR` per
	 * second.
	 */
	static public float zoomNext;
	static public float zoomLevel;
	public static ObjectHandler entityHandler;
	/**
	 * Despite its name, this triggers a strategic map refresh every 0.75 s.
	 */
	private float eachSecondsTimer = 0;
	/**
	 * Horizontal scroll offset of the desert clouds. It wraps to 0 past twice the cloud texture
	 * width.
	 */
	private float xClouds = 0;
	/**
	 * Also true whenever a multiplayer packet is given. It switches the victory text to the
	 * enemy-count form and stops the difficulty save.
	 */
	private boolean customRules;
	public static CharacterLabelHandler messageHandler;
	private ShapeRenderer shapeRenderer;
	private SpriteBatch batch;
	private Rectangle scissor;
	private static Construction construction;
	/**
	 * While true, the camera eases toward the player. `update` clears it once `cameraDelta`
	 * reaches 1.
	 */
	private static boolean blinking;
	/**
	 * Scratch vector that `Utils.computeCameraPosition` fills before the result is copied into the
	 * camera or its target.
	 */
	private static Vector2 cameraPosition;
	private float nextThunderTime;
	private float thunderDuration;
	public static short difficulty;
	/**
	 * Target the camera eases toward in the free-camera states. `update` reads only x and y.
	 */
	public static Vector3 cameraPositionSwitch;
	/**
	 * Interpolation alpha from 0 to 1. It grows by delta while the camera is away from its target
	 * and resets to 0 once the camera arrives.
	 */
	static public float cameraDelta;
	/**
	 * A positive value means a cutscene is running, and the value is the time left in it.
	 */
	static private float cutsceneTimer;
	/**
	 * Makes the next free-camera update restart `cameraDelta` from 0, so a blink begins a fresh
	 * ease.
	 */
	static private boolean justBlinked;
	/**
	 * Makes sure the thunder sound plays once per flash rather than every frame of the flash.
	 */
	private boolean thunderTriggered;
	/**
	 * Counts benchmark updates after sampling starts, so with four updates per frame it grows four
	 * per rendered frame.
	 */
	private long benchmarkScore;
	/**
	 * Average of the samples in `fps`, computed once after the benchmark ends.
	 */
	private float benchmarkResult;
	private static boolean isBenchmark = false;
	private Array<Integer> fps;
	/**
	 * Width in pixels of the border zone that scrolls the camera, set in `resize` to a sixth of
	 * the screen width.
	 */
	private int margin;

	private static boolean pauseMode = false, constructionMode = false;
	private static boolean isLevel11DarkMesmer;
	/**
	 * World point the cutscene camera targets. It is overwritten in place by
	 * `computeCameraPosition` on each cutscene frame.
	 */
	private static Vector2 cutscene;
	/**
	 * Visible world rectangle from the last `draw`. `render` skips structure labels outside it.
	 */
	static public Rectangle clipBound;
	public static boolean isOnline;
	/**
	 * While true, `render` draws but skips every update. It starts equal to `isOnline`.
	 */
	public static boolean synchronizing;
	public static String synchronizeText;
	public static float receivedDeltaTime;
	/**
	 * `update` aims the camera at this king once `victory` or `defeat` is set, so it must be
	 * non-null by then.
	 */
	public static King lastDeadKing;
	/**
	 * Gates FPS sampling and score counting until the benchmark setup at the end of the
	 * constructor is done.
	 */
	boolean startBencharking;

	/**
	 * Leaves all state unset; only the other constructor prepares a playable match.
	 */
	public Game() {
	}

	/**
	 * A game loads from the save only when `mapBean` is null, `lvl` is -1 and the save file
	 * exists. Otherwise it builds a new match from the given bean, weather and teams. The steps
	 * run in a fixed order: camera, then teams and map, then player, structures, AIs, kings and
	 * GUI state. Later steps read the statics that earlier ones set.
	 */
	public Game(MainState st, boolean benchmark, MapBean mapBean, MapBean.Weather w, Array<Team> teamsIn, short lvl, StartTheGamePacket packet, boolean customRules) {
		// Reused buffer returned by `getCloseCollisions`, allocated fresh for each game.
		closeCollisions = new Array<Rectangle>(32);
		receivedDeltaTime = 0;
		lanaya = null;

		boolean loadMap = false;

		if (mapBean == null && lvl == -1)
			if (Gdx.files.local(Const.SAVE_FILE).exists())
				loadMap = true;

		camera = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		camera.setToOrtho(false, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

		SoldierFactory.random = new Random(); // to get different soldiers on every load

		// A packet means an online game, and online games count as custom rules.
		this.customRules = customRules || packet != null;
		if (customRules)
			difficulty = 5;

		heroAIs = new Array<HeroAI>();
		lastDeadKing = null;
		cameraPositionSwitch = new Vector3();
		cutsceneTimer = 0;
		cameraDelta = 0;

		// Picks the first flash 3 to 25 s away and the length of that flash.
		setNextThunderTime();

		justBlinked = blinking = false;
		cameraPosition = new Vector2();
		isOnline = packet != null;
		synchronizing = isOnline;

		nbPlayer = 0;
		timer = 0;
		startBencharking = false;

		mainState = st;
		victory = defeat = false;
		isBenchmark = benchmark;
		// `lvl` becomes the AI difficulty here, and online play forces it to 5.
		difficulty = lvl; // difficulty level of the AIs
		if (isOnline)
			difficulty = 5;
		batch = new SpriteBatch();
		shapeRenderer = new ShapeRenderer();

		// Resets the zoom, pause, construction and end-of-game flags before any entity is created.
		initGlob();

		particleManager = new ParticleManager();
		events = new Array<Event>();

		// teams of this game
		Array<Team> teamsTemp;

		if (!loadMap) {
			teamsTemp = teamsIn;
			isAboutToEnd = false;
			teams = new Teams(teamsIn);
			map = new Map(mapBean, w, camera);
		} else {

			// The load branch later reads `map` and `entityHandler` without creating them, so both
			// must be set when this call returns, along with `Game.teams`.
			Utils.loadLastGame(camera);
			teamsTemp = new Array<Team>();
			for (Team team : Game.teams)
				teamsTemp.add(team);

		}

		// Team 0 is the player's team in both branches.
		playerDefaultTeam = teamsTemp.get(0);
		particleManager.loadMapEffects();

		// the player spawns next to its king, slightly towards the map centre
		Vector2 kingPosition = teamsTemp.get(0).kingPosition.cpy(), tmp = new Vector2(map.width / 2, map.height / 2);
		// Places the spawn 30 units from the king toward the map centre. With the king at
		// (100,100) on a 1000×1000 map, the direction is about (0.707,0.707), so the spawn is at
		// about (121.2,121.2).
		tmp.sub(kingPosition).nor().scl(30f).add(kingPosition);

		if (loadMap) {
			// Reloads atlas sprites and restores the bow and stats owner links for each loaded
			// character that is not a hero. Heroes get the same treatment in the hero loop below.
			for (Character character : entityHandler.characterList) {
				if (!(character instanceof Hero)) {
					character.loadAtlasIntoSprite();
					character.getBow().loadTransient();
					character.getBow().setOwner(character);
					character.stats.setOwner(character);
				}
			}

			// Rebuilds the per-team structure lists from scratch. Each structure is rebuilt, gets
			// its collision back and joins its team's list. A structure whose team has no entry is
			// skipped by the null check.
			entityHandler.structuresByTeam = new ObjectMap<Team, Array<Structure>>();

			for (Team t1 : teams)
				entityHandler.structuresByTeam.put(t1, new Array<Structure>());

			for (Structure s : entityHandler.structureList) {
				s.onBuild(true);
				map.addStructureCollision(s);
				Array<Structure> sL = entityHandler.structuresByTeam.get(s.team);
				if (sL != null)
					sL.add(s);
			}

			// gets the player
			for (Hero h : entityHandler.heroList) {
				h.getBow().loadTransient();
				h.getBow().setOwner(h);

				if (h instanceof Player)
					player = (Player) h;

				h.loadAtlasIntoSprite();
				h.stats.setOwner(h);

				// Replays stacked passive effects: a Valkyrie gets one per evolution level above
				// 1, and a dark mage gets one per level above 1, so level 3 gives two.
				if (h.getHeroBean().getId() == HeroBean.Hero.VALKYRIE) {
					for (int i = 1; i < h.getEvolutionLevel(); i++)
						particleManager.playValkyriePassive(h);
				} else if (h.getHeroBean().getId() == HeroBean.Hero.DARKMAGE) {
					for (int i = 1; i < h.getLevel(); i++)
						particleManager.playDarkness(h);
				}
			}

			entityHandler.loadTransient(map);
			for (Structure s : entityHandler.structureList)
				s.loadTransient();
			for (Entity e : entityHandler.entities)
				if (e instanceof Projectile)
					((Projectile) e).loadTransient();
				else if (e instanceof Spirit)
					((Spirit) e).loadTransient();
				else if (e instanceof CircleBurst)
					((CircleBurst) e).loadTransient();

		} else {
			// For a new offline game, the player spawns at the computed point with team 0's
			// commander bean, and team 0 is coloured white.
			entityHandler = new ObjectHandler(map);
			if (!isOnline) {
				teamsTemp.get(0).color = Color.WHITE;
				player = new Player(tmp, teamsTemp.get(0).commanderBean, teamsTemp.get(0));
			}
		}

		messageHandler = new CharacterLabelHandler();

		// Only new offline games add the player here. Online players are added below, and a loaded
		// handler already holds the player.
		if (!loadMap && player != null && !isOnline)
			entityHandler.add(player);

		construction = new Construction(map);

		// Online, every room member gets a hero at their team's king. The local member becomes the
		// `Player`. If the local member's team id is unknown, the player falls back to (100,100)
		// with the first hero bean and a new team -1.
		if (isOnline) {

			for (Team t1 : teamsTemp)
				t1.faction = Faction.NONE;

			ArrayList<PlayerInRoomBean> players = Client.getInstance().currentRoom.playersInRoom;

			nbPlayer = (short) players.size();
			for (int i = 0; i < players.size(); i++) {

				PlayerInRoomBean p = players.get(i);

				Team t1 = teams.getById(p.teamId);
				if (t1 != null)
					t1.faction = Faction.NONE;

				if (p.id == Client.getInstance().client.getID()) {

					Team t2 = teams.getById(p.teamId);

					if (t2 != null)
						player = new Player(t2.kingPosition.cpy(),
								BeansLists.getInstance().heroBeanList.get(p.playerBeanIndex), t1, p.id, p.name);
					else
						player = new Player(new Vector2(100, 100), BeansLists.getInstance().heroBeanList.first(), new Team(-1));

					entityHandler.add(player);
				} else {

					// Remote members without a team (-1) get no hero.
					if (p.teamId != -1)
						entityHandler.add(new Hero(teams.getById(p.teamId).kingPosition.cpy(), t1,

								BeansLists.getInstance().heroBeanList.get(p.playerBeanIndex), p.id, p.name));
				}
			}
		}

		// disables the unused teams and sets the team colors
		for (Team t1 : teamsTemp) {

			// Closes open teams without a commander, and offline also closes every open team
			// except the player's. These and already-closed teams are marked defeated. Colours
			// then follow alliance: the player's team is white, allies are green and everyone else
			// is red.
			if ((t1.getType() == Team.TYPE.OPEN && (t1.getHeroCommander() == null || (!isOnline && t1 != player.team)))
					|| t1.getType() == Team.TYPE.CLOSED) {
				t1.setType(Team.TYPE.CLOSED);
				t1.isDefeated = true;
			}

			// the player's team is always white
			if (t1 == player.team) {
				t1.color = Color.WHITE;
				continue;
			} else if (t1.isOnTheSameAllianceAs(player.team))
				t1.color = Color.GREEN;
			else
				t1.color = Color.RED;

		}

		gameGUI = new GameGUI();

		// create the initial structures (not when loading)
		if (!loadMap)
		{
			// Initial AI structures are placed only below difficulty 10. A bean's team index is
			// zero-based, hence the +1. Beans with a nonzero `baseTime` or a closed team are
			// skipped. An online host sends a creation packet instead of building locally, and an
			// online non-host builds nothing here.
			if (isBenchmark)
				activateBenchmarkMode();
			else if (difficulty < 10)
				for (AIBean aiBean : AIBean.loadBeans(map.mapBean)) {

					Team t = teams.getById(aiBean.team + 1);

					if (aiBean.baseTime != 0 || t.getType() == Team.TYPE.CLOSED)
						continue;

					Structure s = aiBean.structure;
					s.move(aiBean.x, aiBean.y, false);
					s.setTeam(t);

					if (isOnline && isHost()) {
						Client.getInstance().sendStructureCreationPacket(s, s.getCenterPosition());
						if (s.team == player.team)
							s.addButton();
					} else if (!isOnline) {
						s.onBuild(false);
						if (s.team == player.getTeam())
							s.addButton();
					}

				}

			// create the AIs
			for (Team t : teamsTemp) {
				// One AI hero per AI team. Below AI level 3 it loses a third of its attack bounds
				// and two thirds of its HP, so 300 HP becomes 99.
				if (t.isAi()) {

					HeroAI ai = new HeroAI(t.kingPosition.cpy(), t, t.commanderBean, t.id);
					if (isOnline)
						ai.playerName = "Bot [" + t.AILevel + "]";
					if (t.AILevel < 3) {
						ai.getBow().addAttackMinMax(-ai.getBow().attackMin / 3, -ai.bow.attackMax / 3);
						ai.stats.hpMax *= 0.33f;
						ai.stats.hpCur *= 0.33f;
					}
					heroAIs.add(ai);
					entityHandler.add(ai);
				}
			}

			// Benchmark adds an extra AI hero for team 1 with the first hero bean.
			if (isBenchmark) {
				HeroAI ai = new HeroAI(teamsTemp.get(1).kingPosition.cpy(), teamsTemp.get(1), BeansLists.getInstance().heroBeanList.first(), teamsTemp.get(1).id);
				entityHandler.add(ai);
			}

			isLevel11DarkMesmer = difficulty == 11 && player.getHeroBean().getId() == HeroBean.Hero.DARKMESMER && !isOnline;

			// create the kings
			for (Team t : teamsTemp) {
				// Every team gets a king. A closed team's king dies at once but stays registered
				// in the handler.
				King k = KingFactory.createKing(t);
				if (t.getType() == Team.TYPE.CLOSED)
					k.die();
				entityHandler.add(k);
			}

			// The Lanaya companion joins offline games at difficulty below 5 or at 11, unless the
			// player is the dark mesmer. It spawns 50 units to the player's right, and its last
			// argument is false only at difficulty 11.
			if ((Game.difficulty < 5 || Game.difficulty == 11) && !isOnline && player.getHeroBean().getId() != HeroBean.Hero.DARKMESMER) {
				player.lookRight();
				lanaya = new Lanaya(player.getPosition().cpy().add(50, 0), player.team, difficulty != 11);
				entityHandler.add(lanaya);
			}
			if (isLevel11DarkMesmer())
			{
				// The opposing team is index 1, or index 3 when the map has four player spots. Its
				// commander transforms and spawns ten defenders, and the player starts with 25000
				// gold.
				Team t = teamsTemp.get(map.mapBean.getPlayerMaps().length != 4 ? 1 : 3);

				t.getHeroCommander().turnIntoGreatMesmer();
				teamsTemp.get(0).king.hasSaidKing = true;
				player.gold = 25000;

				for (short i = 0; i < 10; i++)
					SoldierFactory.createDefender(t.kingPosition.cpy(), i, t);
			}


			// starting benchmark
			if (isBenchmark) {
				// Benchmark revives every team, including closed ones, and starts the camera at y
				// = 0 so that `update` pans it upward.
				for (Team t : teamsTemp)
					t.isDefeated = false;
				fps = new Array<Integer>();
				camera.position.y = 0;
				camera.update();
				startBencharking = true;
			}
		}
		else
		{
			// Load path: restores the GUI and the buttons on the player's structures, and takes
			// the AI heroes from the AI teams' commanders through a cast to `HeroAI`.
			gameGUI.onLoad();

			// restores the buttons of the player's structures
			for (Structure s : entityHandler.structureList)
				if (s.team == player.team)
					s.addButton();

			for (Team t : teamsTemp)
				if (t.isAi())
					heroAIs.add((HeroAI) t.getHeroCommander());

			isLevel11DarkMesmer = difficulty == 11 && player.getHeroBean().getId() == HeroBean.Hero.DARKMESMER && !isOnline;
		}

		// Prices follow the current upgrade level, while the level display shows the next one.
		getGameGUI().updateStructuresPrice(player.team.upgradeLevel);
		getGameGUI().updateEl(player.team.upgradeLevel + 1);

		scissor = new Rectangle();
		clipBound = new Rectangle();

		// configuration of the music of the scene
		MainState.getSoundManager().loadIngameMusic();
		// A loaded level-11 dark mesmer game restarts the legendary theme once for each Godrik
		// hero present.
		if (loadMap && isLevel11DarkMesmer())
			for (Hero h : entityHandler.heroList)
				if (h.getHeroBean().getId() == HeroBean.Hero.GODRIK)
					getSoundManager().playLegendaryDivineArcherTheme();

		// AI teams get a fresh `AIBase` on a new game, and on load the saved one is reinitialised
		// through `loadTransient`.
		for (Team t : teamsTemp) {
			if (t.isAi()) {
				if (!loadMap)
					t.ai = new AIBase(t);
				else
					t.ai.loadTransient();
			}
		}

		// Created last; `show` places it behind the GUI stage in the input chain.
		inputProcessor = new IngameInputProcessor();

		if (synchronizing) // true anyway if isOnline;
			Client.getInstance().sendLoaded();
	}

	/**
	 * Sets up a demo scene. The player moves to a fixed point, team 1's commander dies with a
	 * large negative respawn time, and team 0 gains two upgrade levels, each followed by
	 * `levelUpMerchant`. Three team-1 soldiers spawn 50 units to the right at y offsets +20, 0 and
	 * -20, all heading for the player.
	 */
	static public void spawnDemo()
	{
		player.getPosition().set(522, 652);
		player.stopAutoMoving();

		// spawn some soldiers around the player
		Team t = teams.get(1);

		teams.get(1).getHeroCommander().die();
		teams.get(1).getHeroCommander().respawnTime = -9999999f;

		teams.get(0).upgradeLevel++;
		player.levelUpMerchant();
		teams.get(0).upgradeLevel++;
		player.levelUpMerchant();

		player.lookRight();

		SoldierBasic sb = new SoldierBasic(player.getPosition().cpy().add(50, 20), t);
		sb.setDestination(player.getPosition().cpy());
		SoldierBasic sb2 = new SoldierBasic(player.getPosition().cpy().add(50, 0), t);
		sb2.setDestination(player.getPosition().cpy());
		SoldierBasic sb3 = new SoldierBasic(player.getPosition().cpy().add(50, -20), t);
		sb3.setDestination(player.getPosition().cpy());
		entityHandler.add(sb);
		entityHandler.add(sb2);
		entityHandler.add(sb3);
	}

	public static boolean isLevel11DarkMesmer()
	{
		return isLevel11DarkMesmer;
	}

	@Override
	public void dispose() {
		batch.dispose();
		gameGUI.dispose();
		shapeRenderer.dispose();
		particleManager.dispose();
		map.dispose();
	}

	/**
	 * Reads the lobby's host flag, which only matters in online games.
	 */
	public static boolean isHost() {
		return MultiplayerRoomLobby.isHost;
	}

	/**
	 * Steps in order: zoom easing, camera placement, strategic map refresh, then GUI and
	 * construction, simulation or cutscene, and messages. After victory or defeat it returns once
	 * the camera matrices are set, so nothing else advances.
	 */
	private void update(float delta) {
		// Linear easing with clamping. From zoom 1 toward 2 with delta 0.08, the zoom becomes
		// 1.12, and it can never overshoot the target.
		if (zoomLevel < zoomNext) {
			zoomLevel += ZOOM_FACTOR * delta;
			if (zoomLevel > zoomNext)
				zoomLevel = zoomNext;
		} else if (zoomLevel > zoomNext) {
			zoomLevel -= ZOOM_FACTOR * delta;
			if (zoomLevel < zoomNext)
				zoomLevel = zoomNext;
		}
		camera.zoom = zoomLevel;

		if (!isBenchmark) {
			// In construction mode, while the player is dead, at the end of the game, while
			// blinking or in a cutscene, the camera eases toward `cameraPositionSwitch` instead of
			// being locked to the player.
			if (constructionMode || !player.isAlive() || victory || defeat || blinking || isCutscene()) {
				if ((!victory && !defeat)) {
					if (blinking && !constructionMode) {
						Utils.computeCameraPosition(player.getPosition(), cameraPosition);
						cameraPositionSwitch.x = cameraPosition.x;
						cameraPositionSwitch.y = cameraPosition.y;
					}

				} else {
					cameraPositionSwitch.x = lastDeadKing.getPosition().x;
					cameraPositionSwitch.y = lastDeadKing.getPosition().y;
				}

				if (justBlinked && !constructionMode) {
					justBlinked = false;
					cameraDelta = 0;
				}

				// Each frame interpolates from the current position with an alpha that keeps
				// growing, so the camera converges. At alpha 0.5, pow2 gives 0.5 and moves it
				// halfway. At alpha 1 it lands exactly on the target, and blinking ends.
				if ((camera.position.y != cameraPositionSwitch.y) || camera.position.x != cameraPositionSwitch.x) {
					cameraDelta += delta;
					if (cameraDelta >= 1) {
						cameraDelta = 1;
						blinking = false;
					}
					if (camera.position.x != cameraPositionSwitch.x)
						camera.position.x = Interpolation.pow2.apply(camera.position.x, cameraPositionSwitch.x,
								cameraDelta);
					if (camera.position.y != cameraPositionSwitch.y)
						camera.position.y = Interpolation.pow2.apply(camera.position.y, cameraPositionSwitch.y,
								cameraDelta);
				} else
					cameraDelta = 0;

				// scrolling by touching the screen borders, limited to the player's base
				if (Gdx.input.isTouched() && !gameGUI.isTouchingButton() && (construction.hasSelectedStructure()
						|| (!player.isAlive() && player.respawnTime > 2))) {
					// Uses the raw frame time rather than the clamped step, giving 200 units per
					// second. Screen y grows downward, so the top margin scrolls the view up.
					float move = Gdx.graphics.getDeltaTime() * 200;
					Vector2 scroll = new Vector2();
					if (Gdx.input.getX() < margin)
						scroll.x = -move;
					else if (Gdx.input.getX() > Gdx.graphics.getWidth() - margin)
						scroll.x = move;
					if (Gdx.input.getY() < margin)
						scroll.y = move;
					else if (Gdx.input.getY() > Gdx.graphics.getHeight() - margin)
						scroll.y = -move;
					// If the view's top-right corner has left the player's base, the target snaps
					// back to the base centre.
					if (!player.team.base.contains(camera.position.x + Global.width / 2 * zoomLevel,
							camera.position.y + Global.height / 2 * zoomLevel)) {
						cameraPositionSwitch.x = player.team.base.x + player.team.base.width / 2;
						cameraPositionSwitch.y = player.team.base.y + player.team.base.height / 2;
					} else {
						// Each axis moves only if the view edge in the scroll direction stays
						// inside the base. Scrolling right tests the right edge after the move,
						// and scrolling left tests the left edge.
						if ((player.team.base.contains(cameraPositionSwitch.x + scroll.x + Global.width / 2 * zoomLevel,
								cameraPositionSwitch.y) || scroll.x < 0)
								&& (player.team.base.contains(
										camera.position.x + scroll.x - Global.width / 2 * zoomLevel, cameraPositionSwitch.y)
										|| scroll.x > 0))
							cameraPositionSwitch.x += scroll.x;
						if ((player.team.base.contains(cameraPositionSwitch.x,
								cameraPositionSwitch.y + scroll.y + Global.height / 2 * zoomLevel) || scroll.y < 0)
								&& (player.team.base.contains(cameraPositionSwitch.x,
										camera.position.y + scroll.y - Global.height / 2 * zoomLevel) || scroll.y > 0))
							cameraPositionSwitch.y += scroll.y;
					}
				}
			} else {
				Utils.computeCameraPosition(player.getPosition(), cameraPosition);
				camera.position.x = cameraPosition.x;
				camera.position.y = cameraPosition.y;
			}
		} else {
			// Once the benchmark ends, only the matrices are refreshed and the world freezes.
			if (isBenchmarkOver()) {
				camera.update();
				batch.setProjectionMatrix(camera.combined);
				shapeRenderer.setProjectionMatrix(camera.combined);
				return;
			}
			if (startBencharking) {
				fps.add(Gdx.graphics.getFramesPerSecond());
				benchmarkScore++;
			}

			// The benchmark pans up at 20 units/s until 120 below mid-height, then at 3 units/s
			// until 70 % of the map height minus 50, always centred on x.
			if (camera.position.y < (map.getHeight() / 2) - 120)
				camera.position.y += 20 * delta;
			else if (camera.position.y < map.getHeight() * 0.7f - 50)
				camera.position.y += 3 * delta;
			camera.position.x = map.getWidth() / 2f;

		}

		camera.update();

		eachSecondsTimer += delta;
		if (eachSecondsTimer > 0.75f) {
			eachSecondsTimer = 0;
			StrategicMap.updatePixmap();
		}

		batch.setProjectionMatrix(camera.combined);
		shapeRenderer.setProjectionMatrix(camera.combined);

		inputProcessor.touchDown += delta;

		if (victory || defeat)
			return;

		gameGUI.update(delta);
		construction.update(delta);

		// `&&` binds tighter than `||`, so online games always simulate, while offline games stop
		// during construction mode, pause or a cutscene.
		if (!constructionMode && !pauseMode && !isCutscene() || isOnline) {
			timer += delta;
			entityHandler.update(delta);

			// Only an offline game or the host runs AI decisions, and a defeated team's AI is
			// skipped.
			if (!isOnline || isHost()) {
				for (Team t : teams)
					if (t.isAi() && !t.isDefeated)
						t.ai.update(delta);
			}

			// updates heroes specific cooldowns
			for (Hero h : entityHandler.heroList)
				h.updateCooldowns(delta);

			// events update
			for (Iterator<Event> iterator = events.iterator(); iterator.hasNext();) {
				Event e = iterator.next();
				e.timeElasped += delta;
				if (e.timeElasped > e.timer) {
					e.action();
					iterator.remove();
				}
			}
		} else if (isCutscene()) {
			entityHandler.update(delta / CUTSCENE_SLOWDOWN);

			if (cutsceneTimer <= delta) {
				blinking = true;
				Utils.computeCameraPosition(player.getPosition(), cameraPosition);
				cameraPositionSwitch.x = cameraPosition.x;
				cameraPositionSwitch.y = cameraPosition.y;
			} else {
				Utils.computeCameraPosition(cutscene, cutscene);
				cameraPositionSwitch.x = cutscene.x;
				cameraPositionSwitch.y = cutscene.y;
			}
			cutsceneTimer -= delta;
		}

		messageHandler.update(delta);

		// The benchmark branch above returns early once the benchmark is over, so this runs only
		// in the update where `timer` crosses the limit, and the sound plays once.
		if (isBenchmarkMode() && Game.isBenchmarkOver())
			getSoundManager().playVictory();
	}

	@Override
	public void draw(SpriteBatch batchIn) {
		// The view rectangle in world units. With camera x 500, viewport width 800 and zoom 1.5, x
		// is 500 - 600 = -100 and the width is 1200.
		float x = (camera.position.x - ((camera.viewportWidth / 2f) * zoomLevel));
		float y = camera.position.y - ((camera.viewportHeight / 2f) * zoomLevel);
		float width = camera.viewportWidth * zoomLevel;
		float height = camera.viewportHeight * zoomLevel;

		clipBound.set(x, y, width, height);
		ScissorStack.calculateScissors(camera, batchIn.getTransformMatrix(), clipBound, scissor);
		ScissorStack.pushScissors(scissor);

		camera.update();
		map.draw(0, camera);

		// render only if we have set the graphics above Low
		if (Save.getInstance().graphics != Save.Graphics.LOW) {
			// draws shadows
			batchIn.begin();
			for (Character character : entityHandler.characterList)
				character.drawShadow(batchIn);
			for (Structure structure : entityHandler.structureList)
				structure.drawShadow(batchIn);
			// and the kings range
			Texture t = Ressources.INSTANCE.circleRange;
			for (Team t2 : teams) {
				// we show all enemy kings' range, regardless of fog of war
				if (t2.king != null && t2.king.isAlive() && !t2.isOnTheSameAllianceAs(player.team)) {
					King k = t2.king;
					batchIn.setColor(Colors.HALF_TRANSPARENT);
					if (k.getChased() == player && k.isInRangeToAttack(player))
						batchIn.setColor(Color.RED);

					float width2 = k.getRange().radius * 2 + 32f;
					float x2 = k.getCenterPosition().x;
					float y2 = k.getCenterPosition().y;
					batchIn.draw(t, x2 - width2 / 2f, y2 - width2 / 2f, width2, width2);
				}
			}
			batchIn.setColor(Color.WHITE);
			batchIn.end();
		}
		// drawing order is important in the game!
		map.draw(1, camera);

		if (Save.getInstance().graphics == Save.Graphics.VERY_HIGH) {
			// draws water reflections
			batchIn.begin();
			// With `GL_EQUAL`, reflection pixels pass only where the stored depth equals their
			// own. The depth buffer is then cleared so later passes start fresh.
			Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
			Gdx.gl.glDepthFunc(GL20.GL_EQUAL);

			for (Entity e : entityHandler.entities)
				e.drawWaterReflection(batchIn);

			Gdx.gl.glDepthMask(false);
			Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT);
			batchIn.end();
			Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT);
			Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
		}

		shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
		for (Character character : entityHandler.characterList)
			character.drawHealthBar(shapeRenderer);
		shapeRenderer.end();

		// Both paths return with the batch begun, which `draw` ends further down.
		if (Save.getInstance().graphics == Save.Graphics.VERY_HIGH)
			drawWithAlphaBlend(batchIn);
		else
			drawWithoutAlphaBlend(batchIn);

		construction.draw(batchIn);

		if (Save.getInstance().graphics != Save.Graphics.LOW && map.getWeather() == MapBean.Weather.DESERT) {
			batchIn.setColor(Colors.DESERT);
			// The clouds scroll 10 units per second and wrap at twice the texture width. A
			// negative source x shifts the repeated texture across the map.
			xClouds += Gdx.graphics.getDeltaTime() * 10;
			if (xClouds > Ressources.INSTANCE.clouds.getWidth() * 2)
				xClouds = 0;

			batchIn.draw(Ressources.INSTANCE.clouds, 0, 0, (int) -xClouds, 0, map.getWidth(), map.getHeight());
			batchIn.setColor(Color.WHITE);
		}

		batchIn.flush();

		particleManager.drawAbove(batchIn);

		if (constructionMode && construction.hasSelectedStructure())
			map.drawConstructionMode(shapeRenderer);

		batchIn.end();

		ScissorStack.popScissors();

	}

	/**
	 * Draws map layer 2 first, then hidden entities through the alpha shader under an equal depth
	 * test, then normal entities with `GL_LESS`, then particles. The batch is left open for
	 * `draw`.
	 */
	private void drawWithAlphaBlend(SpriteBatch batchIn) {
		map.draw(2, camera);

		batchIn.begin();
		Gdx.gl.glEnable(GL20.GL_BLEND);
		Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		batchIn.setShader(MainState.getShaders().alphaShader);
		Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
		Gdx.gl.glDepthFunc(GL20.GL_EQUAL);

		entityHandler.drawHidden(batchIn);

		batchIn.setShader(null);
		Gdx.gl.glDepthFunc(GL20.GL_LESS);

		entityHandler.draw(batchIn);
		
		particleManager.draw(batchIn);

		Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
		Gdx.gl.glDepthMask(false);
	}

	/**
	 * Draws entities and particles before map layer 2, so layer 2 is drawn over them, then reopens
	 * the batch for the caller.
	 */
	private void drawWithoutAlphaBlend(SpriteBatch batchIn) {
		batchIn.begin();

		entityHandler.draw(batchIn);

		if (Save.getInstance().graphics != Save.Graphics.LOW)
			particleManager.draw(batchIn);

		batchIn.end();
		map.draw(2, camera);
		batchIn.begin();
	}

	@Override
	public void drawDebug(ShapeRenderer shapeRendererIn) {
		map.drawDebug(shapeRendererIn);
		construction.drawDebug(shapeRendererIn);
		entityHandler.drawDebug(shapeRendererIn);
	}

	@Override
	public void resize(int width, int height) {
		camera.setToOrtho(false, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		gameGUI.resize(width, height);
		// The target zoom is the global zoom divided by the user setting, so 2 with a setting of
		// 1.25 gives 1.6, which `update` then eases toward. `margin` becomes a sixth of the width,
		// so 180 px on a 1080 px screen.
		zoomNext = Global.computeZoom() / Save.getInstance().zoomValue;
		margin = Gdx.graphics.getWidth() / 6;
	}

	@Override
	public void pause() {
		// Only when not already paused and not in a benchmark. It hides structure buttons and
		// fires the pause button's third listener as if it were clicked. Any exception from that
		// call is swallowed.
		if (gameGUI.getPauseButton() != null && !pauseMode && !isBenchmark) {
			for (Structure structure : entityHandler.structureList)
				structure.showButtons(false);
			try {
				((ChangeListener) gameGUI.getPauseButton().getListeners().get(2)).changed(null, null);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void resume() {
		Ressources.INSTANCE.load();
		// Resources are always reloaded. The pause toggle fires again only if pause mode was on,
		// and pause mode is cleared in every case.
		if ((isPauseMode() || isOnline) && gameGUI.getPauseButton() != null && pauseMode && !isBenchmark) {
			for (Structure structure : entityHandler.structureList)
				structure.showButtons(true);
			gameGUI.resume();

			try {
				((ChangeListener) gameGUI.getPauseButton().getListeners().get(2)).changed(null, null);
			} catch (Exception e) {
			}
		}
		setPauseMode(false);
	}

	static private Array<Rectangle> closeCollisions;

	/**
	 * Returns one shared array that the next call overwrites, so callers must not keep it. It
	 * holds the hitboxes of the given team's structures plus the collisions in the 3×3 tiles
	 * around the entity. With a box size of 32, position (70,40) is tile (2,1), so tiles x 1–3 and
	 * y 0–2 are checked.
	 */
	public static Array<Rectangle> getCloseCollisions(Entity e, Team enemies) {
		closeCollisions.clear();

		// add the structures of the given team
		if (enemies != null)
			for (Structure structure : entityHandler.structuresByTeam.get(enemies))
				closeCollisions.add(structure.getHitbox());

		// adds environment tiles
		for (int i = -1; i < 2; i++) {
			for (int j = -1; j < 2; j++) {
				int x = (int) (e.getPosition().x / Map.BOX_SIZE) + i, y = (int) (e.getPosition().y / Map.BOX_SIZE) + j;
				Rectangle r = null;
				if (x >= 0 && y >= 0 && x < map.widthInTiles && y < map.heightInTiles)
					r = map.tiledCollison[x][y];
				if (r != null)
					closeCollisions.add(r);
			}
		}
		return closeCollisions;
	}

	static public GameGUI getGameGUI() {
		return gameGUI;
	}

	/**
	 * Structure buttons are hidden while constructing. Starting the target at the camera's current
	 * position keeps the view from jumping.
	 */
	static public void toggleMode() {
		constructionMode = !constructionMode;
		for (Structure structure : entityHandler.structureList)
			structure.showButtons(!constructionMode);
		// the camera starts from its current position in construction mode
		if (constructionMode) {
			cameraPositionSwitch.set(camera.position);
			cameraDelta = 0;
		}
	}

	/**
	 * Pause mode has no effect online.
	 */
	static public boolean isPauseMode() {
		return pauseMode && !isOnline;
	}

	static public boolean isBenchmarkMode() {
		return isBenchmark;
	}

	static public boolean isConstructionMode() {
		return constructionMode;
	}

	public static Construction getConstruction() {
		return construction;
	}

	public static SoundManager getSoundManager() {
		return MainState.getSoundManager();
	}

	/**
	 * Per frame: clear the buffers, run updates unless synchronising (four per frame in a
	 * benchmark), draw the world, the cursor and unzoomed labels, then restore the zoom and draw
	 * damage numbers. After that come tints, the end screen, skill tints, the sync text, the GUI,
	 * the strategic map and the debug list.
	 */
	@Override
	public void render(float delta) {
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
		Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT);
		Gdx.gl.glClearDepthf(1f);

		if (!synchronizing) {

			gameLoopHandler(delta);
			if (Game.isBenchmark)
				for (int i = 0; i < 3; i++)
					gameLoopHandler(delta);
		}


		draw(batch);
		Ressources.INSTANCE.resetScale(true);

		batch.begin();
		gameGUI.getCursor().draw(batch, 1);
		batch.setColor(Color.WHITE);
		batch.end();

		// GUI labels are drawn without zoom
		camera.zoom = 1;
		camera.update();
		batch.setProjectionMatrix(camera.combined);

		for (Structure structure : entityHandler.structureList)
			if (structure.getHitbox().overlaps(clipBound)) // only if in bound
				structure.drawGUI(batch, Ressources.INSTANCE.normalFont, shapeRenderer);

		batch.begin();

		// The `TRUE_SIGHT` passive shows labels on every character. Otherwise only Lanaya, the
		// kings of undefeated teams and living heroes get labels.
		if (player.getHeroBean().getPassiveSkill() == HeroBean.PassiveSkill.TRUE_SIGHT) {

			for (Character entity : entityHandler.characterList)
				entity.drawGUI(batch, Ressources.INSTANCE.normalFont);
		} else {
			if (lanaya != null && lanaya.isAlive())
				lanaya.drawGUI(batch, Ressources.INSTANCE.normalFont);
			for (Team t : teams)
				if (!t.isDefeated)
					t.king.drawGUI(batch, Ressources.INSTANCE.normalFont);
			for (Hero entity : entityHandler.heroList)
				if (entity.isAlive())
					entity.drawGUI(batch, Ressources.INSTANCE.normalFont);
		}
		batch.end();

		messageHandler.draw(shapeRenderer, batch, Ressources.INSTANCE.normalFont);
		camera.zoom = zoomLevel;
		camera.update();
		shapeRenderer.setProjectionMatrix(camera.combined);

		batch.begin();
		gameGUI.getDamageList().render(batch);
		batch.end();

		Ressources.INSTANCE.resetScale(false);

		// Escape leaves for the menu immediately, without the end-of-game save handling.
		if (Gdx.input.isKeyPressed(Input.Keys.ESCAPE))
			mainState.setScreen(MainState.STATE.MENU);
		if (pauseMode)
			addTint(DARK_TRANSPARENT);

		if (gameGUI.chatPane != null && gameGUI.chatPane.getTouchable() == Touchable.enabled)
			addTint(DARK_TRANSPARENT);

		// `nextThunderTime` counts down to a flash. Once it is at or below 0, `thunderDuration`
		// counts the flash length, and then both are re-armed. Only thunder weather counts down,
		// so on other maps the first value stays positive and no flash ever runs.
		if (map.getWeather() == MapBean.Weather.THUNDER) {
			nextThunderTime -= delta;
			if (nextThunderTime <= 0) {
				thunderDuration -= delta;
				if (thunderDuration <= 0)
					setNextThunderTime();

			}
			addTint(RAIN_TINT);
		}

		if (nextThunderTime <= 0) {
			if (!thunderTriggered) {
				Game.getSoundManager().playThunder();
				thunderTriggered = true;
			}
			addTint(THUNDER_TINT);

		} else if (map.getWeather() == MapBean.Weather.SUNSET)
			addTint(FINAL_TINT);

		// Runs after the world tints so the end screen sits on top, and before the GUI.
		victoryConditions(delta);

		// used for spells that tint the map
		for (HeroBean.ActiveSkill sk : Hero.getAllActiveSkillsBeingUsed()) {

			if (sk == HeroBean.ActiveSkill.CHAOS)
				addTint(FINAL_TINT);
			else if (sk == HeroBean.ActiveSkill.TIME_STOP)
				addTint(TIME_STOP);
			else if (sk == HeroBean.ActiveSkill.BLIZZARD)
				addTint(FROST);
		}

		if (synchronizing && synchronizeText != null) {
			addTint(DARK_TRANSPARENT);

			batch.begin();
			Ressources.INSTANCE.normalFont.draw(batch, synchronizeText,
					camera.position.x - ((camera.viewportWidth / 4f) * Utils.getWidthModifier()) * camera.zoom,
					camera.position.y + ((camera.viewportHeight / 8f)) * camera.zoom, camera.viewportWidth / 2f,
					Align.center, true);
			batch.end();
		}

		if (!victory && !defeat && !synchronizing)
			gameGUI.render();

		if ((player.team.hasMap && !isConstructionMode()) || isBenchmark) {
			// Scales are relative to a 480×800 layout, so a 960-pixel-wide screen gives a
			// horizontal scale of 9.
			StrategicMap.drawMap(batch, 0, 0, true, 18 / (Gdx.graphics.getWidth() / 480f),
					18 / (Gdx.graphics.getHeight() / 800f), true);

		}

		if (Global.debugCharacterlist) {

			batch.begin();
			Array<String> al = new Array<String>();
			String s = "Character List (" + entityHandler.characterList.size() + "):";
			// `A` marks characters on the player's team and `E` marks all others.
			for (Character c : entityHandler.characterList)
				s += "\n-" + c.getClass().getSimpleName() + " " + (c.getTeam() == player.team ? "A" : "E") + " "
						+ c.id + " - " + c.stats.hpCur + "/" + c.stats.hpMax + "alive:" + c.isAlive();

			al.add(s);

			for (int i = 0; i < al.size; i++) {
				String ss = al.get(i);
				Ressources.INSTANCE.normalFont.draw(batch, ss, camera.position.x - camera.viewportWidth / 2 + i * 140,
						camera.position.y + camera.viewportHeight / 2);
			}
			batch.end();
		}

	}

	private void gameLoopHandler(float delta) {
		// Offline, long frames are cut to `MINIMUM_INTERVAL`, so a 0.2 s frame advances only 0.08
		// s and the game slows rather than skipping ahead. Online steps are never cut.
		update(delta > MINIMUM_INTERVAL && !isOnline ? MINIMUM_INTERVAL : delta);
	}

	private void setNextThunderTime() {
		thunderDuration = MathUtils.random(0.1f, 0.3f);
		nextThunderTime = MathUtils.random(3f, 25f);
		thunderTriggered = false;
	}

	public static boolean isBenchmarkOver() {
		return timer > BENCHMARK_DURATION;
	}

	/**
	 * Draws the end screen for the benchmark, victory or defeat. Each branch opens the batch
	 * through `setCameraForEnding` and ends it after drawing. Ten seconds after a real victory or
	 * defeat, it saves a new best difficulty for non-custom wins, deletes the save file, returns
	 * to the menu and closes the network side.
	 */
	protected void victoryConditions(float delta) {
		if (isBenchmark) {
			if (isBenchmarkOver()) {

				// Computed only while still 0, so the average is taken once. Samples 50, 60 and 70
				// give 60.
				if (benchmarkResult == 0) {
					for (int fps2 : fps)
						benchmarkResult += fps2;
					benchmarkResult /= fps.size;
				}

				addTint(DARK_TRANSPARENT);
				setCameraForEnding();

				String message = "Benchmark successfully completed!\n\nGraphics: "
						+ Save.getInstance().graphics.toString() + "\nAverage FPS: " + benchmarkResult + "\nScore: "
						+ benchmarkScore + "\n\nNb: the result can vary between each tests.\n"
						+ "This is just to give a very rough idea of how the game will actually play.\n\n"
						+ "Tap the screen to go back to the main menu.";
				Ressources.INSTANCE.normalFont.draw(batch, message,
						camera.position.x - ((camera.viewportWidth / 4f) * Utils.getWidthModifier()) * camera.zoom,
						camera.position.y + ((camera.viewportHeight / 8f)) * camera.zoom, camera.viewportWidth / 2f,
						Align.center, true);
				batch.end();
			}
		} else if (victory) {
			addTint(DARK_TRANSPARENT);
			setCameraForEnding();

			String message;

			if (!customRules) {
				// non multi victory message

				String victoryText = "Victory!\nYou've defeated the enemy king at difficulty " + difficulty;

				if (isLevel11DarkMesmer())
					victoryText += " bis";

				victoryText += "!";

				message = victoryText;

				// Beating difficulty 10 unlocks 11 when the stored best for this map is below 10.
				if (difficulty == 10 && Save.getInstance().getMaxDifficultyFromMap(map.mapBean) < 10)
					message += "\n\nUnlocked Difficulty 11!";

				if (difficulty == 11)
					if (isLevel11DarkMesmer())
						message += "\n\nCongratulations!";
					else
						message += "\n\nThat's incredible!\nYou've beaten this map!";

			} else {
				// One enemy gives "the enemy!", and three give "the 3 enemies!".
				int enemyTeams = teams.countEnemyTeams(player.team);
				String plural = enemyTeams == 1 ? "enemy!" : "enemies!";
				message = "You have defeated the " + (enemyTeams == 1 ? plural : enemyTeams + " " + plural);
			}

			Ressources.INSTANCE.normalFont.draw(batch, message,
					camera.position.x - ((camera.viewportWidth / 4f) * Utils.getWidthModifier()) * camera.zoom,
					camera.position.y + ((camera.viewportHeight / 8f)) * camera.zoom, camera.viewportWidth / 2f,
					Align.center, true);
			batch.end();

		} else if (defeat) {
			addTint(DARK_TRANSPARENT);
			setCameraForEnding();
			Ressources.INSTANCE.normalFont.draw(batch, "Defeat!\nYour king has fallen :(",
					camera.position.x - ((camera.viewportWidth / 4f) * Utils.getWidthModifier()) * camera.zoom,
					camera.position.y + ((camera.viewportHeight / 8f)) * camera.zoom, camera.viewportWidth / 2f,
					Align.center, true);
			batch.end();
		}

		if (!isBenchmark && (victory || defeat)) {
			backToMenu += delta;
			if (backToMenu > 10) {
				if (victory && difficulty > Save.getInstance().getMaxDifficultyFromMap(map.mapBean) && !customRules)
					Save.getInstance().save(true);

				Gdx.files.local(Const.SAVE_FILE).delete();
				mainState.setScreen(MainState.STATE.MENU);
				getSoundManager().playMenuMusic();
				if (isOnline) {
					if (isHost())
						Server.dispose();
					else
						Client.dispose();
				}
			}
		}
	}

	/**
	 * Begins the batch, which the caller must end, and sets zoom to 1 / width modifier for the end
	 * text.
	 */
	private void setCameraForEnding() {
		batch.begin();
		camera.zoom = 1 / Utils.getWidthModifier();
		camera.update();
		batch.setProjectionMatrix(camera.combined);
	}

	/**
	 * Covers the whole map in world coordinates with an alpha-blended rectangle, using whatever
	 * projection `shapeRenderer` currently holds.
	 */
	protected void addTint(Color c) {

		Gdx.gl.glEnable(GL20.GL_BLEND);
		Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
		shapeRenderer.setColor(c);
		shapeRenderer.rect(0, 0, map.width, map.height);
		shapeRenderer.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	private void initGlob() {
		constructionMode = false;
		zoomNext = zoomLevel = Global.computeZoom();
		pauseMode = false;
		victory = defeat = false;
		Global.fastforward = false;
	}

	@Override
	public void show() {
		MainState.getSoundManager().playMainMusic();
		setPauseMode(false);
		Gdx.input.setCatchBackKey(true);
		// The GUI stage comes first in the chain, so it gets input before the in-game processor.
		InputMultiplexer m = new InputMultiplexer();
		m.addProcessor(gameGUI.stage);
		m.addProcessor(inputProcessor);
		Gdx.input.setInputProcessor(m);
		gameGUI.resume();
	}

	@Override
	public void hide() {
		MainState.getSoundManager().stopMainMusic();
	}

	/**
	 * Also hides the construction button and toggles the buttons of the player's structures.
	 */
	public static void setPauseMode(boolean pauseMode) {
		Game.pauseMode = pauseMode;
		gameGUI.getConstructionButton().setVisible(!pauseMode);
		for (Structure structure : entityHandler.structureList)
			if (structure.team == player.team)
				structure.showButtons(!pauseMode);
	}

	/**
	 * Kills the player and makes every team a level-9 AI with a new king. It then runs each AI 100
	 * times with a step of 1000 so bases grow before the benchmark starts.
	 */
	private void activateBenchmarkMode() {
		isBenchmark = true;

		player.die();
		for (Team t : teams) {
			t.setType(Team.TYPE.AI);
			t.ai = new AIBase(t);
			t.AILevel = 9;
			t.king = KingFactory.createKing(t);
			for (int i = 0; i < 100; i++)
				t.ai.update(1000);
		}

	}

	public static MainState getMainState() {
		return mainState;
	}

	public static void toggleBlinkCamera() {
		// `justBlinked` makes the next free-camera update reset `cameraDelta`, so the ease back to
		// the player starts from 0.
		blinking = true;
		justBlinked = true;
	}

	/**
	 * Ignored online; offline it plays the death cutscene sound and restarts camera easing.
	 */
	public static void setCutscene(Vector2 cutscene, float duration) {
		if (!isOnline) {
			getSoundManager().playDeathCS();
			Game.cutscene = cutscene;
			Game.cutsceneTimer = duration;
			Game.cameraDelta = 0;
		}
	}

	public static boolean isCutscene() {
		return cutsceneTimer > 0;
	}

	/**
	 * Returns the first other undefeated team in the same alliance, or null if there is none.
	 */
	public static Team retrieveAliveTeam(Team t) {
		for (Team team : teams)
			if (team != t && team.alliance == t.alliance && !team.isDefeated)
				return team;

		return null;
	}

	private static Array<Character> close;

	/**
	 * Compares squared distances, so a range of 10 keeps characters within 100 squared units. The
	 * result array is created on first use and shared by later calls.
	 */
	public static Array<Character> findCloseCharacters(int range, Vector2 position) {
		if (close == null)
			close = new Array<Character>(64);
		else
			close.clear();
		int squareRange = range * range;
		for (Character c : entityHandler.characterList)
			if (position.dst2(c.getPosition()) <= squareRange)
				close.add(c);
		return close;
	}
}
