/*
 * Holds the discovery currently offered to the user and turns user actions on it into view
 * changes, shared AuiState updates and listener callbacks. showDiscovery picks one of three
 * outcomes: hand off to a sub flow, auto-start a single flow, or show the discovery's instruction
 * in the view. Opting in through an assist action or web content hides the view, records the
 * discovery in AuiState.hiddenIds and reports either a flow id or a deep link, while dismissals
 * hide the view and notify the listener. showDiscovery and the opt-in paths do nothing while no
 * discovery is set, so setCurrentDiscovery has to come first.
 */
package is.leap.android.aui.ui.discovery;

import android.util.SparseBooleanArray;

import is.leap.android.aui.AUILog;
import is.leap.android.aui.state.AuiState;
import is.leap.android.aui.ui.views.DiscoveryView;
import is.leap.android.aui.ui.discovery.listener.DiscoveryListener;
import is.leap.android.core.AppExecutors;
import is.leap.android.core.data.LeapCoreCache;
import is.leap.android.core.data.model.IconSetting;
import is.leap.android.core.data.model.Instruction;
import is.leap.android.core.data.model.LeapFlowDiscovery;
import is.leap.android.core.data.model.WebContentAction;

public class DiscoveryManager {
    /**
     * Null until setCurrentDiscovery receives a non-null value; cleared by resetCurrentDiscovery
     * and sometimes by onActivityPause.
     */
    private LeapFlowDiscovery currentDiscovery;
    private final DiscoveryListener listener;
    private LeapFlowDiscovery menuDiscovery;
    private final DiscoveryView discoveryView;
    private final AppExecutors.ThreadHandler mainThreadHandler;
    /**
     * Ids of discoveries that reached showDiscovery past the sub-flow check; absent ids read as
     * false until clearOptedFlows empties it.
     */
    private final SparseBooleanArray optedFlows = new SparseBooleanArray();

    public DiscoveryManager(DiscoveryListener listener, DiscoveryView discoveryView, AppExecutors executors) {
        this.listener = listener;
        this.mainThreadHandler = executors.mainThread();
        this.discoveryView = discoveryView;
    }

    /**
     * Returns true only when it actually opened the flow, e.g. autoStart true on a non-menu
     * discovery opens its getSingleFlowId.
     */
    private boolean tryAutoStart(LeapFlowDiscovery discovery) {
        if (canAutoStart(discovery)) {
            handleFlowOptIn(discovery.getSingleFlowId());
            return true;
        }
        return false;
    }

    /**
     * Calling equals on the literals makes a null input simply return false.
     */
    private boolean isOutsideOrOptOutClick(String input) {
        return "outsideAnchorClick".equals(input)
                || "optOutClick".equals(input);
    }

