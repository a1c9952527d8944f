/*
 * Walks discoveries, assists and flows down to their instructions and passes each one to
 * attachSounds, which fills that instruction's per-locale sound map in place. For flows, both the
 * main steps and the sub-flow steps are visited stage by stage. Null lists, stages, instructions
 * and sound maps are skipped rather than failing.
 */
package is.leap.android.core.util;

import is.leap.android.core.data.model.Assist;
import is.leap.android.core.data.model.Flow;
import is.leap.android.core.data.model.FlowStep;
import is.leap.android.core.data.model.IconSetting;
import is.leap.android.core.data.model.Instruction;
import is.leap.android.core.data.model.LeapFlowDiscovery;
import is.leap.android.core.data.model.SoundInfo;
import is.leap.android.core.data.model.Stage;

import java.util.List;
import java.util.Map;

/**
 * Gives each instruction the sound of each language, from the config's sounds by name.
 */
public class DiscoveryUtils {

    public static void attachDiscoveryResources(List<LeapFlowDiscovery> discoveries, Map<String, IconSetting> iconSettings, Map<String, List<SoundInfo>> sounds) {
        if (discoveries == null) return;
        for (LeapFlowDiscovery discovery : discoveries) attachSounds(discovery.instruction, sounds);
    }

    public static void attachAssistSounds(List<Assist> assists, Map<String, List<SoundInfo>> sounds) {
        if (assists == null) return;
        for (Assist assist : assists) attachSounds(assist.instruction, sounds);
    }

    public static void attachFlowSounds(List<Flow> flows, Map<String, List<SoundInfo>> sounds) {
        if (flows == null) return;
        for (Flow flow : flows) {
            attachStepSounds(flow.flowSteps, sounds);
            // subFlows also holds FlowStep items, so the same step walk serves it.
            attachStepSounds(flow.subFlows, sounds);
        }
    }

    private static void attachStepSounds(List<FlowStep> steps, Map<String, List<SoundInfo>> sounds) {
        if (steps == null) return;
        for (FlowStep step : steps) {
            if (step.stages == null) continue;
            for (Stage stage : step.stages) attachSounds(stage.instruction, sounds);
        }
    }

    private static void attachSounds(Instruction instruction, Map<String, List<SoundInfo>> sounds) {
        if (instruction == null || instruction.soundName == null || sounds == null) return;
        List<SoundInfo> list = sounds.get(instruction.soundName);
        if (list == null) return;
        // Keyed by locale: sounds {"welcome": [en, hi]} and soundName "welcome" put entries for en
        // and hi; a repeated locale keeps the last one, and locales already in the map but not in
        // the list stay.
        for (SoundInfo info : list) instruction.soundInfoMap.put(info.locale, info);
    }
}
