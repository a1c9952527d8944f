package is.leap.android.core.contextdetection.detector;

import android.app.Activity;
import android.webkit.WebView;

import is.leap.android.core.AppExecutors;
import is.leap.android.core.contextdetection.AssistManager;
import is.leap.android.core.contextdetection.DiscoveryManager;
import is.leap.android.core.contextdetection.FlowSession;
import is.leap.android.core.contextdetection.PageManager;
import is.leap.android.core.contextdetection.StageManager;
import is.leap.android.core.contextdetection.view.ViewFinder;
import is.leap.android.core.contract.UIContextContract;
import is.leap.android.core.data.model.FlowStep;
import is.leap.android.core.LeapCoreInternal;
import is.leap.android.core.LeapLogger;
import is.leap.android.core.contextdetection.ViewClickListener;
import is.leap.android.core.data.LeapCoreCache;
import is.leap.android.core.data.model.Assist;
import is.leap.android.core.data.model.ContextGroup;
import is.leap.android.core.data.model.DetectionConfig;
import is.leap.android.core.data.model.Instruction;
import is.leap.android.core.data.model.LeapContext;
import is.leap.android.core.data.model.LeapFlowDiscovery;
import is.leap.android.core.data.model.Stage;
import is.leap.android.core.data.model.ViewTarget;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Shared detection flow for the Page and Stage detectors. A pass starts in start and runs either
 * native identifier matching directly or a JavaScript round trip that ends in onValueReceived. It
 * ends in a DetectionCallback call, or, for stages without a flow-trackable match, in click
 * targets being attached.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
abstract class BaseContextDetector implements JSLoader.JSListener, ViewClickListener {

  interface DetectionCallback {

    void onContextFound(LeapContext context);

    void onNothingFound();
  }

  interface ContextClickListener {

    void onContextClicked(LeapContext context, boolean isFlowClick);
  }

  // One resolver per detector; it keeps instance state between resolveTarget and
  // resolveInstructionView, so it is not shared with other detectors.
  private final ContextResolver resolver = new ContextResolver();
  protected boolean withFlow;
  private final String detectorName;
  ContextGroup group;
  private List<LeapContext> contexts;
  private List<LeapContext> pendingContexts;
  // Held weakly so the detector does not keep the WebView alive; getWebView can return null once
  // it is collected.
  WeakReference<WebView> webViewRef;
  private final JSLoader scriptLoader;
  private DetectionCallback callback;
  private final ClickDispatcher clickDispatcher;
  private ContextClickListener flowListener;

  public BaseContextDetector(AppExecutors executors, String detectorName) {
    clickDispatcher = new ClickDispatcher(this, executors);
    scriptLoader = new JSLoader(this, executors);
    this.detectorName = detectorName;
  }

  /**
   * Starts the detection workflow for this detector using the provided contexts.
   * <p>
   * Detection order:
   * <ol>
   *     <li>Filter detectable contexts</li>
   *     <li>Run web-based ID detection when web support is requested</li>
   *     <li>Otherwise, or when no script can be built, run native ID detection</li>
   * </ol>
   * <p>
   * If no contexts are detectable, {@link DetectionCallback#onNothingFound()} is triggered.
   *
   * @param contextList the list of contexts to attempt detection on
   * @param contextGroup the current context group used for filtering
   * @param withFlow flag kept for the detection callbacks
   * @param supportWeb whether web support is enabled
   * @param webView the WebView used for JavaScript-based detection
   */
  void start(
      List<LeapContext> contextList,
      ContextGroup contextGroup,
      boolean withFlow,
      boolean supportWeb,
      WebView webView) {
    // These fields are overwritten on every start. A pass still waiting for its JavaScript result
    // reads them when the result arrives, so a later start changes what that result is matched
    // against.
    this.contexts = filterDetectable(contextList);
    this.group = contextGroup;
    // PageDetector passes withFlow back in onPageResolved.
    this.withFlow = withFlow;
    this.webViewRef = new WeakReference<>(webView);
    if (this.contexts.isEmpty()) {
      // callback must already be set; both subclasses call setCallback(this) in their
      // constructors.
      callback.onNothingFound();
      return;
    }

    if (supportWeb) {
      // The web path is asynchronous and continues in onValueReceived, unless it falls back to
      // native detection.
      loadWebIdentifiers(webView);
    } else {
      runNativeDetection();
    }
  }

