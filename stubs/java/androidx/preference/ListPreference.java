// Stand-in for androidx.preference.ListPreference: hands on to android.preference.ListPreference
// (entries, entry values, value); callChangeListener is public as in androidx. As in androidx, a click
// shows no dialog of its own: PreferenceFragmentCompat.onDisplayPreferenceDialog shows it.
package androidx.preference;

import android.content.Context;
import android.util.AttributeSet;

public class ListPreference extends android.preference.ListPreference {
    public ListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean callChangeListener(Object newValue) {
        return super.callChangeListener(newValue);
    }

    @Override
    protected void onClick() {
    }
}
