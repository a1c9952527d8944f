/*
 * Keeps the list of flow discoveries and the one currently acted on. It filters that list against
 * End Flow ids, disabled deployments and termination limits, and moves LeapCoreCache counters as a
 * discovery is shown, dismissed or completed. updateDiscoveries replaces and filters the list in
 * place, while getEnabledDiscoveries and getAutoStartUrls read a copy of it. markDiscoveryShown,
 * optOut and onFlowCompleted all work on currentDiscovery, so setCurrentDiscovery must run before
 * them. Once a limit is reached they remove the discovery and report through ProjectEventTracker.
 * Embedded projects skip every limit.
 */
package is.leap.android.core.contextdetection;

import is.leap.android.core.LeapLogger;
import is.leap.android.core.data.LeapCoreCache;
import is.leap.android.core.data.model.ActiveContext;
import is.leap.android.core.data.model.AssistInfo;
import is.leap.android.core.data.model.FrequencyLimit;
import is.leap.android.core.data.model.Instruction;
import is.leap.android.core.data.model.LeapContext;
import is.leap.android.core.data.model.LeapFlowDiscovery;
import is.leap.android.core.data.model.ProjectParam;
import is.leap.android.core.data.model.SoundInfo;
import is.leap.android.core.data.model.TerminationFrequency;
import is.leap.android.core.data.repository.ConfigStore;
import is.leap.android.core.util.AppUtils;
import is.leap.android.core.util.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DiscoveryManager {

    /**
     * Receives an event when a limit ends a discovery: nSession in updateDiscoveries, dismiss
     * count in optOut, per-app count in onFlowCompleted.
     */
    private final ProjectEventTracker listener;
    /**
     * Asked whether the nSession termination of a deployment still needs tracking, then told once
     * it has been tracked.
     */
    private final ConfigStore repository;
    /**
     * Ids ended through End Flow. updateDiscoveries drops them from every later list until
     * clearEndedDiscoveries or resetDiscovery.
     */
    private final Set<Integer> endedDiscoveryIds;
    /**
     * Stored by reference from updateDiscoveries, so the filtering and removeDiscoveryById remove
     * items from the very list the caller passed in.
     */
    private List<LeapFlowDiscovery> discoveries = new ArrayList<>();
    /**
     * The discovery being shown or acted on; null means none, and getCurrentDiscoveryId then
     * reports -1.
     */
    private LeapFlowDiscovery currentDiscovery = null;


    public DiscoveryManager(ProjectEventTracker listener, ConfigStore projectRepository) {
        this.listener = listener;
        repository = projectRepository;
        endedDiscoveryIds = new HashSet<>();
    }

    /**
     * Matches on currentDiscovery.id, not on a parameter, so currentDiscovery must be non-null;
     * updateDiscoveries checks this before calling. It returns the instance from the new list, or
     * null when the id is gone.
     */
    private LeapFlowDiscovery findDiscoveryById(List<LeapFlowDiscovery> flowDiscoveries) {
        if (flowDiscoveries == null) return null;
        for (LeapFlowDiscovery discovery : flowDiscoveries) {
            if (discovery.id == currentDiscovery.id) {
                return discovery;
            }
        }
        return null;
    }

    /**
     * Checks the per-app limit without counting. -1 means no limit. Example: perApp 2 with a
     * stored count of 2 clears the current discovery, removes it from the list and returns true,
     * so the caller stops.
     */
    private boolean isTerminatedPerApp(LeapFlowDiscovery flowDiscovery) {
        if (flowDiscovery == null) {
            return false;
        }
        FrequencyLimit terminationFrequency = flowDiscovery.flowTerminationFrequency;
        if (terminationFrequency == null) {
            return false;
        }
        int noOfPerApp = terminationFrequency.perApp;
        if (noOfPerApp == -1) {
            return false;
        }
        if (LeapCoreCache.isPerAppCountAtLeast(flowDiscovery.id, noOfPerApp)) {
            LeapLogger.logContextManager("FlowTerminationFrequency perApp matching. Removing discovery " + flowDiscovery);
            resetCurrentDiscovery();
            removeDiscoveryById(flowDiscovery.id);
            return true;
        }
        return false;
    }

    // Defensive copy
    private List<LeapFlowDiscovery> getDiscoveriesCopy() {
        // A null or empty list yields a new empty list, so callers can loop without a null check
        // and without seeing later removals.
        return (discoveries == null || discoveries.isEmpty()) ? new ArrayList<LeapFlowDiscovery>() : new ArrayList<>(discoveries);
    }

    private boolean isHiddenForLocale(LeapFlowDiscovery flowDiscovery) {
        return isLocaleExcluded(flowDiscovery);
    }

    /**
     * Removes only the first entry with this id. The break ends the for-each right after the
     * removal, which keeps the list iterator from failing on its next step.
     */
    private void removeDiscoveryById(int id) {
        if (discoveries == null) {
            return;
        }

        for (LeapFlowDiscovery discovery : discoveries) {
            if (discovery.id == id) {
                discoveries.remove(discovery);
                break;
            }
        }
        LeapFlowDiscovery.logDiscoveries("Updated Discoveries- ", discoveries);
    }

    /**
     * Null-safe for the discovery itself but reads projectParam.deploymentId directly.
     */
    private static boolean isEmbeddedProject(LeapFlowDiscovery discovery) {
        return discovery != null && LeapCoreCache.isProjectEmbedded(discovery.projectParam.deploymentId);
    }

    /**
     * Collects every sound url and the html url of each autoStart discovery that has an
     * instruction; the set drops duplicate urls.
     */
    public Set<String> getAutoStartUrls() {
        Set<String> urls = new HashSet<>();
        List<LeapFlowDiscovery> discoveryList = getDiscoveriesCopy();
        for (LeapFlowDiscovery flowDiscovery : discoveryList) {
            if (!flowDiscovery.autoStart) {
                continue;
            }

            Instruction instruction = flowDiscovery.instruction;
            if (instruction == null) {
                continue;
            }

            // Sound Url
            for (SoundInfo soundInfo : instruction.soundInfoMap.values()) {
                urls.add(soundInfo.fullUrl);
            }

            // Html Url
            AssistInfo assistInfo = instruction.assistInfo;
            if (assistInfo != null && !assistInfo.isHtmlUrlEmpty()) {
                String htmlUrl = AppUtils.getHtmlUrl(assistInfo.baseUrl, assistInfo.htmlUrl);
                urls.add(htmlUrl);
            }
        }
        return urls;
    }

    /**
     * Drops the discovery from the in-memory list, then clears currentDiscovery together with its
     * discovery_ flag.
     */
    public void disablePermanently(int id) {
        LeapLogger.logContextManager("Discovery permanently disabled: " + id);
        removeDiscoveryById(id);
        resetCurrentDiscovery();
    }

    /**
     * The flag is cleared first because setDiscoveryFlag reads currentDiscovery; nulling it first
     * would skip the flag.
     */
    public void reset(boolean keepCurrentDiscovery) {
        LeapLogger.log("DiscoveryManager reset()");
        setDiscoveryFlag(false);
        if(!keepCurrentDiscovery) {
            currentDiscovery = null;
        }
    }

    /**
     * Replaces the list, re-binds currentDiscovery to its copy in the new list, then filters the
     * list in place.
     */
    void updateDiscoveries(List<LeapFlowDiscovery> receivedDiscoveries) {
        discoveries = receivedDiscoveries;
        LeapFlowDiscovery.logDiscoveries("Discoveries to be checked- ", discoveries);
        // The assignment inside the condition sets currentDiscovery to null when its id is missing
        // from the new list, so a dropped discovery stops being current.
        if (this.currentDiscovery != null && (currentDiscovery = findDiscoveryById(receivedDiscoveries)) != null) {
            LeapLogger.logContextManager("Discovery found in new segment: " + currentDiscovery);
        }

        if (receivedDiscoveries == null || receivedDiscoveries.isEmpty()) {
            LeapLogger.logContextManager("Discoveries to be checked after filtering - []");
            return;
        }


        // Walks backwards because removing element i only shifts items already visited, so no
        // entry is skipped. The checks run in this order: End Flow ids, disabled deployments,
        // perApp, nSession, dismiss count, all flows completed. Each limit of -1 turns its check
        // off.
        for (int i = receivedDiscoveries.size() - 1; i >= 0; i--) {
            LeapFlowDiscovery flowDiscovery = receivedDiscoveries.get(i);
            if (isEmbeddedProject(flowDiscovery)) {
                continue; // will not be terminated by any use case
            }

            if (endedDiscoveryIds.contains(flowDiscovery.id)) {
                LeapLogger.logContextManager("Project end via End Flow Option. Removing project " + flowDiscovery);
                receivedDiscoveries.remove(flowDiscovery);
                continue;
            }

            if (LeapCoreCache.isDeploymentDisabled(flowDiscovery.projectParam.deploymentId)) {
                LeapLogger.logContextManager("Project disabled. Removing project " + flowDiscovery);
                receivedDiscoveries.remove(flowDiscovery);
                continue;
            }

            TerminationFrequency terminationFrequency = flowDiscovery.flowTerminationFrequency;
            if (terminationFrequency == null) {
                continue;
            }

            // Example: perApp 3 with 3 completions stored removes the discovery.
            if (terminationFrequency.perApp != -1 && LeapCoreCache.isPerAppCountAtLeast(flowDiscovery.id, terminationFrequency.perApp)) {
                LeapLogger.logContextManager("FlowTerminationFrequency perApp matching. Removing discovery " + flowDiscovery);
                receivedDiscoveries.remove(flowDiscovery);
                continue;
            }

            // Example: nSession 5 reached removes it and, if the repository allows, sends "After 5
            // sessions" once for the deployment, then records that it was sent.
            if (terminationFrequency.nSession != -1 && LeapCoreCache.isSessionCountAtLeast(flowDiscovery.id, terminationFrequency.nSession)) {
                LeapLogger.logContextManager("FlowTerminationFrequency nSession matching. Removing discovery " + flowDiscovery);
                receivedDiscoveries.remove(flowDiscovery);
                String deploymentId = flowDiscovery.projectParam.deploymentId;
                boolean isEmbeddedProject = LeapCoreCache.isProjectEmbedded(deploymentId);
                if (!isEmbeddedProject && repository.shouldTrackTermination(deploymentId)) {
                    listener.trackProjectEvent(String.format("After %s sessions", terminationFrequency.nSession), flowDiscovery.projectParam);
                    repository.markTerminationTracked(deploymentId);
                }
                continue;
            }

            if (terminationFrequency.nDismissedByUser != -1 && LeapCoreCache.isDismissCountAtLeast(flowDiscovery.id, terminationFrequency.nDismissedByUser)) {
                LeapLogger.logContextManager("FlowTerminationFrequency nDismissedByUser matching. Removing discovery " + flowDiscovery);
                receivedDiscoveries.remove(flowDiscovery);
                continue;
            }

            // Removed only when the cache reports every id in flowProjectIds as completed.
            if (terminationFrequency.untilAllFlowsAreCompleted) {
                if (LeapCoreCache.isFlowMenuCompleted(flowDiscovery.flowProjectIds)) {
                    LeapLogger.logContextManager("FlowTerminationFrequency AllFlowsAreCompleted. Removing discovery " + flowDiscovery);
                    receivedDiscoveries.remove(flowDiscovery);
                }
            }
        }

        LeapFlowDiscovery.logDiscoveries("Discoveries to be checked after filtering- ", receivedDiscoveries);
    }

    /**
     * With no current discovery nothing changes, not even the other flags. Otherwise all project
     * flags are cleared before this discovery's discovery_ flag is set, so at most one stays set.
     */
    public void setDiscoveryFlag(boolean flag) {
        LeapContext activeDiscovery = getActiveDiscovery();
        if (activeDiscovery == null) {
            return;
        }
        LeapCoreCache.clearProjectFlags();
        LeapCoreCache.setParamFlag(activeDiscovery.id, "discovery_", flag);
    }

    /**
     * With no current discovery the id is -1, so an id of -1 also matches.
     */
    public boolean isCurrentDiscovery(int id) {
        return getCurrentDiscoveryId() == id;
    }

    public LeapFlowDiscovery getCurrentDiscovery() {
        return currentDiscovery;
    }

    /**
     * Preview mode and a null or empty client locale never exclude. Example: client locale "fr"
     * with localeCodes [en] excludes the discovery.
     */
    public boolean isLocaleExcluded(LeapFlowDiscovery discovery) {
        if (LeapCoreCache.isPreviewModeON) {
            return false;
        }
        if (discovery == null) {
            return false;
        }
        if (StringUtils.isNotNullAndNotEmpty(LeapCoreCache.clientAppLocale) &&
                !discovery.localeCodes.contains(LeapCoreCache.clientAppLocale)) {
            return true;
        }
        return false;
    }

    public int getCurrentDiscoveryId() {
        return currentDiscovery == null ? -1 : currentDiscovery.id;
    }

    /**
     * Resets all three counters and forgets an End Flow. updateDiscoveries will then keep this id
     * again.
     */
    public void resetDiscovery(int discoveryId) {
        LeapCoreCache.resetSessionCount(discoveryId);
        LeapCoreCache.resetPerAppCount(discoveryId);
        LeapCoreCache.resetDismissCount(discoveryId);
        endedDiscoveryIds.remove(discoveryId);
    }

    /**
     * Built from a copy, keeping only discoveries that pass the locale check and whose discovery_
     * flag the cache reports as enabled.
     */
    public List<LeapFlowDiscovery> getEnabledDiscoveries() {
        List<LeapFlowDiscovery> result = new ArrayList<>();
        List<LeapFlowDiscovery> discoveryList = getDiscoveriesCopy();

        for (LeapFlowDiscovery discovery : discoveryList) {
            if (isHiddenForLocale(discovery)) {
                String message = "Client locale code: " + LeapCoreCache.clientAppLocale + " not in discovery locale codes. Ignoring Discovery: ";
                LeapLogger.logLeapContext(message + discovery);
                continue;
            }

            if (LeapCoreCache.isProjectEnabled(discovery.id, "discovery_")) {
                result.add(discovery);
            } else {
                LeapLogger.logLeapContext("Project not enabled. Ignoring discovery: " + discovery);
            }
        }
        return result;
    }

    /**
     * Sets the reference only; the discovery_ flag is left untouched.
     */
    public void setCurrentDiscovery(LeapFlowDiscovery discovery) {
        LeapLogger.logContextManager("Setting current discovery: " + discovery);
        currentDiscovery = discovery;
    }

    /**
     * Returns the same object as getCurrentDiscovery.
     */
    public LeapFlowDiscovery getActiveDiscovery() {
        return currentDiscovery;
    }

    public ProjectParam getActiveParam() {
        ActiveContext discovery = getActiveDiscovery();
        return discovery == null ? null : discovery.projectParam;
    }

    /**
     * The flag is cleared while currentDiscovery is still set, for the same reason as in reset.
     */
    public void onNoDiscoveryDetected() {
        LeapLogger.logContextManager("DiscoveryManager handleNoDiscoveryDetected()");
        setDiscoveryFlag(false);
        currentDiscovery = null;
    }

    public void onDiscoveryInteraction() {
        markDiscoveryShown();
    }

    /**
     * The active discovery is captured first, and onEndFlow runs before the embedded check so
     * embedded projects are still disabled on opt-out. Example: nDismissedByUser 2 means the first
     * opt-out counts 1 and keeps the discovery; the second counts 2, removes it and tracks the
     * event.
     */
    public void optOut() {
        LeapFlowDiscovery activeDiscovery = getActiveDiscovery();
        if (activeDiscovery == null) {
            return;
        }

        onEndFlow();

        if (isEmbeddedProject(activeDiscovery)) {
            return; // will not be terminated by any use case
        }

        LeapCoreCache.setDismissedByUserOnce(activeDiscovery.id);

        if (isTerminatedPerApp(activeDiscovery)) {
            return;
        }

        TerminationFrequency terminationFrequency = activeDiscovery.flowTerminationFrequency;
        if (terminationFrequency == null) {
            return;
        }

        if (terminationFrequency.nDismissedByUser == -1) {
            return;
        }

        // The discovery is removed, and its end tracked, only once the count reaches the limit.
        // updateDiscoveries applies the limit on the next list too.
        LeapCoreCache.incrementDismissCount(activeDiscovery.id);
        if (!LeapCoreCache.isDismissCountAtLeast(activeDiscovery.id, terminationFrequency.nDismissedByUser)) {
            return;
        }

        removeDiscoveryById(activeDiscovery.id);
        listener.trackProjectEvent("At discovery dismiss by user", activeDiscovery.projectParam);
    }

    /**
     * Counts a session only when an nSession limit is set and flowDiscoveredMap has no true entry
     * for the id. Embedded projects are neither counted nor marked.
     */
    public void markDiscoveryShown() {
        LeapFlowDiscovery activeDiscovery = getActiveDiscovery();
        if (activeDiscovery == null) {
            return;
        }

        if (isTerminatedPerApp(activeDiscovery)) {
            return;
        }

        TerminationFrequency terminationFrequency = activeDiscovery.flowTerminationFrequency;
        if (terminationFrequency == null) {
            return;
        }

        if (terminationFrequency.nSession == -1) {
            return;
        }

        int discoveryId = activeDiscovery.id;
        if (LeapCoreCache.isFlowDiscovered(discoveryId)) {
            return;
        }

        if (!isEmbeddedProject(activeDiscovery)) {
            LeapCoreCache.incrementSessionCount(discoveryId);
            LeapCoreCache.flowDiscoveredMap.put(discoveryId, true);
        }
    }

    /**
     * The active discovery is kept in a local because resetCurrentDiscovery nulls the field.
     * Example: perApp 2 means the first completion counts 1; the second counts 2, tracks "After 2
     * flow completion" and removes the discovery.
     */
    public void onFlowCompleted() {
        LeapFlowDiscovery activeDiscovery = getActiveDiscovery();
        if (activeDiscovery == null) {
            return;
        }

        onEndFlow();

        // Runs while currentDiscovery is still set, so its discovery_ flag is cleared too.
        resetCurrentDiscovery();

        LeapLogger.logContextManager("Setting flow completed for: " + activeDiscovery);

        LeapCoreCache.setFlowCompletedOnce(activeDiscovery.id);

        FrequencyLimit frequencyLimit = activeDiscovery.flowTerminationFrequency;
        if (frequencyLimit == null) {
            return;
        }

        int noOfPerApp = frequencyLimit.perApp;
        if (noOfPerApp == -1) {
            return;
        }

        if (isEmbeddedProject(activeDiscovery)) {
            return; // will not be terminated by any use case
        }

        LeapCoreCache.incrementPerAppCount(activeDiscovery.id);
        if (LeapCoreCache.isPerAppCountAtLeast(activeDiscovery.id, noOfPerApp)) {
            LeapLogger.logContextManager("FlowTerminationFrequency perApp matching. Removing discovery " + activeDiscovery);
            listener.trackProjectEvent(String.format("After %s flow completion", noOfPerApp), activeDiscovery.projectParam);

            removeDiscoveryById(activeDiscovery.id);
        }
    }

    /**
     * Only discoveries passing the locale and enabled checks are considered.
     */
    public boolean hasWebDiscovery() {
        List<LeapFlowDiscovery> enabledDiscoveries = getEnabledDiscoveries();
        if (enabledDiscoveries == null || enabledDiscoveries.isEmpty()) {
            return false;
        }
        for (LeapFlowDiscovery discovery : enabledDiscoveries) {
            if (discovery.hasWebIdentifiers) {
                return true;
            }
        }
        return false;
    }

    public boolean isSubFlow() {
        LeapFlowDiscovery activeDiscovery = getActiveDiscovery();
        return activeDiscovery != null && activeDiscovery.isFlowMenu();
    }

    public boolean isSubFlowStartWithoutDiscovery() {
        return this.currentDiscovery != null && this.currentDiscovery.isStartSubFlowWithoutDiscovery();
    }

    /**
     * Ended ids come back on the next updateDiscoveries, and the current discovery is cleared as
     * well.
     */
    public void clearEndedDiscoveries() {
        endedDiscoveryIds.clear();
        resetCurrentDiscovery();
    }

    /**
     * An embedded project is disabled in the cache and stays in the list. A discovery with no icon
     * and no flow menu is remembered as ended and removed. One with an icon or a menu stays
     * listed. currentDiscovery itself is not cleared here.
     */
    public void onEndFlow() {
        if (currentDiscovery == null) {
            return;
        }

        if (isEmbeddedProject(currentDiscovery)) {
            LeapCoreCache.disableProject(currentDiscovery.projectParam);
            LeapLogger.logContextManager("onEndFlow() for embedProject: Discovery ended via End Flow Option. Disabling project: " + currentDiscovery.projectParam.deploymentId);
            return;
        }

        boolean hasNoIconOrMenu = !currentDiscovery.enableIcon && !currentDiscovery.isFlowMenu();
        if (hasNoIconOrMenu) {
            int id = currentDiscovery.id;
            endedDiscoveryIds.add(id);
            removeDiscoveryById(id);
            LeapLogger.logContextManager("onEndFlow(): Discovery ended via End Flow Option. Removing from current list: " + currentDiscovery);
        }
    }

    public void resetCurrentDiscovery() {
        reset(false);
    }

}
