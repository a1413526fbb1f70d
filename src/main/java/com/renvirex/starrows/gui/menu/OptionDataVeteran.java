/*
 * Shows a consent screen asking whether to send anonymous usage data, storing the choice in
 * Save.shareData. The title label is placed directly on the stage near the top, and the
 * explanation and the Yes/No select box go in the table. Exit saves and quits the application,
 * while Next only switches to the main menu. setIngame hides Next, and the benchmark button when
 * it is set, for use inside a game. createMenuHeader is overridden with an empty body, so a call
 * to it adds nothing here.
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
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.MainState;
import com.renvirex.starrows.utils.Global;
import com.renvirex.starrows.utils.Save;

public class OptionDataVeteran extends AbstractMenu{

    private boolean ingame = false;
    private Button next;
    private Button benchmark;

    public OptionDataVeteran(final MainState mainState) {
        // Veteran Title
        final Label veteranTitle = new Label("Usage Data", skin, "big");
        veteranTitle.setAlignment(Align.center);
        veteranTitle.setWidth(Global.width);
        // Full-width centered title placed 50 px below the top edge.
        veteranTitle.setPosition(0, Global.height - 50);
        stage.addActor(veteranTitle);

        final Label dialog = new Label("Hi,\n\n This update adds a feature that allows you to send anonymous Starrows data. " +
                "Would you like to enable it? \n\n Statistics such as most picked-up heroes, most hero wins, " +
                "most structures bought or map pick rate will be sent.\n\n " +
                "You can always disable or enable this feature through the Option menu." , skin);
        dialog.setWrap(true);
        table.add(dialog).width(Global.width - 100);

        table.row().spaceTop(30);
        Label shareAnalytics = new Label("Send anonymous Starrows usage data :", skin);
        table.add(shareAnalytics);
        table.row().spaceTop(10);
        final SelectBox shareAnalyticsBox = new SelectBox(skin);
        shareAnalyticsBox.setItems("Yes", "No");
        shareAnalyticsBox.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Game.getSoundManager().playButtonSound();
                // Index 0 is "Yes", so shareData becomes true only for "Yes" and false for "No".
                Save.getInstance().shareData = shareAnalyticsBox.getSelectedIndex() == 0;
            }
        });
        // "Yes" is the initial choice.
        shareAnalyticsBox.setSelectedIndex(0);
        table.add(shareAnalyticsBox).size(Global.width / 2, Global.height / 23).spaceBottom(30);

        table.row();

        Button backToMenu = new Button(skin, "bottom-left");
        backToMenu.add("Exit");
        backToMenu.setSize(Global.width / 3 + 10, Global.height / 13 + 10);
        backToMenu.setPosition(-10, -10);
        backToMenu.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // The save is written before the application exits, so the data-sharing choice is
                // kept.
                Save.getInstance().save();
                Gdx.app.exit();
            }
        });
        stage.addActor(backToMenu);

        next = new Button(skin, "bottom-right");
        // With a width of 480 this starts at x 250 and is 250 wide, overhanging the right edge by
        // 20 px.
        next.setSize(Global.width / 2 + 10, Global.height / 13 + 10);
        next.setPosition(Global.width / 2 + 10, -10);
        next.add("Next");
        next.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Game.getSoundManager().playButtonSound();
                // Next does not call save(), so the choice stays in the Save object until
                // something else writes it.
                mainState.setScreen(MainState.STATE.MENU);
            }
        });
        stage.addActor(next);

        createMenuFooter();
    }

    /**
     * @param ingame in game the screen looks different
     */
    public void setIngame(boolean ingame) {
        // In game, Next is hidden. benchmark is checked for null and shown only outside a game on
        // Desktop or WebGL.
        next.setVisible(!ingame);
        if (benchmark != null) {
            benchmark.setVisible(!ingame && (Gdx.app.getType() == Application.ApplicationType.Desktop || Gdx.app.getType() == Application.ApplicationType.WebGL));
        }
        this.ingame = ingame;
    }

    @Override
    protected void createMenuHeader(Skin skin, TextureRegion logoRegion) {
        //Disables the header
    }
}
