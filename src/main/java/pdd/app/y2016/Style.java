/*
 * Resolves named color keys to color resource values from a day or night palette, and scales
 * dimension resources by the stored font zoom. Both settings come from the default shared
 * preferences. Each public call re-reads them into the static fields, so a changed preference
 * takes effect on the next call without a restart. Night mode builds the day map first, then
 * overrides some keys and adds BG_COLOR and TEXT_WHITE. Keys missing from the map fall back to
 * WHITE.
 */
package pdd.app.y2016;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

/*
 * class Style take care of theme and zoom
 */
public class Style {
    /**
     * Holds color resource ids, not resolved colors, and is replaced with a fresh map on every
     * getColor call.
     */
    private static Map<String, Integer> colors;

    private static void initColors(Context context) {
        colors = new HashMap<>();
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(context);
        boolean night_mode = sPref.getBoolean("night_mode", false);
        if (night_mode) {
            // Day entries are loaded first so the night palette inherits every key it does not
            // override, such as RIGHT or BLUE.
            initDay();
            initNight();
        } else {
            initDay();
        }
    }

    private static void initNight() {
        // BG_COLOR and TEXT_WHITE exist only in the night map, so in day mode getColor resolves
        // them through the WHITE fallback.
        colors.put("BG_COLOR", R.color.NIGHT_BG_COLOR);
        colors.put("TEXT_WHITE", R.color.NIGHT_TEXT_WHITE);
        colors.remove("WHITE");
        // In night mode WHITE points at the night background color, so anything drawn with WHITE
        // blends into the dark background.
        colors.put("WHITE", R.color.NIGHT_BG_COLOR);
        colors.remove("WHITE_GREY");
        colors.put("WHITE_GREY", R.color.NIGHT_LIGHT_GRAY);
        colors.remove("GREY");
        colors.put("GREY", R.color.NIGHT_GRAY);
        colors.remove("HIDDEN");
        colors.put("HIDDEN", R.color.NIGHT_HIDDEN);
        colors.remove("tabDefaultTextColor");
        colors.put("tabDefaultTextColor", R.color.NIGHT_TEXT_WHITE);
        colors.remove("statusWrongColor");
        colors.put("statusWrongColor", R.color.WRONG);
        colors.remove("statusCorrectColor");
        colors.put("statusCorrectColor", R.color.RIGHT);
    }

    private static void initDay() {
        colors.put("RIGHT", R.color.RIGHT);
        colors.put("WRONG", R.color.WRONG);
        colors.put("BLUE", R.color.BLUE);
        colors.put("ORANGE", R.color.ORANGE);
        colors.put("WHITE", R.color.WHITE);
        colors.put("GREY", R.color.GREY);
        colors.put("HIDDEN", R.color.HIDDEN);
        colors.put("WHITE_GREY", R.color.WHITE_GREY);
        colors.put("indicatorColor", R.color.indicatorColor);
        colors.put("underlineColor", R.color.underlineColor);
        colors.put("statusWrongColor", R.color.statusWrongColor);
        colors.put("statusCorrectColor", R.color.statusCorrectColor);
        colors.put("statusHiddenColor", R.color.statusHiddenColor);
        colors.put("statusDefaultColor", R.color.statusDefaultColor);
        colors.put("statusSection1Color", R.color.statusSection1Color);
        colors.put("statusSection2Color", R.color.statusSection2Color);
        colors.put("statusSection3Color", R.color.statusSection3Color);
        colors.put("statusSection4Color", R.color.statusSection4Color);
        colors.put("tabDefaultTextColor", R.color.tabDefaultTextColor);
        colors.put("tabActiveTextColor", R.color.tabActiveTextColor);
        colors.put("background_tab_pressed", R.color.background_tab_pressed);
    }

    /**
     * Rebuilds the palette, looks up the key and resolves the id through Resources. An unknown key
     * such as "TEXT_WHITE" in day mode yields the day WHITE color.
     */
    public static int getColor(Context context, String color) {
        initColors(context);
        int tmp;
        if (colors.containsKey(color)) {
            tmp = colors.get(color);
        } else {
            tmp = colors.get("WHITE");
        }
        return context.getResources().getColor(tmp);
    }

    /**
     * Stays 0 until the first zoomInit, which falls back to 1.0 when font_size has never been
     * saved.
     */
    private static float zoom = 0;

    private static void zoomInit(final Context c) {
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(c);
        zoom = sPref.getFloat("font_size", 1.0f);
    }

    /**
     * Dimensions come back in pixels, so a 16px dimension at zoom 1.25 gives 20.0.
     */
    public static float getTextSize(final Context c, final int id) {
        zoomInit(c);
        return (c.getResources().getDimension(id) * zoom);
    }

    /**
     * The cast truncates: 33px at zoom 1.25 is 41.25, which is returned as 41.
     */
    public static int getRowSize(final Context c, final int id) {
        zoomInit(c);
        return (int)(c.getResources().getDimension(id) * zoom);
    }

    public static float getZoom(final Context c) {
        zoomInit(c);
        return zoom;
    }

}
