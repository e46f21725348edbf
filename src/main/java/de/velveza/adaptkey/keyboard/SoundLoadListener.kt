/*
 * Marks the view's click or accept sound as ready once SoundPool finishes loading that sample.
 * Failed loads (non-zero status) and any other sample IDs are ignored.
 */
package de.velveza.adaptkey.keyboard

import android.media.SoundPool

class SoundLoadListener(
    private val view: AdaptKeyboardView
) : SoundPool.OnLoadCompleteListener {

    override fun onLoadComplete(pool: SoundPool, sampleId: Int, status: Int) {
        if (status != 0) return
        when (sampleId) {
            view.clickSoundId -> view.clickSoundLoaded = true
            view.acceptSoundId -> view.acceptSoundLoaded = true
        }
    }
}
