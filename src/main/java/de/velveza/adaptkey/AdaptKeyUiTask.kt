/*
 * Runnable that holds a target and one argument, and finishes a step of work chosen by kind. Some
 * kinds update the service with stores, suggestions or a clipboard chip, or replay a parked key
 * press. Others report backup, language-pack or model-import results on their activities. Target
 * and argument are cast to the types each kind expects, so a mismatched pair throws
 * ClassCastException. Kind 11 copies the model itself, then queues a new task with kind 12 on the
 * UI thread; the final branch handles that task.
 */
package de.velveza.adaptkey

import android.net.Uri
import android.widget.LinearLayout
import android.widget.Toast

import de.velveza.adaptkey.dictionary.LanguagePackInstaller
import de.velveza.adaptkey.download.DownloadFileSupport
import de.velveza.adaptkey.keyboard.AdaptKeyboardView
import de.velveza.adaptkey.settings.BackupActivity
import de.velveza.adaptkey.settings.LanguagePacksActivity
import de.velveza.adaptkey.settings.Tier3ModelActivity

import java.io.File

class AdaptKeyUiTask(
  val target: Any,
  val argument: Any,
  val kind: Int,
) : Runnable {
  public override fun run() {
    when (kind) {
      0 -> {
        AdaptKeyService.installStores(target as AdaptKeyService, argument as LinkedHashMap<*, *>)
        return
      }
      4 -> {
        AdaptKeyService.showComputedSuggestions(target as AdaptKeyService, argument as List<*>)
        return
      }
      5 -> {
        AdaptKeyService.showClipboardChip(target as AdaptKeyService, argument as String)
        return
      }
      6 -> {
        val keyboardView = target as AdaptKeyboardView
        // With no listener attached, the parked press is dropped without effect.
        val listener = keyboardView.onKeyListener ?: return
        val parkedPress = argument as AdaptKeyboardView.ParkedPress
        // Replays the press with the position, ambiguity and weight recorded when it was parked.
        listener.onKey(parkedPress.key, parkedPress.downX, parkedPress.downY, parkedPress.ambiguity, parkedPress.recordWeight)
        return
      }
      7 -> {
        val activity = target as BackupActivity
        activity.setBusy(false)
        val failed = (argument as Result<*>).isFailure
        // The same success or failure string goes to the result view and to a short toast.
        activity.resultView.text = activity.getString(if (!failed) R.string.d278_export_success else R.string.d278_export_failed)
        Toast.makeText(activity, if (!failed) R.string.d278_export_success else R.string.d278_export_failed, Toast.LENGTH_SHORT).show()
        return
      }
      8 -> {
        val activity = target as BackupActivity
        activity.setBusy(false)
        activity.resultView.text = argument as String
        return
      }
      9 -> {
        (target as LanguagePacksActivity).scrollRoot.smoothScrollTo(0, (argument as LinearLayout).top)
        return
      }
      10 -> {
        val activity = target as LanguagePacksActivity
        // Busy is cleared and the list rebuilt before the message is chosen; it is rebuilt again
        // after the toast.
        activity.busy = false
        activity.rebuild()
        val result = argument as Result<*>
        // The mismatch check comes first, so a language mismatch takes priority over the generic
        // import-failed message.
        val mismatch = result.exceptionOrNull() as? LanguagePackInstaller.LanguageMismatchException
        val message = if (mismatch != null) {
          activity.getString(R.string.d280_language_mismatch, mismatch.declaredCode, mismatch.expectedCode)
        } else if (result.isFailure) {
          activity.getString(R.string.d280_import_failed)
        } else if (result.getOrNull() == LanguagePackInstaller.VersionCheck.OLDER_THAN_INSTALLED) {
          activity.getString(R.string.d280_older_than_installed)
        } else if (result.getOrNull() == LanguagePackInstaller.VersionCheck.ALREADY_CURRENT) {
          activity.getString(R.string.d280_already_current)
        } else {
          activity.getString(R.string.d280_imported)
        }
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
        activity.rebuild()
        return
      }
      11 -> {
        val uri = argument as Uri
        val activity = target as Tier3ModelActivity
        // Copy the picked model into app storage; any failure becomes a failed Result
        val outcome = runCatching {
          // use closes the stream even if installModel throws; a null stream fails requireNotNull, and
          // runCatching turns both into a failed Result.
          activity.contentResolver.openInputStream(uri).use { stream ->
            requireNotNull(stream) { "cannot open $uri" }
            installModel(File(activity.filesDir, "tier3-model"), stream)
          }
        }
        // The picked source is deleted only after a successful copy, and only if
        // deleteIfRecentlyCreated judges it eligible.
        if (outcome.isSuccess) {
          DownloadFileSupport.deleteIfRecentlyCreated(activity, uri)
        }
        // runOnUiThread runs the task at once if already on the UI thread, otherwise it posts it;
        // kind 12 lands in the final branch.
        activity.runOnUiThread(AdaptKeyUiTask(activity, outcome, 12))
        return
      }
      else -> {
        val activity = target as Tier3ModelActivity
        activity.setBusy(false)
        // One long toast covers both outcomes, then refresh updates the screen to the new state.
        Toast.makeText(activity, if (!(argument as Result<*>).isFailure) R.string.c06_model_imported else R.string.c06_model_import_failed, Toast.LENGTH_LONG).show()
        activity.refresh()
        return
      }
    }
  }
}
