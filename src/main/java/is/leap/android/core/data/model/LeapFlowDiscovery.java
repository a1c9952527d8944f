/*
 * Parses a discovery from JSON together with its project params, and tracks which sub-flow, if
 * any, the app started from a flow menu. fromJson builds the instruction, identifiers and flow
 * settings. The sub-flow project is held separately and is set or cleared by setSubFlowProject and
 * resetFlowMenuData. While it is set, getFlowName reports the sub-flow's name and
 * isStartSubFlowWithoutDiscovery returns true.
 */
package is.leap.android.core.data.model;

import is.leap.android.core.LeapLogger;
import is.leap.android.core.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A discovery: the prompt that offers a flow (flowId), or a menu of flow projects
 * (flowProjectIds), on a screen. autoStart opens its flow without a prompt.
 */
public class LeapFlowDiscovery extends ActiveContext {
    public final boolean autoStart;
    public final boolean enableIcon;
    public final int flowId;
    public final Set<String> flowProjectIds;
    public final List<String> localeCodes;
    public final LanguageOption languageOption;
    public final TerminationFrequency flowTerminationFrequency;
    /**
     * Null until the app starts a sub-flow; it is the only field declared here that changes after
     * parsing.
     */
    private ProjectEntry subFlowProject;

    private LeapFlowDiscovery(int id, String name, List<String> nativeIdentifiers, List<String> webIdentifiers, int weight,
                              TaggedEvents taggedEvents, Trigger trigger, Instruction instruction, ProjectParam projectParam,
                              boolean autoStart, boolean enableIcon, int flowId, Set<String> flowProjectIds,
                              List<String> localeCodes, LanguageOption languageOption, TerminationFrequency frequency) {
        super(id, name, nativeIdentifiers, webIdentifiers, weight, taggedEvents, trigger, instruction, projectParam);
        this.autoStart = autoStart;
        this.enableIcon = enableIcon;
        this.flowId = flowId;
        this.flowProjectIds = flowProjectIds;
        this.localeCodes = localeCodes;
        this.languageOption = languageOption;
        this.flowTerminationFrequency = frequency;
    }

    public static LeapFlowDiscovery fromJson(JSONObject json, JSONObject projectParamJson, String projectId) throws JSONException {
        int id = json.getInt("id");
        // The instruction is logged under "Discovery: " plus the id, for example "Discovery: 7".
        Instruction instruction = Instruction.fromJson(json.optJSONObject("instruction"), "Discovery: " + id, "DISCOVERY", "discovery", projectId);
        List<String> flowProjectIds = JsonUtils.getStringList(json, "flowProjectIds", true);
        List<String> localeCodes = JsonUtils.getStringList(json, "localeCodes", true);
        // Weight is clamped to at least 1, and flowId is -1 when absent. flowProjectIds becomes a
        // set, which drops duplicates (["a", "a", "b"] gives {"a", "b"}). A missing list of ids or
        // locale codes becomes empty rather than null. The project params get a cache key built
        // from the id with the "discovery_" prefix.
        return new LeapFlowDiscovery(id, json.optString("name"), JsonUtils.getStringList(json, "nativeIdentifiers", true),
                JsonUtils.getStringList(json, "webIdentifiers", true), Math.max(1, json.optInt("weight", 1)),
                TaggedEvents.fromJson(json.optJSONObject("tagged_events")), Trigger.fromJson(json.optJSONObject("trigger")),
                instruction, ProjectParam.fromJson(projectParamJson, CacheSnapshot.buildKey(String.valueOf(id), "discovery_")),
                json.optBoolean("autoStart"), json.optBoolean("enableIcon"), json.optInt("flowId", -1),
                flowProjectIds == null ? new HashSet<String>() : new HashSet<>(flowProjectIds),
                localeCodes == null ? new ArrayList<String>() : localeCodes,
                LanguageOption.fromJson(json.optJSONObject("languageOption")),
                TerminationFrequency.fromJson(json.optJSONObject("terminationFrequency")));
    }

    public boolean isFlowMenu() {
        // False when there are no project params.
        return projectParam != null && projectParam.isProjectTypeFlowMenu();
    }

    public boolean isMultiLingual() {
        // More than one locale is needed: ["en"] gives false, ["en", "hi"] gives true.
        return localeCodes != null && localeCodes.size() > 1;
    }

    public int getSingleFlowId() {
        return flowId;
    }

    /**
     * Set when the app starts one of the menu's flows itself.
     */
    public void setSubFlowProject(ProjectEntry subFlowProject) {
        this.subFlowProject = subFlowProject;
    }

    public String getSubFlowProjectId() {
        // Null when no sub-flow is set.
        return subFlowProject == null ? null : subFlowProject.projectId;
    }

    /**
     * Forgets the sub-flow the app started.
     */
    public void resetFlowMenuData() {
        subFlowProject = null;
    }

    public boolean isStartSubFlowWithoutDiscovery() {
        return subFlowProject != null;
    }

    public String getFlowName() {
        // While a sub-flow is set, its name is reported instead of the discovery's own.
        return subFlowProject != null ? subFlowProject.name : name;
    }

    public static void logDiscoveries(String message, List<LeapFlowDiscovery> discoveries) {
        // The list is appended through its toString, so each entry appears as "Discovery: " plus
        // its id.
        LeapLogger.logContextManager(message + discoveries);
    }

    @Override
    public String toString() {
        return "Discovery: " + id;
    }
}
