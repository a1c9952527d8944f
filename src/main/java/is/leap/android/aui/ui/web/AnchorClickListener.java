package is.leap.android.aui.ui.web;

/**
 * Told when a touch lands inside the anchor bounds of an assist view.
 */
public interface AnchorClickListener {
    void onAnchorClick();
}
