package de.velveza.adaptkey.download

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract

import java.io.File

/**
 * Clean-up after importing a file the user downloaded in the browser: the download served its
 * purpose once its content is copied into app storage.
 */
object DownloadFileSupport {

    /** A file modified at most this long ago counts as the download the user just made. */
    const val RECENT_WINDOW_MS = 5 * 60 * 1000L

    /**
     * Deletes the picked file at [uri] when it was created within the last few minutes (its last
     * modification time, which a finished download sets); an older file was not just downloaded
     * for this import and is left alone. Returns whether it was deleted. A provider that refuses
     * the deletion leaves the file in place.
     */
    @JvmStatic
    fun deleteIfRecentlyCreated(context: Context, uri: Uri): Boolean {
        val modified = lastModified(context, uri) ?: return false
        if (System.currentTimeMillis() - modified > RECENT_WINDOW_MS) return false
        return runCatching {
            when {
                uri.scheme == ContentResolver.SCHEME_FILE -> File(uri.path!!).delete()
                DocumentsContract.isDocumentUri(context, uri) ->
                    DocumentsContract.deleteDocument(context.contentResolver, uri)
                else -> context.contentResolver.delete(uri, null, null) > 0
            }
        }.getOrDefault(false)
    }

    /** The file's last modification time in milliseconds, or null when the provider has none. */
    private fun lastModified(context: Context, uri: Uri): Long? {
        if (uri.scheme == ContentResolver.SCHEME_FILE) {
            // File.lastModified is 0 for a missing file, which reads as old.
            return File(uri.path ?: return null).lastModified()
        }
        return runCatching {
            context.contentResolver.query(
                uri, arrayOf(DocumentsContract.Document.COLUMN_LAST_MODIFIED), null, null, null,
            )?.use { cursor ->
                if (cursor.moveToFirst() && !cursor.isNull(0)) cursor.getLong(0) else null
            }
        }.getOrNull()
    }
}
