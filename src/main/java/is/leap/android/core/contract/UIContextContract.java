/*
 * Declares the two callback sets that join core and the UI layer. UIListener carries user actions
 * and creator-tool requests from the UI into core. ContextListener carries config results,
 * lifecycle changes and resets from core to the UI, and extends
 * InstructionDetector.InstructionCallback so one implementer also receives detection callbacks.
 * Neither interface has state or a required call order of its own.
 */
package is.leap.android.core.contract;

import android.app.Activity;
import android.util.Pair;

import is.leap.android.core.contextdetection.detector.InstructionDetector;
import is.leap.android.core.data.model.IconSetting;
import is.leap.android.core.data.model.Instruction;
import is.leap.android.core.data.model.LeapFlowDiscovery;
import is.leap.android.core.data.model.LeapLanguage;
import is.leap.android.core.data.model.SoundInfo;
import is.leap.android.core.data.model.WebContentAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The two sides between core and the UI layer: the UI calls core through UIListener, and core
 * calls the UI through ContextListener, which also receives each instruction to show.
 */
public interface UIContextContract {

    /**
     * The UI side calls these methods, each reporting one action or request to core.
     */
    interface UIListener {
        void onAction(String event, Object value);

        void onActionTaken(String type, Pair<String, String> callback);

        /**
         * Same signature as EventTracker.onAnchorClick, so the type string is passed in the same
         * form.
         */
        void onAnchorClick(String type);

        void onAssistActionTaken(String option, Instruction instruction, String result);

        void onAutoFlowStart();

        void onDiscoveryOptOut();

        void onEndFlow(String type, WebContentAction contentObject);

        /**
         * Overloaded: this form gives only the project id, and the next one adds the flow name
         * that was picked.
         */
        void onFlowSelectedFromMenu(String projectId);

        void onFlowSelectedFromMenu(String projectId, String flowName);

        void onFlowStarted(int flowId);

        void onFlowStopFromIcon();

        void onInstructionComplete(String type);

        void onInstructionVisible(String type, Instruction instruction);

        void onLanguageSelected(String langCode, String langName);

        void onLeapDisabled(int projectIndex);

        void onSurveyDataSubmitClicked(JSONObject submitData);

        /**
         * Hands over preview configs as a raw JSON array together with their filter options,
         * without parsing them first.
         */
        void onPreviewConfigReceived(JSONArray configs, JSONObject filterOptions);

        void verifyApiKeyFromCreator(String creatorApiKey);

        void enableLogsFromCreator(boolean isEnabled);
    }

    /**
     * Implemented by the UI side. Core calls it with parsed config data and with activity and
     * session changes.
     */
    interface ContextListener extends InstructionDetector.InstructionCallback {
        /**
         * The maps come from the parsed config: sounds by name, content and resources by key, icon
         * settings by key, plus the flow keys.
         */
        void onConfigFetched(Map<String, List<SoundInfo>> soundsMap, Map<String, String> contentMap,
                             Map<String, String> resourceMap, ArrayList<LeapLanguage> languages,
                             Map<String, IconSetting> uiSettings, Set<String> flowKeys);

        /**
         * Takes only the sound, content and resource maps, with no languages, UI settings or flow
         * keys.
         */
        void onOfflineConfigFetched(Map<String, List<SoundInfo>> soundsMap, Map<String, String> contentMap,
                                    Map<String, String> resourceMap);

        void onSubFlowAutoStart(LeapFlowDiscovery discovery);

        /**
         * event is "configUpdate", "onSuccess" or "reset".
         */
        void onLeapContextEvent(String event);

        boolean isInDiscovery();

        void onActivityPause();

        void onActivityResume(Activity activity);

        void onOrientationChange(int orientation);

        void resetUiComponents();

        void resetPastUserExpForProject(int discoveryId);

        void onLogout();

        void onSetUserIdCalledByClient();
    }
}
