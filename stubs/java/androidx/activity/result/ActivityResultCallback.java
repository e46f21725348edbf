// Stand-in for androidx.activity.result.ActivityResultCallback: called by androidx.activity.ComponentActivity
// from android.app.Activity.onActivityResult with the contract's parsed result.
package androidx.activity.result;

public interface ActivityResultCallback<O> {
    void onActivityResult(O result);
}
