/*
 * Reports, with its URL, whether a web page finished loading or failed.
 */
package is.leap.android.aui.ui.web;

public interface WebPageCallback {
    void onPageFinished(String url);

    void onPageError(String url);
}
