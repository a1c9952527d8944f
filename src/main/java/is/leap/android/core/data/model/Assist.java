/*
 * Models an assist parsed from one project config. It gets its identifiers, instruction, trigger
 * and frequency limits from the assist JSON, and its project param from the shared
 * projectParameters object. CacheSnapshot.fromJson builds each assist and later sets flow to the
 * parsed flow whose flowId matches.
 */
package is.leap.android.core.data.model;

import is.leap.android.core.LeapLogger;
import is.leap.android.core.util.JsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single instruction shown on a screen, outside any flow, or one that ends its flow
 * (isTerminalFlow) or ends on its instruction (isTerminalInstruction).
 */
public class Assist extends ActiveContext {
    public final String localeCode;
    public final AssistFrequencyConfig frequencyConfig;
    /**
     * Set to -1 when the JSON has no flowId.
     */
    public final int flowId;
    /**
     * Not final because CacheSnapshot.fromJson sets it after the flows are parsed. It stays null
     * when no flow has a matching flowId.
     */
    public Flow flow;
    private final boolean dismissible;
    private final boolean terminalInstruction;
    private final boolean terminalFlow;

    private Assist(int id, String name, List<String> nativeIdentifiers, List<String> webIdentifiers, int weight,
                   TaggedEvents taggedEvents, Trigger trigger, Instruction instruction, ProjectParam projectParam,
                   String localeCode, AssistFrequencyConfig frequencyConfig, int flowId, boolean dismissible,
                   boolean terminalInstruction, boolean terminalFlow) {
        super(id, name, nativeIdentifiers, webIdentifiers, weight, taggedEvents, trigger, instruction, projectParam);
        this.localeCode = localeCode;
        this.frequencyConfig = frequencyConfig;
        this.flowId = flowId;
        this.dismissible = dismissible;
        this.terminalInstruction = terminalInstruction;
        this.terminalFlow = terminalFlow;
    }

    /**
     * A missing or non-integer "id" throws a JSONException; the other keys fall back to defaults.
     * weight is kept at 1 or more, so 0 or -3 both become 1. isDismissible defaults to true, while
     * the two terminal flags default to false. The project param is built under the key "assist_"
     * plus the id, so id 12 gives "assist_12". The assist's instruction is tagged with "Assist: "
     * plus the id.
     */
    public static Assist fromJson(JSONObject json, JSONObject projectParamJson, String projectId) throws JSONException {
        int id = json.getInt("id");
        Instruction instruction = Instruction.fromJson(json.optJSONObject("instruction"), "Assist: " + id, "ASSIST", "assist", projectId);
        List<String> nativeIdentifiers = JsonUtils.getStringList(json, "nativeIdentifiers", true);
        List<String> webIdentifiers = JsonUtils.getStringList(json, "webIdentifiers", true);
        int weight = Math.max(1, json.optInt("weight", 1));
        return new Assist(id, json.optString("name"), nativeIdentifiers, webIdentifiers, weight,
                TaggedEvents.fromJson(json.optJSONObject("tagged_events")), Trigger.fromJson(json.optJSONObject("trigger")),
                instruction, ProjectParam.fromJson(projectParamJson, CacheSnapshot.buildKey(String.valueOf(id), "assist_")),
                json.optString("localeCode", "ang"), AssistFrequencyConfig.fromJson(json.optJSONObject("frequency")),
                json.optInt("flowId", -1), json.optBoolean("isDismissible", true),
                json.optBoolean("isTerminalInstruction"), json.optBoolean("isTerminalFlow"));
    }

    public boolean isDismissible() {
        return dismissible;
    }

    public boolean isTerminalInstruction() {
        return terminalInstruction;
    }

    public boolean isTerminalFlow() {
        return terminalFlow;
    }

    /**
     * The list is printed through its own toString, so each entry shows as "Assist: " followed by
     * its id.
     */
    public static void logAssists(String message, List<Assist> assists) {
        LeapLogger.logContextManager(message + assists);
    }

    @Override
    public String toString() {
        // Gives only the id, which keeps the list output of logAssists short.
        return "Assist: " + id;
    }
}
