package androidx.profileinstaller;

import android.content.Context;

import androidx.startup.Initializer;
import androidx.transition.Transition$1;

import de.velveza.adaptkey.AdaptKeyService$$ExternalSyntheticLambda16;

import java.util.Collections;
import java.util.List;

public class ProfileInstallerInitializer implements Initializer {

    @Override // androidx.startup.Initializer
    public final List dependencies() {
        // An empty list lets startup run this initializer without first creating any other.
        return Collections.emptyList();
    }

    @Override // androidx.startup.Initializer
    public final Object create(Context context) {
        // The callback gets the application context, which outlives any activity context passed
        // in.
        Context applicationContext = context.getApplicationContext();
        ProfileInstallerInitializer$Choreographer16Impl.postFrameCallback(new AdaptKeyService$$ExternalSyntheticLambda16(this, applicationContext, 3));
        return new Transition$1(24);
    }
}