  // Keeps input order; the subclass's accepts decides membership.
  private List<LeapContext> filterDetectable(List<LeapContext> contextList) {
    List<LeapContext> detectable = new ArrayList<>();
    for (LeapContext context : contextList) {
      if (!accepts(context)) continue;
      detectable.add(context);
    }
    return detectable;
  }

  /* ------------------------------
   * For Page / Stage detector
   * ------------------------------*/

  void setCallback(DetectionCallback callback) {
    this.callback = callback;
  }

  public void setFlowListener(ContextClickListener listener) {
    this.flowListener = listener;
  }

  /* ------------------------------
   * Click dispatch
   * ------------------------------*/

  /**
   * Dispatches the detected contexts.
   * <p>
   * For stage detection:
   * <ul>
   *     <li>Flow-trackable contexts are resolved immediately.</li>
   *     <li>Otherwise the remaining contexts are stored as {@code pendingContexts}
   *     and their click targets are attached.</li>
   * </ul>
   * Page detection resolves immediately.
   * If nothing is found, {@link DetectionCallback#onNothingFound()} is invoked.
   *
   * @param contextGroup the active context group
   * @param contextList contexts eligible for click attachment
   * @param fromWeb whether this dispatch originated from web detection
   */
  void dispatch(ContextGroup contextGroup, List<LeapContext> contextList, boolean fromWeb) {
    // A null or empty list ends the pass with onNothingFound.
    if (contextList == null || contextList.isEmpty()) {
      callback.onNothingFound();
      return;
    }

    // Page detection has no pending state: the best-weighted context is reported at once.
    if (!usesStages()){
      selectAndNotify(contextGroup, contextList, callback);
      return;
    }

    List<LeapContext> flowContexts = new ArrayList<>();
    List<LeapContext> nonFlowContexts = new ArrayList<>();

    for (LeapContext context : contextList) {
      // Any flow-trackable match wins outright; the non-flow contexts are then ignored and
      // pendingContexts keeps its previous value.
      if (context.isFlowTrackable()) {
        flowContexts.add(context);
      } else {
        nonFlowContexts.add(context);
      }
    }

    if (!flowContexts.isEmpty()) {
      selectAndNotify(contextGroup, flowContexts, callback);
      return;
    }

    // Only this path records pending contexts; isPending later compares clicked contexts against
    // them by id.
    pendingContexts = nonFlowContexts;
    for  (LeapContext context : nonFlowContexts) {
      // Instructions are resolved first, because buildViewMap reads each context's instruction to
      // build its target.
      applyInstruction(contextGroup, context);
    }
    // nonFlowContexts is non-empty here, because contextList was non-empty and no context was
    // flow-trackable.
    dispatchViews(buildViewMap(nonFlowContexts, fromWeb), fromWeb);
  }

  /**
   * Attaches click targets for contexts after resolving their views.
   *
   * @param contextViewMap mapping of contexts to their resolved click targets
   * @param fromWeb whether the map originated from web detection
   */
  void dispatchViews(Map<LeapContext, ViewTarget> contextViewMap, boolean fromWeb) {
    // The WebView may be null after reset or after collection.
    clickDispatcher.dispatchViews(contextViewMap, fromWeb, getWebView());
  }

  private void selectAndNotify(
      ContextGroup contextGroup,
      List<LeapContext> contexts,
      DetectionCallback callback) {

    // selectBest returns null when no context has weight above 0: that is nothing found.
    LeapContext result = selectBest(contexts);
    if (result == null) {
      callback.onNothingFound();
      return;
    }
    applyInstruction(contextGroup, result);
    callback.onContextFound(result);
  }

  /* ------------------------------
   * Cache & identification helpers
   * ------------------------------*/

