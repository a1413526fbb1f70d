/*
 * Loads each sound effect and music track from internal assets at construction and plays them at
 * volumes taken from the saved settings. Most effects go through the SoundPlayer, scaled by
 * computeVolume, which falls off with squared distance from the player and grows with the zoom
 * level. A single in-game track is chosen per match by loadIngameMusic, based on the game state.
 * playMainMusic, replaceMusic, stopMainMusic, pauseMainMusic and playDefeat use that track without
 * a null check, so it must be loaded before they are called. The looping rain, circle-burst and
 * blizzard effects are paused, resumed and stopped along with the in-game track.
 */
package com.renvirex.starrows.sound;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Timer;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.gui.menu.MapBean;
import com.renvirex.starrows.utils.Save;
import com.renvirex.starrows.utils.SoundPlayer;

public class SoundManager {

	/**
	 * Plays the one-shot effects; playBuild and the looping effects call their Sound directly
	 * instead.
	 */
	private SoundPlayer soundPlayer;

	/**
	 * Null until loadIngameMusic runs; replaceMusic disposes it and swaps in a new track.
	 */
	private Music ingameMusic;

	/**
	 * Instance id from the latest playBlizzard, used by stopBlizzard to fade that loop; a second
	 * playBlizzard overwrites it.
	 */
	private long blizzardId;

	private final Sound arrow;
	private final Sound arrowHeavy;
	private final Sound arrowGodrik;
	private final Sound arrowSword;
	private final Sound fireball;
	private final Sound money;
	private final Sound levelup;
	private final Sound ultraLevelUp;
	private final Sound build;
	private final Sound structureAttack;
	private final Sound activeSkill;
	private final Sound rain;
    private final Sound thunder;
	private final Sound teleport;
	private final Sound buttonSound;
	private final Sound stealth;
	private final Sound explosion;
	private final Sound structureExplosion;
	private final Sound goldHit;
	private final Sound deathcs;
	private final Sound block;
	private final Sound circleBurst;
	private final Sound blizzard;
	private final Sound allyKingDeath;

	private Music menu;
	private Music selectingHero;
	private Music victory;
	private Music defeat;

	public SoundManager(SoundPlayer soundPlayer) {
		this.soundPlayer = soundPlayer;
		arrow = Gdx.audio.newSound(Gdx.files.internal("sounds/effects/arrow.wav"));
		arrowHeavy = Gdx.audio.newSound(Gdx.files.internal("sounds/effects/arrowHeavy.wav"));
		arrowGodrik = Gdx.audio.newSound(Gdx.files.internal("sounds/effects/arrowGodrik.wav"));
		arrowSword = Gdx.audio.newSound(Gdx.files.internal("sounds/effects/arrowSword.wav"));
		fireball = Gdx.audio.newSound(Gdx.files.internal("sounds/effects/fireBall.wav"));
		money = Gdx.audio.newSound(Gdx.files.internal("sounds/effects/gold.wav"));
		levelup = Gdx.audio.newSound(Gdx.files.internal("sounds/effects/levelUp.wav"));
		ultraLevelUp = Gdx.audio.newSound(Gdx.files.internal("sounds/effects/ultraLevelUp.wav"));
		build = Gdx.audio.newSound(Gdx.files.internal("sounds/effects/build.wav"));
		structureAttack = Gdx.audio.newSound(Gdx.files.internal("sounds/effects/structureAttack.ogg"));
		activeSkill = Gdx.audio.newSound(Gdx.files.internal("sounds/effects/activeSkill.ogg"));
		rain = Gdx.audio.newSound(Gdx.files.internal("sounds/effects/rain.ogg"));
		thunder = Gdx.audio.newSound(Gdx.files.internal("sounds/effects/thunder.ogg"));
		teleport = Gdx.audio.newSound(Gdx.files.internal("sounds/effects/teleport.wav"));
		buttonSound = Gdx.audio.newSound(Gdx.files.internal("sounds/effects/buttonSound.wav"));
		stealth = Gdx.audio.newSound(Gdx.files.internal("sounds/effects/stealth.wav"));
		explosion = Gdx.audio.newSound(Gdx.files.internal("sounds/effects/explosion.wav"));
		structureExplosion = Gdx.audio.newSound(Gdx.files.internal("sounds/effects/structureExplosion.wav"));
		goldHit = Gdx.audio.newSound(Gdx.files.internal("sounds/effects/goldHit.wav"));
		deathcs = Gdx.audio.newSound(Gdx.files.internal("sounds/effects/deathcs.wav"));
		block = Gdx.audio.newSound(Gdx.files.internal("sounds/effects/block.wav"));
		circleBurst = Gdx.audio.newSound(Gdx.files.internal("sounds/effects/circleBurst.wav"));
		blizzard = Gdx.audio.newSound(Gdx.files.internal("sounds/effects/blizzard.ogg"));
		allyKingDeath = Gdx.audio.newSound(Gdx.files.internal("sounds/effects/allyKingDeath.ogg"));

		// Menu and hero-selection tracks loop, while the victory and defeat tracks play once.
		menu = Gdx.audio.newMusic(Gdx.files.internal("sounds/music/menu.ogg"));
		menu.setLooping(true);
		selectingHero = Gdx.audio.newMusic(Gdx.files.internal("sounds/music/Blackmoor_Colossus_Loop_no_vocals.ogg"));
		selectingHero.setLooping(true);
		selectingHero.setVolume(getMusicVolume());

		victory = Gdx.audio.newMusic(Gdx.files.internal("sounds/music/victory.ogg"));
		defeat = Gdx.audio.newMusic(Gdx.files.internal("sounds/music/defeat.ogg"));
		// Runs last because it sets the volume on menu, defeat, victory and selectingHero, which
		// must already exist; ingameMusic is still null here and is skipped.
		refreshMusicVolume();
	}

