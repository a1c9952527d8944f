package is.leap.android.aui.ui.web;

/**
 * Listener a presenter holds for the display of its assist.
 */
public interface AssistDisplayListener {
}
