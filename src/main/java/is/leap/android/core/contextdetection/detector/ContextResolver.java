package is.leap.android.core.contextdetection.detector;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import is.leap.android.core.LeapCoreInternal;
import is.leap.android.core.LeapLogger;
import is.leap.android.core.contextdetection.view.ViewFinder;
import is.leap.android.core.data.LeapCoreCache;
import is.leap.android.core.data.model.AssistInfo;
import is.leap.android.core.data.model.ContextEntry;
import is.leap.android.core.data.model.ContextGroup;
import is.leap.android.core.data.model.DetectionConfig;
import is.leap.android.core.data.model.Instruction;
import is.leap.android.core.data.model.LeapContext;
import is.leap.android.core.data.model.ViewRecord;
import is.leap.android.core.data.model.ViewTarget;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Provides core logic for resolving views and assisting UI elements
 * for a given context or instruction.
 * <p>
 * Responsibilities include:
 * <ul>
 *     <li>Locating target views based on instruction identifiers.</li>
 *     <li>Handling scrollable containers and adjusting pointer targets.</li>
 *     <li>Integrating with Material AppBarLayout when present.</li>
 * </ul>
 */
public class ContextResolver {
  /**
   * Set by resolveTarget, then read and cleared by resolveInstructionView, so on one instance the
   * two must run in that order.
   */
  boolean collapsingToolbarFound = false;

  /**
   * Builds a list of identifiers for the given contexts.
   * <p>
   * For web detection:
   * - Web identifiers of contexts that have them are used.
   * <p>
   * For native detection:
   * - Native identifiers of contexts without web identifiers are used.
   *
   * @param contextList list of contexts to process
   * @param useWeb whether to extract web identifiers
   * @return map of context ID → list of identifiers, or null if no contexts exist
   */
  Map<Integer, List<String>> buildIdentifiers(List<? extends LeapContext> contextList, boolean useWeb) {
    // Returns null for no contexts; callers must not pass that to identifyIds, which reads its key
    // set.
    if (contextList == null || contextList.isEmpty()) return null;

    Map<Integer, List<String>> idsMap = new LinkedHashMap<>();

    for (LeapContext context : contextList) {
      if (context == null) continue;

      List<String> identifiers = new ArrayList<>();

      // Web identifiers for web detection
      if (useWeb && context.hasWebIdentifiers && context.webIdentifiers != null) {
        identifiers.addAll(context.webIdentifiers);
      }

      // Include native identifiers
      if (!useWeb && !context.hasWebIdentifiers && context.nativeIdentifiers != null) {
        identifiers.addAll(context.nativeIdentifiers);
      }

      // Every context gets an entry, possibly an empty list, so a context with hasWebIdentifiers
      // true and native ids maps to an empty list in native mode. A repeated id overwrites the
      // earlier entry.
      idsMap.put(context.id, identifiers);
    }

    return idsMap;
  }

  /**
   * Identifies which context IDs should be marked as active
   * by comparing detected views with predicted identifiers.
   *
   * @param detectorName class tag for logging
   * @param identifiersMap predicted identifiers for each context
   * @param contextGroup active context group
   * @return list of IDs that matched on screen
   */
  List<Integer> identifyListIds(String detectorName, Map<Integer, List<String>> identifiersMap, ContextGroup contextGroup) {
    return identifyIds(detectorName, identifiersMap, contextGroup, LeapCoreCache.getAudioLocale());
  }

