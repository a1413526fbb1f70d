/*
 * Runs a Strategic Map structure that draws a minimap beside itself unless graphics are set to
 * LOW. Its static helpers draw minimaps for other callers too. `updatePixmap` repaints the GUI's
 * pixmap with a coloured rectangle per structure and per character other than the player, then
 * uploads it into the GUI's minimap texture. `drawMap` draws the map's minimap texture, that
 * overlay, and optionally the player marker and camera view box. It temporarily overrides the
 * shared camera's zoom, and for overlays its position, restoring both at the end. Building one
 * sets `team.hasMap`, and when one dies the player's team recomputes whether another map remains.
 */
package com.renvirex.starrows.structure;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.Ressources;
import com.renvirex.starrows.entity.Entity;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.map.Map;
import com.renvirex.starrows.utils.Save;
import com.renvirex.starrows.utils.Utils;

/**
 * Displays a very rudimentary real-time map of the battle.
 */
public class StrategicMap extends Structure {


    private final static int COST = 200;
    private final static int MAX_LIFE = 70;
    private static final String DESCRIPTION = "Displays a real-time map of the current battle.";
    private static final String SHORT_DESCRIPTION = "Displays a real-time map.";

    private final static Color border= new Color(0f, 0f, 0f, 0.4f);
    private final static Color background= new Color(0.647f, 0.4784f, 0.266f, 0.75f);
    private final static Color backgroundNew= new Color(0.8f, 0.8f, 0.8f, 0.7f);
    public final static Color player=new Color(0.4f, 0.27f, 0.52f, 1f);
    public final static Color playerLight=new Color(0.7f, 0.57f, 0.82f, 1f);
    public final static Color ally=new Color(0.22f, 0.4f, 0f, 1f);
    public final static Color allyLight=new Color(0.52f, 0.7f, 0f, 1f);
    public final static Color enemy=new Color(0.61f, 0f, 0f, 1f);
    public final static Color enemyLight=new Color(1f, 0.1f, 0.1f, 1f);

    /**
     * Colours used by `addEntityToPixmap`. Only `playerSelected` has a fallback, to `player`, when
     * it is null.
     */
    public static Color playerSelected;
    public static Color allySelected;
    public static Color enemySelected;

    private static Sprite spriteLoaded;

    @SuppressWarnings("unused")
    protected StrategicMap() {}

    @Override
    public void loadTransient() {
        // `Sprite.set` copies the source position too, so the current position is saved and
        // restored.
        float x = sprite.getX();
        float y = sprite.getY();

        sprite.set(spriteLoaded);
        sprite.setPosition(x, y);
    }

    public StrategicMap(Team team) {
        super(spriteLoaded, team, COST);
    }

    public static void loadImage(TextureAtlas atlas) {
        spriteLoaded = atlas.createSprite(getCorrectPath()+"map");
    }

    @Override
    public void drawGUI(SpriteBatch batch, BitmapFont font, ShapeRenderer renderer)
    {
        super.drawGUI(batch, font, renderer);
        if(Save.getInstance().graphics!= Save.Graphics.LOW)
        {
            // Draws the structure's own minimap at a fixed offset from its sprite, with no player
            // marker and no overlay camera.
            drawMap(batch, sprite.getX()+11, sprite.getY()-12,false);
        }
    }

    public static void drawMap(SpriteBatch batch, float x, float y, boolean isOl){
        // Default scale factors come from the map size in tiles and `Map.BOX_SIZE`. The horizontal
        // one gets an extra ×1.7 and is truncated to int. The vertical one uses integer division
        // by 32, so any remainder is dropped.
        drawMap(batch, x,y, isOl,
                (int)(Game.map.getWidthInTiles()*1.7*Map.BOX_SIZE/32.0),
                Game.map.getHeightInTiles()*Map.BOX_SIZE/32,false);
    }

    /**
     * Draws entities on a pixmap that is drawn on the minimap
     */
    public static void updatePixmap()
    {
        // Screen size is measured against a 480×800 reference. World units per pixmap pixel start
        // at 18 and shrink on larger screens, but never exceed 18. For example, a width of 960
        // gives 18 / 2 = 9, while a width of 240 gives 36, which is capped to 18.
        float widthRatio=Gdx.graphics.getWidth()/480f;
        float heightRatio=Gdx.graphics.getHeight()/800f;
        float pixelWidth=18f;
        float pixelHeight=18f;

        pixelWidth/=widthRatio;
        pixelHeight/=heightRatio;
        if(pixelWidth>18f)
            pixelWidth=18f;
        if(pixelHeight>18f)
            pixelHeight=18f;

        Pixmap pixmap = Game.getGameGUI().pixmap;
        // Clearing first removes every rectangle drawn last time, so moved or dead entities leave
        // no trace.
        pixmap.setColor(Color.CLEAR);
        pixmap.fill();
        for (Structure e : Game.entityHandler.structureList) {
            addEntityToPixmap(pixelWidth, pixelHeight,pixmap, e);
        }
        for (Entity e : Game.entityHandler.characterList) {
            // The player is left out here because `drawMap` draws the player separately in white
            // when `isOl` is true.
            if(e!=Game.player)
            addEntityToPixmap(pixelWidth, pixelHeight,pixmap, e);
        }
        // `Texture.draw` uploads the pixmap's pixels into the minimap texture at the origin.
        Game.getGameGUI().minimap.draw(Game.getGameGUI().pixmap,0,0);
    }