    private void resetInstructionUi() {
        AUILog.logUi("AUI onAssistActionTaken: Resetting instruction UI");
        // Posted so the reset runs on the main thread whichever thread delivers the web content
        // action.
        this.mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (discoveryView == null) {
                    return;
                }
                discoveryView.reset();
            }
        });
    }

    /**
     * A flow menu carries the chosen project in the web content, so its deep link is reported
     * instead of a flow id.
     */
    private void handleFlowMenuOptIn(WebContentAction actionData) {
        updateFlowState(true);
        notifyFlowOpted(actionData);
    }

    private void handleFlowOptIn(int flowId) {
        updateFlowState(true);
        openFlow(flowId);
    }

    public LeapFlowDiscovery getMenuDiscovery() {
        return menuDiscovery;
    }

    /**
     * "anchorClick" is ignored, outside or opt-out clicks dismiss, and any other action opts into
     * the single flow only when both instruction and current discovery are non-null.
     */
    public void onAssistAction(Instruction instruction, String action) {
        if ("anchorClick".equals(action)) {
            return;
        }
        if (isOutsideOrOptOutClick(action)) {
            dismissDiscovery();
            if (listener != null) {
                listener.onDismiss();
            }
            return;
        }
        if (instruction != null && currentDiscovery != null) {
            int id = currentDiscovery.getSingleFlowId();
            handleFlowOptIn(id);
        }
    }

    public void onWebContentAction(WebContentAction actionData) {
        if (actionData == null) {
            return;
        }
        // The reset runs before branching, so even an action matching none of the branches clears
        // the instruction UI.
        resetInstructionUi();
        // The language check comes first, so an action flagged both as language click and opt-in
        // only takes the language branch.
        if (actionData.isLanguageButtonClicked()) {
            AUILog.logUi("Discovery UI interacted: Language button clicked");
            listener.onLanguageButtonClicked(currentDiscovery);

        } else if (actionData.isOptIn) {
            if (currentDiscovery == null) {
                return;
            }
            if (currentDiscovery.isFlowMenu()) {
                handleFlowMenuOptIn(actionData);
            } else {
                int id = currentDiscovery.getSingleFlowId();
                handleFlowOptIn(id);
            }
        } else if (actionData.isDismissed) {
            dismissDiscovery();
            if (listener != null) {
                listener.onDismiss();
            }
        }
    }

    /**
     * The view is hidden and discovery state left regardless of isHidden; the flag only sets what
     * hiddenIds records for the current discovery, true on opt-in and false on a sub-flow handoff.
     */
    public void updateFlowState(boolean isHidden) {
        discoveryView.hide();
        AuiState.setInDiscovery(false);
        if (this.currentDiscovery != null) {
            AuiState.hiddenIds.put(currentDiscovery.id, isHidden);
        }
    }

    public boolean isCurrentFlow(int flowId) {
        LeapFlowDiscovery discovery = getCurrentDiscovery();
        return discovery != null && discovery.id == flowId;
    }

    public LeapFlowDiscovery getCurrentDiscovery() {
        return currentDiscovery;
    }

    public void setCurrentDiscovery(LeapFlowDiscovery leapFlowDiscovery) {
        if (leapFlowDiscovery == null) {
            return;
        }
        AUILog.logUi("DiscoveryManager: leapFlowDiscovery" + leapFlowDiscovery);
        currentDiscovery = leapFlowDiscovery;
    }

    public void notifyFlowOpted(WebContentAction actionData) {
        if (listener == null
                || actionData == null) {
            return;
        }
        AUILog.logUi("Flow opted: " + actionData.projectId);
        listener.onOpenDeepLink(actionData.projectId, actionData.deepLink, actionData.flowTitle);
    }

    public boolean isFlowOpted(int flowId) {
        // SparseBooleanArray.get yields false for ids never stored.
        return optedFlows.get(flowId);
    }

    public void openFlow(int flowId) {
        AUILog.logUi("Flow opted: " + flowId);
        if (listener != null) {
            listener.onFlowOpted(flowId);
        }
    }

    public void setMenuDiscovery(LeapFlowDiscovery discovery) {
        this.menuDiscovery = discovery;
    }

    public boolean isCurrentFlowMenu() {
        return currentDiscovery != null && currentDiscovery.isFlowMenu();
    }

    /**
     * A flow menu is excluded even when its autoStart is set.
     */
    public boolean canAutoStart(LeapFlowDiscovery discovery) {
        return discovery != null && discovery.autoStart && !discovery.isFlowMenu();
    }

    public boolean isIconEnabled() {
        LeapFlowDiscovery discovery = getCurrentDiscovery();
        if (discovery == null) {
            return false;
        }
        return discovery.enableIcon;
    }

    /**
     * The discovery is cleared only while AuiState.inDiscovery is true; the view is reset in every
     * case.
     */
    public void onActivityPause() {
        AUILog.logUi("onActivityPause");

        // A discovery that starts a sub flow directly survives the pause
        if (AuiState.inDiscovery && currentDiscovery != null) {
            if (!currentDiscovery.isStartSubFlowWithoutDiscovery())
                currentDiscovery = null;
        }
        refreshView();
    }

    /**
     * Mutes the current discovery through putMuted and re-enters discovery state when not already
     * in it.
     */
    public void onActivityResume() {
        if (currentDiscovery != null) {
            AuiState.putMuted(currentDiscovery.id, true);
        }
        if (!AuiState.inDiscovery) {
            AuiState.setInDiscovery(true);
        }
    }

    /**
     * Unlike updateFlowState, which sets inDiscovery to false, dismissal leaves inDiscovery true
     * after hiding the view.
     */
    public void dismissDiscovery() {
        if (currentDiscovery != null) {
            AuiState.hiddenIds.put(currentDiscovery.id, true);
        }
        discoveryView.hide();
        discoveryView.onDismissed();
        AuiState.setInDiscovery(true);
    }

    public void finishDiscovery() {
        if (currentDiscovery != null) {
            if (currentDiscovery.isStartSubFlowWithoutDiscovery()) currentDiscovery.resetFlowMenuData();

            // Projects that LeapCoreCache reports as embedded are muted through putMuted, all
            // others through setMuted.
            if (LeapCoreCache.isProjectEmbedded(currentDiscovery.projectParam.deploymentId)) {
                AuiState.putMuted(currentDiscovery.id, true);
            } else {
                AuiState.setMuted(currentDiscovery.id, true);
            }
        }

        if (!AuiState.inDiscovery) {
            AuiState.setInDiscovery(true);
        }
    }

    public void refreshView() {
        if (discoveryView != null) {
            discoveryView.reset();
        }
    }

    public void resetCurrentDiscovery() {
        AUILog.logUi("DiscoveryManager: resetCurrentDiscovery");
        currentDiscovery = null;
    }

    public void clearOptedFlows() {
        optedFlows.clear();
    }

    public void showDiscovery() {
        AUILog.logUi("DiscoveryManager: showDiscovery");
        if (currentDiscovery == null) {
            return;
        }
        // The sub-flow handoff marks the discovery not hidden, reports its sub-flow project id and
        // clears menuDiscovery, without recording the id in optedFlows.
        if (currentDiscovery.isStartSubFlowWithoutDiscovery()) {
            updateFlowState(false);
            listener.onSubFlow(currentDiscovery.getSubFlowProjectId());
            menuDiscovery = null;
            return;
        }
        // The id is recorded before the auto-start check, so isFlowOpted turns true even for a
        // discovery that then auto-starts or has no instruction.
        if (!optedFlows.get(currentDiscovery.id)) {
            optedFlows.put(currentDiscovery.id, true);
        }
        if (tryAutoStart(currentDiscovery)) {
            listener.onFlowAutoStarted();
            return;
        }
        Instruction instruction = currentDiscovery.instruction;
        if (instruction == null) {
            return;
        }
        discoveryView.setInstruction(instruction);
        // The discovery's enableIcon is applied to the object from createCopy rather than to
        // AuiState.iconSetting itself; a null result is passed to show unchanged.
        IconSetting setting = IconSetting.createCopy(AuiState.iconSetting);
        if (setting != null) {
            setting.setEnable(currentDiscovery.enableIcon);
        }
        discoveryView.show("discovery", setting, LeapCoreCache.getAudioLocale(), currentDiscovery.flowProjectIds);
    }
}
