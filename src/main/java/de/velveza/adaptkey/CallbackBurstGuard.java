package de.velveza.adaptkey;

/** Counts callbacks to cap bursts at {@link #limit} per {@link #windowMs}. */
public final class CallbackBurstGuard {
    public final long windowMs = 200L;
    public final int limit = 40;
    /**
     * Start time of the current window and callbacks counted since then.
     */
    public long windowStartMs;
    public int count;
}
