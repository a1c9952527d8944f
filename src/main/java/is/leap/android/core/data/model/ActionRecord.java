package is.leap.android.core.data.model;

/**
 * An action recorded against a context, keyed by the context's identifier in the cache.
 */
public class ActionRecord {
    public final String action;
    public final String value;

    public ActionRecord(String action, String value) {
        this.action = action;
        this.value = value;
    }
}
