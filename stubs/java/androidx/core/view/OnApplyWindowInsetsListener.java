// Stand-in for androidx.core.view.OnApplyWindowInsetsListener: the compat form of
// android.view.View.OnApplyWindowInsetsListener, installed through ViewCompat.setOnApplyWindowInsetsListener.
package androidx.core.view;

import android.view.View;

public interface OnApplyWindowInsetsListener {
    WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets);
}
