/*
 * Holds the currently detected stage and pushes each change to a StageListener, which keeps
 * pending stages, seen counts and dismissals; PageManager is the implementation shown.
 * onStageDetected swaps stages and retires the old one when the listener says to skip it.
 * onActionTaken and onInstructionComplete finish the current stage. They mark it dismissed and set
 * it as the last stage, so a static-flow listener can pick the next step from its transition.
 */
package is.leap.android.core.contextdetection;

import is.leap.android.core.LeapLogger;
import is.leap.android.core.data.model.Stage;

/**
 * Manages the current stage and reports stage events to its listener.
 */

public class StageManager {

    private final StageListener listener;
    private Stage currentStage;

    public StageManager(StageListener listener) {
        this.listener = listener;
    }

    private void notifyStageSet(Stage currentStage) {
        listener.setCurrentStage(currentStage);
    }

    private void notifyLastStageSet(Stage stage) {
        listener.setLastStage(stage);
    }

    /**
     * True for sequence stages, with or without instruction; onInstructionComplete only finishes
     * those.
     */
    private boolean isTerminalStage(Stage stage) {
        return stage.isSequence() || stage.isSequenceWithInstruction();
    }

    /**
     * currentStage is cleared. The listener's pending list drops it, and success stages trigger
     * onSuccessStage.
     */
    private void removeCurrentStage() {
        LeapLogger.logContextManager("Removing: " + currentStage);
        listener.removeStage(currentStage);
        if (currentStage != null && currentStage.success) {
            listener.onSuccessStage();
        }
        currentStage = null;
    }

    /**
     * Static flows are left alone. Otherwise a success stage the listener now skips is removed,
     * which also fires onSuccessStage.
     */
    public void pause() {
        if (listener.isStaticFlow()) {
            return;
        }
        Stage currentStage = getCurrentStage();
        if (currentStage == null) {
            return;
        }
        if (!currentStage.success) {
            return;
        }
        if (listener.shouldSkipStage(currentStage)) {
            removeCurrentStage();
        }
    }

    /**
     * Sets the current stage and records its seen count if applicable.
     *
     * @param stage Stage to set as current
     */
    public void onStageDetected(Stage stage) {
        Stage oldStage = getCurrentStage();

        // Set before the same-stage return, so a stage with the same id still replaces the stored
        // object, but setCurrentStage is not called again.
        currentStage = stage;

        if (oldStage != null) {
            if (stage != null && stage.id == oldStage.id) {
                LeapLogger.logContextManager("Same stage detected. Returning");
                return;
            }
            // The old stage leaves the pending list only when the listener says to skip it, e.g.
            // perFlow 1 after it was seen once.
            if (listener.shouldSkipStage(oldStage)) {
                listener.removeStage(oldStage);
                if (oldStage.success) {
                    listener.onSuccessStage();
                }
            }
        }

        // Seen counts are kept only for stages with a perFlow limit; -1 means no limit.
        if (stage != null
                && stage.frequency != null
                && stage.frequency.perFlow != -1) {
            listener.recordStageSeen(stage);
        }
        currentStage = stage;
        if (currentStage != null) {
            notifyStageSet(currentStage);
        }
        LeapLogger.logContextManager("Stage detected: " + stage);
    }

    public Stage getCurrentStage() {
        return currentStage;
    }

    public String getCurrentStageName() {
        return currentStage == null ? null : currentStage.name;
    }

    /**
     * The stage is set as last before the current one is cleared, so the listener walks
     * transitions from it.
     */
    public void onActionTaken() {
        Stage stage = currentStage;
        if (stage == null) {
            return;
        }
        notifyLastStageSet(stage);
        notifyStageSet(null);
        listener.markStageDismissed(stage);
        removeCurrentStage();
    }

    /**
     * A non-terminal current stage returns with no change. With no current stage,
     * removeCurrentStage still runs, and it does nothing since the listener ignores a null stage.
     */
    void onInstructionComplete() {
        if (currentStage != null) {
            if (!isTerminalStage(currentStage)) {
                return;
            }
            listener.markStageDismissed(currentStage);
            notifyLastStageSet(currentStage);
            notifyStageSet(null);
        }
        removeCurrentStage();
    }

    public void reset() {
        LeapLogger.logContextManager("StageManager reset()");
        currentStage = null;
    }

    /**
     * Interface to interact with StageManager events.
     */
    public interface StageListener {

        void onSuccessStage();

        boolean isStaticFlow();

        void markStageDismissed(Stage stage);

        void setCurrentStage(Stage stage);

        void setLastStage(Stage stage);

        void removeStage(Stage stage);

        boolean shouldSkipStage(Stage stage);

        void recordStageSeen(Stage stage);
    }
}
