/*
 * Shared base for the menu screens: each instance owns a stage with a stretched viewport, a
 * full-screen table and a loading overlay, while the backgrounds, logo, spinner and particles are
 * static and shared by every menu. loadCommonRegions must run before the first menu is built,
 * since the constructor adds those static actors to its stage. The constructor then calls
 * createMenuHeader, which calls generateLogo; subclasses override these hooks, which run before
 * the subclass constructor body. toggleLoading switches an overlay that render draws over the
 * stage and that blocks input.
 */
package com.renvirex.starrows.gui.menu;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.renvirex.starrows.Ressources;
import com.renvirex.starrows.graphics.ParticleManagerMenu;
import com.renvirex.starrows.utils.Const;
import com.renvirex.starrows.utils.Global;
import com.renvirex.starrows.utils.Utils;

/**
 * Menu abstraction
 * 
 */
public class AbstractMenu implements Screen {
	
	public static final Color LOGO_COLOR = new Color(183 / 255f, 1, 183 / 255f, 1);
	
	protected static Image backgroundImage;
	protected static TextureRegion logoRegion;
	private static TextureRegion backgroundMenu;
	protected static Image backgroundSoldierImage;
	protected static Image backgroundSoldierImageUp;
	protected static Image backgroundSoldierImageUpFar;
	protected static Image backgroundSoldierImageMirror;
	protected static Image backgroundSoldierImageMirrorUp;
	protected static Image backgroundSoldierImageMirrorUpFar;
	private static Image loadingImage;
	private static Image darkerImage;
	protected static ParticleManagerMenu pmm;
	
	protected Stage stage;
	private Label loadingLabel;
	private boolean isLoading = false;
	protected Table table;
	protected Skin skin;
	
	public AbstractMenu() {

		this.skin = Ressources.INSTANCE.skin;
		stage = new Stage(new StretchViewport(Global.width, Global.height));
		
		backgroundImage = new Image(backgroundMenu);
		backgroundImage.setBounds(0, 0, Global.width, Global.height);
		stage.addActor(backgroundImage);
		
		// Children draw in list order, so the small far soldiers go first and sit behind the
		// nearer ones, with particles and the table above. Adding to the child list directly,
		// rather than through addActor, keeps these shared actors in the stages of menus built
		// earlier.
		stage.getRoot().getChildren().add(backgroundSoldierImageUpFar);
		stage.getRoot().getChildren().add(backgroundSoldierImageUp);
		stage.getRoot().getChildren().add(backgroundSoldierImage);

		stage.getRoot().getChildren().add(backgroundSoldierImageMirrorUpFar);
		stage.getRoot().getChildren().add(backgroundSoldierImageMirrorUp);
		stage.getRoot().getChildren().add(backgroundSoldierImageMirror);
		
		stage.getRoot().getChildren().add(pmm.getArrows2());
		stage.getRoot().getChildren().add(pmm.getFire2());
		
		table = new Table(skin);
		table.setFillParent(true);	
		stage.addActor(table);
		
		loadingLabel = new Label("", skin);
		loadingLabel.setWidth(Global.width - 30);
		loadingLabel.setX(15);
		loadingLabel.setWrap(true);
		loadingLabel.setHeight(Global.height / 2);
		loadingLabel.setY(30);
		loadingLabel.setAlignment(Align.center);
		
		createMenuHeader(skin, logoRegion);
		
	}
	
	protected void generateLogo() {
		Image image = new Image(logoRegion);
		if (Global.isSmallRes) {
			table.add(image).size(image.getWidth() / 2, image.getHeight() / 2);
		} else {
			table.add(image);
		}		
	}
	
	/**
	 * Puts the logo in the first row, then a version label whose cell takes all leftover table
	 * space with the text at its top.
	 */
	protected void createMenuHeader(Skin skin, TextureRegion image) {
		
		generateLogo();
		
		table.row();
		
		String text = "Version " + Const.ROUNDED_VERSION;
				
		// HTML5 demo version
		if (Gdx.app.getType() == Application.ApplicationType.WebGL) {
			text += "\nHTML5 Demo Version";
		}
		
		// version label, blinking between the logo color and white
		Label label = new Label(text, skin);
		label.setAlignment(Align.center);
		// Fades to the logo color over 2 seconds and back to white over 2 more, a 4 second cycle
		// repeated forever.
		label.addAction(Actions.forever(Actions.sequence(Actions.color(LOGO_COLOR, 2), Actions.color(Color.WHITE, 2))));
		table.add(label).expand().top();
		table.row();
		
	}
	
	protected void createMenuFooter() {}

	@Override
	public void resize(int width, int height) {
		stage.getViewport().update(width, height, true);
	}

	@Override
	public void dispose() {
		stage.dispose();
	}

	@Override
	public void render(float delta) {
		stage.draw();
		stage.act(Gdx.graphics.getDeltaTime());
		
		// The overlay actors are not on the stage, so they are acted and drawn here in a separate
		// batch pass after the stage, which puts the darkening layer, the spinner and the text
		// over every menu actor, in that order.
		if (isLoading) {
			loadingImage.act(delta);
			stage.getBatch().begin();
			darkerImage.draw(stage.getBatch(), 1);
			loadingImage.draw(stage.getBatch(), 1);
			loadingLabel.act(delta);
			loadingLabel.draw(stage.getBatch(), 1);
			stage.getBatch().end();
		}
		
	}

	@Override
	public void hide() {
		Gdx.input.setInputProcessor(null);
	}

	@Override
	public void pause() {}

	@Override
	public void resume() {}

