// Stand-in for androidx.preference.PreferenceViewHolder: holds the row view that
// android.preference.Preference.onBindView binds; findViewById hands on to that View.
package androidx.preference;

import android.view.View;

public class PreferenceViewHolder {
    public final View itemView;

    PreferenceViewHolder(View itemView) {
        this.itemView = itemView;
    }

    public View findViewById(int id) {
        return itemView.findViewById(id);
    }
}
