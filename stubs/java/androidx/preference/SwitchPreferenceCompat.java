// Stand-in for androidx.preference.SwitchPreferenceCompat: hands on to android.preference.SwitchPreference
// (isChecked/setChecked come from there).
package androidx.preference;

import android.content.Context;
import android.util.AttributeSet;

public class SwitchPreferenceCompat extends android.preference.SwitchPreference {
    public SwitchPreferenceCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