	@Override
	public void show() {
		Gdx.input.setCatchBackKey(false);
		Gdx.input.setInputProcessor(stage);
		// Reset so that a menu shown again does not keep an overlay left on from before it was
		// hidden.
		isLoading = false;
	}
	
	public void toggleLoading(final String loadingText) {

		// Parsed as (isLoading || loadingText == null) ? false : true: an overlay already on is
		// switched off, a null text switches it off, and any other text turns it on.
		isLoading = (isLoading) || loadingText == null ? false : true;
		
		if (isLoading) {
			
			final String textUsed = loadingText + ".";
					
			Gdx.input.setInputProcessor(null);
			// Clearing drops the dot cycle and the timeout from an earlier call, so only one of
			// each runs.
			loadingLabel.clearActions();
			loadingLabel.setText(textUsed);
			// Appends a dot after each of three 1 second delays, waits one more second and resets
			// the text, a 4 second cycle: Loading. then Loading.. then Loading... then Loading....
			// and back to Loading.
			loadingLabel.addAction((Actions.forever(Actions.sequence(Actions.repeat(3, Actions.delay(1f, new Action() {	
						@Override
						public boolean act(float delta) {
							loadingLabel.setText(loadingLabel.getText() + ".");
							return true;
						}
					})), Actions.delay(1), new Action() {

						@Override
						public boolean act(float delta) {
							loadingLabel.setText(textUsed);
							return true;
						}
						
					}
				)
			)));

			// timeout: show an error if still loading after 10 seconds
			loadingLabel.addAction(Actions.delay(10, new Action() {
				@Override
				public boolean act(float delta) {
					// The label acts only while render sees isLoading, so the 10 seconds count
					// rendered loading time; input goes back to the stage so the error dialog can
					// be used.
					loadingLabel.clearActions();
					isLoading = false;
				    Utils.createErrorDialog(AbstractMenu.this, "Error", "An error has occured", stage, skin);
					Gdx.input.setInputProcessor(stage);
					return true;
				}
			}));
			
		} else {
			Gdx.input.setInputProcessor(stage);
		}
	}
	
	/**
	 * Must run once before any menu is built; it fills the static regions and actors that every
	 * AbstractMenu constructor and render use.
	 */
	public static void loadCommonRegions() {
		
		// background image
		backgroundMenu = Ressources.INSTANCE.atlas.findRegion("title");
		logoRegion = Ressources.INSTANCE.atlas.findRegion("logo");
		logoRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		TextureRegion fallingSoldier = Ressources.INSTANCE.atlas.findRegion("soldierBackground");
		
		// loading image
		TextureRegion loadingRegion = Ressources.INSTANCE.atlas.findRegion("ui/loading");
		loadingRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		loadingImage = new Image(loadingRegion);
		loadingImage.setOrigin(loadingImage.getWidth() / 2, loadingImage.getHeight() / 2);
		
		darkerImage = new Image(Ressources.INSTANCE.atlas.findRegion("ui/darker"));
		darkerImage.setWidth(Global.width);
		darkerImage.setHeight(Global.height);
		
		loadingImage.setX(Global.width / 2 - loadingImage.getWidth() / 2);
		loadingImage.setY(Global.height / 2 - loadingImage.getHeight() / 2);
		
		// Spins one full turn clockwise every 3 seconds while fading between white and gray on a 4
		// second cycle.
		loadingImage.addAction(Actions.forever(Actions.parallel(Actions.rotateBy(-360, 3))));
		loadingImage.addAction(Actions.forever(Actions.sequence((Actions.color(Color.WHITE, 2)), Actions.color(Color.GRAY, 2))));
		
		pmm = new ParticleManagerMenu();
		
		backgroundSoldierImageUpFar = new Image(fallingSoldier);
		backgroundSoldierImageUpFar.setScale(0.33f);
		backgroundSoldierImageUpFar.setPosition(20, 320);
		backgroundSoldierImageUpFar.rotateBy(10);
		
		backgroundSoldierImageUp = new Image(fallingSoldier);
		backgroundSoldierImageUp.setScale(0.5f);
		backgroundSoldierImageUp.setPosition(0, 170);
		backgroundSoldierImageUp.rotateBy(5);
		
		backgroundSoldierImage = new Image(fallingSoldier);
		backgroundSoldierImage.setPosition(-150, -100);
		
		// mirrored soldiers use a negative width
		backgroundSoldierImageMirrorUpFar = new Image(fallingSoldier);
		// A negative width flips the image horizontally so it extends leftward from its x, which
		// is why the mirrored soldiers are placed from the right edge with the same offsets as
		// their unmirrored twins.
		backgroundSoldierImageMirrorUpFar.setWidth(-backgroundSoldierImageMirrorUpFar.getWidth());
		backgroundSoldierImageMirrorUpFar.setScale(0.33f);
		backgroundSoldierImageMirrorUpFar.setPosition(Global.width - 20, 320);
		backgroundSoldierImageMirrorUpFar.rotateBy(-10);
				
		backgroundSoldierImageMirrorUp = new Image(fallingSoldier);
		backgroundSoldierImageMirrorUp.setWidth(-backgroundSoldierImageMirrorUp.getWidth());
		backgroundSoldierImageMirrorUp.setScale(0.5f);
		backgroundSoldierImageMirrorUp.setPosition(Global.width, 170);
		backgroundSoldierImageMirrorUp.rotateBy(-5);
				
		backgroundSoldierImageMirror = new Image(fallingSoldier);
		backgroundSoldierImageMirror.setWidth(-backgroundSoldierImageMirror.getWidth());
		backgroundSoldierImageMirror.setPosition(Global.width + 150, -100);
	}
	
}
