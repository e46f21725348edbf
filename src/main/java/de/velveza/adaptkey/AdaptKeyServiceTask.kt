package de.velveza.adaptkey

// Runs one of the service callbacks, selected by kind.
class AdaptKeyServiceTask(private val kind: Int, private val service: AdaptKeyService) : Runnable {
    override fun run() {
        // Any kind outside 0 to 9 falls through to releaseResources and never fails, so a wrong
        // id silently runs the default callback.
        when (kind) {
            0 -> AdaptKeyService.loadStoresInBackground(service)
            1 -> AdaptKeyService.resortSuggestionBar(service)
            2 -> AdaptKeyService.endCursorControlHint(service)
            3 -> AdaptKeyService.saveOffsetModelNow(service)
            4 -> AdaptKeyService.sweepExpiredEntries(service)
            5 -> AdaptKeyService.readClipboard(service)
            6 -> AdaptKeyService.commitPendingGlide(service)
            7 -> AdaptKeyService.closeUndoWindow(service)
            8 -> AdaptKeyService.endShiftGrace(service)
            9 -> AdaptKeyService.detectLanguageNow(service)
            else -> AdaptKeyService.releaseResources(service)
        }
    }
}
