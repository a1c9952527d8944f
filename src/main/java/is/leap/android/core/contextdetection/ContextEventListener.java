package is.leap.android.core.contextdetection;

/**
 * Receives configuration changes as Configuration.ORIENTATION_ values.
 */
public interface ContextEventListener {
    void onOrientationChange(int orientation);
}
