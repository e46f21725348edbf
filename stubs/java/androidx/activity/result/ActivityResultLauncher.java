// Stand-in for androidx.activity.result.ActivityResultLauncher: launch(input) hands on to
// android.app.Activity.startActivityForResult (implemented in androidx.activity.ComponentActivity).
package androidx.activity.result;

public abstract class ActivityResultLauncher<I> {
    public abstract void launch(I input);
}
