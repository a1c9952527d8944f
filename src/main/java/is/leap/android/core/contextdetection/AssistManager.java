/*
 * Holds the assists for the current context and decides which of them may still be shown, while
 * tracking one current assist. updateAssists replaces the list, drops ids dismissed this session
 * outside preview mode, re-points currentAssist at the matching instance in the new list, and
 * removes assists whose stored session or dismissal limits are reached. getValidAssists then
 * filters by locale and project flag. setCurrentAssist counts a session once per id, while
 * onActionTaken and onInstructionComplete mark the id dismissed and remove it. Counts persist in
 * ConfigStore, the two id sets last until onLogout, and embedded projects are disabled instead of
 * being removed or counted.
 */
package is.leap.android.core.contextdetection;

import android.util.SparseBooleanArray;

import is.leap.android.core.LeapLogger;
import is.leap.android.core.data.LeapCoreCache;
import is.leap.android.core.data.model.Assist;
import is.leap.android.core.data.model.AssistFrequencyConfig;
import is.leap.android.core.data.model.LeapContext;
import is.leap.android.core.data.model.ProjectParam;
import is.leap.android.core.data.repository.ConfigStore;
import is.leap.android.core.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class AssistManager {

    private static final String TAG = "b";

    private final ProjectEventTracker eventTracker;
    private final ConfigStore assistRepository;
    /**
     * May be null. In preview mode this is the caller's list itself, so removals here also change
     * that list; otherwise it is a new list built by filterDismissed.
     */
    private List<Assist> assists;
    private Assist currentAssist;
    /**
     * Ids whose session count was already raised this session. Both sets are cleared only by
     * onLogout and, per id, by resetAssist.
     */
    private final SparseBooleanArray handledAssists = new SparseBooleanArray();
    /**
     * Ids acted on or completed terminally this session. They are filtered out of new lists and
     * skipped by the session-limit check. SparseBooleanArray.get returns false for ids never put.
     */
    private final SparseBooleanArray dismissedAssists = new SparseBooleanArray();

    public AssistManager(ProjectEventTracker eventTracker, ConfigStore assistRepository) {
        this.eventTracker = eventTracker;
        this.assistRepository = assistRepository;
    }

    /**
     * Reads the stored dismiss count, stores it plus one and reports once the limit is met.
     * Example: with terminateAfterDismissals 3 and a stored count of 2, it stores 3, and since 3
     * >= 3 the event is tracked; a later dismissal that stores 4 tracks it again.
     */
    private void incrementDismissCount(Assist assist) {
        if (LeapCoreCache.isProjectEmbedded(assist.projectParam.deploymentId)) {
            return;
        }
        AssistFrequencyConfig frequency = assist.frequencyConfig;
        if (frequency == null) {
            return;
        }
        int nTerminationFreq = frequency.terminateAfterDismissals;

        // -1 means there is no dismiss limit, so nothing to track
        if (nTerminationFreq == -1) {
            return;
        }

        int nDismissCount = assistRepository.getDismissCount(assist.id);

        assistRepository.setDismissCount(assist.id, ++nDismissCount);

        // Once the dismiss limit is reached, report it
        if (nDismissCount >= nTerminationFreq) {
            eventTracker.trackProjectEvent("At Assist dismiss by user", assist.projectParam);
        }

        LeapLogger.log("Incrementing nDismissByUserFreq for : " + assist + " to: " + nDismissCount);
    }

    // removes assists that are already dismissed in the current session
    private List<Assist> filterDismissed(List<Assist> assists) {
        if (assists == null || assists.isEmpty()) {
            // Null or empty input yields null, not an empty list; updateAssists handles null.
            return null;
        }

        List<Assist> assistsToCheck = new ArrayList<>();

        for (Assist assist : assists) {
            if (dismissedAssists.get(assist.id)) {
                LeapLogger.logContextManager(assist + " Already dismissed. Filtered");
                continue;
            }
            assistsToCheck.add(assist);
        }
        return assistsToCheck;
    }

    /***
     * Checks the client locale against the assist locale, ignoring it in preview mode
     * @param assist target assist
     * @return true if the locale match fails
     */
    private boolean isLocaleMismatch(Assist assist) {
        if (LeapCoreCache.isPreviewModeON) {
            return false;
        }
        // Only a non-empty client locale can cause a mismatch. Example: client locale en and
        // assist locale hi gives true, so getValidAssists skips the assist.
        if (StringUtils.isNotNullAndNotEmpty(LeapCoreCache.clientAppLocale) && !assist.localeCode.equals(LeapCoreCache.clientAppLocale)) {
            return true;
        }
        return false;
    }

    private Assist findMatchingAssist(List<Assist> assists) {
        if (assists == null) {
            return null;
        }
        for (Assist assist : assists) {
            // Requires currentAssist to be non-null; updateAssists checks this before calling. The
            // instance from the new list is returned, so currentAssist then points into that list.
            if (currentAssist.id == assist.id) {
                return assist;
            }
        }

        return null;
    }

    private static boolean isEmbeddedAssist(Assist assist) {
        return assist != null && LeapCoreCache.isProjectEmbedded(assist.projectParam.deploymentId);
    }

    /**
     * Removes the first list entry with the same id, which need not be the same instance. An
     * embedded assist instead disables its project and leaves the list untouched.
     */
    private void removeAssist(Assist assist) {
        if (assist == null) {
            return;
        }

        if (isEmbeddedAssist(assist)) {
            LeapCoreCache.disableProject(assist.projectParam);
            return;
        }

        if (assists == null || assists.isEmpty()) {
            return;
        }

        for (Assist asst : assists) {
            if (assist.id == asst.id) {
                // Breaking right after the removal means the for-each iterator is not advanced
                // again, so no ConcurrentModificationException is thrown.
                assists.remove(asst);
                break;
            }
        }
    }

    private boolean isTerminal(Assist assist) {
        return assist != null && (assist.isTerminalInstruction() || assist.isTerminalFlow());
    }

    /**
     * Builds a new list on each call, empty when no assists are held; the held list is not
     * changed.
     */
    public List<Assist> getValidAssists() {
        List<Assist> validAssists = new ArrayList<>();

        if (assists == null) {
            return validAssists;
        }

        for (Assist assist : assists) {

            if (isLocaleMismatch(assist)) {
                LeapLogger.logLeapContext("Client locale code: " + LeapCoreCache.clientAppLocale +
                        " and assist locale code not matching. Ignoring assist: " + assist);
                continue;
            }

            // The project flag is looked up by assist id under the assist_ prefix, the same key
            // that updateAssistState writes.
            if (!LeapCoreCache.isProjectEnabled(assist.id, "assist_")) {
                LeapLogger.logLeapContext("Project not enabled. Ignoring assist: " + assist);
                continue;
            }

            validAssists.add(assist);
        }

        return validAssists;
    }

    public void updateAssists(List<Assist> assists) {
        if (!LeapCoreCache.isPreviewModeON) {
            assists = filterDismissed(assists);
        }

        this.assists = assists;

        Assist.logAssists("Assists to be checked- ", assists);

        // Whenever we set a fresh copy of assists, we need to check if any active assist is still functional on new list
        if (currentAssist != null) {
            // Becomes null when the current id is absent from the new list, which drops the
            // current assist.
            currentAssist = findMatchingAssist(assists);
            if (currentAssist != null) {
                LeapLogger.logContextManager("Assist found in new segment: " + currentAssist);
            }
        }

        if (assists == null || assists.isEmpty()) {
            LeapLogger.logContextManager("Assists to be checked after filtering - []");
            return;
        }

        // Iterating in reverse since assists may be removed along the way
        int nTerminateFrequency;
        int nTerminateUseFrequency;

        for (int i = assists.size() - 1; i >= 0; i--) {
            Assist assist = assists.get(i);

            if (LeapCoreCache.isProjectEmbedded(assist.projectParam.deploymentId)) {
                continue;
            }

            // With no frequency config, -1 stands for no limit, which matches the -1 checks below.
            nTerminateFrequency = assist.frequencyConfig != null ? assist.frequencyConfig.terminateAfterSessions : -1;
            nTerminateUseFrequency = assist.frequencyConfig != null ? assist.frequencyConfig.terminateAfterDismissals : -1;

            // The session limit applies only to assists not dismissed this session. Example:
            // terminateAfterSessions 3 and a stored session count of 3 removes the assist; the
            // event is tracked when shouldTrackTermination allows it, after which the key is
            // marked as tracked.
            if (!dismissedAssists.get(assist.id) &&
                    nTerminateFrequency != -1 && assistRepository.getSessionCount(assist.id) >= nTerminateFrequency) {
                LeapLogger.logContextManager("AssistTerminationFrequency: nSession limit reach : removing: " + assist);
                ProjectParam param = assist.projectParam;
                String key = param.projectKey;
                if (assistRepository.shouldTrackTermination(key)) {
                    eventTracker.trackProjectEvent(String.format("After %s sessions", nTerminateFrequency), param);
                    assistRepository.markTerminationTracked(key);
                }
            } else if (nTerminateUseFrequency != -1 && assistRepository.getDismissCount(assist.id) >= nTerminateUseFrequency) {
                LeapLogger.logContextManager("AssistTerminationFrequency: nDismissedByUser limit reach : removing: " + assist);
            } else {
                continue;
            }

            // Iterating by index from the end keeps the remaining lower indices valid after a
            // removal. Embedded assists never reach this point because of the earlier continue.
            removeAssist(assist);
        }

        Assist.logAssists("Assists to be checked after filtering- ", assists);

    }

    ///////////////////////////////////////////////////////
    /// Current Assist Management and Related Functions ///
    ///////////////////////////////////////////////////////

    public void updateAssistState(boolean active) {
        // Does nothing without a current assist. Clearing all project flags first leaves at most
        // the current assist's flag set.
        LeapContext context = getCurrentAssist();
        if (context == null) return;

        LeapCoreCache.clearProjectFlags(); // clear other project flags before updating state of current assist
        LeapCoreCache.setParamFlag(context.id, "assist_", active);
    }

    public boolean isCurrentAssist(int id) {
        LeapContext context = getCurrentAssist();

        if (context == null) return false;

        return context.id == id;
    }

    public Assist getCurrentAssist() {
        return currentAssist;
    }

    /**
     * Writes -1 to both stored counts and forgets the id in both session sets, so it is no longer
     * filtered as dismissed and markAssistHandled may count it again.
     */
    public void resetAssist(int id) {
        assistRepository.setDismissCount(id, -1);
        assistRepository.setSessionCount(id, -1);
        handledAssists.delete(id);
        dismissedAssists.delete(id);
    }

    public String getCurrentAssistName() {
        return currentAssist == null ? null : currentAssist.name;
    }

    public ProjectParam getActiveParam() {
        final Assist assist = getCurrentAssist();

        if (assist == null) return null;

        return assist.projectParam;
    }

    public void setCurrentAssist(Assist currentActiveAssist) {
        // Null is ignored, so the previous current assist stays in place.
        if (currentActiveAssist == null) {
            return;
        }
        LeapLogger.logContextManager("Assist detected: " + currentActiveAssist);

        markAssistHandled(currentActiveAssist);

        this.currentAssist = currentActiveAssist;
    }

    /**
     * Removes dismissed assists from the current list so that they won't appear again in detection
     */
    public void removeDismissedAssists() {
        // The number of dismissed ids bounds the work: once that many entries are removed, the
        // loop stops. Example: two dismissed ids in a five-item list stop the loop right after the
        // second removal. Only dismissible assists are removed.
        int nCount = dismissedAssists.size();

        if (nCount == 0) return;

        if (assists != null) {
            for (int i = assists.size() - 1; i >= 0; i--) {
                Assist assist = assists.get(i);
                if (assist.isDismissible()) {
                    if (dismissedAssists.get(assist.id)) {
                        assists.remove(assist);
                        nCount--;
                    }
                }

                if (nCount == 0) return;
            }
        }
    }

    public boolean hasWebAssist() {
        List<Assist> assists = getValidAssists();

        if (assists == null || assists.isEmpty()) {
            return false;
        }

        for (Assist assist : assists) {
            if (assist.hasWebIdentifiers) {
                return true;
            }
        }
        return false;
    }

    public void onActionTaken() {
        if (currentAssist == null) return;

        // Avoid reevaluating this assist for the rest of the session
        dismissedAssists.put(currentAssist.id, true);

        // The dismiss count is raised before removal. For embedded assists, removeAssist disables
        // the project instead of removing the assist.
        incrementDismissCount(currentAssist);

        removeAssist(currentAssist);

        // currentAssist is not cleared here. It stays set until reset, or until an updateAssists
        // call whose list lacks its id.
        LeapLogger.logContextManager("onAssistActionComplete() Removing assist: " + currentAssist);
        Assist.logAssists("Updated Assists- ", assists);
    }

    /*
    Increments the session count of the assist once per session, when it is first handled.
     */
    public void markAssistHandled(Assist assist) {
        // A session is counted only when a session limit is set, the id is not yet handled this
        // session and the project is not embedded; the handled mark is set in every case. Example:
        // with a limit of 2 and a stored count of 1, it stores 2, and the next updateAssists
        // removes the assist since 2 >= 2.
        int nTerminateFreq = assist.frequencyConfig != null ? assist.frequencyConfig.terminateAfterSessions : -1;

        if (nTerminateFreq != -1 && !handledAssists.get(assist.id)) {
            int nSession = assistRepository.getSessionCount(assist.id);

            if (!LeapCoreCache.isProjectEmbedded(assist.projectParam.deploymentId)) {
                assistRepository.setSessionCount(assist.id, ++nSession);
                LeapLogger.logContextManager("Updating nSession frequency for: " + assist + " to " + nSession);
            }
        }

        handledAssists.put(assist.id, true);
    }

    public void onInstructionComplete() {
        // isTerminal returns false for a null current assist, so this does nothing when there is
        // none.
        if (isTerminal(currentAssist)) {
            dismissedAssists.put(currentAssist.id, true);

            LeapLogger.logContextManager("onInstructionComplete() : removeAssist() : " + currentAssist);
            removeAssist(currentAssist);
            Assist.logAssists("Updated Assists- ", assists);
        }
    }

    public void onLogout() {
        LeapLogger.logContextManager("AssistManager: onLogout()");

        this.handledAssists.clear();
        this.dismissedAssists.clear();

        reset();
    }

    /**
     * updateAssistState reads the current assist, so its flag is cleared before currentAssist is
     * set to null; reversing the order would leave the flag set.
     */
    public void reset() {
        LeapLogger.log(TAG + " reset()");
        updateAssistState(false);
        currentAssist = null;
    }
}
