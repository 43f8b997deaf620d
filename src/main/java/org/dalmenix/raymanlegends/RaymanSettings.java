package org.dalmenix.raymanlegends;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/** Where the game's data is: an external folder path kept in SharedPreferences, or a fallback. */
final class RaymanSettings {
    private static final String PREFS = "rayman_settings";
    private static final String KEY_EXTERNAL_GAME_PATH = "external_game_path";

    private RaymanSettings() {}

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** commit() rather than apply(), so the :game process finds the path on disk at its start. */
    static void setExternalGamePath(Context context, String path) {
        prefs(context).edit().putString(KEY_EXTERNAL_GAME_PATH, path).commit();
    }

    static void clearExternalGamePath(Context context) {
        prefs(context).edit().remove(KEY_EXTERNAL_GAME_PATH).commit();
    }

    /** The stored external path, else fallback. */
    static File getConfiguredGameDirectory(Context context, File fallback) {
        String path = prefs(context).getString(KEY_EXTERNAL_GAME_PATH, null);
        return path != null ? new File(path) : fallback;
    }
}
