package is.leap.android.core.contextdetection;

import is.leap.android.core.LeapLogger;
import is.leap.android.core.data.model.FlowStep;
import is.leap.android.core.data.model.Stage;
import is.leap.android.core.data.model.Transition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Manages page and stage logic for detection
 */
public class PageManager implements StageManager.StageListener {

    private final StageSource stageSource;
    /**
     * Counts per stage unique id. A stage with no entry reads as -1.
     */
    private final Map<String, Integer> seenCounts;
    private final Map<String, Boolean> dismissedStages;

    private FlowStep currentPage;
    private Stage lastStage;
    private Stage currentStage;
    private List<Stage> pendingStages;

    public PageManager(StageSource stageSource) {
        seenCounts = new HashMap<>();
        dismissedStages = new HashMap<>();
        this.stageSource = stageSource;
        pendingStages = new ArrayList<>();
    }

    private boolean isSamePage(FlowStep page1, FlowStep page2) {
        return page2 != null && page1 != null && page2.id == page1.id;
    }

    private int getSeenCount(String uniqueID) {
        Integer count = seenCounts.get(uniqueID);
        return count == null ? -1 : count;
    }

    /**
     * The first sighting stores 1.
     */
    private void incrementSeenCount(String uniqueID) {
        Integer count = seenCounts.get(uniqueID);
        if (count == null) {
            count = 0;
        }
        seenCounts.put(uniqueID, ++count);
    }

    @Override
    public void markStageDismissed(Stage stage) {
        if (!isStaticFlow() || stage == null) {
            return;
        }
        String key = stage.uniqueID;
        LeapLogger.logContextManager("Marking: " + key + " as dismissed");
        dismissedStages.put(key, true);
    }

    /**
     * Clears the seen count for a specific stage.
     * Ensures subsequent uses are treated as unseen.
     *
     * @param uniqueID Unique identifier of the stage
     */
    public void clearSeenCount(String uniqueID) {
        seenCounts.remove(uniqueID);
    }

    /**
     * Checks if the current flow is static.
     *
     * @return True if the flow is static, false otherwise
     */
    @Override
    public boolean isStaticFlow() {
        return stageSource.isFlowActive();
    }

    /**
     * Checks if the given page is different from the current page.
     *
     * @param page FlowStep to check
     * @return True if different or current page is null
     */
    public boolean isDifferentPage(FlowStep page) {
        // page must not be null when a current page is set.
        return currentPage == null || currentPage.id != page.id;
    }

    /**
     * Notifies that a stage was successfully completed.
     * Forwards the event to the StageSource.
     */
    @Override
    public void onSuccessStage() {
        LeapLogger.logContextManager("Success stage detected");
        stageSource.onSuccessStage();
    }

    /**
     * currentPage is updated even for a null page, so the next real page is treated as new. A null
     * page leaves pendingStages as they were.
     */
    public void onPageDetected(FlowStep page) {
        if (isSamePage(page, currentPage)) {
            LeapLogger.logContextManager("Same page detected. Returning");
            return;
        }

        currentPage = page;
        LeapLogger.logContextManager("Page detected: " + page);

        if (page == null) {
            return;
        }

        List<Stage> validStages = new ArrayList<>();
        List<Stage> stages = page.stages;

        if (stages == null || stages.isEmpty()) {
            pendingStages = validStages;
            return;
        }

        for (Stage stage : stages) {
            if (shouldSkipStage(stage)) {
                continue;
            }

            validStages.add(stage);
        }

        pendingStages = validStages;
    }

    /**
     * Sets the current stage being processed.
     *
     * @param stage Stage to set as current
     */
    @Override
    public void setCurrentStage(Stage stage) {
        if (!isStaticFlow()) {
            return;
        }
        currentStage = stage;
    }

    public void refresh() {
        seenCounts.clear();
        dismissedStages.clear();
    }

    @Override
    public void removeStage(Stage stage) {
        if (stage == null) {
            return;
        }

        if (pendingStages == null || pendingStages.isEmpty()) {
            return;
        }

        for (Stage pendingStage : pendingStages) {
            if (stage.id == pendingStage.id) {
                pendingStages.remove(pendingStage);
                return;
            }
        }
    }

    public int getCurrentPageId() {
        return currentPage == null ? -1 : currentPage.id;
    }

