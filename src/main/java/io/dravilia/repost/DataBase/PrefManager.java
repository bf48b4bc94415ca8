/*
 * Wraps the private "Prefs_" preferences to track whether the app has been launched before; the
 * flag reads true until setFirstTimeLaunch stores another value.
 */
package io.dravilia.repost.DataBase;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;

    public PrefManager(Context context) {
        pref = context.getSharedPreferences("Prefs_", Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean("first_run", isFirstTime);
        editor.apply();
    }

    public boolean isFirstTimeLaunch() {
        return pref.getBoolean("first_run", true);
    }


}
