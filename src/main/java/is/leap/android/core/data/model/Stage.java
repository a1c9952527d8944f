/*
 * Parses a stage definition from JSON into an immutable model that extends LeapContext, adding
 * type, frequency, instruction, success, optional and transition data. fromJson checks the
 * required keys and requires at least one identifier list. It then folds the instruction's assist
 * identifier into the matching list, normalises the weight, and hands each nested object to its
 * own fromJson parser before calling the constructor. The type string is compared against SEQUENCE
 * and MANUAL_SEQUENCE to decide whether the stage counts as a sequence with an instruction.
 */
package is.leap.android.core.data.model;

import is.leap.android.core.util.JsonUtils;
import is.leap.android.core.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Stage extends LeapContext {
    public final boolean success;
    public final boolean optional;

    /**
     * These keys are checked before any parsing, and id, name and type are then read with strict
     * getters.
     */
    private final static String[] REQUIRED_FIELDS = new String[]{"id", "name", "type"};
    public final String type;
    public final FrequencyLimit frequency;
    public final Instruction instruction;
    public final Transition transition;

    public Stage(int id,
                 String name,
                 String type,
                 FrequencyLimit frequency,
                 List<String> nativeIdentifiers,
                 List<String> webIdentifiers,
                 Instruction instruction,
                 boolean success,
                 boolean optional,
                 int weight,
                 TaggedEvents taggedEvents,
                 boolean checkpoint,
                 Trigger trigger,
                 Transition transition,
                 String uniqueID) {
        // The last superclass argument is passed as null for every stage.
        super(id, name, nativeIdentifiers, webIdentifiers, weight, taggedEvents, checkpoint, trigger, uniqueID, null);
        this.type = type;
        this.frequency = frequency;
        this.instruction = instruction;
        this.success = success;
        this.optional = optional;
        this.transition = transition;
    }

    public static Stage fromJson(JSONObject json,
                                 String origin,
                                 String projectId) throws JSONException {
        JsonUtils.checkRequiredFields(json, REQUIRED_FIELDS);

        int id = json.getInt("id");
        String name = json.getString("name");
        String type = json.getString("type");

        List<String> nativeIdentifiers = JsonUtils.getStringList(json, "nativeIdentifiers", true);
        List<String> webIdentifiers = JsonUtils.getStringList(json, "webIdentifiers", true);
        // This check runs before the assist identifier is merged, so a stage whose only identifier
        // comes from its instruction is still rejected.
        if (nativeIdentifiers == null && webIdentifiers == null) {
            throw new JSONException("Invalid Stage Object. Must have a native_identifiers or web_identifiers");
        }

        JSONObject instructionJSON = json.optJSONObject("instruction");
        Instruction instruction = Instruction.fromJson(instructionJSON, "Stage: " + id, type, origin, projectId);
        if (instruction != null) {
            AssistInfo assistInfo = instruction.assistInfo;
            // A non-empty assist identifier is appended to the web or native list according to
            // isWeb. The list is created when absent and duplicates are skipped, so a native
            // identifier that is already listed leaves nativeIdentifiers unchanged.
            if (assistInfo != null && StringUtils.isNotNullAndNotEmpty(assistInfo.identifier)) {
                String identifier = assistInfo.identifier;
                if (assistInfo.isWeb) {
                    if (webIdentifiers == null) {
                        webIdentifiers = new ArrayList<>();
                    }
                    if (!webIdentifiers.contains(identifier)) {
                        webIdentifiers.add(identifier);
                    }
                } else {
                    if (nativeIdentifiers == null) {
                        nativeIdentifiers = new ArrayList<>();
                    }
                    if (!nativeIdentifiers.contains(identifier)) {
                        nativeIdentifiers.add(identifier);
                    }
                }
            }
        }

        boolean success = json.optBoolean("isSuccess");

        boolean optional = json.optBoolean("optional");
        int weight = json.optInt("weight", 1);
        // Weight defaults to 1 when missing, and any zero or negative value is raised to 1, so 0
        // or -3 both become 1 while 5 stays 5.
        weight = (weight <= 0) ? 1 : weight;
        FrequencyLimit frequencyLimit = FrequencyLimit.fromJson(json.optJSONObject("frequency"));
        TaggedEvents taggedEvents = TaggedEvents.fromJson(json.optJSONObject("tagged_events"));
        boolean checkpoint = json.optBoolean("checkpoint", false);
        Trigger trigger = Trigger.fromJson(json.optJSONObject("trigger"));
        Transition transition = Transition.fromJson(json.optJSONObject("transition"));
        // optString yields an empty string rather than null when uniqueID is absent.
        String uniqueID = json.optString("uniqueID");
        return new Stage(id, name, type, frequencyLimit, nativeIdentifiers, webIdentifiers, instruction, success, optional, weight, taggedEvents, checkpoint, trigger, transition, uniqueID);
    }

    public boolean isSequenceWithInstruction() {
        // True only when the type is SEQUENCE or MANUAL_SEQUENCE and a non-null instruction
        // reports itself valid.
        return (isSequence() || isManualSequence()) && instruction != null && instruction.isValid();
    }

    public boolean isSequence() {
        return "SEQUENCE".equals(type);
    }

    public boolean isManualSequence() {
        return "MANUAL_SEQUENCE".equals(type);
    }

    @Override
    public String toString() {
        return "Stage: " + id;
    }
}