    /**
     * Sets the last completed stage.
     *
     * @param stage Last stage to set
     */
    @Override
    public void setLastStage(Stage stage) {
        lastStage = stage;
    }

    public String getCurrentPageName() {
        return currentPage == null ? null : currentPage.name;
    }

    /**
     * Determines whether a stage should be skipped based on dismissal/view history.
     *
     * @param stage Stage to evaluate
     * @return True if the stage should be skipped, false otherwise
     */
    @Override
    public boolean shouldSkipStage(Stage stage) {
        if (isStaticFlow()) {
            Boolean value = dismissedStages.get(stage.uniqueID);
            boolean shouldRemove = value != null && value.booleanValue();
            if (shouldRemove) {
                LeapLogger.logContextManager("Stage already dismissed in static flow. Removing stage: " + stage);
            }
            return shouldRemove;
        }

        boolean shouldRemove = stage.frequency != null
                && stage.frequency.perFlow != -1
                && getSeenCount(stage.uniqueID) >= stage.frequency.perFlow;
        if (shouldRemove) {
            LeapLogger.logContextManager("Seen count more than once in a flow. Removing stage: " + stage);
        }
        return shouldRemove;
    }

    /**
     * Outside a static flow this returns the live pendingStages list, not a copy. Inside one, a
     * current stage is the only candidate. Without a last stage, the first stage is the only
     * candidate. Otherwise the last stage's transition gives the candidates.
     */
    public List<Stage> getStageList() {
        if (!isStaticFlow()) {
            return pendingStages;
        }

        List<Stage> nextSteps = new ArrayList<>();

        if (currentStage != null) {
            LeapLogger.logLeapContext("getStageList: current stage present. Detecting only : " + currentStage);
            nextSteps.add(currentStage);
            return nextSteps;
        }

        if (lastStage == null) {
            Stage firstStep = stageSource.getFirstStage();
            if (firstStep == null) {
                return nextSteps;
            }
            LeapLogger.logLeapContext("getStageList: No last stage. Detecting first step.");
            nextSteps.add(firstStep);
            return nextSteps;
        }


        Transition transition = lastStage.transition;
        if (transition != null) {
            List<String> nextStepsUniqueIds = transition.nextSteps;
            // nextSteps takes precedence over next. Unknown ids are dropped, and a last stage
            // without a transition yields an empty list.
            if (nextStepsUniqueIds == null) {
                Stage nextStep = stageSource.getStageByUniqueId(transition.next);
                if (nextStep != null) {
                    nextSteps.add(nextStep);
                }
            } else {
                LeapLogger.logLeapContext("getStageList: Next steps uniqueIds : " + nextStepsUniqueIds);
                for (String nextStepUniqueId : nextStepsUniqueIds) {
                    Stage nextStep = stageSource.getStageByUniqueId(nextStepUniqueId);
                    if (nextStep != null) {
                        nextSteps.add(nextStep);
                    }
                }
            }
        }

        LeapLogger.logLeapContext("getStageList: Detecting Next steps : " + nextSteps);
        return nextSteps;
    }

    /**
     * Records that a stage has been seen.
     *
     * @param stage Stage that was viewed
     */
    @Override
    public void recordStageSeen(Stage stage) {
        if (stage == null) {
            return;
        }
        incrementSeenCount(stage.uniqueID);
    }

    /**
     * Checks if any of the stages to detect have web identifiers.
     *
     * @return True if any stage has web identifiers, false otherwise
     */
    public boolean hasWebStages() {
        List<Stage> stages = getStageList();
        if (stages == null) {
            return false;
        }
        for (Stage stage : stages) {
            if (stage.hasWebIdentifiers) {
                return true;
            }
        }
        return false;
    }

    public void resetOnUserIdChange() {
        refresh();
        clear();
        reset();
    }

    public void clear() {
        clearCurrentStage();
        clearLastStage();
    }

    public void clearCurrentStage() {
        currentStage = null;
    }

    public void clearLastStage() {
        lastStage = null;
    }

    public void reset() {
        LeapLogger.logContextManager("PageManager reset()");
        clearPendingStages();
    }

    /**
     * Clearing currentPage lets onPageDetected rebuild the stages even when the same page is
     * reported again.
     */
    public void clearPendingStages() {
        pendingStages = new ArrayList<>();
        currentPage = null;
    }
}
