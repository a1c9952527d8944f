package is.leap.android.core.contextdetection.detector;

/**
 * Tracks a click on a detected element; type is "assist" or "flow".
 */
public interface EventTracker {
    void onAnchorClick(String type);
}
