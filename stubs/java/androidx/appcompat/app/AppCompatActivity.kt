// Stand-in for androidx.appcompat.app.AppCompatActivity: extends androidx.activity.ComponentActivity, which
// hands on to android.app.Activity (framework action bar and theme instead of AppCompat's). Like AppCompat
// it re-declares findViewById (handing on to Activity.findViewById), so that Kotlin callers do not get the
// View? that android-all's @Nullable on Activity.findViewById would give them. Kotlin, because a Java
// override inherits that @Nullable.
package androidx.appcompat.app

import android.view.View
import androidx.activity.ComponentActivity

open class AppCompatActivity : ComponentActivity() {
    @Suppress("UNCHECKED_CAST")
    override fun <T : View?> findViewById(id: Int): T = super.findViewById<T>(id) as T
}
