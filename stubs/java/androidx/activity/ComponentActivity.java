// Stand-in for androidx.activity.ComponentActivity (activity library): only registerForActivityResult.
// Hands on to android.app.Activity: the launcher calls startActivityForResult with its own request code
// and onActivityResult passes the matching result to the registered callback.
package androidx.activity;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike androidx, whose registerForActivityResult throws once the activity has started, this stub
 * accepts a registration at any time.
 */
public class ComponentActivity extends Activity {
    /** Request codes start here; registration n uses REQUEST_CODE_BASE + n. */
    private static final int REQUEST_CODE_BASE = 0xAC00;

    private final List<Launcher<?, ?>> launchers = new ArrayList<>();

    public final <I, O> ActivityResultLauncher<I> registerForActivityResult(
            ActivityResultContract<I, O> contract, ActivityResultCallback<O> callback) {
        Launcher<I, O> launcher = new Launcher<>(contract, callback, REQUEST_CODE_BASE + launchers.size());
        launchers.add(launcher);
        return launcher;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        int index = requestCode - REQUEST_CODE_BASE;
        if (index >= 0 && index < launchers.size()) {
            launchers.get(index).dispatch(resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private final class Launcher<I, O> extends ActivityResultLauncher<I> {
        private final ActivityResultContract<I, O> contract;
        private final ActivityResultCallback<O> callback;
        private final int requestCode;

        Launcher(ActivityResultContract<I, O> contract, ActivityResultCallback<O> callback, int requestCode) {
            this.contract = contract;
            this.callback = callback;
            this.requestCode = requestCode;
        }

        @Override
        public void launch(I input) {
            startActivityForResult(contract.createIntent(ComponentActivity.this, input), requestCode);
        }

        void dispatch(int resultCode, Intent data) {
            callback.onActivityResult(contract.parseResult(resultCode, data));
        }
    }
}