  /**
   * Builds the {@link ViewTarget} of each context, using web identifiers where requested.
   *
   * @param contextList contexts for which click targets should be created
   * @param fromWeb whether web identifiers should be used
   * @return map of contexts → resolved {@link ViewTarget}, or null if no contexts are provided
   */
  Map<LeapContext, ViewTarget> buildViewMap(List<? extends LeapContext> contextList, boolean fromWeb) {
    if (contextList == null || contextList.isEmpty()) return null;
    return resolver.buildViewMap(contextList, fromWeb);
  }

  /* ------------------------------
   * Native ID detection
   * ------------------------------*/

  /**
   * Executes native Android view identification and dispatches the matching contexts.
   * <p>
   * This method builds a map of native context identifiers, matches them against the
   * current screen, picks the matched contexts and then calls {@link #dispatch}.
   */
  private void runNativeDetection() {
    // In native mode, contexts with hasWebIdentifiers get empty identifier lists, which
    // identifyIds skips, so only native-only contexts can match here. contexts is non-empty
    // because start returned early otherwise, so the map is never null.
    Map<Integer, List<String>> defaultIdsMap = buildIdentifierMap(contexts, false);
    List<Integer> matchedIds = matchIds(defaultIdsMap, group);
    List<LeapContext> matchedContexts = pickById(contexts, matchedIds);
    dispatch(group, matchedContexts, false);
  }

  /**
   * Returns an identifier map for either web or native contexts using {@link ContextResolver}.
   *
   * @param lctList contexts
   * @param fromWeb whether web identifiers should be used
   * @return map of context ID → identifiers
   */
  Map<Integer, List<String>> buildIdentifierMap(List<? extends LeapContext> lctList, boolean fromWeb) {
    return resolver.buildIdentifiers(lctList, fromWeb);
  }

  /* ------------------------------
   * Web-based detection (JS)
   * ------------------------------*/

  /**
   * Loads a JavaScript snippet into the WebView to detect web identifiers.
   *
   * @param webView the WebView used for JS detection
   */
  private void loadWebIdentifiers(WebView webView) {
    Set<String> ids = collectWebIdentifiers(contexts);
    if (ids == null) {
      // fallback to native detection when there are no contexts
      runNativeDetection();
      return;
    }

    // An empty set, where no context has web identifiers, still reaches buildScript; the check
    // below falls back to native detection when no script comes back.
    String script = JSMaker.buildScript(ids);
    if (script == null || script.isEmpty()) {
      runNativeDetection();
      return;
    }

    // The matched identifiers are delivered to onValueReceived through JSListener.
    scriptLoader.loadScript(webView, script, "javascript:getMatchedIds", true);
  }

  /**
   * Called once the JavaScript executes and returns the matched web identifiers.
   * <p>
   * Combines both web and native detection results before dispatching the final contexts.
   *
   * @param response JSON object holding the matched web IDs (or null)
   */
  @Override
  public void onValueReceived(JSONObject response) {
    LeapLogger.logLeapContext("Web response: " + response);

    // If JS returns null: nothing is found
    if (response == null) {
      callback.onNothingFound();
      return;
    }

    List<String> matchedIds = JSMaker.getStringList(response, "ids");
    // filterByWebIdentifiers keeps native-only contexts, but filterReady then drops every context
    // whose hasWebIdentifiers flag is false, so only web contexts come through this pair.
    List<LeapContext> webFinalContexts = filterByWebIdentifiers(contexts, matchedIds);
    List<LeapContext> readyWebContexts = filterReady(group, webFinalContexts);

    // Native identifiers: find which ones matched via native view/Key detection
    Map<Integer, List<String>> nativeMap = buildIdentifierMap(contexts, false);
    List<Integer> nativeIds = matchIds(nativeMap, group);
    List<LeapContext> nativeFinalContexts = pickById(contexts, nativeIds);

    // Merge both results
    nativeFinalContexts.addAll(readyWebContexts);
    // fromWeb is true for the whole merged list, but buildTargets also checks hasWebIdentifiers,
    // so native-only contexts still get pointer-view targets.
    dispatch(group, nativeFinalContexts, true);
  }

