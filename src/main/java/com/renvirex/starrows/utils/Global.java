/*
 * Process-wide static state shared across the game: screen size and resolution flags, debug
 * toggles, a scratch vector, and a cached camera zoom.
 */
package com.renvirex.starrows.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;

public final class Global {

    /**
     * Temporary variable
     */
    public static Vector2 tmp = new Vector2();
    public static int width;
    public static int height;

    public static boolean isSmallRes;
    public static boolean fastforward;

    public static boolean debugStructures, debugCharacterlist;
    private static float computedZoom = 0f;

    /**
     * The zoom is computed on the first call and cached, with 0 meaning not yet computed, so
     * isSmallRes must be set before then. For example, a 480x800 screen gives (1 + 1) / 4 = 0.5,
     * or (1 + 1) / 6 when isSmallRes is set.
     */
    public static float computeZoom() {
        if (computedZoom == 0) {
            int resMultiplier = isSmallRes ? (int) (4 * 1.5) : 4;
            computedZoom = ((float) (Const.BASE_RESOLUTION_WIDTH) / Gdx.graphics.getWidth() + (float) (Const.BASE_RESOLUTION_HEIGHT) / Gdx.graphics.getHeight()) / resMultiplier;
        }

        return computedZoom;
    }
}
