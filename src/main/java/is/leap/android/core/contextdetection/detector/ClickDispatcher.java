package is.leap.android.core.contextdetection.detector;

import android.webkit.WebView;

import is.leap.android.core.AppExecutors;
import is.leap.android.core.contextdetection.ViewClickListener;
import is.leap.android.core.data.model.LeapContext;
import is.leap.android.core.data.model.ViewTarget;
import is.leap.android.core.util.ClickScheduler;
import is.leap.android.core.util.ViewClickTracker;

import java.util.Map;

/**
 * Routes each detected context to either the click tracker or the click scheduler, both of which
 * report clicks to the same ViewClickListener.
 */
public class ClickDispatcher {
  private final ViewClickTracker clickTracker;
  private final ClickScheduler clickScheduler;

  ClickDispatcher(ViewClickListener clickListener, AppExecutors appExecutors) {
    this.clickTracker = new ViewClickTracker(clickListener);
    this.clickScheduler = new ClickScheduler(clickListener, appExecutors);
  }
  /**
   * Attaches pending context-view mappings to their views.
   * <p>
   * For each context/view pair in the map:
   * <ul>
   *     <li>Web contexts without resolved views are handed to the click scheduler.</li>
   *     <li>All other contexts are tracked locally.</li>
   * </ul>
   *
   * @param contextViewMap contexts mapped to resolved view targets
   * @param fromWeb whether the contexts originated from web detection
   */
  void dispatchViews(Map<LeapContext, ViewTarget> contextViewMap, boolean fromWeb, WebView webView) {
    if (contextViewMap == null || contextViewMap.isEmpty()) {
      return;
    }

    for (Map.Entry<LeapContext, ViewTarget> entry : contextViewMap.entrySet()) {
      LeapContext context = entry.getKey();
      // A null view is scheduled only when fromWeb is true; otherwise the target goes to the
      // tracker even without a view.
      ViewTarget viewTarget = entry.getValue();

      // Web contexts with unresolved view → hand over to the scheduler
      if (fromWeb && viewTarget.getView() == null) {
        clickScheduler.schedule(context, viewTarget, webView);
        continue;
      }

      // Local attachment based on ViewTarget
      clickTracker.track(context, viewTarget);
    }
  }

  /**
   * Resets the tracker and hands the scheduler the given WebView, which may be null.
   */
  void reset(WebView webView) {
    clickTracker.reset();
    clickScheduler.reset(webView);
  }
}
