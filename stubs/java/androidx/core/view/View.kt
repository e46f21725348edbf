// Stand-in for androidx.core.view.updatePadding (core-ktx extension on View): hands on to
// android.view.View.setPadding, keeping every edge not named.
package androidx.core.view

import android.view.View

inline fun View.updatePadding(
    left: Int = paddingLeft,
    top: Int = paddingTop,
    right: Int = paddingRight,
    bottom: Int = paddingBottom,
) {
    setPadding(left, top, right, bottom)
}
