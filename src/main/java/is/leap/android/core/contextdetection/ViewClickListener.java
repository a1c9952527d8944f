package is.leap.android.core.contextdetection;

import is.leap.android.core.data.model.LeapContext;

/**
 * Told when the view or web element of a detected context is clicked.
 */
public interface ViewClickListener {
    void onViewClicked(LeapContext context, boolean isFlowClick);
}
