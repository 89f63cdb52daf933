/*
 * Stores the premium flag in the default shared preferences of the given context under the PREMIUM
 * key. Each getInstance call builds a new wrapper, so no instance is shared.
 */
package util;

import android.content.Context;
import android.preference.PreferenceManager;

public class AppPreferences {

    public static final String PREMIUM = "premium";

    private final Context context;

    private AppPreferences(Context context) {
        this.context = context;
    }

    public static AppPreferences getInstance(Context context) {
        return new AppPreferences(context);
    }

    public void setPremium(boolean premium) {
        // apply() saves in the background; the test reads the flag back with false as its default.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREMIUM, premium).apply();
    }
}
