/*
 * Supplies the WebView, its Activity and the anchor view for web content.
 */
package is.leap.android.aui.ui.web;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

public interface WebViewHost {
    WebView getWebView();

    Activity getActivity();

    View getAnchorView();
}
