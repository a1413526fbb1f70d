/*
 * Runs the Merchant structure, which raises its team's evolution level. Building it, unless it
 * comes from a save, bumps `team.upgradeLevel`, levels up each hero of the same team and the king,
 * and refreshes the local player's GUI. Dying lowers the level again. It adds a level-up button
 * that shows the team's price and calls `buyLevelUp`, which either applies the level-up locally or
 * asks the server for it. It is only buyable while the team owns an Archery and is not at upgrade
 * level 2.
 */
package com.renvirex.starrows.structure;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.Hero;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.multiplayer.Server;
import com.renvirex.starrows.utils.Utils;

public class Merchant extends Structure {

	public final static int COST = 10000;
	private transient Button buyLevelUpButton;
	/**
	 * Shared sprite set by `loadImage`; the team constructor and `loadTransient` both read it, so
	 * it must be loaded before either runs.
	 */
	private static Sprite spriteLoaded;

	private final static int MAX_LIFE = 500;
	private final static String description = "Improves every archers and EL.\n(Evolution Level)\nAlso improves the King.";

	@SuppressWarnings("unused")
	protected Merchant() {
	}

	@Override
	public void loadTransient() {
		// `Sprite.set` also copies the source sprite's position, so the current x and y are kept
		// and restored afterwards.
		float x = sprite.getX();
		float y = sprite.getY();

		sprite.set(spriteLoaded);
		sprite.setPosition(x, y);
	}

	@Override
	public void showButtons(boolean newValue) {
		super.showButtons(newValue);
		// The button exists only after `addButton` has run, hence the null check.
		if (buyLevelUpButton != null) {
			buyLevelUpButton.setVisible(newValue);
		}
	}

	@Override
	public void addButton() {
		super.addButton();

		buyLevelUpButton = new Button(Game.getGameGUI().getSkin());
		// `Table.add(String)` builds a `Label` from the skin, which `updatePrice` later finds as
		// the button's first child.
		buyLevelUpButton.add("^ (" + team.getLvlUpPrice() + ")");
		buyLevelUpButton.setSize(96, 32);
		buyLevelUpButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				buyLevelUp();
			}
		});
		Game.getGameGUI().addIngameActor(buyLevelUpButton);
	}

	public void buyLevelUp() {
		// Offline, the level-up is applied at once with no gold check here. Online, the packet is
		// sent only when the player's gold covers the price; otherwise the click does nothing.
		if (!Game.isOnline) {
			team.levelUpMerchant();
		} else {
			if (Game.player.gold >= team.getLvlUpPrice()) {
				Server.getInstance().sendMerchantLevelUpPacket(team);
			}
		}
	}

	public void updatePrice() {
		if (buyLevelUpButton != null) {
			// The cast relies on the price label being the only child added in `addButton`.
			Label label = ((Label) buyLevelUpButton.getChildren().first());
			label.setText("^ (" + team.getLvlUpPrice() + ")");
		}
	}

	@Override
	public void updateButtonPosition() {
		super.updateButtonPosition();
		if (buyLevelUpButton != null) {
			// The button sits just right of the sell button on the same row, or falls back to a
			// spot near the sprite if there is no sell button.
			if (sellButton != null) {
				buyLevelUpButton.setPosition(sellButton.getX() + sellButton.getWidth(), sellButton.getY());
			} else {
				buyLevelUpButton.setPosition(Utils.getAbsoluteXStage(sprite.getX() + 2), Utils.getAbsoluteYStage(sprite.getY()));
			}
			// For example, with 90 gold and a price of 100 the button is disabled and tinted red.
			// With 100 gold it is enabled and white.
			boolean disabled = Game.player.gold < team.getLvlUpPrice();
			buyLevelUpButton.setDisabled(disabled);
			if (disabled) {
				buyLevelUpButton.setColor(Color.RED);
			} else {
				buyLevelUpButton.setColor(Color.WHITE);
			}
		}
	}

	public Merchant(Team team) {
		super(spriteLoaded, team, COST);
	}

	public static void loadImage(TextureAtlas atlas) {
		spriteLoaded = atlas.createSprite(getCorrectPath() + "merchant");
	}

	@Override
	public void onBuild(boolean loaded) {
		super.onBuild(loaded);
		// A structure loaded from a save grants no upgrade.
		if (!loaded) {
			team.upgradeLevel++;
			for (Hero hero : Game.entityHandler.heroList) {
				if (hero.team == this.team) {
					hero.levelUpMerchant();
				}
			}
			team.king.levelUp();
			updateGui();
		}
	}

	@Override
	public void die() {
		super.die();
		// The guard keeps `upgradeLevel` from dropping below zero.
		if (team.upgradeLevel > 0) {
			team.upgradeLevel--;
			updateGui();
		}
		if (buyLevelUpButton != null) {
			// The button is dropped from the GUI's structure-button list as well as from the
			// stage.
			Game.getGameGUI().structureButtonsIngame.removeValue(buyLevelUpButton, true);
			buyLevelUpButton.remove();
		}
	}

	private void updateGui() {
		// Only the local player's team updates the GUI. The displayed EL is one above
		// `upgradeLevel`, so level 0 shows as EL 1.
		if (team == Game.player.team) {
			Game.getGameGUI().updateStructuresPrice(team.upgradeLevel);
			Game.getGameGUI().updateEl(team.upgradeLevel + 1);
		}
	}

	@Override
	protected String setName() {
		return "Merchant";
	}

	@Override
	protected int getMaxLife() {
		return MAX_LIFE;
	}

	@Override
	public Structure copy() {
		Structure structure = new Merchant(team);
		// Cost is copied explicitly, since the constructor sets it from `COST`.
		structure.cost = this.cost;
		structure.move(sprite.getX(), sprite.getY());
		return structure;
	}

	@Override
	public boolean isBuyable() {
		boolean ownsArchery = hasArchery(team);
		// For example, a team at upgrade level 1 that owns an Archery may buy one, while a team at
		// level 2 may not.
		return super.isBuyable() && team.upgradeLevel != 2 && ownsArchery;
	}

	public static boolean hasArchery(Team team) {
		boolean hasArchery = false;
		// Linear scan over all structures that stops at the first Archery belonging to the team.
		for (Structure structure : Game.entityHandler.structureList) {
			if (structure.getTeam() == team && structure instanceof Archery) {
				hasArchery = true;
				break;
			}
		}
		return hasArchery;
	}

	@Override
	public String getDescription() {
		return description;
	}


}
