/*
 * Screen where the player picks a blessing from a list on the left while the right side shows the
 * selected one's icon, title, subtitle and description. The selection starts from the saved index
 * and every change is written back to the save object, which Begin persists before setting the
 * faction and moving to the in-game screen or, in a browser, the loading screen. The empty
 * createMenuHeader override suppresses the inherited logo and version label, so the inherited
 * table holds only the list.
 */
package com.renvirex.starrows.gui.menu;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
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
import com.renvirex.starrows.Ressources;
import com.renvirex.starrows.entity.team.Blessing;
import com.renvirex.starrows.utils.BeansLists;
import com.renvirex.starrows.utils.Global;
import com.renvirex.starrows.utils.Save;

import java.util.Locale;

/**
 * Makes player choose a blessing
 *
 */
public class BlessingSelectionMenu extends AbstractMenu {

	private static final int MARGIN_TOP = 25;
	
	private Table blessingDescription;
	private List<Blessing> blessingList;
	
	@Override
	protected void createMenuHeader(Skin skin, TextureRegion image) {}

	public BlessingSelectionMenu(final MainState mainState) {

		Label title = new Label("Receive a Blessing", skin, "big");
		title.setAlignment(Align.center);
		title.setWidth(Global.width);
		title.setPosition(0, Global.height - 40);
		Label beginLabel = new Label("Begin", skin);
		
		stage.addActor(title);
		
		Array<Blessing> blessingList = BeansLists.getInstance().blessingList;
		
		this.blessingList = new List<Blessing>(skin);
		this.blessingList.setItems(blessingList);
		// Restores the last choice; the listener below stores the index back on each change.
		this.blessingList.setSelectedIndex(Save.getInstance().lastBlessing);
		this.blessingList.addListener(new ChangeListener() {			
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				MainState.getSoundManager().playButtonSound();
				refreshDescription();
				Save.getInstance().lastBlessing = BlessingSelectionMenu.this.blessingList.getSelectedIndex();
			}
		});
		this.blessingList.setWidth(Global.width  / 2.5f);
		
		List.ListStyle listStyle = this.blessingList.getStyle();
		// Pads the selection highlight around each entry; the vertical padding scales with screen
		// height, so at Global.height 700 it is 10 pixels above and below.
		listStyle.selection.setLeftWidth(34);
		listStyle.selection.setRightWidth(24);
		listStyle.selection.setTopHeight(Global.height / 70f);
		listStyle.selection.setBottomHeight(Global.height / 70f);
		
		this.blessingList.addAction(Actions.forever(Actions.sequence(Actions.color(Color.GRAY, 2), Actions.color(Color.WHITE, 2))));

		this.table.add(this.blessingList);
		
		ScrollPane scrollPane = new ScrollPane(this.table, skin);
		scrollPane.setWidth(Global.width / 2.5f);
		scrollPane.setHeight(Global.height);
		stage.addActor(scrollPane);
		
		blessingDescription = new Table(skin);
		blessingDescription.setWidth(Global.width / 2);
		blessingDescription.setPosition(0, Global.height / 2);
		
		ScrollPane descriptionScrollPane = new ScrollPane(blessingDescription, skin);
		descriptionScrollPane.setWidth(Global.width * 0.6f);
		descriptionScrollPane.setHeight(Global.height / 1.4f);
		// Starting at 40 percent of the width with 60 percent width, the description pane reaches
		// the right edge.
		descriptionScrollPane.setX(Global.width * 0.4f);
		descriptionScrollPane.setY((Global.height - (Global.height / 1.5f)) / 2);
		
		// Fills the description for the restored selection before the pane is shown.
		refreshDescription();
		
		stage.addActor(descriptionScrollPane);
		
		Button beginButton = new Button(skin, "bottom-right");
		beginButton.add(beginLabel);
		beginButton.padBottom(11);
		// The extra 10 pixels combine with the x at half width and the -10 y offset, so the button
		// spans the right half and 10 pixels past the right edge while its bottom 10 pixels sit
		// off screen; with Global.width 480 it spans x 240 to 490.
		beginButton.setSize(Global.width / 2 + 10, Global.height / 13 + 10);
		beginButton.setPosition(Global.width / 2, -10);
		beginButton.addAction(Actions.forever(Actions.sequence(Actions.color(Color.GRAY, 2), Actions.color(Color.WHITE, 2))));
		
		beginButton.addListener(new ChangeListener() {
			
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				Game.getSoundManager().playButtonSound();
				// The chosen blessing's faction goes to the main state, and saving persists
				// lastBlessing along with the rest of the save.
				mainState.setFaction(BlessingSelectionMenu.this.blessingList.getSelected().faction);
				Save.getInstance().save();
				if (Gdx.app.getType() == Application.ApplicationType.WebGL) {
					mainState.setScreen(MainState.STATE.LOADING);
				} else {
					mainState.setScreen(MainState.STATE.INGAME);
				}
			}
		});
		stage.addActor(beginButton);
		
		Button backButton = new Button(skin, "bottom-left");
		backButton.add(new Label("Back", skin));
		backButton.padBottom(11);
		backButton.setSize(Global.width / 3 + 10, Global.height / 13 + 10);
		backButton.setPosition(-10, -10);
		
		backButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				mainState.setScreen(MainState.STATE.HERO_SELECTION);
			}
		});
		stage.addActor(backButton);
	
	}
	
	/**
	 * Rebuilds the right pane from scratch for the current selection, so it expects the list to
	 * have a selected blessing.
	 */
	private void refreshDescription() {
		
		Blessing blessing = blessingList.getSelected();
		blessingDescription.clear();
		
		// The icon region name is the lowercased title under blessings/; the English locale keeps
		// the lowercasing independent of the device's language.
		Image blessingImage = new Image(Ressources.INSTANCE.atlas.findRegion("blessings/" + blessing.title.toLowerCase(Locale.ENGLISH)));
		blessingImage.setOrigin(blessingImage.getWidth() / 2, blessingImage.getHeight() / 2);
		blessingImage.addAction(Actions.forever(Actions.rotateBy(360, 100)));
		blessingDescription.add(blessingImage).row();
		
		blessingDescription.add(new Label("Blessing of \n The " + blessing.title, skin, "hero")).row();

		Label subtitle = new Label(blessing.subtitle, skin, "italic");
		subtitle.setColor(Color.YELLOW);
		blessingDescription.add(subtitle).row();
		
		blessingDescription.row().spaceTop(MARGIN_TOP );
		
		Label description = new Label(blessing.description, skin, "default-markup");
		description.setWrap(true);
		// The wrap width matches the description pane's width of 0.6 times the screen width.
		blessingDescription.add(description).width(Global.width * 0.6f);

	}
	
}
