/*
 * Loads a Tiled map for the chosen MapBean and turns it into the game's terrain model: collision
 * rectangles, a walkable grid for A* pathfinding, team bases and king positions, base-owned tiles
 * and a waypoint graph. It also draws the map's layers, with optional alpha and water shaders. All
 * parsing happens in the constructor, which also writes shared game state: the static BOX_SIZE and
 * each team's base, king position and entrances, so Game.teams must already hold the teams. Path
 * requests enter through goTo, which calls findPathTo on the grid built here.
 */
package com.renvirex.starrows.map;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.EllipseMapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.tiled.AtlasTmxMapLoader;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.math.Ellipse;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.MainState;
import com.renvirex.starrows.Waypoint;
import com.renvirex.starrows.entity.Entity;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.gui.menu.MapBean;
import com.renvirex.starrows.structure.HealingFountain;
import com.renvirex.starrows.structure.Structure;
import com.renvirex.starrows.utils.Save;
import com.renvirex.starrows.utils.Utils;

import java.util.HashMap;
import java.util.List;

import org.xguzm.pathfinding.grid.GridCell;
import org.xguzm.pathfinding.grid.NavigationGrid;
import org.xguzm.pathfinding.grid.finders.AStarGridFinder;

public class Map {
    /**
     * Static and overwritten by every constructed Map with the first layer's tile width, so all
     * code reading Map.BOX_SIZE uses the most recently loaded map's tile size.
     */
    public static int BOX_SIZE = 32;
    public static final Color COLOR_NO_STRUCTURE = new Color(1.0f, 0.0f, 0.0f, 0.5f);
    private static final Color COLOR_HEAL_RANGE = new Color(0.0f, 1.0f, 0.0f, 0.3f);
    public MapBean mapBean;
    private MapBean.Weather weather;
    private TiledMap map;
    private OrthogonalTiledMapRenderer renderer;
    //map tiles width
    public final int widthInTiles;
    public final int heightInTiles;
    //map pixels width
    public final int width;
    public final int height;
    public final Array<Rectangle> collisionList;
    /**
     * Indexed [x][y] by tile; holds that tile's terrain collision rectangle, or null when the tile
     * is empty or marked "none".
     */
    public final Rectangle[][] tiledCollison;
    NavigationGrid<GridCell> navGrid;
    AStarGridFinder<GridCell> finder;
    /**
     * Rectangles named "noCollision" in the Shapes layer, snapped to the grid after loading; they
     * are also painted as forbidden areas in construction mode.
     */
    public final Array<Rectangle> noCollisions;
    /**
     * Both arrays are indexed by team id minus one, taken from the trailing digit of the shape's
     * name, e.g. "base2" goes to index 1.
     */
    public Rectangle[] bases;
    public Vector2[] kingsPosition;
    /**
     * One Tile per map cell, whose team is set when a base rectangle overlaps that cell.
     */
    public final Tile[][] tiles;
    public HashMap<String, Waypoint> waypoints;
    /**
     * Snapshot of collisionList taken at the end of the constructor, so it keeps terrain only
     * while collisionList later grows with structure hitboxes.
     */
    public final Array<Rectangle> terrainDefaultCollisionList;

