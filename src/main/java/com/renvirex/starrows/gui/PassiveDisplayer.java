package com.renvirex.starrows.gui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.OrderedMap;
import com.renvirex.starrows.Ressources;

/**
 * Displays passives as buttons, showing a passive's description on mouse over
 *
 */
public class PassiveDisplayer {

	private static final int BOX_SIZE = 32;
	private static final int MARGIN_Y = 5;
	private static final int BASE_POSITION_Y = 150;
	private static final int POSITION_X = 10;
	
	/**
	 * May hold the same passive more than once, while buttons keeps a single entry per distinct
	 * passive, in the order the buttons are stacked.
	 */
	private Array<Passive> passives = new Array<Passive>();
	ObjectMap<Passive, Button> buttons = new OrderedMap<Passive, Button>();
	
	public void addPassive(Passive passive) {
		// Only the first copy of a passive gets a button, but every copy is counted in passives.
		if (!passives.contains(passive, true)) {
			buttons.put(passive, createButton(passive));
		}
		passives.add(passive);
	}
	
	public void removePassive(Passive passive) {
		passives.removeValue(passive, true);
		// The button is dropped only once the last copy of the passive is gone; the buttons above
		// it move down to close the gap.
		if (!passives.contains(passive, true)) {
			buttons.remove(passive);	
			int slot = 0;
			for (Button button : buttons.values()) {
				button.setY(BASE_POSITION_Y + slot++ * (BOX_SIZE + MARGIN_Y));
			}
		}
	}
	
	private Button createButton(Passive passive) {
		Button button = new Button(Ressources.INSTANCE.skin);
		// Uses the count of buttons before this one is added. With 2 buttons shown, y = 150 + 2 * 37
		// = 224.
		button.setBounds(POSITION_X, BASE_POSITION_Y + buttons.size * (BOX_SIZE + MARGIN_Y), BOX_SIZE, BOX_SIZE);
		button.add(passive.getName());
		return button;
	}
	
	/**
	 * The cast assumes the button's first child is the name label that createButton adds, so
	 * nothing may be added to the button before it. Each hovered button's label shows that
	 * passive's description, and its name again once the mouse has left.
	 */
	public void act() {
		for (ObjectMap.Entry<Passive, Button> entry : buttons.entries()) {
			Button button = entry.value;

			// mouse is over the button (input y axis is inverted)
			if (button.getX() < Gdx.input.getX() && button.getY() < Gdx.graphics.getHeight() - Gdx.input.getY()
					&& button.getX() + button.getWidth() > Gdx.input.getX() && button.getY() + button.getHeight() > Gdx.graphics.getHeight() - Gdx.input.getY())
			{
				((Label)button.getChildren().first()).setText(entry.key.getDescription());
			}
			else
			{
				((Label)button.getChildren().first()).setText(entry.key.getName());
			}
		}
		
		
	}
			
	
}
