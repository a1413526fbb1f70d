package com.renvirex.starrows.utils;

import com.badlogic.gdx.graphics.Color;

public final class Const {

    public static final String HISTORIC_FILE = "historic.aro";

    public static final int MENU_TITLE_PADDING = 40;
    public static final int MINIMUM_WIDTH = 240;
    public static final int MINIMUM_HEIGHT = 320;
    /**
     * Reference resolution that Global.computeZoom scales against.
     */
    public static final int BASE_RESOLUTION_WIDTH = 480;
    public static final int BASE_RESOLUTION_HEIGHT = 800;

    public static final String SAVE_FILE = "quicksave.aro";

    // --------------------------------------------------------------------
    // =======================  GAME CONFIGURATION  =======================
    // ---------------------------------------------------------------------

    public static final boolean DEBUG = false;
    public static final boolean DEMO = false;
    public static final boolean LOG = false;          /*!< choose true if you want the game to enter in a verbose mode */
    public static final int FORCE_HERO = -1; // value among the value of Hero enum or -1

    public static final boolean FAST_DEFENDERS = false;
    public static final boolean CHEATS_ENABLED = false;
    public static final boolean DEBUG_PATH = false;
    public static final boolean DEBUG_AI_HERO = false;
    /** The online menus use the server on this machine (-Dstarrows.local=true) instead of the remote one. */
    public static boolean DEBUG_ONLINE_TO_LOCAL = Boolean.getBoolean("starrows.local");
    public static final boolean DEBUG_MENU = false;

    public final static float VERSION = 6.7f; /*!< Version number of the current release */

    /**
     * Rounds to one decimal: Math.round(6.7f * 10) is 67, then 67 / 10f gives 6.7.
     */
    public static final float ROUNDED_VERSION = Math.round(VERSION * 10) / 10f;

    /**
     * Additionnal type of builds of the same release
     **/
    public static final String VERSION_FLAVOUR = "";

    /**
     * Black at half opacity. Color is mutable, so changing this instance changes it for every
     * user.
     */
    public static final Color SHADOW_COLOR = new Color(0f, 0f, 0f, 0.5f);
}
