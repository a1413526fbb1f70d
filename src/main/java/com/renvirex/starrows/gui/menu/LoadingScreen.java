/*
 * Shows a "Loading" label that grows by one dot per second and switches to the in-game screen 0.1
 * s after each show; hiding it resets the label.
 */
package com.renvirex.starrows.gui.menu;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Timer;
import com.renvirex.starrows.MainState;

public class LoadingScreen extends AbstractMenu {

    private MainState mainState;

    private Label loading;

    public LoadingScreen(MainState mainState) {
        super();

        this.mainState = mainState;

        loading = new Label("Loading", skin, "vbig");
        table.add(loading).expand();
        table.row();
        table.add("Web version is loading, this can take up to a minute...").expand();
        createMenuFooter();
    }

    @Override
    public void show() {
        // Adds one dot at once and then one more each second; the inline action returns true, so
        // each cycle moves on to the delay.
        loading.addAction(Actions.forever(Actions.sequence(
                new Action() {
                    @Override
                    public boolean act(float delta) {
                        loading.setText(loading.getText() + ".");
                        return true;
                    }
                },
                Actions.delay(1f))));
        super.show();
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                mainState.setScreen(MainState.STATE.INGAME);
            }
        }, 0.1f);
    }

    @Override
    public void hide() {
        // Restores the plain text so dots from an earlier visit do not carry over.
        loading.setText("Loading");
        super.hide();
    }
}
