package de.velveza.adaptkey.credential;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import java.util.List;
import java.util.Locale;

import kotlin.collections.CollectionsKt;

/**
 * Keywords that classify declared text inputs as login fields.
 */
public abstract class LoginFieldDetector {
    /** Fragments that mark an email field. */
    public static final List<String> EMAIL_KEYWORDS = CollectionsKt.listOf("email", "e-mail", "mailadresse", "\u03B4\u03B9\u03B5\u03CD\u03B8\u03C5\u03BD\u03C3\u03B7 email", "correo electr\u00F3nico", "adresse e-mail");

    /** Fragments that mark a username field. */
    public static final List<String> USERNAME_KEYWORDS = CollectionsKt.listOf("username", "user name", "user id", "userid", "login", "account name", "benutzername", "benutzer", "anmeldename", "kontoname", "nom d'utilisateur", "nombre de usuario");

    /**
     * The kind of the editor: password and e-mail input variations first, then the keyword lists
     * against its hint, label and field name (e-mail before username).
     */
    public static LoginFieldKind classify(EditorInfo info) {
        int inputClass = info.inputType & InputType.TYPE_MASK_CLASS;
        int variation = info.inputType & InputType.TYPE_MASK_VARIATION;
        if (inputClass == InputType.TYPE_CLASS_TEXT) {
            if (variation == InputType.TYPE_TEXT_VARIATION_PASSWORD || variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    || variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD) {
                return LoginFieldKind.PASSWORD;
            }
            if (variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS || variation == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS) {
                return LoginFieldKind.EMAIL;
            }
        } else if (inputClass == InputType.TYPE_CLASS_NUMBER && variation == InputType.TYPE_NUMBER_VARIATION_PASSWORD) {
            return LoginFieldKind.PASSWORD;
        }
        String declared = (info.hintText + " " + info.label + " " + info.fieldName).toLowerCase(Locale.ROOT);
        for (String keyword : EMAIL_KEYWORDS) {
            if (declared.contains(keyword)) return LoginFieldKind.EMAIL;
        }
        for (String keyword : USERNAME_KEYWORDS) {
            if (declared.contains(keyword)) return LoginFieldKind.USERNAME;
        }
        return LoginFieldKind.NONE;
    }
}
