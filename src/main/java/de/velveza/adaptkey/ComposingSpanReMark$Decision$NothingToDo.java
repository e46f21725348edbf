package de.velveza.adaptkey;

/** Decision that the composing span needs no change. */
public final class ComposingSpanReMark$Decision$NothingToDo extends androidx.tracing.Trace {
    /**
     * Shared instance. There are no fields, and equality is inherited identity, so compare against
     * this instance.
     */
    public static final de.velveza.adaptkey.ComposingSpanReMark$Decision$NothingToDo INSTANCE = new de.velveza.adaptkey.ComposingSpanReMark$Decision$NothingToDo();
}
