package is.leap.android.core.contextdetection.detector;

import android.webkit.WebView;

import is.leap.android.core.AppExecutors;
import is.leap.android.core.data.model.ContextGroup;
import is.leap.android.core.data.model.FlowStep;
import is.leap.android.core.data.model.LeapContext;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class PageDetector extends BaseContextDetector implements JSLoader.JSListener, BaseContextDetector.DetectionCallback {
  /**
   * Set by startPageDetection before start, because accepts reads it while start filters.
   */
  private int pageId;
  private final PageCallback pageCallback;

  /**
   * Listener for events fired by {@link PageDetector#startPageDetection(ContextGroup, WebView, boolean, boolean, List, int)}
   */
  public interface PageCallback {
    void onPageResolved(ContextGroup group, boolean withFlow, FlowStep step, WebView webView);
  }

  public PageDetector(PageCallback callback, AppExecutors executors) {
    super(executors, "Page");
    setCallback(this);
    pageCallback = callback;
  }

  @Override
  public void onNothingFound() {
    // Both the nothing-found result and a found step carry the current WebView.
    if (pageCallback != null)
      pageCallback.onPageResolved(group, withFlow, null, getWebView());
  }

  /**
   * Called when the detection process completes and a valid page step is found.
   * Emits the selected {@link FlowStep} through the registered callback.
   *
   * @param newContext the detected page step
   */
  @Override
  public void onContextFound(LeapContext newContext) {
    // Every context in a page pass comes from a FlowStep list, so the cast holds.
    if (pageCallback != null) pageCallback.onPageResolved(group, withFlow, (FlowStep) newContext, getWebView());
  }

  /**
   * Starts page detection using the provided context group and optional flow steps.
   * Delegates the workflow to {@link BaseContextDetector#start(List, ContextGroup, boolean, boolean, WebView)}.
   * <p>
   * If nothing is found, {@link DetectionCallback#onNothingFound()} is invoked.
   *
   * @param contextGroup active context group
   * @param withFlow flag passed back with the detection result
   * @param supportWeb whether web-based detection is enabled
   * @param steps optional list of flow steps to evaluate
   */
  public void startPageDetection(
          ContextGroup contextGroup,
          WebView webView,
          boolean withFlow,
          boolean supportWeb,
          List<FlowStep> steps,
          int pageId
  ) {
    // Must be assigned before start, which calls accepts, which reads pageId.
    this.pageId = pageId;
    List<LeapContext> contextList = new ArrayList<>();
    if (steps != null) {
      contextList.addAll(steps);
    }
    start(contextList, contextGroup, withFlow, supportWeb, webView);
  }

  /**
   * A step with no linked page is always kept, and so is one linked to the current page (pageId -1
   * means no current page). Otherwise the step is kept only when its own id equals pageId. With
   * pageId 3: linkedPageId 3 is kept; linkedPageId 7 with step.id 3 is kept; linkedPageId 7 with
   * step.id 5 is excluded.
   */
  boolean isExcluded(FlowStep step, int pageId) {
    if (step.linkedPageId == null) {
      return false;
    }
    if (pageId != -1 && step.linkedPageId == pageId) {
      return false;
    }
    return pageId != step.id;
  }

  @Override
  boolean accepts(LeapContext context) {
    // Safe cast only because startPageDetection builds the list from FlowSteps.
    return !isExcluded((FlowStep) context, pageId);
  }

  @Override
  boolean usesStages() {
    return false;
  }
}
