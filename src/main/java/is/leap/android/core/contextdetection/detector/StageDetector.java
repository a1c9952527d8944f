package is.leap.android.core.contextdetection.detector;

import android.webkit.WebView;

import is.leap.android.core.AppExecutors;
import is.leap.android.core.data.model.ContextGroup;
import is.leap.android.core.data.model.LeapContext;
import is.leap.android.core.data.model.Stage;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class StageDetector extends BaseContextDetector implements BaseContextDetector.DetectionCallback, BaseContextDetector.ContextClickListener{
  private final StageCallback stageCallback;
  private final EventTracker tracker;

  public StageDetector(StageCallback callback, AppExecutors executors, EventTracker tracker) {
    super(executors, "Stage");
    // Registers itself as both detection callback and flow listener, so stage clicks come back to
    // onContextClicked.
    setCallback(this);
    setFlowListener(this);
    stageCallback = callback;
    this.tracker = tracker;
  }

  /**
   * Called when detection fails for all stages in the current stream.
   * Forwards a null stage to the registered callback.
   */
  @Override
  public void onNothingFound() {
    // stageCallback is not null-checked, so the constructor must receive a non-null StageCallback.
    stageCallback.onStageResolved(group, null, getWebView());
  }

  /**
   * Called when detection identifies a valid stage.
   *
   * @param newContext the detected stage
   */
  @Override
  public void onContextFound(LeapContext newContext) {
    stageCallback.onStageResolved(group, (Stage) newContext, getWebView());
  }

  @Override
  public void onContextClicked(LeapContext context, boolean isFlowClick) {
    Stage currentStage = (Stage) context;

    // A flow click is tracked and reported through StageCallback.onNothingFound; any other click
    // reports the clicked stage as resolved.
    if (isFlowClick) {
      tracker.onAnchorClick("flow");
      stageCallback.onNothingFound();
    }else{
      stageCallback.onStageResolved(group, currentStage, getWebView());
    }
  }

  /**
   * Starts detection on a list of stages belonging to the current stream.
   * <p>
   * If no match is found, an empty stage result is returned via {@link #onNothingFound()}.
   *
   * @param contextGroup active context group
   * @param withFlow flag kept for the detection callbacks
   * @param supportWeb whether web detection should be performed
   * @param contextList stages to evaluate
   */
  public void startStageDetection(
          ContextGroup contextGroup,
          boolean withFlow,
          boolean supportWeb,
          List<Stage> contextList,
          WebView webView
  ) {
    List<LeapContext> list = new ArrayList<>();
    if (contextList != null) {
      list.addAll(contextList);
    }

    start(list, contextGroup, withFlow, supportWeb, webView);
  }

  @Override
  boolean accepts(LeapContext context) {
    // Every stage is accepted, so start reports nothing found only for an empty list.
    return true;
  }

  /**
   * Listens for detection results emitted by {@link StageDetector#startStageDetection(ContextGroup, boolean, boolean, List, WebView)}.
   */
  public interface StageCallback {
    /**
     * Called with the stage resolved from the current detection pass, or null if none.
     *
     * @param group active context group
     * @param stage detected stage instance
     * @param webView current WebView reference
     */
    void onStageResolved(ContextGroup group, Stage stage, WebView webView);

    /**
     * Called when a stage is clicked as part of a flow.
     */
    void onNothingFound();
  }

  @Override
  boolean usesStages() {
    return true;
  }
}
