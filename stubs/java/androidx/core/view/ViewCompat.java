// Stand-in for androidx.core.view.ViewCompat: only setOnApplyWindowInsetsListener, which hands on to
// android.view.View.setOnApplyWindowInsetsListener, wrapping the framework WindowInsets in WindowInsetsCompat.
package androidx.core.view;

import android.view.View;

public final class ViewCompat {
    private ViewCompat() {
    }

    public static void setOnApplyWindowInsetsListener(View view, OnApplyWindowInsetsListener listener) {
        view.setOnApplyWindowInsetsListener(listener == null ? null
                : (v, insets) -> listener.onApplyWindowInsets(v, WindowInsetsCompat.toWindowInsetsCompat(insets)).toWindowInsets());
    }
}
