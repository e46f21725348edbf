/*
 * Runs one of two background jobs, chosen by kind, over three untyped slots. Kind 0 closes the
 * replaced Tier 3 providers and posts the new provider's attach or detach. Any other kind imports
 * a language pack zip from a content Uri. It copies the pack to a cache scratch file, reads its
 * version, installs it only when it is newer than the installed pack, and otherwise records the
 * catalog version as suppressed. The outcome goes to the activity's UI thread as a Result.
 */
package de.velveza.adaptkey

import android.content.Context
import android.net.Uri

import de.velveza.adaptkey.dictionary.LanguagePackCatalog
import de.velveza.adaptkey.dictionary.LanguagePackInstaller
import de.velveza.adaptkey.dictionary.LanguagePackInstaller.VersionCheck
import de.velveza.adaptkey.download.DownloadFileSupport
import de.velveza.adaptkey.language.CharNgrams
import de.velveza.adaptkey.prediction.onnx.OnnxTier3Provider
import de.velveza.adaptkey.settings.LanguagePacksActivity

import java.io.File
import java.io.FileOutputStream
import java.util.ArrayList
import java.util.zip.ZipFile

class AdaptKeyWorkerTask(
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val kind: Int,
) : Runnable {
    override fun run() {
        // The three slots are untyped and each kind casts them differently, so a mismatched
        // kind and arguments fail with ClassCastException here.
        when (kind) {
            // openTier3Provider schedules this with the providers it replaced, the service and the
            // newly built provider.
            0 -> AdaptKeyService.swapTier3Provider(first as ArrayList<OnnxTier3Provider>, second as AdaptKeyService, third as OnnxTier3Provider)
            else -> {
                val uri = second as Uri
                val activity = first as LanguagePacksActivity
                val entry = third as LanguagePackCatalog.Entry
                val language = entry.language
                // Whether the language was installed before this import; it decides both the
                // version comparison and whether the active language changes afterwards.
                val installed = CharNgrams.loadInstalled(activity).contains(language)
                val scratch = File(activity.cacheDir, "pack-import.zip")

                // An exception from copying, reading the version or installing becomes a failed
                // Result instead of escaping the worker; the scratch file is deleted either way.
                val result = runCatching {
                        activity.contentResolver.openInputStream(uri).use { input ->
                            requireNotNull(input) { "cannot open $uri" }
                            FileOutputStream(scratch).use { out -> input.copyTo(out, DEFAULT_BUFFER_SIZE) }
                        }
                        val version = ZipFile(scratch).use { zip -> LanguagePackInstaller.readVersion(zip, language) }
                        val installedVersion =
                            if (installed) CharNgrams.installedVersion(activity, language) else null
                        // Only a newer pack than the installed one gets installed
                        val check =
                            when {
                                // With nothing installed the pack installs; with version 3
                                // installed, a version 4 pack installs, 3 is already current and 2
                                // is older.
                                installedVersion == null || version > installedVersion -> VersionCheck.INSTALL
                                version == installedVersion -> VersionCheck.ALREADY_CURRENT
                                else -> VersionCheck.OLDER_THAN_INSTALLED
                            }
                        when (check) {
                            VersionCheck.INSTALL -> {
                                LanguagePackInstaller.install(
                                    scratch,
                                    File(activity.filesDir, "language_packs"),
                                    language,
                                )
                                CharNgrams.addInstalled(activity, language, version)
                                // Only a newly added language becomes active; writing
                                // active_language into adaptkey_state fires the service's state
                                // listener, which switches to it.
                                if (!installed) {
                                    activity.getSharedPreferences("adaptkey_state", Context.MODE_PRIVATE)
                                        .edit()
                                        .putString("active_language", language.name)
                                        .apply()
                                }
                            }
                            VersionCheck.ALREADY_CURRENT, VersionCheck.OLDER_THAN_INSTALLED -> {
                                // Stores the catalog entry's version, not the pack's, under a
                                // per-language key.
                                CharNgrams.installedPrefs(activity)
                                    .edit()
                                    .putInt("suppressed_catalog_${language.name}", entry.version)
                                    .apply()
                            }
                        }
                        check
                    }
                scratch.delete()
                if (result.isSuccess) {
                    // The imported source file is considered for deletion only after success; a
                    // failed import leaves it in place.
                    DownloadFileSupport.deleteIfRecentlyCreated(activity, uri)
                }
                activity.runOnUiThread(AdaptKeyUiTask(activity, result, 10))
            }
        }
    }
}