    public Map(MapBean mapBean, MapBean.Weather weather, OrthographicCamera camera) {
        this.mapBean = mapBean;

        // DEFAULT weather is replaced by a difficulty-driven choice (11 gives THUNDER, 10 gives
        // SUNSET) or otherwise by the bean's own weather.
        if (weather == MapBean.Weather.DEFAULT) {
            if (Game.difficulty == 11) {
                this.weather = MapBean.Weather.THUNDER;
            } else if (Game.difficulty == 10) {
                this.weather = MapBean.Weather.SUNSET;
            } else this.weather = mapBean.getWeather();
        } else {
            this.weather = weather;
        }
        // A null weather passed in also falls back to the bean's weather.
        if (this.weather == null) this.weather = mapBean.getWeather();

        AtlasTmxMapLoader tmxMapLoader = new AtlasTmxMapLoader();
        map = tmxMapLoader.load("maps/" + mapBean.getPath() + "/map.tmx");
        // Tile size is read from layer 0, which must be a tile layer.
        BOX_SIZE = (int) ((TiledMapTileLayer) map.getLayers().get(0)).getTileWidth();

        // The render override picks shaders by layer index. When the map has an extra layer, every
        // logical index is shifted up by one, so the alpha layer is 2 or 3 and the water layer is
        // 1 or 2.
        renderer = new OrthogonalTiledMapRenderer(map, 1) {
            @Override
            public void render(int[] layers) {
                beginRender();

                // Shaders are used only at VERY_HIGH graphics and only if the shader compiled, so
                // on failure the layer still draws with the default shader.
                boolean alpha = ((layers[0] == 2 && !mapBean.hasAnExtraLayer()) || (layers[0] == 3 && mapBean.hasAnExtraLayer()))
                        && Save.getInstance().graphics == Save.Graphics.VERY_HIGH && MainState.getShaders().alphaShader.isCompiled();
                boolean water = ((layers[0] == 1 && !mapBean.hasAnExtraLayer()) || (layers[0] == 2 && mapBean.hasAnExtraLayer()))
                        && Save.getInstance().graphics == Save.Graphics.VERY_HIGH && MainState.getShaders().waterShader.isCompiled();
                if (alpha) {
                    batch.setShader(MainState.getShaders().alphaShader);
                    Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
                    Gdx.gl.glDepthFunc(GL20.GL_LESS);
                    Gdx.gl.glDepthMask(true);
                }
                // The water layer is drawn twice: first with the current shader as a base, then
                // again below with the water shader and depth testing enabled on top of it.
                if (water) {
                    for (int layerIdx : layers) {
                        MapLayer layer = map.getLayers().get(layerIdx);
                        if (layer.isVisible()) {
                            if (layer instanceof TiledMapTileLayer)
                                renderTileLayer((TiledMapTileLayer) layer);
                            else
                                for (MapObject object : layer.getObjects())
                                    renderObject(object);
                        }
                    }
                    // SpriteBatch.setShader flushes pending sprites, so the first pass is drawn
                    // before the water shader and depth state take effect.
                    batch.setShader(MainState.getShaders().waterShader);
                    Gdx.gl.glDepthFunc(GL20.GL_LESS);
                    Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
                    Gdx.gl.glDepthMask(true);
                }
                for (int layerIdx : layers) {
                    MapLayer layer = map.getLayers().get(layerIdx);
                    if (layer.isVisible()) {
                        if (layer instanceof TiledMapTileLayer)
                            renderTileLayer((TiledMapTileLayer) layer);
                        else
                            for (MapObject object : layer.getObjects())
                                renderObject(object);
                    }
                }
                // Resetting the shader flushes the alpha-shaded sprites while depth testing is
                // still on; only then is depth testing turned off.
                if (alpha) {
                    batch.setShader(null);
                    Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
                    Gdx.gl.glDepthMask(false);
                }

                endRender();

                // For water, the depth state is cleared only after endRender, because the final
                // flush of the water-shaded pass happens there.
                if (water) {
                    Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
                    Gdx.gl.glDepthMask(false);
                }
            }
        };
        renderer.setView(camera);
        widthInTiles = ((int) map.getProperties().get("width", Integer.class));
        heightInTiles = ((int) map.getProperties().get("height", Integer.class));
        width = widthInTiles * (int) map.getProperties().get("tilewidth", Integer.class);
        height = heightInTiles * (int) map.getProperties().get("tileheight", Integer.class);

        //collisions
        TiledMapTileLayer tilemap = ((TiledMapTileLayer) map.getLayers().get(mapBean.hasAnExtraLayer() ? 2 : 1));

        // Terrain comes from layer 1, or layer 2 when the map has an extra layer. An optional
        // "advanced_collisions" layer overrides it cell by cell.
        collisionList = new Array<>();
        TiledMapTileLayer advanced_collisions = ((TiledMapTileLayer) map.getLayers().get("advanced_collisions"));
        if (map.getLayers().get("advanced_collisions") == null)
            advanced_collisions = null;
        tiledCollison = new Rectangle[widthInTiles][heightInTiles];
        GridCell[][] cells = new GridCell[tilemap.getWidth()][tilemap.getHeight()];
        for (int x = 0; x < tilemap.getWidth(); x++) {
            for (int y = 0; y < tilemap.getHeight(); y++) {
                TiledMapTileLayer.Cell cell;
                // An advanced cell that is empty or has tile id 0 falls back to the main layer's
                // cell.
                if (advanced_collisions != null) {
                    cell = advanced_collisions.getCell(x, y);
                    if (cell == null || cell.getTile().getId() == 0)
                        cell = tilemap.getCell(x, y);
                } else
                    cell = tilemap.getCell(x, y);
                // Every cell starts walkable; any non-empty tile makes it blocked unless its
                // collision property is "none".
                cells[x][y] = new GridCell(x, y, true);
                if (cell != null && cell.getTile().getId() != 0) {
                    cells[x][y].setWalkable(false);
                    Rectangle collisionRect = new Rectangle(x * BOX_SIZE, y * BOX_SIZE, BOX_SIZE, BOX_SIZE);
                    // The tile's "collision" property shrinks or moves the full-tile rectangle. An
                    // unknown value keeps the whole tile.
                    String collision = cell.getTile().getProperties().get("collision", String.class);
                    if (collision != null) {
                        // With BOX_SIZE 32 and tile origin y0, the rectangle becomes 48 high
                        // centred on the tile, giving y = y0 - 8, and is then cut to 40 high. It
                        // spans y0 - 8 to y0 + 32, reaching a quarter tile below the cell.
                        if ("heightx1.5".equals(collision)) {
                            collisionRect.setSize(BOX_SIZE, BOX_SIZE * 1.5f);
                            collisionRect.setCenter(collisionRect.x + BOX_SIZE / 2, collisionRect.y + BOX_SIZE / 2);
                            collisionRect.setSize(BOX_SIZE, BOX_SIZE * 1.25f);
                        } else if ("right".equals(collision)) {
                            // Half-width variants: with BOX_SIZE 32, "right" gives a 16x32 box at
                            // x0 + 16, and "left" one at x0.
                            collisionRect.setSize(BOX_SIZE / 2, BOX_SIZE);
                            collisionRect.setCenter(collisionRect.x + BOX_SIZE * 0.75f, collisionRect.y + BOX_SIZE / 2);
                        } else if ("long_right".equals(collision)) {
                            // The long variants are three tiles long but centred on this tile, so
                            // they reach one tile past it on both sides. For "long_right", with
                            // BOX_SIZE 32, y runs from y0 - 32 to y0 + 64.
                            collisionRect.setSize(BOX_SIZE / 2, BOX_SIZE * 3);
                            collisionRect.setCenter(collisionRect.x + BOX_SIZE * 0.75f, collisionRect.y + BOX_SIZE / 2);
                        } else if ("left".equals(collision)) {
                            collisionRect.setSize(BOX_SIZE / 2, BOX_SIZE);
                            collisionRect.setCenter(collisionRect.x + BOX_SIZE * 0.25f, collisionRect.y + BOX_SIZE / 2);
                        } else if ("long_left".equals(collision)) {
                            collisionRect.setSize(BOX_SIZE / 2, BOX_SIZE * 3);
                            collisionRect.setCenter(collisionRect.x + BOX_SIZE * 0.25f, collisionRect.y + BOX_SIZE / 2);
                        } else if ("left_up".equals(collision)) {
                            // Quarter-tile corner variants occupy one 16x16 quadrant when BOX_SIZE
                            // is 32.
                            collisionRect.setSize(BOX_SIZE / 2, BOX_SIZE / 2);
                            collisionRect.setCenter(collisionRect.x + BOX_SIZE * 0.25f, collisionRect.y + BOX_SIZE * 0.75f);
                        } else if ("right_up".equals(collision)) {
                            collisionRect.setSize(BOX_SIZE / 2, BOX_SIZE / 2);
                            collisionRect.setCenter(collisionRect.x + BOX_SIZE * 0.75f, collisionRect.y + BOX_SIZE * 0.75f);
                        } else if ("up".equals(collision)) {
                            collisionRect.setSize(BOX_SIZE, BOX_SIZE / 2);
                            collisionRect.setCenter(collisionRect.x + BOX_SIZE / 2, collisionRect.y + BOX_SIZE * 0.75f);
                        } else if ("long_up".equals(collision)) {
                            // With BOX_SIZE 32, "long_up" spans x0 - 32 to x0 + 64 along the top
                            // half of the tile.
                            collisionRect.setSize(BOX_SIZE * 3, BOX_SIZE / 2);
                            collisionRect.setCenter(collisionRect.x + BOX_SIZE / 2, collisionRect.y + BOX_SIZE * 0.75f);
                        } else if ("down".equals(collision)) {
                            collisionRect.setSize(BOX_SIZE, BOX_SIZE / 2);
                            collisionRect.setCenter(collisionRect.x + BOX_SIZE / 2, collisionRect.y + BOX_SIZE * 0.25f);
                        } else if ("long_down".equals(collision)) {
                            collisionRect.setSize(BOX_SIZE * 3, BOX_SIZE / 2);
                            collisionRect.setCenter(collisionRect.x + BOX_SIZE / 2, collisionRect.y + BOX_SIZE * 0.25f);
                        } else if ("right_down".equals(collision)) {
                            collisionRect.setSize(BOX_SIZE / 2, BOX_SIZE / 2);
                            collisionRect.setCenter(collisionRect.x + BOX_SIZE * 0.75f, collisionRect.y + BOX_SIZE * 0.25f);
                        } else if ("left_down".equals(collision)) {
                            collisionRect.setSize(BOX_SIZE / 2, BOX_SIZE / 2);
                            collisionRect.setCenter(collisionRect.x + BOX_SIZE * 0.25f, collisionRect.y + BOX_SIZE * 0.25f);
                        } else if ("none".equals(collision)) {
                            // "none" keeps the tile drawn but leaves it walkable and without a
                            // collision rectangle.
                            collisionRect = null;
                            cells[x][y].setWalkable(true);
                        }
                    }
                    if (collisionRect != null) {
                        tiledCollison[x][y] = collisionRect;
                        collisionList.add(collisionRect);
                    }
                }
            }
        }
        // The grid uses the walkable flags above. The false argument is passed to NavigationGrid's
        // constructor and governs how it treats cells outside the grid.
        navGrid = new NavigationGrid<>(cells, false);
        finder = new AStarGridFinder<>(GridCell.class);
        noCollisions = new Array<>();
        int playerLength = mapBean.getPlayerMaps().length;
        bases = new Rectangle[playerLength];
        kingsPosition = new Vector2[playerLength];
        // Reads the "Shapes" object layer. Rectangles containing "base" define team bases,
        // "noCollision" rectangles collect exclusions, and ellipses containing "king" give king
        // positions at their centre.
        for (MapObject object : map.getLayers().get("Shapes").getObjects()) {
            if (object instanceof RectangleMapObject) {
                Rectangle rect = (((RectangleMapObject) object).getRectangle());
                if (object.getName().contains("base"))
                    bases[Character.getNumericValue(object.getName().charAt(object.getName().length() - 1)) - 1] = rect;
                else if (object.getName().equals("noCollision")) noCollisions.add(rect);
            } else if (object instanceof EllipseMapObject) {
                Ellipse ellipse = (((EllipseMapObject) object).getEllipse());
                if (object.getName().contains("king"))
                    kingsPosition[Character.getNumericValue(object.getName().charAt(object.getName().length() - 1)) - 1] = new Vector2(ellipse.x + ellipse.width / 2f, ellipse.y + ellipse.height / 2f);

            }
        }
        // Aligns position and size to the grid via Utils.alignToGrid so exclusions line up with
        // tile-based collisions.
        for (Rectangle rectangle : noCollisions) {
            rectangle.x = Utils.alignToGrid(rectangle.x);
            rectangle.y = Utils.alignToGrid(rectangle.y);
            rectangle.width = Utils.alignToGrid(rectangle.width);
            rectangle.height = Utils.alignToGrid(rectangle.height);
        }
        // Assigns bases and king positions to the first bases.length teams by their id. Every base
        // and king shape for those ids must exist, or cpy() is called on null.
        for (int i = 0; i < bases.length; i++) {
            Team team = Game.teams.get(i);
            team.base = bases[team.id - 1];
            team.kingPosition = kingsPosition[team.id - 1].cpy();
        }

        tiles = new Tile[widthInTiles][heightInTiles];
        Rectangle tmp = new Rectangle();
        tmp.width = BOX_SIZE;
        tmp.height = BOX_SIZE;
        // A tile belongs to a team when its cell rectangle overlaps that team's base. If bases
        // overlap, the later base index wins.
        for (int x = 0; x < tilemap.getWidth(); x++) {
            for (int y = 0; y < tilemap.getHeight(); y++) {
                tiles[x][y] = new Tile();
                for (int i = 0; i < bases.length; i++) {
                    tmp.x = x * BOX_SIZE;
                    tmp.y = y * BOX_SIZE;
                    if (bases[i].overlaps(tmp))
                        tiles[x][y].team = Game.teams.get(Game.teams.get(i).id - 1);
                }
            }
        }
        MapLayer waypointLayer = map.getLayers().get("Waypoint");
        waypoints = new HashMap<>();
        // Each Waypoint object is keyed by name. "next" and "previous" hold ';'-separated names
        // (null when absent), and "force_align" defaults to "none".
        for (MapObject waypointObject : waypointLayer.getObjects()) {
            Rectangle rectangle = ((RectangleMapObject) waypointObject).getRectangle();
            String next = waypointObject.getProperties().get("next", String.class);
            String[] nextSplit = null;
            if (next != null)
                nextSplit = next.split(";");
            String previous = waypointObject.getProperties().get("previous", String.class);
            String[] previousSplit = null;
            if (previous != null)
                previousSplit = previous.split(";");
            String alignment = waypointObject.getProperties().get("force_align", "none", String.class);
            Waypoint.ALIGNEMENT align = Waypoint.ALIGNEMENT.NONE;
            if (alignment.equals("vertical")) align = Waypoint.ALIGNEMENT.VERTICAL;
            else if (alignment.equals("horizontal")) align = Waypoint.ALIGNEMENT.HORIZONTAL;
            Waypoint waypoint;
            waypoints.put(waypointObject.getName(), waypoint = new Waypoint(rectangle, waypointObject.getName(), nextSplit, previousSplit, align));
            // "base_entrance" lists team ids separated by ';'. Each team found is linked to the
            // waypoint in both directions, and ids with no matching team are skipped.
            String teams = waypointObject.getProperties().get("base_entrance", String.class);
            if (teams != null)
                for (String s : teams.split(";")) {
                    Team t;
                    if ((t = Game.teams.getById(Short.parseShort(s))) != null) {
                        t.entrances.add(waypoint);
                        waypoint.addTeam(t);
                    }
                }
        }
        // On vertical maps with fewer than four bases, terrain collisions overlapping a
        // noCollision area keep only their half facing the map edge. On a 1280-wide map, a 32-wide
        // box at x = 640 becomes 16 wide at x = 656. Each overlapping area halves it again.
        if (!mapBean.isHorizontal() && bases.length < 4)
            for (Rectangle col : collisionList)
                for (Rectangle col2 : noCollisions) {
                    if (col.overlaps(col2))
                        if (col.x < width / 2) col.width /= 2;
                        else {
                            col.width /= 2;
                            col.x += col.width;
                        }
                }

        // Only the "desert" map shortens a collision to 75% of its height for every taller
        // rectangle it overlaps; an earlier shrink affects later comparisons.
        if (mapBean.getPath().equals("desert")) {
            // separate iterator so every collision can be compared with every other one
            Array.ArrayIterator<Rectangle> it2 = new Array.ArrayIterator<>(collisionList);
            for (Rectangle r : collisionList) {
                while (it2.hasNext()) {
                    Rectangle r2 = it2.next();
                    // r2 can be r itself, but the strict height comparison skips that pair.
                    if (r.overlaps(r2) && r.height < r2.height) {
                        r.height *= 0.75f;
                    }
                }
                it2.reset();
            }
        }

        // Taken last so it includes the halving and desert adjustments above.
        terrainDefaultCollisionList = new Array<>(collisionList);
    }

