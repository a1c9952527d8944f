package is.leap.android.aui.ui.host;

import android.app.Activity;
import android.view.View;

/**
 * Gives a watcher the Activity and the anchor view it works on.
 */
public interface ViewHost {
    Activity getActivity();

    View getAnchorView();
}
