package de.velveza.adaptkey;

/** Decision that the composing span cannot be verified. */
public final class ComposingSpanReMark$Decision$Unverifiable extends androidx.tracing.Trace {
    /**
     * Shared instance. There are no fields, and equality is inherited identity, so compare against
     * this instance.
     */
    public static final de.velveza.adaptkey.ComposingSpanReMark$Decision$Unverifiable INSTANCE = new de.velveza.adaptkey.ComposingSpanReMark$Decision$Unverifiable();
}