    /**
     * With an extra layer, logical layer 0 draws map layers 0 and 1 together, and any other layer
     * n draws map layer n + 1, e.g. draw(1) renders map layer 2.
     */
    public void draw(int layer, OrthographicCamera camera) {
        renderer.setView(camera);
        if (mapBean.hasAnExtraLayer()) {
            if (layer == 0)
                renderer.render(new int[]{0, 1});
            else
                renderer.render(new int[]{++layer});
        } else
            renderer.render(new int[]{layer});
    }

    /**
     * Renders every layer through the overridden render, which takes an index array and is not
     * called here.
     */
    public void drawAllDebug(OrthographicCamera camera) {
        renderer.setView(camera);
        renderer.render();
    }

    /**
     * Fills in red every area where a structure cannot go: terrain collisions, existing structure
     * hitboxes and noCollision areas. A selected healing fountain also shows its heal circle in
     * green. Blending is enabled so the half-transparent colours mix with the map below.
     */
    public void drawConstructionMode(ShapeRenderer shapeRenderer) {
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(COLOR_NO_STRUCTURE);
        for (Rectangle rectangle : terrainDefaultCollisionList)
            shapeRenderer.rect(rectangle.getX(), rectangle.getY(), rectangle.getWidth(), rectangle.getHeight());
        for (Structure structure : Game.entityHandler.structureList)
            shapeRenderer.rect(structure.getHitbox().getX(), structure.getHitbox().getY(), structure.getHitbox().getWidth(), structure.getHitbox().getHeight());
        for (Rectangle rectangle : noCollisions)
            shapeRenderer.rect(rectangle.getX(), rectangle.getY(), rectangle.getWidth(), rectangle.getHeight());
        if (Game.getConstruction().selectedStructure instanceof HealingFountain) {
            HealingFountain healingFountain = (HealingFountain) Game.getConstruction().selectedStructure;
            shapeRenderer.setColor(COLOR_HEAL_RANGE);
            shapeRenderer.circle(healingFountain.getCircle().x, healingFountain.getCircle().y, healingFountain.getCircle().radius);
        }
        // drawEdge is called while the shape batch is still open, so it draws in Filled mode.
        Game.getConstruction().drawEdge(shapeRenderer);
        shapeRenderer.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
        shapeRenderer.setColor(Color.WHITE);
    }

