package is.leap.android.core.networking;

/**
 * Urgency of a queued task: a later constant runs first.
 */
public enum Priority {
    LOW,
    MEDIUM,
    HIGH,
    IMMEDIATE
}
