/*
 * Lets one object stand in for the many keyboard, suggestion bar, extra row, emoji panel and
 * insets listener interfaces, and forwards each callback to a static AdaptKeyService handler.
 * Every handler takes the held service as its first argument, followed by the callback's own
 * arguments unchanged. Nothing is stored or computed here: each callback is one call, and the
 * service decides what the event does. Several instances can be built with different kinds and
 * registered on different views, since the views only see the interface they need.
 */
package de.velveza.adaptkey

import android.view.View

import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

import de.velveza.adaptkey.emoji.EmojiPanelView
import de.velveza.adaptkey.gesture.GestureAction
import de.velveza.adaptkey.keyboard.AdaptKeyboardView
import de.velveza.adaptkey.keyboard.ExtraRowView
import de.velveza.adaptkey.keyboard.Key
import de.velveza.adaptkey.suggestion.BlacklistConfirmationRequest
import de.velveza.adaptkey.suggestion.Suggestion
import de.velveza.adaptkey.suggestion.SuggestionBarView
import de.velveza.adaptkey.touch.AmbiguityResult

import kotlin.jvm.functions.Function1

/**
 * One instance can be registered as any of these listeners; kind is only consulted in onKey, and
 * the query and insets callbacks behave the same for every kind.
 */
class AdaptKeyServiceListeners(
  val kind: Int,
  val service: AdaptKeyService,
) : EmojiPanelView.OnEmojiSelectedListener, SuggestionBarView.OnBlacklistConfirmRejectedListener, SuggestionBarView.OnSwipeDownListener, ExtraRowView.OnEmojiClickListener, ExtraRowView.OnSettingsClickListener, ExtraRowView.OnCredentialModeClickListener, ExtraRowView.OnTouchZoneToggleClickListener, ExtraRowView.OnUrlModeToggleClickListener, EmojiPanelView.OnSearchListener, ExtraRowView.OnGlideToggleClickListener, ExtraRowView.OnSwipeDownListener, OnApplyWindowInsetsListener, Function1<Any?, Any?>, SuggestionBarView.OnItemClickListener, SuggestionBarView.OnBlacklistListener, SuggestionBarView.OnForgetLearnedListener, SuggestionBarView.OnForbidLearnedListener, AdaptKeyboardView.OnKeyListener, AdaptKeyboardView.OnLongPressListener, AdaptKeyboardView.OnSwipeListener, AdaptKeyboardView.OnBackspaceRepeatListener, AdaptKeyboardView.OnBackspaceRepeatEndListener, AdaptKeyboardView.OnLongPressPopupListener {
  /**
   * Used as Function1 for search queries; a non-String argument throws ClassCastException.
   */
  public override fun invoke(p0: Any?): Any? = AdaptKeyService.handleQuery(service, p0 as String)

  /**
   * Inset handling is delegated unchanged and ignores kind.
   */
  public override fun onApplyWindowInsets(view: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat = AdaptKeyService.applyWindowInsets(service, view, windowInsets)

  /**
   * Kind 17 routes to handleKeyPress; every other kind goes to handleEmojiSearchKeyPress with the same
   * arguments.
   */
  public override fun onKey(key: Key, downX: Float, downY: Float, result: AmbiguityResult, recordWeight: Double) {
    // The match is exact: a kind of 16 or 18 goes to the emoji search handler like any other, so a
    // wrong kind at construction sends key presses to search instead of handleKeyPress.
    when (kind) {
        17 -> {
        AdaptKeyService.handleKeyPress(service, key, downX, downY, result, recordWeight)
        return
      }
      else -> AdaptKeyService.handleEmojiSearchKeyPress(service, key, downX, downY, result, recordWeight)
}
  }

  /**
   * Kind is ignored here and in every callback below, so any instance forwards these events the
   * same way.
   */
  public override fun onLongPress(key: Key) = AdaptKeyService.handleLongPress(service, key)

  /**
   * The chosen popup text is forwarded together with the key it came from, so the service gets
   * both.
   */
  public override fun onPopupSelected(key: Key, text: String) = AdaptKeyService.handlePopupSelected(service, key, text)

  /**
   * The view has already turned the gesture into a GestureAction; this only passes it on.
   */
  public override fun onSwipe(action: GestureAction) = AdaptKeyService.handleSwipe(service, action)

  /**
   * Repeat and repeat end are separate callbacks, so the service gets one call for each repeat the
   * view reports and a final call when it stops.
   */
  public override fun onBackspaceRepeat() = AdaptKeyService.handleBackspaceRepeat(service)

  public override fun onBackspaceRepeatEnd() = AdaptKeyService.handleBackspaceRepeatEnd(service)

  /**
   * index is the suggestion's position in the bar, forwarded alongside the suggestion itself.
   */
  public override fun onItemClick(index: Int, suggestion: Suggestion) = AdaptKeyService.handleSuggestionClick(service, index, suggestion)

  /**
   * Blacklist, forget and forbid each pass only the word string, and the service decides what each
   * of them changes.
   */
  public override fun onBlacklist(word: String) = AdaptKeyService.handleBlacklist(service, word)

  public override fun onForgetLearned(word: String) = AdaptKeyService.handleForgetLearned(service, word)

  public override fun onForbidLearned(word: String) = AdaptKeyService.handleForbidLearned(service, word)

  /**
   * The whole confirmation request is forwarded, not just its word.
   */
  public override fun onBlacklistConfirmRejected(request: BlacklistConfirmationRequest) = AdaptKeyService.handleBlacklistConfirmRejected(service, request)

  /**
   * The suggestion bar and the extra row share this swipe-down callback.
   */
  public override fun onSwipeDown() = AdaptKeyService.handleSwipeDown(service)

  /**
   * The extra row buttons carry no arguments, so each one maps one to one onto its own service
   * handler.
   */
  public override fun onEmojiClick() = AdaptKeyService.handleEmojiClick(service)

  public override fun onSettingsClick() = AdaptKeyService.handleSettingsClick(service)

  public override fun onCredentialModeClick() = AdaptKeyService.handleCredentialModeClick(service)

  public override fun onTouchZoneToggleClick() = AdaptKeyService.handleTouchZoneToggleClick(service)

  public override fun onUrlModeToggleClick() = AdaptKeyService.handleUrlModeToggleClick(service)

  public override fun onGlideToggleClick() = AdaptKeyService.handleGlideToggleClick(service)

  /**
   * The selected emoji arrives as a String and is forwarded as it is.
   */
  public override fun onEmojiSelected(emoji: String) = AdaptKeyService.handleEmojiSelected(service, emoji)

  /**
   * active tells whether the emoji search was turned on or off.
   */
  public override fun onSearchActiveChanged(active: Boolean) = AdaptKeyService.handleSearchActiveChanged(service, active)
}
