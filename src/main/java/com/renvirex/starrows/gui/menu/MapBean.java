/*
 * Holds the data of one selectable map: its display name and description, the asset folder path,
 * weather, per-player map entries, waypoint ids and layout flags. Name, description and both
 * textures are transient, so any serialization that honors the modifier skips them. Preview and
 * minimap textures are loaded on first request from the map's folder and then reused. The team
 * helpers derive labels and 1-based positions from the number of player maps.
 */
package com.renvirex.starrows.gui.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Array;
import com.renvirex.starrows.utils.BeansLists;

import java.util.Locale;

public class MapBean {

    private transient String name;
    private String path;
    private transient String description;

    private Weather weather;
    private PlayerMap[] playerMaps;

    private String firstWaypointID;
    private String lastWaypointID;

    private boolean isHorizontal;
    private boolean hasAnExtraLayer;

    private transient Texture preview;
    private transient Texture minimap;
    private int nbPlayers;

    /**
     * Leaves every field at its default. playerMaps stays null, so the team helpers throw until it
     * is filled.
     */
    public MapBean() {
    }

    public MapBean(String name, String path, String description, String weather, PlayerMap[] playerMaps, boolean isHorizontal, boolean hasAnExtraLayer) {
        this.name = name;
        this.path = path;
        this.description = description;
        // The weather text is upper-cased in the English locale, so "snowy" becomes SNOWY. An
        // unknown name makes valueOf throw IllegalArgumentException, and a null weather throws
        // NullPointerException.
        this.weather = Weather.valueOf(weather.toUpperCase(Locale.ENGLISH));
        this.playerMaps = playerMaps;
        this.isHorizontal = isHorizontal;
        this.hasAnExtraLayer = hasAnExtraLayer;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * One label per player map entry, letters counting from 'A'. Three entries give "Team A",
     * "Team B", "Team C".
     */
    public Array<String> getTeamLetters() {
        Array<String> stringArray = new Array<>();
        char c = 'A';
        for (int i = 0; i < this.playerMaps.length; i++) {
            stringArray.add("Team " + Character.toString(c));
            c++;
        }
        return stringArray;
    }

    /**
     * 1-based positions. Three player maps give 1, 2, 3.
     */
    public Array<Integer> getTeamPositions() {
        Array<Integer> positions = new Array<>();
        for (int i = 1; i <= this.playerMaps.length; i++) {
            positions.add(i);
        }
        return positions;
    }

    public Weather getWeather() {
        return weather;
    }

    public static MapBean getBenchmarkMap() {
        // Uses the first map in the global list. libGDX Array.first() throws IllegalStateException
        // if the list is empty.
        return BeansLists.getInstance().mapBeanList.first();
    }

    public boolean isHorizontal() {
        return isHorizontal;
    }

    public boolean hasAnExtraLayer() {
        return hasAnExtraLayer;
    }

    public PlayerMap[] getPlayerMaps() {
        return playerMaps;
    }

    public enum Weather {
        DEFAULT, NORMAL, SUNSET, SNOWY, LAVA, THUNDER, DESERT;

        @Override
        public String toString() {
            // Display form: first letter kept upper case, the rest lower-cased, so SUNSET shows as
            // "Sunset".
            return name().substring(0, 1).toUpperCase() + name().substring(1).toLowerCase(Locale.ENGLISH);
        }
    }

    /**
     * Loaded on the first call from maps/<path>/map.png and cached in the field. Linear filtering
     * smooths the preview when it is scaled.
     */
    public Texture getMapPreviewTexture() {
        if (preview == null) {
            preview = new Texture(Gdx.files.internal("maps/" + getPath() + "/map.png"));
            preview.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }
        return preview;
    }

    public Texture getMinimapTexture() {
        if (minimap == null) {
            // Nearest filtering keeps the minimap's pixels sharp when it is scaled, unlike the
            // linear preview.
            minimap = new Texture(Gdx.files.internal("maps/" + getPath() + "/minimap.png"));
            minimap.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        }
        return minimap;
    }
}
