/*
 * Callbacks for web content events, closing, readiness, refresh and back.
 */
package is.leap.android.aui.ui.web;

public interface WebContentListener {

    void onWebEvent(String eventType);

    void onClose();

    void onReady();

    void onRefresh();

    void onBack();
}
