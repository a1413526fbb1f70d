/*
 * Builds the credits screen: a centered column of labels and logos inside a scroll pane, placed
 * between the halved logo header from the base menu and a back button along the bottom edge. The
 * base constructor runs first and fills the inherited stage and full-screen table, calling
 * generateLogo below, so everything here is layered on top. The back button plays a sound and
 * returns to the options screen.
 */
package com.renvirex.starrows.gui.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.MainState;
import com.renvirex.starrows.Ressources;
import com.renvirex.starrows.utils.Global;

public class About extends AbstractMenu {

	public About(final MainState mainState) {
		Image logo = new Image(Ressources.INSTANCE.logo2);
		Image logoLibgdx = new Image(Ressources.INSTANCE.libgdx);
		// Leaves a 10 pixel margin on each side; with Global.width 480 the content is 460 wide,
		// and every label cell below uses this width.
		int contentWidth = Global.width - 2 * 10;
		
		// This local table holds only the scrolling credits, while the inherited table field keeps
		// the header that the base constructor built.
		Table table = new Table(skin);
		table.row().spaceBottom(50);
		Label label = new Label("\n\nGame by Orin Valdek", skin, "big");
		label.setAlignment(Align.center);
		table.add(label).width(contentWidth);
		
		table.row();
		label = new Label("Made with", skin);
		label.setAlignment(Align.center);
		table.add(label).width(contentWidth);
		
		table.row().spaceTop(10);
		table.add(logoLibgdx).row();
		
		table.row().spaceTop(50);
		String text = 
				"Graphics:\n" +
				"\nClassic map tileset by Pell Marrow & Quillfen" +
				"\nDesert map tileset by Tessa Brandholt (AKA Wisp)" +
				"\nOriginal sprites from Charas-Project\nhttp://charas-project.net" +
				"\n\n\nMusics:" +
				
				"\n\nMain Menu \n \"To the Ends of the Earth\" \n by Eero Salvinen \n" +
				"\nClassic map theme \n by Dale Fenwick \n" +
				"\nSnowy map theme \n \"The Great Battle\" \n by Lucien Morvan \n" +
				"\nMap, Hero & Blessing selection screens \n \"Blackmoor Colossus\" (no vocals)\n by Owen Castell \n" + 
				"\nDesert map theme \n \"Heroic Demise\" (no choir) \n by Owen Castell \n" +
				"\nVolcano map theme \n \"The Battle\" \n by Victor Almedo \n" +
				"\nThe Village map theme \n \"Dragon Fight\" \n by Bastien Quarel \n" +
				"\nThe Final Battle (difficulty 10 theme) \n \"Posthumus Regnum\" \n by Lucien Morvan \n" +
				"\nThe True Final Battle (difficuly 11) theme \n \"Swords of Fire\" \n by Bastien Quarel \n" +
				"\nThe Legendary Divine Archer theme \n \"Brave Soldiers\" \n by Dmitri Voskov \n" +
				
				"\n\n\nChaos Mage Original Concept:" +
				"\nRobin K." +
				"\nMorgan T." +
				
				"\n\n\nBeta testers:" +
				"\nQuietTide" +
				"\nRobin K." +
				"\nMorgan T." +

				"\n\n\nSpecial thanks:" +
				"\nHalvard" +
				"\nBluePearZ" +
				"\nMira" +
				"\nTavi" +
				"\nIlario" +
				"\nEdmund" +
				"\nVolrak" +
				"\nGlitch" +
				"\nV0xel" +
				"\nBrannik" +
				"\nTheo" +				
				"\nCaleb" +	
				"\nZephyr07" +	
				"\nRaven Of Ember" +	
				"\nLorcan" +	
				"\nRobin K." +				
				"\nMorgan T." +
				"\nCalm Under Pressure" +
				
				"\n... and YOU for playing!";
		label = new Label(text, skin, "small");
		label.setAlignment(Align.center);
		// Wrapping needs a fixed width, which the cell's width(contentWidth) provides.
		label.setWrap(true);
		table.add(label).width(contentWidth);
		
		table.row().spaceTop(20);
		table.add(logo).row();
		table.row().spaceTop(20);
		
		label = new Label("Made for #1GAM : \"One Game A Month\" \n (January 2013 Entry)", skin);
		label.setAlignment(Align.center);
		label.setWrap(true);
		table.add(label).width(contentWidth);
		
		ScrollPane scrollPane = new ScrollPane(table);
		// The height leaves room for the bottom button band (Global.height / 13), the logo drawn
		// at half size by generateLogo, and 50 more pixels; with Global.height 800 and a 200 pixel
		// logo region that is 800 - 61 - 100 - 50 = 589.
		scrollPane.setSize(contentWidth, Global.height - Global.height / 13 - logoRegion.getRegionHeight() / 2 - 50);
		scrollPane.setPosition(10, Global.height / 13);
		stage.addActor(scrollPane);
		
		Button button = new Button(skin, "bottom-left");
		button.setSize(Gdx.graphics.getWidth() / 2, Global.height / 13);
		// At -10, -10 the button's left and bottom edges sit off screen, so only its top and right
		// edges show; padBottom(11) keeps the label above the hidden strip.
		button.setPosition(-10, -10);
		button.add("Back to options");
		button.padBottom(11);
		button.addListener(new ChangeListener() {
			
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				Game.getSoundManager().playButtonSound();
				mainState.setScreen(MainState.STATE.OPTIONS);
			}
		});
		stage.addActor(button);
		
		createMenuFooter();
	}
	
	@Override
	protected void generateLogo() {
		Image image = new Image(logoRegion);
		table.add(image).size(image.getWidth() / 2, image.getHeight() / 2);
	}
	
}
