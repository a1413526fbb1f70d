/*
 * Singleton holding player settings and last menu choices, persisted in libGDX Preferences under
 * fixed keys. The constructor opens the store and runs version migrations that each load, adjust
 * and save, then a final load fills the fields. save writes the fields back and flushes; load
 * reads them, using the current field values as defaults. The best difficulty per map lives only
 * in the store, under a key prefix plus the map path.
 */
package com.renvirex.starrows.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.gui.menu.MapBean;

public class Save
{
	private static final String GRAPHICS_QUALITY = "graphics";
	private static final String LAST_DIFFICULTY = "last_difficulty";
	private static final String LAST_HERO = "last_hero";
	private static final String LAST_BLESSING = "last_blessing";
	private static final String LAST_MAP = "last_map";
	private static final String MUSIC_VOLUME = "music";
	private static final String SOUND_EFFECT_VOLUME = "sound";
	private static final String SHOW_FPS = "display_fps";
	private static final String ENABLE_VIBRATION = "enable_vibration";
	private static final String ENABLE_AUTO_ATTACK = "enable_auto_attack";
	private static final String SKILL_BUTTON_BOTTOM_RIGHT = "skill_button_bottom_right";
	private static final String ZOOM_VALUE = "zoom";
	private static final String MULTIPLAYER_NAME = "multiplayer_name";
	private static final String SHARE_DATA = "share_data";
	
	/**
	 * Single global key, read and removed by the v3.0 migration.
	 */
	private static final String MAX_DIFFICULTY_BEATEN_OLD = "max_difficulty_beaten";
	private static final String MAX_DIFFICULTY_BEATEN_MAP = "max_difficulty_beaten_map";
	private static final String VERSION = "version";
	
	private static Save save;
	
	private Preferences prefs;
	public Graphics graphics = Graphics.HIGH;
	public int lastDifficulty = 3;
	public int lastHero = 0;
	public int lastBlessing = 0;
	public int lastMap = 0;
	private int musicVolume = 100;
	public int soundVolume = 100;
	public boolean showFPS = false;
	public boolean shareData = true;
	public boolean enableVibration = false;
	public boolean skillBtnBottomRight = true;
	public float zoomValue = 1;
	public String name = "Player";
	public boolean versionChange = false;
	public boolean hasJustUpdated = false;
	public boolean enableAutoAttack = false;

	/**
	 * Created lazily on the first call, which needs Gdx.app ready because the constructor opens
	 * Preferences.
	 */
	public static Save getInstance()
	{
		if (save == null)
			save = new Save();
		
		return save;
	}
	