  /**
   * Keeps the contexts with web identifiers whose native identifiers, when required,
   * are identified as well.
   *
   * @param contextGroup current context group
   * @param contextList matched contexts returned from detection
   * @return filtered list of contexts
   */
  List<LeapContext> filterReady(
      ContextGroup contextGroup,
      List<LeapContext> contextList) {
    List<LeapContext> result = new ArrayList<>();

    for (LeapContext context : contextList) {
      if (!context.hasWebIdentifiers) {
        continue;
      }

      // Native identifiers are checked only when requiresNativeMatch says so. isIdentified returns
      // false without a current activity or a detection config.
      if (!context.requiresNativeMatch() ||
          isIdentified(
              context.id,
              context.nativeIdentifiers,
              contextGroup,
              LeapCoreCache.getAudioLocale())) {
        result.add(context);
      }
    }
    return result;
  }

  /**
   * Filters the given contexts using web identifiers returned by JavaScript.
   *
   * @param contextList contexts to filter
   * @param webIdentifiers identifiers returned from JS
   * @return contexts without web identifiers and contexts whose web identifiers all matched
   */
  private List<LeapContext> filterByWebIdentifiers(List<LeapContext> contextList, List<String> webIdentifiers) {
    List<LeapContext> result = new ArrayList<>();

    if (contextList == null || contextList.isEmpty()) {
      return result;
    }

    for (LeapContext context : contextList) {
      // Contexts that don't use web identifiers are kept as they are
      if (context.webIdentifiers == null || context.webIdentifiers.isEmpty()) {
        result.add(context);
        continue;
      }

      // Web-based contexts must have matching systemIds
      if (webIdentifiers.isEmpty()) {
        LeapLogger.logLeapContext(context + ": No Web Identifier is identified");
        continue;
      }

      // A context is kept only when every one of its web identifiers came back from the script;
      // the first miss drops it.
      boolean allMatched = true;

      for (String id : context.webIdentifiers) {
        if (webIdentifiers.contains(id)) {
          LeapLogger.logLeapContext(
              context + ": Web Identifier: " + id + " identified"
          );
        } else {
          allMatched = false;
          LeapLogger.logLeapContext(
              context + ": Web Identifier: " + id + " not identified"
          );
          break; // Fail fast – context is invalid
        }
      }

      if (allMatched) {
        result.add(context);
        LeapLogger.logLeapContext(context + " is identified successfully");
      }else{
        LeapLogger.logLeapContext(context + " is not identified");
      }
    }
    return result;
  }

  /* ------------------------------
   * General Controls
   * ------------------------------*/

  /**
   * Resets the detector state, clearing pending contexts, the group reference,
   * and the WebView reference.
   */
  public void reset() {
    // After reset, getWebView returns null and callbacks see a null group until the next start.
    group = null;
    webViewRef = null;

    // pendingContexts stays null until a stage dispatch attaches click targets. Clearing it
    // touches only the list built by that dispatch.
    if (pendingContexts == null) {
      return;
    }

    // Clear temporary pending contexts that have not yet been flow-tracked.
    pendingContexts.clear();
  }

  /**
   * Resets the click dispatcher with the current WebView.
   */
  public void resetClickDispatcher() {
    WebView webView = getWebView();
    clickDispatcher.reset(webView);
  }

  /**
   * Handles clicks on a detected context.
   * <p>
   * <ul>
   *     <li>If a flow-specific click is indicated and a {@link ContextClickListener} is registered,
   *     it is notified with {@code isFlowClick = true}.</li>
   *     <li>Otherwise a registered listener is notified with {@code isFlowClick = false}.</li>
   *     <li>Click targets are reset after a flow click, or when the clicked context
   *     belongs to the pending dispatch list.</li>
   * </ul>
   *
   * @param context the clicked context
   * @param isFlowClick whether the click occurred within a flow interaction
   */
  @Override
  public void onViewClicked(LeapContext context, boolean isFlowClick) {
    // Without a flow listener, a flow click takes the else branch: nobody is notified, and targets
    // are reset only for a pending context.
    if (flowListener != null && isFlowClick) {
      flowListener.onContextClicked(context, true);
    } else {
      if (flowListener != null) {
        flowListener.onContextClicked(context, false);
      }
      // If the clicked context is part of the pending list, reset the click targets.
      if (!isPending(context)) {
        return;
      }
    }

    // Reached after every flow click with a listener, and after a non-flow click on a pending
    // context.
    clickDispatcher.reset(getWebView());
  }