	public void loadIngameMusic() {
		// The last match's track is released before the new one replaces it.
		if (ingameMusic != null) {
			ingameMusic.dispose();
		}
		// The checks run in order and the first match wins. A difficulty-10 match on a snowy map
		// gets finalBattle, and any match flagged isAboutToEnd gets The Last Stand.
		if (Game.isAboutToEnd) {
			ingameMusic = Gdx.audio.newMusic(Gdx.files.internal("sounds/music/Gregoire_Lourme_-_The_Last_Stand.ogg"));
		} else if (Game.difficulty == 10) {
			ingameMusic = Gdx.audio.newMusic(Gdx.files.internal("sounds/music/finalBattle.ogg"));
		} else if (Game.difficulty == 11) {
			ingameMusic = Gdx.audio.newMusic(Gdx.files.internal("sounds/music/Gregoire_Lourme_-_Swords_of_Fire.ogg"));
		} else if (Game.map.getWeather() == MapBean.Weather.SNOWY) {
			ingameMusic = Gdx.audio.newMusic(Gdx.files.internal("sounds/music/Gio_Micheletti_-_The_Great_Battle.ogg"));
		} else if (Game.map.mapBean.getPath().equals("desert")) {
			ingameMusic = Gdx.audio.newMusic(Gdx.files.internal("sounds/music/Heroic_Demise_No_Choir.ogg"));
		} else if (Game.map.getWeather() == MapBean.Weather.LAVA) {
			ingameMusic = Gdx.audio.newMusic(Gdx.files.internal("sounds/music/osn2u.ogg"));
		} else if (Game.map.mapBean.getPath().equals("TheVillage")) {
			ingameMusic = Gdx.audio.newMusic(Gdx.files.internal("sounds/music/Gregoire_Lourme_-_Dragon_Fight.ogg"));
		} else {
			ingameMusic = Gdx.audio.newMusic(Gdx.files.internal("sounds/music/bgost.ogg"));
		}

		// The track is only prepared here; playMainMusic starts it.
		ingameMusic.setLooping(true);
		ingameMusic.setVolume(getMusicVolume());
	}

	public void playInGameFinalMusic() {
		// Setting the flag means a later loadIngameMusic also picks The Last Stand.
		Game.isAboutToEnd = true;
		replaceMusic("sounds/music/Gregoire_Lourme_-_The_Last_Stand.ogg");
	}

	/**
	 * Needs ingameMusic to be already loaded, and unlike loadIngameMusic it starts the new track
	 * right away.
	 */
	public void replaceMusic(String path) {
		ingameMusic.stop();
		ingameMusic.dispose();
		ingameMusic = Gdx.audio.newMusic(Gdx.files.internal(path));
		ingameMusic.setLooping(true);
		ingameMusic.setVolume(getMusicVolume());
		ingameMusic.play();
	}

	public void playLegendaryDivineArcherTheme() {
		replaceMusic("sounds/music/Brave_Soldiers.ogg");
	}

	public void playButtonSound() {
		// The button click plays at two thirds of the effect setting.
		soundPlayer.play(buttonSound, getSoundVolume() / 1.5f);
	}

	public void playActiveSkill() {
		soundPlayer.play(activeSkill, getSoundVolume());
	}

	public void playThunder() {
		soundPlayer.play(thunder, getSoundVolume());
	}

