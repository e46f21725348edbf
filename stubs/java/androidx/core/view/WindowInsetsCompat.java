// Stand-in for androidx.core.view.WindowInsetsCompat: wraps android.view.WindowInsets; getInsets and
// Type hand on to WindowInsets.getInsets and android.view.WindowInsets.Type.
package androidx.core.view;

import android.view.WindowInsets;

import androidx.core.graphics.Insets;

public final class WindowInsetsCompat {
    private final WindowInsets insets;

    private WindowInsetsCompat(WindowInsets insets) {
        this.insets = insets;
    }

    /**
     * Accepts null, whereas androidx's toWindowInsetsCompat throws on a null WindowInsets.
     */
    public static WindowInsetsCompat toWindowInsetsCompat(WindowInsets insets) {
        return new WindowInsetsCompat(insets);
    }

    public WindowInsets toWindowInsets() {
        return insets;
    }

    public Insets getInsets(int typeMask) {
        return Insets.toCompatInsets(insets.getInsets(typeMask));
    }

    public static final class Type {
        private Type() {
        }

        public static int systemBars() {
            return WindowInsets.Type.systemBars();
        }

        public static int navigationBars() {
            return WindowInsets.Type.navigationBars();
        }
    }
}
