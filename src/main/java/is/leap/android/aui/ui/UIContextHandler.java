/*
 * Keeps one instruction on screen at a time. showInstruction tears down the previous views,
 * records the type, instruction and icon setting, and then builds a presenter, a finger ripple or
 * a scroll arrow. It plays the sound for the audio locale and tells core the instruction is
 * visible. Discovery events go to the DiscoveryManager instead. Taps, swipes, closes and back
 * presses become named events for sendEvent, which reports them to core and, outside discovery,
 * ends the instruction. Pause, orientation change and context events end it too; logout and a new
 * user id also clear discovery state.
 */
package is.leap.android.aui.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import is.leap.android.aui.AUILog;
import is.leap.android.aui.LeapAUIInternal;
import is.leap.android.aui.f.i.i.ActionCallback;
import is.leap.android.aui.f.i.j.BaseAssistPresenter;
import is.leap.android.aui.f.i.j.BaseCarouselPresenter;
import is.leap.android.aui.f.i.j.BasePresenter;
import is.leap.android.aui.f.i.j.BeaconPresenter;
import is.leap.android.aui.f.i.j.BottomUpPresenter;
import is.leap.android.aui.f.i.j.CarouselPresenter;
import is.leap.android.aui.state.AuiState;
import is.leap.android.aui.ui.assist.view.ArrowController;
import is.leap.android.aui.ui.assist.view.DraggableLayout;
import is.leap.android.aui.ui.assist.view.FingerRippleView;
import is.leap.android.aui.ui.discovery.DiscoveryManager;
import is.leap.android.aui.ui.discovery.listener.DiscoveryListener;
import is.leap.android.aui.ui.sound.SoundHost;
import is.leap.android.aui.ui.sound.SoundManager;
import is.leap.android.aui.ui.views.DiscoveryView;
import is.leap.android.aui.ui.web.AnchorClickListener;
import is.leap.android.aui.ui.web.WebContentListener;
import is.leap.android.aui.util.ViewUtils;
import is.leap.android.core.AppExecutors;
import is.leap.android.core.LeapCoreInternal;
import is.leap.android.core.contract.UIContextContract;
import is.leap.android.core.data.LeapCoreCache;
import is.leap.android.core.data.model.AssistInfo;
import is.leap.android.core.data.model.ContextGroup;
import is.leap.android.core.data.model.IconSetting;
import is.leap.android.core.data.model.Instruction;
import is.leap.android.core.data.model.LeapContext;
import is.leap.android.core.data.model.LeapFlowDiscovery;
import is.leap.android.core.data.model.LeapLanguage;
import is.leap.android.core.data.model.SoundInfo;
import is.leap.android.core.data.model.WebContentAction;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The UI hub. Core hands it each instruction to show and the lifecycle events; it shows the assist
 * the instruction names on the current activity, plays its sound, and reports taps, swipes and
 * dismissals back to core through the UI listener.
 */