	public void playExplosion() {
		soundPlayer.play(explosion, getSoundVolume());
	}

	public void playStructureExplosion(Vector2 position) {
		float volume = computeVolume(position);
		soundPlayer.play(structureExplosion, volume * getSoundVolume());
	}

	public void playTeleport() {
		soundPlayer.play(teleport, getSoundVolume());
	}

	public void playArrow(Vector2 position) {
		float volume = computeVolume(position);
		soundPlayer.play(arrow, volume * getSoundVolume());
	}

	public void playBlock(Vector2 position) {
		float volume = computeVolume(position);
		soundPlayer.play(block, volume * getSoundVolume());
	}

	public void playGoldArrowHit(Vector2 position) {
		float volume = computeVolume(position);
		soundPlayer.play(goldHit, volume * getSoundVolume());
	}

	public void playHeavyArrow(Vector2 position) {
		float volume = computeVolume(position);
		soundPlayer.play(arrowHeavy, volume * getSoundVolume());
	}

	public void playSpecialGodrikArrow(Vector2 position) {
		float volume = computeVolume(position);
		soundPlayer.play(arrowGodrik, volume * getSoundVolume());
	}

	public void playFireBall(Vector2 position) {
		float volume = computeVolume(position);
		soundPlayer.play(fireball, volume * getSoundVolume());
	}

	public void playStealth(Vector2 position) {
		float volume = computeVolume(position);
		soundPlayer.play(stealth, volume * getSoundVolume());
	}

	public void playSwordArrow(Vector2 position) {
		float volume = computeVolume(position);
		soundPlayer.play(arrowSword, volume * getSoundVolume());
	}

	private float computeVolume(Vector2 position) {
		// Squared distance: at zoom 1, a player 500 units away gives 250000, and 50000 / 250000 =
		// 0.2. Anything within about 224 units is clamped to 1, and beyond about 7071 units the
		// result drops under 0.001 and becomes 0.
		float distance = Game.player.getPosition().dst2(position);
		// A source at the player's exact position returns full volume directly instead of dividing
		// by zero.
		if (distance == 0) {
			return 1f;
		}
		float volume = 1 / distance * 50000 * Game.zoomLevel;
		return volume < 0.001f ? 0f : volume > 1f ? 1f : volume;
	}

	public void playLevelUp(Vector2 position) {
		float volume = computeVolume(position);
		soundPlayer.play(levelup, volume * getSoundVolume());
	}

	public void playUltraLevelUp(Vector2 position) {
		float volume = computeVolume(position);
		soundPlayer.play(ultraLevelUp, volume * getSoundVolume());
	}

	/**
	 * The last-hit reward uses the money sound.
	 */
	public void playLastHit() {
		soundPlayer.play(money, getSoundVolume());
	}

	public void playDeathCS() {
		soundPlayer.play(deathcs, getSoundVolume());
	}

	/**
	 * Stops every playing instance of these eight effects; any exception is swallowed so the
	 * victory or defeat music still starts.
	 */
	private void stopAllSounds() {
		try {
			arrow.stop();
			build.stop();
			structureAttack.stop();
			fireball.stop();
			money.stop();
			rain.stop();
			blizzard.stop();
			circleBurst.stop();
		} catch (Exception ignored) {
		}
	}

	/**
	 * Unlike playVictory, this assumes ingameMusic has been loaded.
	 */
	public void playDefeat() {
		stopAllSounds();
		ingameMusic.stop();
		defeat.play();
	}

	public void playVictory() {
		stopAllSounds();
		if (ingameMusic != null) {
			ingameMusic.stop();
		}
		victory.play();
	}

	public void playStructureAttack(Rectangle rectangle) {
		// The camera's visible area is its viewport scaled by zoom and centred on its position;
		// structures outside it play nothing.
		if (rectangle.overlaps((
				new Rectangle(Game.camera.position.x - Game.camera.viewportWidth * Game.camera.zoom / 2f,
						Game.camera.position.y - Game.camera.viewportHeight * Game.camera.zoom / 2f,
						Game.camera.viewportWidth * Game.camera.zoom,
						Game.camera.viewportHeight * Game.camera.zoom)))) {
			final float distanceToPlayer = Game.player.getPosition().dst(rectangle.x + rectangle.width / 2,
					rectangle.y + rectangle.height / 2);
			
			// Linear falloff over 400 units, clamped to [0, 1], then halved and scaled by the sound
			// setting. At 200 units and full volume: 1 - 0.5 = 0.5, halved to 0.25.
			float volume = 1 - (distanceToPlayer / 400f);
			volume = (volume > 1) ? 1 : (volume < 0) ? 0 : volume;
			volume /= 2.0f;
			soundPlayer.play(structureAttack, volume * getSoundVolume());
		}
	}