  /**
   * Internal routine for determining which context IDs are presently visible
   * based on their predicted identifiers.
   *
   * @param detectorName name used for logging detection attempts
   * @param identifiersMap map of predicted identifiers
   * @param contextGroup active context group
   * @param language current language
   * @return list of IDs whose identifiers were successfully matched
   */
  List<Integer> identifyIds(
      String detectorName,
      Map<Integer, List<String>> identifiersMap,
      ContextGroup contextGroup,
      String language) {

    List<Integer> matchedIds = new ArrayList<>();
    List<Integer> failedIds = new ArrayList<>();

    Set<Integer> ids = identifiersMap.keySet();


    // Without a current activity every context counts as unmatched, and nothing is logged.
    Activity activity = LeapCoreInternal.getCurrentActivity();
    if (activity == null) {
      return matchedIds;
    }

    String activityClass = activity.getClass().getSimpleName();

    // Validate each context’s identifiers
    for (int id : ids) {
      List<String> predictedIds = identifiersMap.get(id);
      // An empty identifier list never counts as matched.
      if (predictedIds == null || predictedIds.isEmpty()) {
        continue;
      }

      boolean isIdentified =
          LeapCoreCache.detectionConfig != null
              && isIdentified(
              detectorName,
              id,
              predictedIds,
              contextGroup,
              language,
              activityClass,
              LeapCoreCache.detectionConfig
          );

      if (!isIdentified) {
        failedIds.add(id);
      } else {
        matchedIds.add(id);
      }
    }

    // -----------------------------------------------------------------------
    // LOG RESULTS
    // -----------------------------------------------------------------------
    if (!failedIds.isEmpty()) {
      LeapLogger.logLeapContext(detectorName + " list not identified: " + failedIds);
    }

    if (!matchedIds.isEmpty()) {
      LeapLogger.logLeapContext(detectorName + " list identified: " + matchedIds);
    }

    return matchedIds;
  }

  /**
   * Determines whether all identifiers belonging to a given context
   * are present in the given activity.
   *
   * @param detectorName the name of the detector (e.g., "Page" or "Stage")
   * @param contextId the context's numeric ID
   * @param capturedIdentifiers identifiers of the context
   * @param contextGroup the group under which identifiers must be resolved
   * @param language the current language
   * @param activityName the active activity name
   * @param detectionConfig detection configuration
   * @return true if all required identifiers were found
   */
  boolean isIdentified(
      String detectorName,
      int contextId,
      List<String> capturedIdentifiers,
      ContextGroup contextGroup,
      String language,
      String activityName,
      DetectionConfig detectionConfig) {

    LeapLogger.logLeapContext("Detecting " + detectorName + " ID : " + contextId + " with identifiers: " + capturedIdentifiers.toString());

    // Entries are grouped by activity simple name; an activity with no entries matches nothing.
    Map<String, ContextEntry> entryMap = LeapCoreCache.contextEntriesByGroup.get(activityName);

    if (entryMap == null || entryMap.isEmpty()) {
      LeapLogger.logLeapContext("No identifier configured in activity: " + activityName);
      return false;
    }

    // All identifiers must pass, and the first failure returns false. An empty list passes as long
    // as the activity has entries.
    for (String systemId : capturedIdentifiers) {
      ContextEntry entry = entryMap.get(systemId);
      if (entry == null) {
        LeapLogger.logLeapContext(
            detectorName + " ID : " + contextId +
                " with identifier ID : " + systemId +
                " not found in activity : " + activityName
        );
        return false;
      }

      // An entry without a definition counts as present, with no view checks.
      if (entry.definition == null) {
        continue;
      }


      // A hidden view gets a lazy lookup, and the outcome is cached in viewRecords whether or not
      // the view was found.
      if (LeapCoreCache.isViewHidden(systemId)) {
        // Attempt to find view lazily
        View view = ViewFinder.findTargetView(systemId, contextGroup, entry, language, detectionConfig);
        if (view != null) {
          ViewRecord record = new ViewRecord(true, new WeakReference<>(view));
          LeapCoreCache.viewRecords.put(systemId, record);
          continue;
        }
        ViewRecord record = new ViewRecord(true);
        LeapCoreCache.viewRecords.put(systemId, record);
        LeapLogger.logLeapContext(detectorName + " ID : " + contextId + " failed with Identifier: " + systemId);
        return false;
      }

      // A blocked view fails the context even though its entry exists.
      if (LeapCoreCache.isViewBlocked(systemId)) {
        LeapLogger.logLeapContext(detectorName + " ID : " + contextId + " failed with Identifier: " + systemId + " : view doesn't Exist");
        return false;
      }
    }

    LeapLogger.logLeapContext(detectorName + " ID : " + contextId + " identified successfully");
    return true;
  }