public class UIContextHandler implements UIContextContract.ContextListener, DiscoveryListener,
        ActionCallback, WebContentListener, AnchorClickListener, ArrowController.ArrowClickListener,
        DraggableLayout.SwipeActionListener, DraggableLayout.CompletionListener,
        DragTouchListener.DragCallbacks, SoundHost {

    /**
     * Null until setUIListener is called. Every call made on it here is null-checked, so events
     * raised before then are simply not reported.
     */
    private UIContextContract.UIListener uiListener;
    private final AppExecutors executors;
    /**
     * The handler passes itself as the SoundHost for this manager.
     */
    private final SoundManager soundManager = new SoundManager(this);
    private final DiscoveryManager discoveryManager;

    // The instruction shown now, with the type core named it by ("assist", "flow", "discovery")
    private String currentType;
    private Instruction currentInstruction;
    private IconSetting currentIconSetting;
    /**
     * Each showInstruction call creates at most one of these three views. removeViews clears and
     * nulls all three first.
     */
    private BaseAssistPresenter presenter;
    private FingerRippleView fingerRippleView;
    private ArrowController arrowController;

    /**
     * Core's AppExecutors must already exist when the handler is constructed, since the
     * DiscoveryManager takes them here.
     */
    public UIContextHandler() {
        executors = LeapCoreInternal.getAppExecutors();
        discoveryManager = new DiscoveryManager(this, new DiscoveryView(this), executors);
    }

    public void setUIListener(UIContextContract.UIListener uiListener) {
        this.uiListener = uiListener;
    }

    public UIContextContract.UIListener getUIListener() {
        return uiListener;
    }

    /**
     * Ends the shown instruction and also forgets the current discovery and any flows the user
     * opted into.
     */
    public void reset() {
        endInstruction();
        discoveryManager.resetCurrentDiscovery();
        discoveryManager.clearOptedFlows();
    }

    /* ------------------------------
     * Showing an instruction
     * ------------------------------*/

    @Override
    public void onInstructionHandled(LeapContext context, String event, ContextGroup group,
                                     Instruction instruction, WebView webView, boolean isWebEnabled,
                                     String screenName, long timeSpentOnScreen) {
        // A discovery event carrying a LeapFlowDiscovery leaves the current instruction and views
        // untouched. Any other event falls through, and its name becomes the instruction's type.
        if ("discovery".equals(event) && context instanceof LeapFlowDiscovery) {
            discoveryManager.setCurrentDiscovery((LeapFlowDiscovery) context);
            discoveryManager.showDiscovery();
            return;
        }
        showInstruction(event, instruction, AuiState.iconSetting, LeapCoreCache.getAudioLocale());
    }

    /**
     * Shows the assist of the instruction's type on the current activity, in place of the one shown
     * before. An anchored assist whose anchor is scrolled out of sight shows the scroll arrow first.
     */
    public void showInstruction(String type, Instruction instruction, IconSetting iconSetting, String audioLocale) {
        Activity activity = LeapCoreInternal.getCurrentActivity();
        // On an early return nothing is removed, so the previously shown assist stays on screen.
        if (activity == null || instruction == null || instruction.assistInfo == null) return;
        // From here the old views are gone even if the new assist type turns out to be unknown,
        // which leaves nothing shown.
        removeViews();
        currentType = type;
        currentInstruction = instruction;
        currentIconSetting = iconSetting;

        View decor = activity.getWindow().getDecorView();
        AuiState.cachedWidth = decor.getWidth();
        AuiState.cachedHeight = decor.getHeight();
        // The bounds a dragged peek icon keeps inside
        AuiState.defaultBoundsWidth = decor.getWidth();
        AuiState.defaultBottomBound = decor.getHeight();
        AuiState.getScreenWidth(activity);
        AuiState.getScreenHeight(activity);

        AssistInfo assistInfo = instruction.assistInfo;
        View target = instruction.getPointerView();
        // A null type becomes "", which reaches the default branch.
        String assistType = assistInfo.type == null ? "" : assistInfo.type;
        boolean anchored = "BEACON".equals(assistType) || "FINGER_RIPPLE".equals(assistType);
        // When the arrow is shown, the method returns before any presenter, sound or visibility
        // report. currentInstruction is still set, so onArrowClick can run it again.
        if (anchored && target != null && showArrowIfOutOfSight(activity, target)) return;

        switch (assistType) {
            case "BEACON":
                presenter = new BeaconPresenter(activity, target, assistType);
                break;
            case "BOTTOMUP":
                presenter = new BottomUpPresenter(activity, assistType, false);
                break;
            case "CAROUSEL":
            case "FULLSCREEN":
                presenter = new CarouselPresenter(activity, assistType);
                break;
            case "FINGER_RIPPLE":
                // presenter stays null for this type, so the setup block is skipped, but the sound
                // and the visibility report below still run.
                showFingerRipple(activity, target);
                break;
            default:
                // By now currentType and currentInstruction already point to this instruction,
                // although no view, sound or visibility report follows.
                AUILog.logUi("UIContextHandler: no view for assist type " + assistType);
                return;
        }
        if (presenter != null) {
            presenter.setCallback(this);
            presenter.setEventListener(this);
            presenter.setExecutors(executors);
            presenter.setIconSetting(iconSetting);
            presenter.setInteractive(true);
            presenter.setAssistInfo(assistInfo);
            if (presenter instanceof BaseCarouselPresenter) {
                // A swipe's dismiss ends only the card it was made on, not an instruction shown since.
                final BaseAssistPresenter swiped = presenter;
                ((BaseCarouselPresenter) presenter).setSwipeListeners(this, () -> {
                    if (presenter == swiped) onCompletion();
                });
                ((BaseCarouselPresenter) presenter).setDragCallbacks(this, executors);
            }
            // show attaches the view first; updatePosition can then measure the target and place
            // the view in decor coordinates.
            presenter.show();
            if (presenter instanceof BasePresenter) ((BasePresenter) presenter).updatePosition();
        }
        playSound(instruction, audioLocale);
        if (uiListener != null) uiListener.onInstructionVisible(type, instruction);
    }

    /**
     * Centres a 100dp ripple on the anchor's centre, in decor coordinates. Example: a 300px
     * ripple, anchor centre (540, 1200) and decor at (0, 63) give margins 390 and 987. Without a
     * target both margins stay 0, putting the ripple at the decor's top-left.
     */
    private void showFingerRipple(Activity activity, View target) {
        fingerRippleView = new FingerRippleView(activity);
        int size = ViewUtils.dpToPixelsInt(activity, 100);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        if (target != null) {
            Rect anchor = ViewUtils.getLocationRect(target, activity);
            int[] decorLocation = new int[2];
            ViewUtils.getLocationOnScreenSafe(activity.getWindow().getDecorView(), decorLocation);
            params.leftMargin = anchor.centerX() - decorLocation[0] - size / 2;
            params.topMargin = anchor.centerY() - decorLocation[1] - size / 2;
            fingerRippleView.setAnchorBounds(anchor);
        }
        fingerRippleView.setOnAnchorClickListener(this);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(fingerRippleView, params);
        fingerRippleView.startAnimation();
    }

    /**
     * Shows the arrow toward an anchor that lies below or above the visible frame.
     */
    private boolean showArrowIfOutOfSight(Activity activity, View target) {
        // Only an anchor lying wholly outside the frame gets an arrow. It gets 3 when its top is
        // at or below the visible bottom, and 2 when its bottom is at or above the visible top.
        // Example: visible bottom 1800 and anchor top 2100 give 3. A partly visible anchor returns
        // false.
        Rect anchor = ViewUtils.getLocationRect(target, activity);
        Rect visible = ViewUtils.getVisibleFrame(activity);
        int direction;
        if (anchor.top >= visible.bottom) {
            direction = 3;
        } else if (anchor.bottom <= visible.top) {
            direction = 2;
        } else {
            return false;
        }
        View content = activity.findViewById(android.R.id.content);
        arrowController = new ArrowController(activity.getWindow().getDecorView(), false, this);
        Rect bounds = arrowController.calculateBounds(activity, content, 0);
        arrowController.showAt(bounds, direction, direction, false);
        return true;
    }

    private void playSound(Instruction instruction, String audioLocale) {
        // With no sound map or no locale the instruction stays silent. A locale missing from the
        // map passes null to play.
        if (instruction.soundInfoMap == null || audioLocale == null) return;
        SoundInfo soundInfo = instruction.soundInfoMap.get(audioLocale);
        soundManager.play(soundInfo, audioLocale);
    }

    /**
     * Hides the views of the shown instruction and keeps it.
     */
    public void hideInstruction() {
        // Keeps the instruction and all views. The finger ripple stays attached and only stops
        // animating.
        if (presenter != null) presenter.hide();
        if (fingerRippleView != null) fingerRippleView.stopAnimation();
        if (arrowController != null) arrowController.hide();
    }

    /**
     * Removes the views of the shown instruction and stops its sound.
     */
    public void endInstruction() {
        // The icon setting is not cleared, so a later onArrowClick or onRefresh cannot use it,
        // because the instruction is gone.
        removeViews();
        soundManager.stop();
        soundManager.stopAll();
        currentInstruction = null;
        currentType = null;
    }

    private void removeViews() {
        if (presenter != null) {
            // The presenter is nulled after dismiss, so later onReady and onSwipeAction calls find
            // nothing to act on. A carousel's exit animation still finishes on its own.
            presenter.cancelPendingTask();
            presenter.dismiss();
            presenter = null;
        }
        if (fingerRippleView != null) {
            fingerRippleView.stopAnimation();
            if (fingerRippleView.getParent() instanceof ViewGroup) {
                ((ViewGroup) fingerRippleView.getParent()).removeView(fingerRippleView);
            }
            fingerRippleView = null;
        }
        if (arrowController != null) {
            arrowController.removeFromParent();
            arrowController = null;
        }
    }

    /* ------------------------------
     * Core -> UI
     * ------------------------------*/

    @Override
    public void onConfigFetched(Map<String, List<SoundInfo>> soundsMap, Map<String, String> contentMap,
                                Map<String, String> resourceMap, ArrayList<LeapLanguage> languages,
                                Map<String, IconSetting> uiSettings, Set<String> flowKeys) {
        // Only the languages and the content map are kept here; the sound, resource, UI-setting
        // and flow-key arguments are not used.
        AuiState.setLanguageData(languages, contentMap);
    }

    @Override
    public void onOfflineConfigFetched(Map<String, List<SoundInfo>> soundsMap, Map<String, String> contentMap,
                                       Map<String, String> resourceMap) {
        // Offline configs carry no languages, so the ones already stored are kept.
        AuiState.setLanguageData(AuiState.languages, contentMap);
    }

    @Override
    public void onSubFlowAutoStart(LeapFlowDiscovery discovery) {
        if (discovery == null) return;
        discoveryManager.setCurrentDiscovery(discovery);
        discoveryManager.showDiscovery();
    }

    @Override
    public void onLeapContextEvent(String event) {
        AUILog.logUi("onLeapContextEvent: " + event);
        resetUiComponents();
    }

    @Override
    public boolean isInDiscovery() {
        return AuiState.inDiscovery;
    }

    @Override
    public void onActivityPause() {
        discoveryManager.onActivityPause();
        // A resume does not bring the instruction back; it only notifies discovery, so core has to
        // hand it over again.
        endInstruction();
    }

    @Override
    public void onActivityResume(Activity activity) {
        discoveryManager.onActivityResume();
    }

    @Override
    public void onOrientationChange(int orientation) {
        // The screen sizes are measured again for the new orientation
        AuiState.screenWidth = -1;
        AuiState.screenHeight = -1;
        resetUiComponents();
    }

    @Override
    public void resetUiComponents() {
        endInstruction();
    }

    @Override
    public void resetPastUserExpForProject(int discoveryId) {
        AuiState.removeIdState(discoveryId);
    }

    @Override
    public void onLogout() {
        // Logout clears all stored AUI state, while onSetUserIdCalledByClient clears only the
        // session flags.
        reset();
        AuiState.resetAll();
        AuiState.clearSessionFlags();
    }

    @Override
    public void onSetUserIdCalledByClient() {
        reset();
        AuiState.clearSessionFlags();
    }

    /* ------------------------------
     * UI -> core
     * ------------------------------*/

    @Override
    public void sendEvent(String event) {
        // The instruction and type are read before the listener runs. The report and the discovery
        // dispatch then refer to the instruction the event came from, even if the listener
        // replaces it.
        Instruction instruction = currentInstruction;
        String type = currentType;
        if (uiListener != null) uiListener.onAssistActionTaken(type, instruction, event);
        if ("discovery".equals(type)) {
            discoveryManager.onAssistAction(instruction, event);
        } else if (!"anchorClick".equals(event)) {
            endInstruction();
        }
    }

    @Override
    public void sendJson(JSONObject data) {
        if (data == null) return;
        // A JSON object without "event" is sent with a null name, and a missing "value" as null.
        sendProperty(data.optString("event", null), data.opt("value"));
    }

    @Override
    public void sendProperty(String name, Object value) {
        if (uiListener != null) uiListener.onAction(name, value);
    }

    @Override
    public void handleAction(WebContentAction action) {
        if ("discovery".equals(currentType)) {
            discoveryManager.onWebContentAction(action);
        } else if (uiListener != null && action != null) {
            // action.getActionEventAndValuePair() is sent under the current type. A null action is
            // dropped here, although in discovery it still reaches the manager.
            uiListener.onActionTaken(currentType, action.getActionEventAndValuePair());
        }
    }

    @Override
    public void onAnchorClick() {
        sendEvent("anchorClick");
    }

    @Override
    public void onArrowClick(int direction) {
        Instruction instruction = currentInstruction;
        // Nothing happens once the instruction has ended or has no pointer view.
        if (instruction == null || instruction.getPointerView() == null) return;
        View target = instruction.getPointerView();
        // The anchor's parents scroll it into sight, then its assist is shown on it
        target.requestRectangleOnScreen(new Rect(0, 0, target.getWidth(), target.getHeight()), true);
        // The type and icon setting are captured now because the fields may change before the
        // posted task runs.
        final String type = currentType;
        final IconSetting iconSetting = currentIconSetting;
        executors.mainThread().post(new Runnable() {
            @Override
            public void run() {
                showInstruction(type, instruction, iconSetting, LeapCoreCache.getAudioLocale());
            }
        });
    }

    @Override
    public void onSwipeAction(int edge) {
        if (presenter instanceof BaseCarouselPresenter) {
            ((BaseCarouselPresenter) presenter).animateDismiss(edge);
        }
    }

    @Override
    public void onCompletion() {
        // This is reached through the lambda in showInstruction, which calls it only while the
        // swiped card is still the current presenter.
        sendEvent("swipeToDismiss");
    }

    @Override
    public void onWebEvent(String eventType) {
        AUILog.logUi("onWebEvent: " + eventType);
    }

    @Override
    public void onClose() {
        sendEvent("crossClick");
    }

    @Override
    public void onReady() {
        // Shows the current presenter again without rebuilding it.
        if (presenter != null) presenter.show();
    }

    @Override
    public void onRefresh() {
        if (currentInstruction != null) {
            // Rebuilds every view for the current instruction and reads the audio locale afresh,
            // so its sound starts over.
            showInstruction(currentType, currentInstruction, currentIconSetting, LeapCoreCache.getAudioLocale());
        }
    }

    @Override
    public void onBack() {
        sendEvent("crossClick");
    }

    /* ------------------------------
     * Discovery -> core
     * ------------------------------*/

    @Override
    public void onFlowOpted(int flowId) {
        if (uiListener != null) uiListener.onFlowStarted(flowId);
    }

    @Override
    public void onLanguageButtonClicked(LeapFlowDiscovery discovery) {
        if (uiListener != null) uiListener.onAction("changeLangClickedEvent", null);
    }

    @Override
    public void onOpenDeepLink(String projectId, String deepLink, String flowTitle) {
        // The selection is reported before the link is checked, so an empty or null link is still
        // reported. A failure to start the view intent, such as no activity to handle it, is only
        // logged.
        if (uiListener != null) uiListener.onFlowSelectedFromMenu(projectId);
        Activity activity = LeapCoreInternal.getCurrentActivity();
        if (activity == null || deepLink == null || deepLink.isEmpty()) return;
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink)));
        } catch (RuntimeException e) {
            AUILog.logError("Cannot open deep link " + deepLink, e);
        }
    }

    @Override
    public void onSubFlow(String subflowId) {
        if (uiListener != null) uiListener.onFlowSelectedFromMenu(subflowId);
    }

    @Override
    public void onDismiss() {
        if (uiListener != null) uiListener.onDiscoveryOptOut();
    }

    @Override
    public void onFlowAutoStarted() {
        if (uiListener != null) uiListener.onAutoFlowStart();
    }

    /* ------------------------------
     * Peek icon drag
     * ------------------------------*/

    private int iconSize() {
        // 48dp, the same size the carousel gives its peek view.
        return ViewUtils.dpToPixelsInt(getContext(), 48);
    }

    @Override
    public float getTargetX() {
        int margin = ViewUtils.dpToPixelsInt(getContext(), 20);
        boolean leftAlign = currentIconSetting != null && currentIconSetting.leftAlign;
        // Example: screen width 1080 at density 3 gives an icon of 144px and a margin of 60px. A
        // right-aligned icon then sits at x 876, and a left-aligned one at x 60.
        return leftAlign ? margin : AuiState.getScreenWidth(getContext()) - iconSize() - margin;
    }

    @Override
    public float getTargetY() {
        int margin = ViewUtils.dpToPixelsInt(getContext(), 20);
        return AuiState.getScreenHeight(getContext()) - iconSize() - margin;
    }

    @Override
    public boolean isInEdgeZone() {
        // Always false, so the drag listener never sees the icon as inside an edge zone.
        return false;
    }

    @Override
    public void onAction(int flag) {
        AUILog.logUi("icon drag action: " + flag);
    }

    @Override
    public void onDragEnd() {
        AUILog.logUi("icon drag end");
    }

    @Override
    public Context getContext() {
        return LeapAUIInternal.getInstance().getAppContext();
    }
}