	public void playBuild() {
		// Bypasses soundPlayer and plays at three quarters of the effect setting.
		build.play(getSoundVolume() * 0.75f);
	}

	public void playMainMusic() {
		selectingHero.stop();
		ingameMusic.play();
		// Rain loops at a third of the effect volume only on thunder maps.
		if (Game.map.getWeather() == MapBean.Weather.THUNDER) {
			rain.loop(getSoundVolume() / 3);
		}
		// Resumes the circle-burst and blizzard loops that pauseMainMusic paused.
		circleBurst.resume();
		blizzard.resume();
	}

	public long playCircleBurst(Vector2 position) {
		float volume = computeVolume(position);
		// Returns the loop id needed by stopCircleBurst.
		return circleBurst.loop(volume * getSoundVolume());
	}

	public void stopCircleBurst(long soundId) {
		// Stops only the given instance, whereas stopMainMusic stops every circle-burst loop.
		circleBurst.stop(soundId);
	}

	public void stopMainMusic() {
		rain.stop();
		circleBurst.stop();
		ingameMusic.stop();
		blizzard.stop();
	}

	public void stopAllMenuMusics() {
		menu.stop();
		selectingHero.stop();
	}

	public void pauseMainMusic() {
		ingameMusic.pause();
		rain.pause();
		circleBurst.pause();
		blizzard.pause();
	}

	public void playMenuMusic() {
		rain.stop();
		// The isPlaying check keeps a running menu track from being started again.
		if (!menu.isPlaying()) {
			menu.play();
		}
	}

	public void playHeroSelectionMusic() {
		menu.stop();
		if (!selectingHero.isPlaying()) {
			selectingHero.play();
		}
	}

	public void dispose() {
		arrow.dispose();
		victory.dispose();
		defeat.dispose();
		build.dispose();
		structureAttack.dispose();
		buttonSound.dispose();
		fireball.dispose();
		money.dispose();
		levelup.dispose();
		activeSkill.dispose();
		teleport.dispose();
		stealth.dispose();
		explosion.dispose();
		structureExplosion.dispose();
		block.dispose();
		blizzard.dispose();
		arrowHeavy.dispose();
		arrowGodrik.dispose();
		arrowSword.dispose();
		ultraLevelUp.dispose();
		rain.dispose();
		thunder.dispose();
		goldHit.dispose();
		deathcs.dispose();
		circleBurst.dispose();
		allyKingDeath.dispose();
		// ingameMusic exists only after a match has been loaded, and selectingHero is null-checked
		// here as well.
		if (ingameMusic != null) {
			ingameMusic.dispose();
		}
		if (selectingHero != null) {
			selectingHero.dispose();
		}
		menu.dispose();
	}

	public float getSoundVolume() {
		// Converts the saved percentage to a 0-based factor, for example 75 to 0.75.
		return Save.getInstance().soundVolume / 100f;
	}

	public float getMusicVolume() {
		return Save.getInstance().getMusicVolume() / 100f;
	}

	/**
	 * Only music needs this, because effects read getSoundVolume each time they play.
	 */
	public void refreshMusicVolume() {
		if (ingameMusic != null) {
			ingameMusic.setVolume(getMusicVolume());
		}
		menu.setVolume(getMusicVolume());
		defeat.setVolume(getMusicVolume());
		victory.setVolume(getMusicVolume());
		selectingHero.setVolume(getMusicVolume());
	}

	public void playAllyKingDeath() {
		// This effect is scaled by the music setting rather than the effect setting.
		soundPlayer.play(allyKingDeath, getMusicVolume());
	}

	public void playBlizzard() {
		// Loops at half the effect volume and keeps the id for stopBlizzard.
		blizzardId = blizzard.loop(getSoundVolume() / 2);
	}

	public void stopBlizzard() {
		// Fade the blizzard loop out, then stop it
		Timer.schedule(new Timer.Task() {
			// Starts from the same half volume the loop began at: with effects at 1 it goes 0.5,
			// 0.48 and so on. With 0.02 removed every 0.1 s, the loop is stopped after about 26
			// ticks, roughly 2.6 s.
			float volume = getSoundVolume() / 2.0f;
			@Override
			public void run() {
				volume -= 0.02f;
				if (volume >= 0) {
					blizzard.setVolume(blizzardId, volume);
				} else {
					blizzard.stop(blizzardId);
					// Cancelling ends the repeating task once the loop has stopped.
					this.cancel();
				}
			}
		}, 0.1f, 0.1f);

	}
}
