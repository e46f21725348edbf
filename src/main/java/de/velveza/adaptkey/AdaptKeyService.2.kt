package de.velveza.adaptkey

import de.velveza.adaptkey.keyboard.AdaptKeyboardView.OnGlideListener

/**
 * Glide listener of the service's keyboard view; all callbacks keep the listener's
 * default handling.
 */
class GlideListener(private val service: AdaptKeyService) : OnGlideListener
