package de.velveza.adaptkey.settings

import android.content.Context

/**
 * Tells the running keyboard service that the Tier-3 model changed: a new stamp in `adaptkey_state`
 * reaches the service's preference listener, which reloads the provider.
 */
object EngineSync {
    fun sync(context: Context) {
        context.getSharedPreferences("adaptkey_state", Context.MODE_PRIVATE)
            .edit()
            .putLong("tier3_model_stamp", System.currentTimeMillis())
            .apply()
    }
}
