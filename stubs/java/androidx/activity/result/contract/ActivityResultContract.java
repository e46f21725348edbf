// Stand-in for androidx.activity.result.contract.ActivityResultContract: turns the input into the
// android.content.Intent for startActivityForResult and the returned code and Intent into the result.
package androidx.activity.result.contract;

import android.content.Context;
import android.content.Intent;

public abstract class ActivityResultContract<I, O> {
    public abstract Intent createIntent(Context context, I input);

    public abstract O parseResult(int resultCode, Intent intent);
}