  private boolean isPending(LeapContext context) {
    if (pendingContexts == null || pendingContexts.isEmpty()) return false;
    for (LeapContext lc : pendingContexts) {
      // Matched by id, not identity, so an equal-id copy of a pending context counts.
      if (lc.id == context.id) return true;
    }
    return false;
  }

  /**
   * Selects contexts whose IDs appear in the detected list of matched IDs.
   *
   * @param contexts all available contexts
   * @param matchedIds IDs identified as present in the UI
   * @return a filtered list of matching contexts
   */
  List<LeapContext> pickById(List<LeapContext> contexts, List<Integer> matchedIds) {
    List<LeapContext> result = new ArrayList<>();
    if (contexts == null || contexts.isEmpty()) return result;

    // Output follows the order of matchedIds. Every context sharing a matched id is added, and a
    // repeated id in matchedIds repeats its contexts.
    for (Integer id : matchedIds) {
      for (LeapContext context : contexts) {
        if (context.id != id) continue;
        result.add(context);
      }
    }
    return result;
  }

  /**
   * Determines whether all identifiers belonging to a given context
   * are identified in the current activity.
   *
   * @param contextId the context's numeric ID
   * @param identifiers identifiers of the context
   * @param contextGroup the group under which identifiers must be resolved
   * @param language the current language
   * @return true if all identifiers were found
   */
  boolean isIdentified(
      int contextId,
      List<String> identifiers,
      ContextGroup contextGroup,
      String language) {
    // Identifiers are looked up under the current activity's simple class name.
    Activity activity = LeapCoreInternal.getCurrentActivity();
    if (activity == null) {
      return false;
    }
    String activityName = activity.getClass().getSimpleName();
    DetectionConfig detectionConfig = LeapCoreCache.detectionConfig;
    // Without a detection config nothing counts as identified.
    return detectionConfig != null
        && resolver.isIdentified(
            detectorName, contextId, identifiers, contextGroup, language, activityName, detectionConfig);
  }

  /**
   * Returns the list of context IDs whose identifiers were all identified.
   *
   * @param idsMapList map of context ID → list of identifiers
   * @param contextGroup the active context group
   * @return list of IDs that were fully identified
   */
  List<Integer> matchIds(
      Map<Integer, List<String>> idsMapList,
      ContextGroup contextGroup) {
    return resolver.identifyListIds(detectorName, idsMapList, contextGroup);
  }

  /**
   * Selects the context with the highest {@link LeapContext#weight} value.
   *
   * @param contextList candidate contexts
   * @return the highest-weighted context, or null if none qualify
   */
  LeapContext selectBest(List<? extends LeapContext> contextList) {
    return resolver.selectHighestWeight(contextList);
  }

  /**
   * Decides whether the given context takes part in detection.
   *
   * @param context context to check
   * @return true if the context is accepted
   */
  abstract boolean accepts(LeapContext context);

  abstract boolean usesStages();

  /**
   * Retrieves the active WebView reference, if available.
   *
   * @return the WebView instance or null if unavailable
   */
  WebView getWebView() {
    // Null before the first start, after reset, or once the WebView has been collected.
    return webViewRef == null ? null : webViewRef.get();
  }

  // Resolves the views of the instruction carried by the context, if any.
  private void applyInstruction(ContextGroup contextGroup, LeapContext context) {
    // Each check overwrites the one before it, so Stage takes precedence over LeapFlowDiscovery,
    // which takes precedence over Assist. A null context matches none of them and is skipped.
    Instruction instruction;
    if (context instanceof Assist) {
      instruction = ((Assist) context).instruction;
    } else {
      instruction = null;
    }
    if (context instanceof LeapFlowDiscovery) {
      instruction = ((LeapFlowDiscovery) context).instruction;
    }
    if (context instanceof Stage) {
      instruction = ((Stage) context).instruction;
    }
    if (instruction == null) {
      return;
    }
    resolver.resolveInstructionView(contextGroup, instruction);
  }

