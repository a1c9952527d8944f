/*
 * Turns one project config JSON into cache models and can merge several such snapshots into one.
 * fromJson reads the project parameters first, then sounds, flows, assists, discoveries, context
 * entries, languages and sub-flow projects. While doing so it registers each asset url and the
 * local file path it maps to. The order matters: deploymentId must be set before instruction pages
 * are joined onto it, and flows must be parsed before assists so each assist can be linked to its
 * flow.
 */
package is.leap.android.core.data.model;

import is.leap.android.core.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cache models of one project config (or of several merged): its contexts, flows, sounds by
 * name, icon settings by discovery id, the asset urls with their local files (pageNames), and the
 * project param of each context under its key (prefix + id).
 */
public class CacheSnapshot {
    public List<Assist> assists = new ArrayList<>();
    /**
     * Keyed by the keys of the config's "contextEntries" object.
     */
    public Map<String, ContextEntry> contextEntries = new HashMap<>();
    /**
     * fromJson never fills this map; only merge copies entries into it.
     */
    public Map<String, ActionRecord> actionRecords = new HashMap<>();
    public List<LeapFlowDiscovery> flowDiscoveries = new ArrayList<>();
    public Set<LeapLanguage> languages = new LinkedHashSet<>();
    public List<LeapFlowItem> flowItems = new ArrayList<>();
    public List<Flow> flows = new ArrayList<>();
    public Map<String, List<SoundInfo>> soundsMap = new HashMap<>();
    public Map<String, IconSetting> iconSettings = new HashMap<>();
    public Set<PageName> pageNames = new LinkedHashSet<>();
    /**
     * Instruction page urls are joined onto this id, so it has to be set before any instruction is
     * added.
     */
    public String deploymentId;
    public Map<String, ProjectParam> projectParams = new HashMap<>();
    public Map<String, String> deploymentNames = new HashMap<>();
    public List<ProjectEntry> projectEntries = new ArrayList<>();

    public static String buildKey(String id, String prefix) {
        // Puts the prefix before the id: ("12", "flow_") gives "flow_12". The same scheme keys
        // projectParams.
        return prefix + id;
    }

    /**
     * Parses one project config. Asset files go in resourceFolder, named after the url's last
     * segment.
     */
    public static CacheSnapshot fromJson(JSONObject json, String resourceFolder) throws JSONException {
        CacheSnapshot s = new CacheSnapshot();
        // A config without "projectParameters" throws a JSONException and nothing is parsed.
        JSONObject param = json.getJSONObject("projectParameters");
        String projectId = param.optString("projectId", null);
        s.deploymentId = param.optString("deploymentId", null);
        // The deployment name is recorded only when a deployment id is present.
        if (s.deploymentId != null) s.deploymentNames.put(s.deploymentId, param.optString("deploymentName", null));

        // Sounds are nested as name to locale to sound object. Each name maps to a list with one
        // SoundInfo per locale, and each sound's url is registered as a page.
        JSONObject sounds = json.optJSONObject("sounds");
        if (sounds != null) {
            for (Iterator<String> names = sounds.keys(); names.hasNext(); ) {
                String name = names.next();
                JSONObject byLocale = sounds.getJSONObject(name);
                List<SoundInfo> list = new ArrayList<>();
                for (Iterator<String> locales = byLocale.keys(); locales.hasNext(); ) {
                    String locale = locales.next();
                    SoundInfo info = SoundInfo.fromJson(byLocale.getJSONObject(locale), name, locale, resourceFolder);
                    list.add(info);
                    s.addPage(info.fullUrl, resourceFolder);
                }
                s.soundsMap.put(name, list);
            }
        }

        // Each flow gets a project param under "flow_" plus its flowId, and the pages of every
        // stage's instruction are registered.
        JSONArray flows = json.optJSONArray("flows");
        for (int i = 0; flows != null && i < flows.length(); i++) {
            Flow flow = Flow.fromJson(flows.getJSONObject(i), projectId);
            s.flows.add(flow);
            s.projectParams.put(buildKey(String.valueOf(flow.flowId), "flow_"), ProjectParam.fromJson(param, buildKey(String.valueOf(flow.flowId), "flow_")));
            for (Stage stage : flow.stageMap.values()) s.addInstructionPages(stage.instruction, resourceFolder);
        }

        JSONArray assists = json.optJSONArray("assists");
        for (int i = 0; assists != null && i < assists.length(); i++) {
            Assist assist = Assist.fromJson(assists.getJSONObject(i), param, projectId);
            // Checks every flow, so when two flows share an id the last one wins. An assist with
            // the default flowId of -1 links only to a flow whose id is -1.
            for (Flow flow : s.flows) {
                if (flow.flowId == assist.flowId) assist.flow = flow;
            }
            s.assists.add(assist);
            s.projectParams.put(assist.projectParam.projectKey, assist.projectParam);
            s.addInstructionPages(assist.instruction, resourceFolder);
        }

        // The one iconSetting object is parsed again for each discovery and stored under that
        // discovery's id. With no discoveries, no icon setting is kept.
        JSONObject iconSetting = json.optJSONObject("iconSetting");
        JSONArray discoveries = json.optJSONArray("discoveries");
        for (int i = 0; discoveries != null && i < discoveries.length(); i++) {
            LeapFlowDiscovery discovery = LeapFlowDiscovery.fromJson(discoveries.getJSONObject(i), param, projectId);
            s.flowDiscoveries.add(discovery);
            s.projectParams.put(discovery.projectParam.projectKey, discovery.projectParam);
            s.addInstructionPages(discovery.instruction, resourceFolder);
            if (iconSetting != null) {
                IconSetting setting = IconSetting.fromJson(iconSetting);
                s.iconSettings.put(String.valueOf(discovery.id), setting);
                // Icon and language-option pages are joined onto their own baseUrl, not onto
                // deploymentId.
                if (setting.htmlUrl != null) s.addPage(AppUtils.joinUrl(setting.baseUrl, setting.htmlUrl), resourceFolder);
            }
            if (discovery.languageOption != null && discovery.languageOption.htmlUrl != null) {
                s.addPage(AppUtils.joinUrl(discovery.languageOption.baseUrl, discovery.languageOption.htmlUrl), resourceFolder);
            }
        }

        JSONObject entries = json.optJSONObject("contextEntries");
        if (entries != null) {
            for (Iterator<String> ids = entries.keys(); ids.hasNext(); ) {
                String id = ids.next();
                // The keys of the JSON object become the map keys, so each id appears only once.
                s.contextEntries.put(id, ContextEntry.fromJson(entries.getJSONObject(id), null));
            }
        }

        JSONArray languages = json.optJSONArray("languages");
        for (int i = 0; languages != null && i < languages.length(); i++) {
            // Entries that are not objects give null from optJSONObject. Any null result from
            // LeapLanguage.fromJson is skipped, and the LinkedHashSet keeps the order of the first
            // appearance.
            LeapLanguage language = LeapLanguage.fromJson(languages.optJSONObject(i));
            if (language != null) s.languages.add(language);
        }

        JSONArray projects = json.optJSONArray("subFlowProjects");
        // Each sub-flow project must have a "projectId", or a JSONException ends the parse. Each
        // project adds one ProjectEntry and one LeapFlowItem with the same id and name.
        for (int i = 0; projects != null && i < projects.length(); i++) {
            JSONObject project = projects.getJSONObject(i);
            s.projectEntries.add(new ProjectEntry(project.getString("projectId"), project.optString("name")));
            s.flowItems.add(new LeapFlowItem(project.getString("projectId"), project.optString("name")));
        }
        return s;
    }

