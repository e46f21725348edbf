// Stand-in for androidx.preference.PreferenceManager: only getDefaultSharedPreferences, which hands on to
// android.preference.PreferenceManager.getDefaultSharedPreferences (the same "<package>_preferences" file).
package androidx.preference;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceManager {
    private PreferenceManager() {
    }

    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(context);
    }
}
