/*
 * Builds the options screen on the inherited stage and table: a centred title, then
 * label-and-control rows that each start from a value in the Save singleton and write the user's
 * choice straight back into it. The graphics, volume, auto attack, FPS and skill-button rows are
 * always built; the vibration row is added only on Android. Save.getInstance().save() is called
 * only by the Back and Benchmark buttons. Three bottom buttons lead back, to the benchmark or to
 * the credits. setIngame hides Benchmark and Credits and makes Back return to the game in pause
 * mode instead of the main menu.
 */
package com.renvirex.starrows.gui.menu;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.MainState;
import com.renvirex.starrows.utils.Global;
import com.renvirex.starrows.utils.Save;

/**
 * Player options menu.
 */
public class Options extends AbstractMenu
{
	/**
	 * Kept as a field so setIngame can hide it while the menu is opened from a running game.
	 */
	private Button benchmark;
	private Button about;
   /**
    * Chooses Back's target; it stays false until setIngame(true) is called.
    */
   private boolean ingame = false;
    /**
     * Create options menu.
     *
     * @param menuState menu state.
     */
    public Options(MainState menuState)
    {
        // Option label
        Label title = new Label("Options", skin, "big");
        title.setAlignment(Align.center);
        title.setWidth(Global.width);
        title.setPosition(0, Global.height - 40);
        stage.addActor(title);
        
        // Short screens get tighter rows: a height of 480 gives 5 px between groups, 720 gives 30
        // px.
        int step = Global.height < 600 ? 5 : 30;
        table.row().spaceTop(step);
        
        Label graphicLab = new Label("Graphics:", skin);
        table.add(graphicLab);
        table.row();
        SelectBox<String> Graphics = new SelectBox<String>(skin);
		// The list positions are the case indices in the listener below: 0 is LOW, 1 is HIGH and 2
		// is VERY_HIGH.
		Graphics.setItems("Low", "High (recommended)", "Very High (slower)");
		Graphics.addListener(new ChangeListener()
		{
			@Override
			public void changed(ChangeEvent event, Actor actor)
			{
				// The click sound is skipped when no sound manager exists yet; the setting is
				// still stored.
				if(Game.getSoundManager()!=null)
					Game.getSoundManager().playButtonSound();
				switch(Graphics.getSelectedIndex())
				{
					case 0:
						Save.getInstance().graphics=Save.Graphics.LOW;
						break;
					case 1:
						Save.getInstance().graphics=Save.Graphics.HIGH;
						break;
					case 2:
						Save.getInstance().graphics=Save.Graphics.VERY_HIGH;
						break;
				}
			}
		});
		// The stored enum's ordinal is used as the list index, and because the listener is already
		// attached, libGDX's default programmatic change events can run it here, writing back the
		// same value.
		Graphics.setSelectedIndex(Save.getInstance().graphics.ordinal());
		// Half the screen wide and a 23rd of its height, with integer division: 1280x720 gives
		// 640x31.
		table.add(Graphics).size(Global.width/2, Global.height/23).spaceBottom(30f);
        table.row();
        
        // Music and sound effects slider
        table.row().spaceTop(step);
        // Shows the volume at construction time; the slider listener rewrites the text after every
        // change.
        final Label musLab=new Label("Music volume: "+Save.getInstance().getMusicVolume()+"%", skin);
        table.add(musLab);
        table.row();
		// Range 0 to 100 in steps of 10 without vertical orientation, so the stored volume is a
		// multiple of 10.
		final Slider musicEffects = new Slider(0f, 100f, 10f, false, skin);
		musicEffects.setValue(Save.getInstance().getMusicVolume());
		musicEffects.addListener(new ChangeListener()
		{
			@Override
			public void changed(ChangeEvent event, Actor actor)
			{
				Game.getSoundManager().playButtonSound();
				// The cast truncates the slider's float, so 70.0 becomes 70; music volume goes
				// through a setter, and the label reads the value back through the getter.
				Save.getInstance().setMusicVolume((int)musicEffects.getValue());
				musLab.setText("Music volume: "+Save.getInstance().getMusicVolume()+"%");
			}
		});
		table.add(musicEffects);
		
		table.row().spaceTop(step);
        final Label soundLab=new Label("Sound effects volume: "+Save.getInstance().soundVolume+"%", skin);
        table.add(soundLab);
        table.row();
		final Slider soundEffects = new Slider(0f, 100f, 10f, false, skin);
		soundEffects.setValue(Save.getInstance().soundVolume);
		soundEffects.addListener(new ChangeListener()
		{
			@Override
			public void changed(ChangeEvent event, Actor actor)
			{
				Game.getSoundManager().playButtonSound();
				// Sound volume is written to the public field directly, unlike music, which uses
				// setMusicVolume.
				Save.getInstance().soundVolume=(int)soundEffects.getValue();
				soundLab.setText("Sound effects volume: "+Save.getInstance().soundVolume+"%");
			}
		});
		table.add(soundEffects);
        table.row();
        
        // Auto attack
        table.row().spaceTop(step);
        table.add(new Label("Enable Hero auto attack:", skin));
        table.row();
        SelectBox<String> autoattack = new SelectBox<String>(skin);
		autoattack.setItems("No", "Yes");
		autoattack.addListener(new ChangeListener()
		{
			@Override
			public void changed(ChangeEvent event, Actor actor)
			{
				switch(autoattack.getSelectedIndex())
				{
					case 0:
						Save.getInstance().enableAutoAttack=false;
						break;
					case 1:
						Save.getInstance().enableAutoAttack=true;
						break;
				}
			}
		});
		autoattack.setSelectedIndex(Save.getInstance().enableAutoAttack ? 1 : 0);
		table.add(autoattack).size(Global.width/2, Global.height/23);
		
        // Display FPS counter
        table.row().spaceTop(step);
        table.add(new Label("Display FPS counter:", skin));
        table.row();
        SelectBox<String> fps = new SelectBox<String>(skin);
		fps.setItems("No", "Yes");
		fps.addListener(new ChangeListener()
		{
			@Override
			public void changed(ChangeEvent event, Actor actor)
			{
				switch(fps.getSelectedIndex())
				{
					case 0:
						Save.getInstance().showFPS=false;
						break;
					case 1:
						Save.getInstance().showFPS=true;
						break;
				}
			}
		});
		// true maps to index 1 ("Yes") and false to index 0.
		fps.setSelectedIndex(Save.getInstance().showFPS ? 1 : 0);
		table.add(fps).size(Global.width/2, Global.height/23);
		
		// Vibration
        if(Gdx.app.getType()== Application.ApplicationType.Android)
		{
			table.row().spaceTop(step);
			Label groupLabel = new Label("Vibrations:", skin);
			table.add(groupLabel);
			table.row();
			final SelectBox<String> vibration = new SelectBox<String>(skin);
			vibration.setItems("Enabled", "Disabled");
			// Here the mapping is reversed, so index 0 ("Enabled") means true; the selection is
			// set before the listener is added, so this call cannot trigger it.
			vibration.setSelectedIndex(Save.getInstance().enableVibration?0:1);
			vibration.addListener(new ChangeListener()
			{
				@Override
				public void changed(ChangeEvent event, Actor actor)
				{
					switch(vibration.getSelectedIndex())
					{
						case 0:
							Save.getInstance().enableVibration=true;
							break;
						case 1:
							Save.getInstance().enableVibration=false;
							break;
					}
				}
			});
			table.add(vibration).size(Global.width/2, Global.height/23);
		}
		
		// Skill buttons position
        table.row().spaceTop(step);
        // The choice is only stored in Save here; the label tells the player it takes effect after
        // a restart.
        Label groupLabel = new Label("Skill button position:\n(Needs restart)", skin);
        groupLabel.setAlignment(Align.center);
        table.add(groupLabel);
        table.row();
        SelectBox<String> skillButtonPositionSelectBox = new SelectBox<String>(skin);
		skillButtonPositionSelectBox.setItems("Bottom Right", "Top Left");
		skillButtonPositionSelectBox.setSelectedIndex(Save.getInstance().skillBtnBottomRight?0:1);
		skillButtonPositionSelectBox.addListener(new ChangeListener()
		{
			@Override
			public void changed(ChangeEvent event, Actor actor)
			{
				switch(skillButtonPositionSelectBox.getSelectedIndex())
				{
					case 0:
						Save.getInstance().skillBtnBottomRight=true;
						break;
					case 1:
						Save.getInstance().skillBtnBottomRight=false;
						break;
				}
			}
		});
		table.add(skillButtonPositionSelectBox).size(Global.width/2, Global.height/23);
		
        // Back button
        Button Back = new Button(skin, "bottom-left");
        Back.add("Back");
        Back.padBottom(11f);
        Back.setSize(Global.width / 3, Global.height / 13 + 10);
        // The three bottom buttons abut: Back spans -10 to w/3-10, Benchmark w/3-10 to 2w/3+10,
        // Credits 2w/3+10 to w+20, so for w=900 they sit at -10..290, 290..620 and 620..930.
        Back.setPosition(-10f, -10f);
        Back.addListener(new ChangeListener()
        {								
            @Override
            public void changed(ChangeEvent event, Actor actor)
            {
					Game.getSoundManager().playButtonSound();
					// Saves before leaving, so every change made on this screen is written out on
					// exit.
					Save.getInstance().save();
					// Inside a game, Back goes to INGAME_RE and turns pause mode on; otherwise it
					// returns to the main menu.
					if(!ingame)
	                	menuState.setScreen(MainState.STATE.MENU);
	                else
					{
						menuState.setScreen(MainState.STATE.INGAME_RE);
						Game.setPauseMode(true);
					}
            }
        });
        stage.addActor(Back);

        // Benchmark button
        benchmark = new Button(skin, "bottom-right");
        benchmark.add("Benchmark test");
        benchmark.padBottom(11f);
        benchmark.setPosition(Global.width / 3 - 10, -10f);
        benchmark.setSize(Global.width / 3 + 20, Global.height / 13 + 10);
        benchmark.addListener(new ChangeListener()
        {								
            @Override
            public void changed(ChangeEvent event, Actor actor)
            {
				// Menu music is stopped before the benchmark screen starts.
				MainState.getSoundManager().stopAllMenuMusics();
				Game.getSoundManager().playButtonSound();
				Save.getInstance().save();
				menuState.setScreen(MainState.STATE.BENCHMARK);
            }
        });
        stage.addActor(benchmark);

        // About button
        about = new Button(skin, "bottom-right");
        about.setSize(Global.width / 3 + 10, Global.height / 13 + 10);
        about.setPosition(Global.width * 2 / 3 + 10, -10f);
        about.add("Credits");
        about.padBottom(11f);
        about.addListener(new ChangeListener()
        {								
            @Override
            public void changed(ChangeEvent event, Actor actor)
            {
                Game.getSoundManager().playButtonSound();
                // Unlike Back and Benchmark, this listener does not call save().
                menuState.setScreen(MainState.STATE.ABOUT);
            }
        });
        stage.addActor(about);

        // Create menu footer (superclass) 
        createMenuFooter();
    }

    /**
     * Left empty because the title label is created in the constructor instead.
     */
    @Override
    protected void createMenuHeader(Skin skin, TextureRegion header)
    {
    }
    
	/**
	 * Hides Credits and, if created, Benchmark while in a game, and sets where Back goes; both
	 * buttons are assigned in the constructor, so it can be called any time after construction.
	 */
	public void setIngame(boolean ingame)
	{
		about.setVisible(!ingame);
		if(benchmark!=null)
			benchmark.setVisible(!ingame);
		this.ingame=ingame;
	}
}