    /**
     * Registers the instruction's content urls and its html url, each joined onto deploymentId.
     * Instructions without assistInfo are skipped.
     */
    private void addInstructionPages(Instruction instruction, String resourceFolder) {
        if (instruction == null || instruction.assistInfo == null) return;
        AssistInfo info = instruction.assistInfo;
        if (info.contentUrls != null) {
            for (String url : info.contentUrls) addPage(AppUtils.joinUrl(deploymentId, url), resourceFolder);
        }
        if (info.htmlUrl != null) addPage(AppUtils.joinUrl(deploymentId, info.htmlUrl), resourceFolder);
    }

    private void addPage(String url, String resourceFolder) {
        if (url == null) return;
        // The local file is named after the url's last segment: "dep1/page.html" with folder F
        // becomes "F/page.html". A url with no slash is used whole, because lastIndexOf returns
        // -1. Two urls with the same last segment map to the same local file.
        pageNames.add(new PageName(url, resourceFolder + "/" + url.substring(url.lastIndexOf('/') + 1)));
    }

    /**
     * One snapshot holding all of them, in list order; a later map entry wins. The deployment id
     * is the last one given. An empty list gives an empty snapshot.
     */
    public static CacheSnapshot merge(List<CacheSnapshot> snapshots) {
        CacheSnapshot merged = new CacheSnapshot();
        if (snapshots == null) return merged;
        for (CacheSnapshot s : snapshots) {
            if (s == null) continue;
            merged.assists.addAll(s.assists);
            merged.contextEntries.putAll(s.contextEntries);
            merged.actionRecords.putAll(s.actionRecords);
            merged.flowDiscoveries.addAll(s.flowDiscoveries);
            merged.languages.addAll(s.languages);
            merged.flowItems.addAll(s.flowItems);
            merged.flows.addAll(s.flows);
            merged.soundsMap.putAll(s.soundsMap);
            merged.iconSettings.putAll(s.iconSettings);
            merged.pageNames.addAll(s.pageNames);
            merged.projectParams.putAll(s.projectParams);
            merged.deploymentNames.putAll(s.deploymentNames);
            merged.projectEntries.addAll(s.projectEntries);
            if (s.deploymentId != null) merged.deploymentId = s.deploymentId;
        }
        return merged;
    }
}