	private Save()
	{
		prefs = Gdx.app.getPreferences("Starrows-prefs");
		final float currentVersion = Const.VERSION;
		final float version = prefs.getFloat(VERSION, 0f);
		// On a first run the stored version reads as 0, so the current version is written; the
		// local version stays 0, so every later block also runs, copying an old max of 0 to each
		// map and setting hasJustUpdated.
		if (version == 0)
		{
			prefs.putFloat(VERSION, currentVersion);
			save();
		}
		// A stored version above 1 but below the current one deletes the local save file and sets
		// versionChange.
		if (version < currentVersion && version > 1)
		{
			prefs.putFloat(VERSION, currentVersion);
			Gdx.files.local(Const.SAVE_FILE).delete();
			versionChange = true;
		}
		// Each block loads before saving, so save writes back the stored values rather than the
		// in-code defaults.
		if (version < 3f)
		{
			// Update to v3.0
			load();
			prefs.putFloat(VERSION, currentVersion);
			// The old global best is copied to every listed map's key before the old key is
			// removed.
			int oldMax = prefs.getInteger(MAX_DIFFICULTY_BEATEN_OLD);
			prefs.remove(MAX_DIFFICULTY_BEATEN_OLD);
			for (MapBean mapBean : BeansLists.getInstance().mapBeanList)
			{
				prefs.putInteger(MAX_DIFFICULTY_BEATEN_MAP + mapBean.getPath(), oldMax);
			}
			save();
		}
		if (version < 3.2f)
		{
			// Update to v3.2
			load();
			prefs.putFloat(VERSION, currentVersion);
			// Anyone upgrading from below 3.2 gets the stored graphics setting replaced by HIGH.
			graphics = Graphics.HIGH;
			save();
		}
		if (version < 4f)
		{
			// Update to v4.0
			load();
			prefs.putFloat(VERSION, currentVersion);
			save();
			hasJustUpdated = true;
		}
		load();
	}

	
	public void save()
	{
		save(false);
	}
	
	
	public void save(boolean setDifficulty)
	{
		prefs.putInteger(MUSIC_VOLUME, musicVolume);
		prefs.putInteger(SOUND_EFFECT_VOLUME, soundVolume);
		// Graphics is stored by ordinal, so reordering the enum changes what saved values mean.
		prefs.putInteger(GRAPHICS_QUALITY, graphics.ordinal());
		prefs.putInteger(LAST_DIFFICULTY, lastDifficulty);
		prefs.putInteger(LAST_HERO, lastHero);
		prefs.putInteger(LAST_BLESSING, lastBlessing);
		prefs.putInteger(LAST_MAP, lastMap);

		// Needs Game.map to be set; it records Game.difficulty without comparing it to the stored
		// value.
		if (setDifficulty) prefs.putInteger(MAX_DIFFICULTY_BEATEN_MAP + Game.map.mapBean.getPath(),
				Game.difficulty);

		prefs.putBoolean(SHOW_FPS, showFPS);
		prefs.putBoolean(ENABLE_VIBRATION, enableVibration);
		prefs.putBoolean(ENABLE_AUTO_ATTACK, enableAutoAttack);
		prefs.putBoolean(SKILL_BUTTON_BOTTOM_RIGHT, skillBtnBottomRight);
		prefs.putFloat(ZOOM_VALUE, zoomValue);
		prefs.putString(MULTIPLAYER_NAME, name);
		prefs.putBoolean(SHARE_DATA, shareData);

		// Values put above stay staged until flush writes them out.
		prefs.flush();
	}
	
	
	public void load()
	{
		// Keys never saved fall back to what the fields already hold.
		musicVolume = prefs.getInteger(MUSIC_VOLUME, musicVolume);
		soundVolume = prefs.getInteger(SOUND_EFFECT_VOLUME, soundVolume);
		graphics = Graphics.values()[prefs.getInteger(GRAPHICS_QUALITY,
				graphics.ordinal())];
		lastDifficulty = prefs.getInteger(LAST_DIFFICULTY,
				lastDifficulty);
		lastHero = prefs.getInteger(LAST_HERO, lastHero);
		lastBlessing = prefs.getInteger(LAST_BLESSING, lastBlessing);
		lastMap = prefs.getInteger(LAST_MAP, lastMap);

		showFPS = prefs.getBoolean(SHOW_FPS, showFPS);
		enableVibration = prefs.getBoolean(ENABLE_VIBRATION,enableVibration);
		enableAutoAttack = prefs.getBoolean(ENABLE_AUTO_ATTACK, enableAutoAttack);
		skillBtnBottomRight = prefs.getBoolean(SKILL_BUTTON_BOTTOM_RIGHT, skillBtnBottomRight);
		zoomValue = prefs.getFloat(ZOOM_VALUE, zoomValue);
		name = prefs.getString(MULTIPLAYER_NAME, name);
		shareData = prefs.getBoolean(SHARE_DATA, shareData);
	}
	
	
	public int getMusicVolume()
	{
		return musicVolume;
	}
	
	
	public void setMusicVolume(int volume)
	{
		// The sound manager is refreshed after the field changes so it reads the new volume;
		// nothing is persisted until save.
		this.musicVolume = volume;
		Game.getSoundManager().refreshMusicVolume();
	}

	
	public enum Graphics
	{
		LOW, HIGH, VERY_HIGH
	}
	
	
	public int getMaxDifficultyFromMap(MapBean mapBean)
	{
		// Returns 0 for a map that was never recorded, the Preferences default.
		return prefs.getInteger(MAX_DIFFICULTY_BEATEN_MAP + mapBean.getPath());
	}
}