    /**
     * Outlines all collisions in the current colour, the player's nearby collisions in yellow and
     * inset by one pixel so they stay visible over the full outline, and waypoints in blue.
     */
    public void drawDebug(ShapeRenderer shapeRenderer) {
        shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
        for (Rectangle rectangle : collisionList)
            shapeRenderer.rect(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
        shapeRenderer.setColor(Color.YELLOW);
        for (Rectangle rectangle : Game.getCloseCollisions(Game.player, Game.player.currentBase))
            shapeRenderer.rect(rectangle.x + 1, rectangle.y + 1, rectangle.width - 2, rectangle.height - 2);
        shapeRenderer.setColor(Color.BLUE);
        for (Waypoint waypoint : waypoints.values())
            shapeRenderer.rect(waypoint.rectangle.x, waypoint.rectangle.y, waypoint.rectangle.width, waypoint.rectangle.height);
        shapeRenderer.end();
        shapeRenderer.setColor(Color.WHITE);
    }

    public int getWidthInTiles() {
        return widthInTiles;
    }

    public int getHeightInTiles() {
        return heightInTiles;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Structure hitboxes join the same list as terrain, so collision checks against collisionList
     * see both. terrainDefaultCollisionList does not.
     */
    public void addStructureCollision(Structure structure) {
        collisionList.add(structure.getHitbox());
    }

    public void dispose() {
        map.dispose();
        renderer.dispose();
    }

    public MapBean.Weather getWeather() {
        return weather;
    }

    /**
     * Converts pixel coordinates to tile indices, runs A* on navGrid and returns tile centres,
     * skipping centres covered by a structure. With BOX_SIZE 32, a start at (100, 50) is tile (3,
     * 1), whose centre is (112, 48). The result is null when either point is outside the map, no
     * path exists, or every point is filtered.
     */
    public Array<Vector2> findPathTo(float x1, float y1, float x2, float y2) {
        Array path = new Array<>();
        if (isInMap(x1, y1) && isInMap(x2, y2)) {
            // Only cell walkability from the terrain is consulted here. Structures are excluded
            // afterwards by filtering points, not by blocking cells.
            List<GridCell> points = finder.findPath((int) (x1 / BOX_SIZE), (int) (y1 / BOX_SIZE),
                    (int) (x2 / BOX_SIZE), (int) (y2 / BOX_SIZE), navGrid);
            if (points == null) return null;
            for (GridCell point : points) {
                Vector2 position = new Vector2(point.x * BOX_SIZE + BOX_SIZE / 2, point.y * BOX_SIZE + BOX_SIZE / 2);
                if (!Game.entityHandler.structureContains(position))
                    path.add(position);
            }
        }
        if (path.size == 0) return null;
        return path;
    }

    public Array<Vector2> findPathTo(Vector2 position1, Vector2 position2) {
        return findPathTo(position1.x, position1.y, position2.x, position2.y);
    }


    /**
     * Only the host or an offline game computes paths. A request is dropped while the character's
     * previous computation is still running.
     */
    public void goTo(final com.renvirex.starrows.entity.Character from, final Entity to) {
        if (Game.isOnline && !Game.isHost()) return;
        if (!from.getPathFinder().computing) {
            // On Android the search runs on a new thread. computing is set before the thread
            // starts so repeated calls in the meantime are ignored.
            if (Gdx.app.getType() == Application.ApplicationType.Android) {
                from.getPathFinder().computing = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            from.setMapPath(findPathTo(from.getPathfindingPosition(), to.getPathfindingPosition()));
                        } catch (Exception ignored) {
                        }
                        // Cleared after the try block, so an exception in the search still frees
                        // the character for a new request.
                        from.getPathFinder().computing = false;
                    }
                }).start();
            } else {
                // On other platforms the path is computed synchronously on the calling thread.
                from.setMapPath(findPathTo(from.getPathfindingPosition(), to.getPathfindingPosition()));
                from.getPathFinder().computing = false;
            }
        }
    }

    /**
     * Bounds are strict and use Game.map's size, so points exactly on x = 0 or y = 0 count as
     * outside.
     */
    public boolean isInMap(float x, float y) {
        return x > 0 && y > 0 && x < Game.map.getWidth() && y < Game.map.getHeight();
    }
}
