package de.velveza.adaptkey

import android.Manifest
import android.content.pm.PackageManager
import android.provider.ContactsContract
import android.view.View
import android.view.inputmethod.ExtractedTextRequest


import de.velveza.adaptkey.credential.CredentialStore
import de.velveza.adaptkey.credential.LoginFieldKind
import de.velveza.adaptkey.keyboard.InputSurface
import de.velveza.adaptkey.suggestion.Suggestion

// The service's emoji panel, extra row, clipboard chip, and the saved credentials and contact names it offers in the bar.

/** At the start of an input: a fresh contact list, the search ended, the clipboard read. */
fun AdaptKeyService.startPanels() {
    contactNames = null
    emojiPanel?.setSearchActive(false)
    handler.post(AdaptKeyServiceTask(5, this))
}

/** Shows the extra row above the keyboard (the OPEN_SETTINGS_ROW gesture). */
fun AdaptKeyService.showExtraRow() {
    extraRow?.visibility = View.VISIBLE
}

/** The emoji panel's back key: ends the search and returns to the letters. */
fun AdaptKeyService.leaveEmojiPanel() {
    emojiPanel?.setSearchActive(false)
    surface = InputSurface.LETTERS
    showPage()
}

/** When the input ends: a username or e-mail field's text is saved (with saveCredentialsEnabled), a password never. */
fun AdaptKeyService.storeCredential() {
    if (!settings.saveCredentialsEnabled || (loginKind != LoginFieldKind.USERNAME && loginKind != LoginFieldKind.EMAIL)) return
    val text = currentInputConnection?.getExtractedText(ExtractedTextRequest(), 0)?.text?.toString()?.trim()
    if (!text.isNullOrEmpty()) CredentialStore.add(this, text, loginKind)
}

/**
 * The words offered before the dictionary's for [word] after [before] (on the worker): in a
 * username or e-mail field at its start, or in credential mode, the saved credentials of that kind
 * (any kind outside such fields) starting with [word], most used first and pinned; then, with
 * contactsSuggestionsEnabled and READ_CONTACTS granted, the contact names starting with [word].
 */
fun AdaptKeyService.offeredWords(word: String, before: String): List<Suggestion> {
    val kind = loginKind.takeIf { it == LoginFieldKind.USERNAME || it == LoginFieldKind.EMAIL }
    val credentials = if (credentialMode || kind != null && before.isBlank()) {
        CredentialStore.list(this).filter { (kind == null || it.kind == kind) && it.value.startsWith(word, true) }
            .sortedWith(SharedComparator(5)).map { it.value }
    } else emptyList()
    val contacts = if (word.isNotEmpty() && settings.contactsSuggestionsEnabled &&
        checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
    ) {
        (contactNames ?: readContactNames().also { contactNames = it }).filter { it.startsWith(word, true) }
    } else emptyList()
    return (credentials.map { Suggestion(it, 0.0, true) } + contacts.map { Suggestion(it, 0.0, false) }).take(settings.suggestionConfig.maxSuggestions)
}

private fun AdaptKeyService.readContactNames(): List<String> =
    contentResolver.query(ContactsContract.Contacts.CONTENT_URI, arrayOf(ContactsContract.Contacts.DISPLAY_NAME_PRIMARY), null, null, null)
        ?.use { cursor -> buildList { while (cursor.moveToNext()) cursor.getString(0)?.let { add(it) } } }
        ?: emptyList()

/** A tsv asset of `key<TAB>value value ...` lines, in file order. */
fun AdaptKeyService.readWordLists(path: String): Map<String, List<String>> =
    readAsset(path).lines().filter { it.isNotBlank() }
        .associateTo(LinkedHashMap()) { it.substringBefore('\t') to it.substringAfter('\t').split(' ') }

/** Pastes [text] from the clipboard chip after the composing word, then closes the chip. */
fun AdaptKeyService.pasteClip(text: String?) {
    val ic = currentInputConnection ?: return
    if (text == null) return
    if (composing.isNotEmpty()) commitWord(ic, false, "")
    ic.commitText(text, 1)
    dismissClip()
    refreshSuggestions()
}

fun AdaptKeyService.dismissClip() {
    dismissedClip = clipText
    suggestionBar?.showClip(null, null, emptyList())
}
