package de.velveza.adaptkey.settings

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.widget.Button
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import de.velveza.adaptkey.R
import java.io.File

/**
 * The Tier-3 LM settings entry: the main button opens [Tier3ModelActivity] (download / import / status)
 * and its label shows whether the model is installed; a secondary button opens a short "learn more" dialog.
 */
class Tier3ModelPreference
    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
    ) : Preference(context, attrs) {
        init {
            layoutResource = R.layout.preference_tier3_model
            // The row itself ignores taps; only its two buttons respond.
            isSelectable = false
        }

        override fun onBindViewHolder(holder: PreferenceViewHolder) {
            super.onBindViewHolder(holder)
            // Must match Tier3ModelActivity's modelDir and file name, or the label and the screen
            // disagree.
            val ready = File(File(context.filesDir, "tier3-model"), "model.onnx").isFile
            (holder.findViewById(R.id.tier3_pref_setup) as Button).apply {
                // Set at bind time, so the label changes only when the preference is bound again.
                setText(if (ready) R.string.c06_model_pref_ready else R.string.c06_model_pref_setup_now)
                setOnClickListener {
                    // Inside Button.apply, plain `context` would mean the button's context, so the
                    // preference's is named explicitly.
                    val prefContext = this@Tier3ModelPreference.context
                    prefContext.startActivity(Intent(prefContext, Tier3ModelActivity::class.java))
                }
            }
            // "Learn more": a short dialog, not a webpage
            (holder.findViewById(R.id.tier3_pref_learn_more) as Button).setOnClickListener {
                AlertDialog
                    .Builder(context)
                    .setTitle(R.string.c06_model_details_title)
                    .setMessage(R.string.c06_model_details)
                    .setPositiveButton(android.R.string.ok, null)
                    .show()
            }
        }
    }