  /**
   * Collects all web identifiers from the provided contexts.
   *
   * @param contexts contexts to scan for web identifiers
   * @return a set of all web identifiers, or null if no contexts are provided
   */
  private Set<String> collectWebIdentifiers(List<LeapContext> contexts) {
    // Insertion-ordered, and identifiers shared by several contexts appear once. Null means no
    // contexts at all; an empty set means none of them has web identifiers.
    Set<String> result = new LinkedHashSet<>();

    if (contexts == null || contexts.isEmpty()) return null;

    for (LeapContext context : contexts) {
      if (context.webIdentifiers == null || context.webIdentifiers.isEmpty()) {
        continue;
      }
      result.addAll(context.webIdentifiers);
    }
    return result;
  }

}

/**
 * Runs one detection pass over the current activity on the main thread: it builds the view tree,
 * then, while a flow runs, detects its page and stage; otherwise it matches the enabled
 * discoveries and valid assists. The instruction of what is found goes through the
 * InstructionDetector to the UI listener.
 */
public class ContextDetector implements PageDetector.PageCallback, StageDetector.StageCallback,
        InstructionDetector.InstructionCallback {

    private final AppExecutors executors;
    private final DiscoveryManager discoveryManager;
    private final FlowSession flowSession;
    private final PageManager pageManager;
    private final StageManager stageManager;
    private final AssistManager assistManager;
    private final PageDetector pageDetector;
    private final StageDetector stageDetector;
    private final ContextMatcher contextMatcher;
    private final InstructionDetector instructionDetector;
    private UIContextContract.ContextListener listener;

    private WeakReference<Activity> activityRef;
    private long screenStartTime;
    /**
     * Passes posted before the last stop do not run.
     */
    private int passId;
    private boolean stopped;
    private boolean withWeb;
    private boolean languageChanged;
    private LeapContext shownContext;

    public ContextDetector(AppExecutors executors, DiscoveryManager discoveryManager, FlowSession flowSession,
                           PageManager pageManager, StageManager stageManager, AssistManager assistManager,
                           EventTracker tracker) {
        this.executors = executors;
        this.discoveryManager = discoveryManager;
        this.flowSession = flowSession;
        this.pageManager = pageManager;
        this.stageManager = stageManager;
        this.assistManager = assistManager;
        pageDetector = new PageDetector(this, executors);
        stageDetector = new StageDetector(this, executors, tracker);
        contextMatcher = new ContextMatcher(executors);
        instructionDetector = new InstructionDetector(this);
    }

    public void setListener(UIContextContract.ContextListener listener) {
        this.listener = listener;
    }

    /**
     * Starts a pass on the activity, on the main thread. Nothing runs before a config is loaded or
     * while Leap is disabled.
     */
    public void detect(Activity activity) {
        if (activity == null) return;
        final int pass = passId;
        executors.mainThread().post(() -> {
            if (pass == passId) runPass(activity);
        });
    }

    /**
     * Detects again on the activity, with the attached WebView's content when withWeb is true.
     */
    public void attach(Activity activity, boolean withWeb) {
        this.withWeb = withWeb;
        detect(activity);
    }

    public void triggerDetection() {
        detect(LeapCoreInternal.getCurrentActivity());
    }

    public void stop() {
        stopped = true;
        passId++;
    }

    public void reset() {
        pageDetector.reset();
        stageDetector.reset();
        contextMatcher.reset();
        shownContext = null;
    }

    /**
     * Also takes down what the UI shows.
     */
    public void clear() {
        reset();
        dismissUi();
    }

    public void onFlowSelected() {
        stageDetector.reset();
        shownContext = null;
    }

    public void dismissUi() {
        shownContext = null;
        if (listener != null) listener.resetUiComponents();
    }

    public void setLanguageChanged(boolean languageChanged) {
        this.languageChanged = languageChanged;
    }

    private void runPass(Activity activity) {
        if (!LeapCoreCache.isLeapEnabled || !LeapCoreCache.configLoaded) return;
        if (activityRef == null || activityRef.get() != activity) {
            activityRef = new WeakReference<>(activity);
            screenStartTime = System.currentTimeMillis();
        }
        stopped = false;
        ContextGroup group = ViewFinder.buildGroupTree(activity, activity.getWindow().getDecorView(),
                LeapCoreCache.screenWidth);
        if (group == null) return;
        WebView webView = getWebView();
        List<FlowStep> steps = flowSession.getFlowSteps();
        if (steps != null) {
            pageDetector.startPageDetection(group, webView, true, webView != null, steps,
                    pageManager.getCurrentPageId());
            return;
        }
        List<LeapContext> contexts = new ArrayList<>(discoveryManager.getEnabledDiscoveries());
        contexts.addAll(assistManager.getValidAssists());
        contextMatcher.startMatching(group, webView, contexts);
    }

    private WebView getWebView() {
        if (!withWeb || LeapCoreCache.webViewRef == null) return null;
        return LeapCoreCache.webViewRef.get();
    }

    @Override
    public void onPageResolved(ContextGroup group, boolean withFlow, FlowStep step, WebView webView) {
        if (stopped) return;
        pageManager.onPageDetected(step);
        if (step == null) return;
        WebView web = getWebView();
        stageDetector.startStageDetection(group, withFlow, web != null, pageManager.getStageList(), web);
    }

    @Override
    public void onStageResolved(ContextGroup group, Stage stage, WebView webView) {
        if (stopped) return;
        stageManager.onStageDetected(stage);
        if (stage != null) show(stage, "flow", group, stage.instruction, webView);
    }

    /**
     * The current stage's target was clicked in a flow: the stage is done and the next one is
     * detected.
     */
    @Override
    public void onNothingFound() {
        if (stopped) return;
        stageManager.onActionTaken();
        triggerDetection();
    }

    private void onContextMatched(ContextGroup group, LeapContext context, WebView webView) {
        if (stopped) return;
        if (context instanceof LeapFlowDiscovery) {
            LeapFlowDiscovery discovery = (LeapFlowDiscovery) context;
            discoveryManager.setCurrentDiscovery(discovery);
            discoveryManager.setDiscoveryFlag(true);
            show(discovery, "discovery", group, discovery.instruction, webView);
        } else if (context instanceof Assist) {
            Assist assist = (Assist) context;
            assistManager.setCurrentAssist(assist);
            assistManager.updateAssistState(true);
            show(assist, "assist", group, assist.instruction, webView);
        } else {
            discoveryManager.onNoDiscoveryDetected();
        }
    }

    /**
     * The same context is handed to the UI again only after a language change.
     */
    private void show(LeapContext context, String type, ContextGroup group, Instruction instruction,
                      WebView webView) {
        if (context == shownContext && !languageChanged) return;
        shownContext = context;
        languageChanged = false;
        Activity activity = activityRef == null ? null : activityRef.get();
        String screenName = activity == null ? null : activity.getClass().getSimpleName();
        instructionDetector.handleInstruction(context, type, group, instruction, webView, screenName,
                (System.currentTimeMillis() - screenStartTime) / 1000);
    }

    @Override
    public void onInstructionHandled(LeapContext context, String event, ContextGroup group,
                                     Instruction instruction, WebView webView, boolean isWebEnabled,
                                     String screenName, long timeSpentOnScreen) {
        LeapLogger.logLeapContext("Instruction handled: " + event + " : " + context);
        if (listener != null)
            listener.onInstructionHandled(context, event, group, instruction, webView, isWebEnabled,
                    screenName, timeSpentOnScreen);
    }

    /**
     * Matches discoveries and assists with the shared detection flow; the highest weight wins.
     */
    private class ContextMatcher extends BaseContextDetector implements BaseContextDetector.DetectionCallback {

        ContextMatcher(AppExecutors executors) {
            super(executors, "Context");
            setCallback(this);
        }

        void startMatching(ContextGroup group, WebView webView, List<LeapContext> contexts) {
            start(contexts, group, false, webView != null, webView);
        }

        @Override
        public void onContextFound(LeapContext context) {
            onContextMatched(group, context, getWebView());
        }

        @Override
        public void onNothingFound() {
            onContextMatched(group, null, getWebView());
        }

        @Override
        boolean accepts(LeapContext context) {
            return true;
        }

        @Override
        boolean usesStages() {
            return false;
        }
    }
}