    /**
     * Draws the given entity on the pixmap
     */
    private static void addEntityToPixmap(float pixelWidth, float pixelHeight, Pixmap pixmap, Entity e) {
        // Colour by relation to the local player: own team, same alliance, or enemy.
        if(e.getTeam()==Game.player.team)
        {
            if (playerSelected==null)
                pixmap.setColor(StrategicMap.player);
            else
                pixmap.setColor(playerSelected);
        }
        else if(e.getTeam().alliance==Game.player.team.alliance)
        {
            pixmap.setColor(allySelected);
        }
        else {
            pixmap.setColor(enemySelected);
        }
        int w=2;
        int h=2;
        // Rectangle size is the hitbox divided by pixel size, floored to int and kept at least
        // 2×2. An entity without a hitbox gets 2×2.
        Rectangle hitbox = e.getHitboxTarget();
        if(hitbox!=null) {
            w = (int) ((hitbox.getWidth()) / pixelWidth);
            h= (int) ((hitbox.getHeight()) / pixelHeight);

            if(w<2)
                w=2;
			if(h<2)
				h=2;
        }
        // Pixmap y runs downward from the top, so world y is flipped. Subtracting `h` puts the
        // rectangle's bottom edge at the entity's position.
        pixmap.fillRectangle(
                (int)((e.getPosition().x) /pixelWidth),
                (int)(pixmap.getHeight()-h-(e.getPosition().y) /pixelHeight),
                w,
                h);
    }

    public static void drawMap(SpriteBatch batch, float x, float y, boolean isOl, float ratioHorizontal, float ratioVertical, boolean overlay) {
        // The camera is shared, so its state is saved here and restored after drawing.
        final float cameraZoom = Game.camera.zoom;
        final float cameraX = Game.camera.position.x;
        final float cameraY = Game.camera.position.y;
        // The overlay pins the camera at zoom 1 to a fixed, screen-relative centre. Otherwise only
        // the zoom is set, to `Game.zoomLevel`.
        if(overlay) {
            Game.camera.zoom=1f;
            Game.camera.position.x=Gdx.graphics.getWidth()/2f-3f;
            Game.camera.position.y=Gdx.graphics.getHeight()/2f-(Gdx.graphics.getHeight()/800f)*30;
        } else {
            Game.camera.zoom = Game.zoomLevel;
        }
        Game.camera.update();
        batch.setProjectionMatrix(Game.camera.combined);
        batch.begin();
        batch.setColor(backgroundNew);
        Texture minimapTexture = Game.map.mapBean.getMinimapTexture();
        // The map texture is scaled down by the ratios. For example, ratios of 2 draw a
        // 1000-unit-wide map 500 units wide.
        batch.draw(minimapTexture,x,y+30, Game.map.getWidth()/ratioHorizontal, Game.map.getHeight()/ratioVertical);

        if(Game.getGameGUI().minimap!=null)//Draw the pixmap representing the units's minimap
            batch.draw(Game.getGameGUI().minimap, x, y+30, Game.map.getWidth()/ratioHorizontal, Game.map.getHeight()/ratioVertical);

        // The player marker and view box are drawn only for callers passing `isOl` true, and only
        // while the player is alive.
        if(isOl && Game.player.isAlive())
        {
            batch.setColor(Color.WHITE);
            float width = 2;
            float height= 2;
            Rectangle hitbox = Game.player.getHitboxTarget();
            if(hitbox!=null) {
                // The marker uses the same scaling and 2-unit minimum as the pixmap rectangles.
                width = hitbox.getWidth() / ratioHorizontal;
                height = hitbox.getHeight() / ratioVertical;

				if(width<2)
					width=2;
				if(height<2)
					height=2;
            }
            batch.draw(Ressources.INSTANCE.whitePx,
                    x + ((Game.player.getPosition().x) / ratioHorizontal),
                    28+y + ((Game.player.getPosition().y) / ratioVertical)+1,
					width, height);
            batch.setColor(border);
            // Outline of the visible area: `Game.clipBound` is scaled by the same ratios and
            // offset to match the map drawn at `y + 30`.
            Utils.drawRect(batch, 0.5f + x + Game.clipBound.x / ratioHorizontal,
                    31+y + Game.clipBound.y / ratioVertical-2,
                    Game.clipBound.width / ratioHorizontal,
                            Game.clipBound.height / ratioVertical, 1);
        }
        batch.end();
        batch.setColor(Color.WHITE);
        // Position is restored only when the overlay branch changed it. Zoom is restored always,
        // since both branches change it.
        if(overlay) {
            Game.camera.position.x=cameraX;
            Game.camera.position.y=cameraY;
        }
        Game.camera.zoom=cameraZoom;
        Game.camera.update();
        // The projection is reset so later batch draws use the restored camera.
        batch.setProjectionMatrix(Game.camera.combined);
    }

    @Override
    protected String setName() {
        return "Strategic Map";
    }

    @Override
    protected int getMaxLife() {
        return MAX_LIFE;
    }

    @Override
    public Structure copy() {
        // The copy takes its cost from the constructor's `COST` and only copies the position.
        Structure s = new StrategicMap(team);
        s.move(sprite.getX(), sprite.getY());
        return s;
    }

    @Override
    public void die() {
        // The dying map is still in `structureList`, so it is excluded explicitly. `hasMap` stays
        // true only if the player's team owns another map. Other teams' flags are left unchanged.
        if(team==Game.player.team) {
            boolean hasMap = false;
            for (Structure s : Game.entityHandler.structureList) {
                if(s instanceof StrategicMap) {
                    if(s.team==Game.player.team && s!=this) {
                        hasMap=true;
                        break;
                    }
                }
            }
            team.hasMap = hasMap;
        }
        super.die();
    }

    @Override
    public void onBuild(boolean loaded) {
        super.onBuild(loaded);
        // hasMap is set whatever the loaded flag is.
        team.hasMap=true;
    }

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    @Override
    public String getShortDescription() {
        return SHORT_DESCRIPTION;
    }
}