  /**
   * Attempts to locate the View associated with the given identifier.
   * <p>
   * This method consults {@link LeapCoreCache} for both hidden and blocked view records,
   * and delegates to {@link ViewFinder} to attempt a lazy view lookup when necessary.
   *
   * @param identifier system identifier of the target view
   * @param group active context group
   * @param language current language used for scoped lookups
   * @param config detection configuration used for lazy view resolution
   * @return the resolved View instance, or null if it cannot be found or is blocked
   */
  View findView(
      String identifier,
      ContextGroup group,
      String language,
      DetectionConfig config) {

    // Unlike isIdentified, this looks the entry up in contextEntries, which is not keyed by
    // activity.
    ContextEntry entry = LeapCoreCache.contextEntries.get(identifier);
    if (entry == null) {
      return null;
    }

    if (LeapCoreCache.isViewHidden(identifier)) {
      // Attempt to find view lazily
      View view = ViewFinder.findTargetView(identifier, group, entry, language, config);
      if (view != null) {
        ViewRecord record = new ViewRecord(true, new WeakReference<>(view));
        LeapCoreCache.viewRecords.put(identifier, record);
        return view;
      }
      ViewRecord record = new ViewRecord(true);
      LeapCoreCache.viewRecords.put(identifier, record);
      return null;
    } else if (LeapCoreCache.isViewBlocked(identifier)) {
      return null;
    }
    // Neither hidden nor blocked: the cached flow view is used.
    return LeapCoreCache.getFlowView(identifier);
  }

  LeapContext selectHighestWeight(List<? extends LeapContext> contextList) {
    LeapContext bestContext = null;
    // Starting at 0 means only weights above 0 qualify, and ties keep the first. Weights [0, 3, 3,
    // 2] select the first 3; all zeros yield null.
    int maxWeight = 0;

    for (int i = 0; i < contextList.size(); i++) {
      LeapContext context = contextList.get(i);
      if (context == null) continue;

      if (context.weight > maxWeight) {
        maxWeight = context.weight;
        bestContext = context;
      }
    }
    return bestContext;
  }
  /**
   * Builds a map of contexts to their resolved View targets.
   *
   * @param contexts contexts whose views need to be located
   * @param fromWeb indicates whether the contexts came from web detection
   * @return mapping of contexts to target Views
   */
  Map<LeapContext, ViewTarget> buildViewMap(List<? extends LeapContext> contexts, boolean fromWeb) {
    if (contexts == null || contexts.isEmpty()) return null;

    return buildTargets(contexts, fromWeb, false);
  }

  public static Map<LeapContext, ViewTarget> buildTargets(List<? extends LeapContext> contexts, boolean fromWeb, boolean isFallBack) {
    // A HashMap, so dispatch order does not follow list order.
    Map<LeapContext, ViewTarget> targets = new HashMap<>();

    for (LeapContext context : contexts) {
      // In fallback mode, contexts without a click target are included too.
      if ((!isFallBack && !context.hasClickTarget())) continue;

      Instruction instruction = LeapContext.getInstruction(context);
      if (instruction == null) continue;
      // Web targets use the assist identifier, which needs a non-null assistInfo; all others use
      // the instruction's pointer view.
      targets.put(context, fromWeb && context.hasWebIdentifiers
          ? new ViewTarget(instruction.assistInfo.identifier, isFallBack) : new ViewTarget(instruction.getPointerView(), isFallBack));
    }
    return targets;
  }

  /**
   * Resolves the final View target for a given source View.
   * <p>
   * This logic applies the following rules:
   * <ul>
   *     <li>If the view is a CollapsingToolbarLayout, marks that an AppBarLayout target
   *         must be applied later and returns null.</li>
   *     <li>If the view scrolls only horizontally, the search continues at its parent.</li>
   *     <li>If the view scrolls vertically, the same view is returned.</li>
   * </ul>
   *
   * @param view the source View identified for a context or instruction
   * @return the resolved View target, or null if unavailable
   */
  View resolveTarget(View view) {
    if (view == null) return null;

    // A collapsing toolbar stops the walk with null and leaves the flag for
    // resolveInstructionView.
    if (isCollapsingToolbar(view)) {
      collapsingToolbarFound = true;
      return null;
    }

    if (view instanceof ViewGroup) {
      ViewGroup viewGroup = (ViewGroup) view;

      // A view that scrolls both ways is caught by the vertical check below. The walk returns the
      // nearest view, itself included, that scrolls vertically: a button inside a horizontal list
      // inside a vertical scroller yields the vertical scroller.
      if (canScrollOnlyHorizontally(viewGroup)) {
        return findParentTarget(view);
      }

      if (canScrollVertically(viewGroup)) {
        return viewGroup;
      }
    }

    return findParentTarget(view);
  }

