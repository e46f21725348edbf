/*
 * Carries one exported backup: a format number, the app's version name, an export time in epoch
 * milliseconds, keyed settings, a list of credential entries and a map from key to
 * LanguageSection. The constructor keeps the caller's map and list objects as given, so later
 * changes to them show through in the bundle. Equality and hashing cover every field and recurse
 * into the settings map, the credential list and each LanguageSection.
 */
package de.velveza.adaptkey.backup;

import de.velveza.adaptkey.credential.CredentialEntry;

import java.util.LinkedHashMap;
import java.util.List;

public final class BackupBundle {
    public final int formatVersion;
    public final String appVersionName;
    public final long exportedAtEpochMillis;

    /**
     * Values are typed Object, so bundle equality depends on each value's own equals; Map equality
     * ignores the insertion order that LinkedHashMap keeps.
     */
    public final LinkedHashMap<String, Object> settings;

    /**
     * List equality is positional, so the same credentials in a different order make two bundles
     * unequal.
     */
    public final List<CredentialEntry> credentials;

    public final LinkedHashMap<String, LanguageSection> languages;

    public BackupBundle(
        final int formatVersion,
        final String appVersionName,
        final long exportedAtEpochMillis,
        final LinkedHashMap<String, Object> settings,
        final List<CredentialEntry> credentials,
        final LinkedHashMap<String, LanguageSection> languages
    ) {
        this.formatVersion = formatVersion;
        this.appVersionName = appVersionName;
        this.exportedAtEpochMillis = exportedAtEpochMillis;
        this.settings = settings;
        this.credentials = credentials;
        this.languages = languages;
    }

    @Override
    public final boolean equals(final Object o) {
        // Each field is dereferenced here and in hashCode, so none of them may be null for these
        // calls.
        if (this == o) return true;
        if (!(o instanceof BackupBundle)) return false;
        BackupBundle bundle = (BackupBundle) o;
        if (this.formatVersion != bundle.formatVersion) return false;
        if (!this.appVersionName.equals(bundle.appVersionName)) return false;
        if (this.exportedAtEpochMillis != bundle.exportedAtEpochMillis) return false;
        if (!this.settings.equals(bundle.settings)) return false;
        if (!this.credentials.equals(bundle.credentials)) return false;
        return this.languages.equals(bundle.languages);
    }

    @Override
    public final int hashCode() {
        // Same as ((((f*31+a)*31+e)*31+s)*31+c)*31+l over the fields compared in equals, so equal
        // bundles hash equally; formatVersion 1 gives 1*31=31 before appVersionName's hash is
        // added.
        return this.languages.hashCode() + (this.credentials.hashCode() + (this.settings.hashCode() + (Long.hashCode(this.exportedAtEpochMillis) + (this.appVersionName.hashCode() + Integer.hashCode(this.formatVersion) * 31) * 31) * 31) * 31) * 31;
    }

    @Override
    public final String toString() {
        return "BackupBundle(formatVersion=" + this.formatVersion + ", appVersionName=" + this.appVersionName + ", exportedAtEpochMillis=" + this.exportedAtEpochMillis + ", settings=" + this.settings + ", credentials=" + this.credentials + ", languages=" + this.languages + ")";
    }
}
