package de.velveza.adaptkey.credential;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Keywords that classify declared text inputs as login fields.
 */
public abstract class LoginFieldDetector {
    /** Fragments that mark an email field. */
    public static final List<String> EMAIL_KEYWORDS = CollectionsKt.listOf("email", "e-mail", "mailadresse", "\u03B4\u03B9\u03B5\u03CD\u03B8\u03C5\u03BD\u03C3\u03B7 email", "correo electr\u00F3nico", "adresse e-mail");

    /** Fragments that mark a username field. */
    public static final List<String> USERNAME_KEYWORDS = CollectionsKt.listOf("username", "user name", "user id", "userid", "login", "account name", "benutzername", "benutzer", "anmeldename", "kontoname", "nom d'utilisateur", "nombre de usuario");
}