  /**
   * Determines whether the given View scrolls horizontally but not vertically.
   *
   * @param view the View to evaluate
   * @return true if the view scrolls horizontally but not vertically
   */
  private boolean canScrollOnlyHorizontally(View view) {
    return canScrollHorizontally(view) && !canScrollVertically(view);
  }

  private boolean canScrollHorizontally(View view) {
    if (view == null) return false;

    // Positive directions test right or down, negative ones left or up. A NullPointerException
    // from the view counts as not scrollable.
    try {
      if (view.canScrollHorizontally(1)) return true;
      return view.canScrollHorizontally(-1);
    } catch (NullPointerException e) {
      return false;
    }
  }

  /**
   * Checks whether the given View is capable of scrolling vertically.
   *
   * @param view the View to check
   * @return true if the view can scroll up or down
   */
  private boolean canScrollVertically(View view) {
    if (view == null) return false;

    try {
      if (view.canScrollVertically(1)) return true;
      return view.canScrollVertically(-1);
    } catch (NullPointerException e) {
      return false;
    }
  }

  /**
   * Recursively searches for the nearest parent that qualifies as a valid target.
   *
   * @param view starting child view
   * @return resolved parent target or null
   */
  private View findParentTarget(View view) {
    ViewParent parent = view.getParent();

    if (parent instanceof ViewGroup) {
      return resolveTarget((View) parent);
    }
    return null;
  }

  /**
   * Checks whether the given view is a CollapsingToolbarLayout.
   *
   * @param view the View to evaluate
   * @return true if the view is a CollapsingToolbarLayout
   */
  private boolean isCollapsingToolbar(View view) {
    // Compares full class names, so no compile-time Material dependency is needed. Subclasses are
    // not matched, and a null canonical name never matches.
    String className = view.getClass().getCanonicalName();
    return "com.google.android.material.appbar.CollapsingToolbarLayout".equals(className);
  }

  /**
   * Recursively traverses up the view hierarchy to locate an ancestor
   * that is an instance of Material's AppBarLayout.
   *
   * @param view the starting view
   * @return the nearest AppBarLayout ancestor, or null if none found
   */
  private View findAppBarLayout(View view) {
    if (view == null) return null;

    String className = view.getClass().getCanonicalName();
    if ("com.google.android.material.appbar.AppBarLayout".equals(className)) {
      return view;
    }

    ViewParent parent = view.getParent();
    if (parent instanceof ViewGroup) {
      return findAppBarLayout((View) parent);
    }

    return null;
  }

  /**
   * Resolves the view associated with an {@link Instruction}'s identifier and
   * updates the instruction's views:
   *
   * <ul>
   *   <li>the resolved view itself, or null when it cannot be found;</li>
   *   <li>the target found by {@link #resolveTarget(View)};</li>
   *   <li>the AppBarLayout ancestor, when a CollapsingToolbarLayout was met on the way.</li>
   * </ul>
   *
   * @param contextGroup active context group
   * @param instruction the instruction containing the view identifier
   */
  public void resolveInstructionView(ContextGroup contextGroup, Instruction instruction) {
    AssistInfo assistInfo = instruction.assistInfo;
    // Without assistInfo the instruction's views are left untouched.
    if (assistInfo == null) return;
    String identifier = assistInfo.identifier;
    String language = LeapCoreCache.getAudioLocale();

    View uiView = null;
    DetectionConfig detectionConfig = LeapCoreCache.detectionConfig;

    if (detectionConfig != null) {
      uiView = findView(identifier, contextGroup, language, detectionConfig);
    }

    // When no view is found, only the target view is cleared; the container and app bar views keep
    // their earlier values.
    if (uiView == null) {
      instruction.setTargetView(null);
      return;
    }

    instruction.setTargetView(uiView);

    View targetView = resolveTarget(uiView);
    // The flag is cleared so it does not carry over to the next instruction. The app bar view is
    // set only when a collapsing toolbar was met.
    if (collapsingToolbarFound) {
      View appBarView = findAppBarLayout(uiView);
      instruction.setAppBarView(appBarView);
      collapsingToolbarFound = false;
    }
    // May be null, when a collapsing toolbar was met or no ancestor scrolls vertically.
    instruction.setContainerView(targetView);
  }
}
