/*
 * Holds the SDK's process-wide state in static fields: the applied config (assists, flow
 * discoveries, flow groups, project params, page names, sounds and icon settings), per-discovery
 * termination counters, the language choice, device and timing properties, and the attached
 * WebView. initialize must run first, because it creates the single instance whose ConfigStore
 * backs the counters, completion flags, disabled deployments and language choice, and it loads
 * saved preferences. Config arrives through applyCacheSnapshot: the first snapshot replaces the
 * cached collections and loads counts and settings, and later ones are merged in; both paths move
 * the needed asset URLs from pageNameMap into contextMap. Enable and disable calls then flip
 * ProjectParam flags by deployment id, and reset and resetConfig clear memory so the next snapshot
 * is applied from scratch.
 */
package is.leap.android.core.data;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.os.Build;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;

import is.leap.android.LeapSharedPref;
import is.leap.android.core.LeapCoreInternal;
import is.leap.android.core.LeapElementActionCallbacks;
import is.leap.android.core.LeapLogger;
import is.leap.android.core.contextdetection.webview.JsEventBridge;
import is.leap.android.core.data.model.ActionRecord;
import is.leap.android.core.data.model.AppConfig;
import is.leap.android.core.data.model.Assist;
import is.leap.android.core.data.model.AssistInfo;
import is.leap.android.core.data.model.CacheSnapshot;
import is.leap.android.core.data.model.ContextEntry;
import is.leap.android.core.data.model.DetectionConfig;
import is.leap.android.core.data.model.Flow;
import is.leap.android.core.data.model.FlowStep;
import is.leap.android.core.data.model.IconSetting;
import is.leap.android.core.data.model.Instruction;
import is.leap.android.core.data.model.LanguageOption;
import is.leap.android.core.data.model.LeapContext;
import is.leap.android.core.data.model.LeapFlowDiscovery;
import is.leap.android.core.data.model.LeapFlowItem;
import is.leap.android.core.data.model.LeapLanguage;
import is.leap.android.core.data.model.PageName;
import is.leap.android.core.data.model.ProjectEntry;
import is.leap.android.core.data.model.ProjectParam;
import is.leap.android.core.data.model.SoundInfo;
import is.leap.android.core.data.model.ViewRecord;
import is.leap.android.core.data.model.g0.DoNotFilter;
import is.leap.android.core.data.model.g0.FilterOptions;
import is.leap.android.core.data.model.g0.IconOptions;
import is.leap.android.core.data.model.g0.NoHideDescendantsFilter;
import is.leap.android.core.data.model.g0.OpacityFilter;
import is.leap.android.core.data.repository.ConfigStore;
import is.leap.android.core.analytics.DeviceInfo;
import is.leap.android.core.util.AppUtils;
import is.leap.android.core.util.DiscoveryUtils;
import is.leap.android.core.util.JsonUtils;
import is.leap.android.core.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LeapCoreCache {

    /**
     * Loaded from preferences and raised by one in each onAppInfoLoaded call that finds
     * preferences.
     */
    private static int sessionCount;
    /**
     * Millisecond time of the first session; -1 means none is recorded yet, and
     * loadTimingProperties then stamps the current time and saves it.
     */
    private static long firstSessionTime;
    private static long totalTimeSpentOnApp;
    /**
     * Millisecond timestamp from now() at the last pause; onAppInfoLoaded treats -1 as no earlier
     * session and skips the elapsed-time property.
     */
    public static long lastSessionOnPauseTime;
    private static Date firstInstallDate;
    private static Date lastUpdateDate;
    private static String deviceLanguage;
    private static String deviceLanguageCode;
    /**
     * These three are set together by setWhatfixId and keep their defaults until a non-empty id
     * arrives.
     */
    public static boolean isWhatfixEnabled;
    public static String whatfixId;
    public static String selfHostedBaseUrl;
    public static boolean skipApiKeyVerification;
    public static boolean skipUserProfileSync;
    public static String pilotConfigVersion;
    /**
     * The locale codes of the applied config's languages.
     */
    public static List<String> configLocaleCodes = new ArrayList<>();

    public static String leapUID;
    public static String customTag;

    /**
     * Replaced by the first snapshot's list and appended to by later ones; looked up by flowId in
     * getFlowGroupById and getFlowGroupByKey.
     */
    private static List<Flow> flowGroups = new ArrayList<>();

    /**
     * Null until the first snapshot and again after resetConfig; prioritizeFlow moves an entry to
     * the front.
     */
    public static List<Assist> contextList;

    /**
     * Replaced by the first snapshot's map when it has one and merged by later ones;
     * indexContextEntries builds contextEntriesByGroup from the same entries.
     */
    public static Map<String, ContextEntry> contextEntries = new HashMap<>();

    // Map of Assist Group LocalId and context entries: assistGroupId -> assistElementLocalId -> assistElement
    public static Map<String, Map<String, ContextEntry>> contextEntriesByGroup = new HashMap<>();

    public static Map<String, ActionRecord> actionRecords = new HashMap<>();
    /**
     * Keyed by deployment id and read by getFlowView, isViewHidden and isViewBlocked; this class
     * only reads and clears it.
     */
    public static Map<String, ViewRecord> viewRecords = new HashMap<>();

    public static AppConfig appConfig;
    public static DetectionConfig detectionConfig = null;

    /**
     * After the first snapshot this is the snapshot's own list object, so resetConfig clearing it
     * also empties that list.
     */
    public static List<LeapFlowDiscovery> flowDiscoveries = new ArrayList<>();
    public static OpacityFilter opacityFilter;
    public static NoHideDescendantsFilter noHideDescendantsFilter;
    public static DoNotFilter doNotFilter;
    public static IconOptions iconOptions;
    public static boolean isLogEnabled = true;

    public static String apiKey;
    public static String clientAppLocale;
    public static String currentLocale;
    /**
     * Selected language code from the repository; used to pick sound URLs and, when
     * clientAppLocale is null, as the audio locale.
     */
    private static String languageCode;

    public static Map<String, List<SoundInfo>> soundsMap = new HashMap<>();
    /**
     * loadAppSettings and resetConfig put this same value back before any app config override.
     */
    public static String defaultLocale = "ang";

    public static Map<String, Map<String, Integer>> fileDownloadStatusMap = new HashMap<>();
    public static Map<String, Integer> contextAliasDownloadStatus = new HashMap<>();

    /**
     * Filled from snapshot page names; extractUrlEntries removes every URL key the config
     * requires, moving the found ones into contextMap, so this map keeps only the remainder.
     */
    public static Map<String, String> pageNameMap = new HashMap<>();  //all page names: key, value

    /**
     * Set to null by resetConfig and recreated by applyCacheSnapshotInitial; insertion order is
     * kept for configLocaleCodes.
     */
    public static Set<LeapLanguage> languages = new LinkedHashSet<>();
    public static List<LeapFlowItem> flowItems;

    public static int screenWidth;
    public static int screenHeight;

    public static boolean isInitialized;
    public static boolean configLoaded;
    public static String leapSessionId;
    public static String sdkSession;
    public static boolean isPreviewModeON;

    private static LeapElementActionCallbacks elementActionCallbacks;
    public static WeakReference<WebView> webViewRef;
    public static float webViewScale;
    public static JsEventBridge jsEventBridge;

    public static boolean isAutoSubFlowStartCalled;

    /**
     * Counters keyed by discovery id, loaded from the repository only for discoveries whose
     * matching termination field is not -1; the getters report negatives, such as the -1 stored
     * after a reset, as 0.
     */
    private static final SparseIntArray perAppTerminationCounts = new SparseIntArray();
    private static final SparseIntArray sessionTerminationCounts = new SparseIntArray();
    private static final SparseIntArray dismissTerminationCounts = new SparseIntArray();
    /**
     * isFlowDiscovered reads this map, while setFlowDiscovered writes only to the repository.
     */
    public static SparseBooleanArray flowDiscoveredMap = new SparseBooleanArray();
    /**
     * Replaced by the repository's map on load, so a put here after loading shares that map
     * object.
     */
    private static SparseBooleanArray dismissedByUserOnce = new SparseBooleanArray();
    private static SparseBooleanArray completedOnce = new SparseBooleanArray();
    /**
     * Keyed by deployment id; loadProjectCompletion replaces it from the repository and adds false
     * for each project param whose deployment has no entry.
     */
    public static Map<String, Boolean> projectCompletedMap = new HashMap<>();

    /**
     * Keys come from CacheSnapshot.buildKey(flowId, deploymentId), and parseDeploymentIndex reads
     * the number after a prefix in them.
     */
    public static Map<String, ProjectParam> projectParams; // Map<prefixed id, ProjectParam>

    /**
     * Reverse index from deployment id to projectParams key, built by loadProjectCompletion, so
     * lookups by deployment work only after that has run on the current projectParams.
     */
    public static Map<String, String> deploymentToKey = new HashMap<>();

    public static Map<String, IconSetting> iconSettingMap = new HashMap<>(); // keyed by discovery id

    public static String sdkVersion = "1.10.1";

    public static boolean isLanguageNotSelected = true;

    /**
     * setProjectsEnabledExcept and isProjectEmbedded treat only deployments mapped to true here as
     * embedded.
     */
    public static Map<String, Boolean> embeddedProjects = new HashMap<>();

    private static List<ProjectEntry> projectEntries;
    public static Set<String> flowProjectIds = new HashSet<>();
    public static Map<String, String> deploymentNames;

    /**
     * Only recorded by enableDeployment; enableSelectedProjects turns these deployments' params
     * on.
     */
    public static Set<String> enabledDeployments = new HashSet<>();
    /**
     * Null until ensureDisabledDeployments loads it from the repository; isDeploymentDisabled
     * treats null or empty as nothing disabled.
     */
    private static Set<String> disabledDeployments = null;
    public static Set<String> selectedDeployments = new HashSet<>();

    /**
     * Reached by the static methods through cacheInstance, so counter, flag and language calls
     * need initialize to have run.
     */
    private final ConfigStore repository;
    /**
     * Chooses between replacing and merging in applyCacheSnapshot; set by
     * applyCacheSnapshotInitial and cleared by resetConfig.
     */
    private static boolean isConfigApplied = false;

    /**
     * Only initialize constructs this, keeping a single instance per process.
     */
    private LeapCoreCache(ConfigStore configStore) {
        this.repository = configStore;
    }

    //LEAP Contexts
    public static Map<String, String> contextMap = new LinkedHashMap<>();

    //Properties in storage
    public static Map<String, String> customUsrStrProperties = new HashMap<>();
    public static Map<String, Long> timingProperties = new HashMap<>();
    public static Map<String, String> stringProperties = new HashMap<>();
    public static Map<String, Long> customUsrLongProperties = new HashMap<>();
    private static LeapCoreCache cacheInstance;

    public static boolean isDebugEnabled;
    public static boolean isLoggingEnabled;
    public static boolean isLeapEnabled = true;


    /**
     * The in-memory time is set even when preferences are unavailable, so later reads in the same
     * process still see it.
     */
    public static void saveSessionPauseTime() {
        lastSessionOnPauseTime = now();
        LeapSharedPref sharedPref = LeapCoreInternal.getSharedPref();
        if (sharedPref == null) return;
        sharedPref.saveLastSessionOnPauseTime(lastSessionOnPauseTime);
    }

    /**
     * Does nothing without preferences; loadTimingProperties reads the install and update dates,
     * so initDeviceInfo must have set them from package info first.
     */
    public static void refreshTimingProperties() {
        LeapSharedPref leapSharedPref = LeapCoreInternal.getSharedPref();
        if (leapSharedPref == null) return;
        loadTimingProperties(leapSharedPref);
    }

    /**
     * SparseIntArray.get returns 0 for an id with no entry, and a negative stored count is also
     * reported as 0.
     */
    public static int getPerAppTerminationCount(int flowDiscoveryId) {
        int count = perAppTerminationCounts.get(flowDiscoveryId);
        if(count < 0)
            return 0;
        return count;
    }

    /**
     * Scans projectParams keys that contain prefix and whose param belongs to deploymentId (or is
     * null), returning the integer after the prefix. Example: a key flow_12 with deployment d1
     * makes parseDeploymentIndex("d1", "flow_") split into "" and "12" and return 12. A key whose
     * tail is not a number is skipped, and -1 means no key matched. split takes a regular
     * expression; the prefixes passed here contain no special characters.
     */
    public static int parseDeploymentIndex(String deploymentId, String prefix) {
        for (String key : projectParams.keySet()) {
            if(!key.contains(prefix)) continue;
            ProjectParam param = projectParams.get(key);
            if(param != null && !param.deploymentId.equals(deploymentId)) continue;
            try {
                return Integer.parseInt(key.split(prefix)[1]);
            } catch (NumberFormatException ignore) {}
        }
        return -1;
    }

    /**
     * Integer division truncates: a date 90,500 ms ago gives 90, and a future date gives a
     * negative value.
     */
    private static long secondsSince(Date date) {
        return (now() - date.getTime()) / 1000;
    }

    /**
     * Linear search where the first match wins and null means none; contexts must not be null.
     */
    public static LeapContext findContextById(int id, List<? extends LeapContext> contexts) {
        for (LeapContext context : contexts) {
            if(context.id == id) return context;
        }

        return null;
    }

    /**
     * Uses the same key shape as the snapshot's projectParams, so getProjectParam and setParamFlag
     * find snapshot entries.
     */
    private static String buildCacheKey(int flowId, String deploymentId) {
        return CacheSnapshot.buildKey(String.valueOf(flowId), deploymentId);
    }

    /**
     * Moves entries out of pageFiles: every required URL is removed from it, found or not, and
     * only the found ones are returned. The result keeps the order of collectAssetUrls. Callers
     * pass pageNameMap, which shrinks as a result.
     */
    public static Map<String, String> extractUrlEntries(Map<String, String> pageFiles, String deploymentId, List<Assist> contextList, List<LeapFlowDiscovery> flowDiscoveries) {
        Map<String, String> outputMap = new LinkedHashMap<>();
        Set<String> urlsRequired = collectAssetUrls(deploymentId, contextList, flowDiscoveries);

        for (String url : urlsRequired) {
            String filePath = pageFiles.get(url);
            if (filePath != null) {
                outputMap.put(url, filePath);
            }
            pageFiles.remove(url);
        }

        return outputMap;
    }

    /**
     * Assists and discoveries go into one list sorted by LeapContext's natural ordering, so the
     * set's insertion order, and with it contextMap's order, follows that sort; a URL needed twice
     * keeps its first position.
     */
    private static Set<String> collectAssetUrls(String deploymentId, List<Assist> contextList, List<LeapFlowDiscovery> leapFlowDiscoveries) {
        List<LeapContext> contexts = new ArrayList<>();
        if(contextList != null) {
            contexts.addAll(contextList);
        }

        if(leapFlowDiscoveries != null) {
            contexts.addAll(leapFlowDiscoveries);
        }

        Collections.sort(contexts);

        final Set<String> urlsRequired = new LinkedHashSet<>();
        for (final LeapContext context : contexts) {
            if(context instanceof Assist) {
                // An assist contributes only the first stage's instruction of its flow's first
                // sub-flow and first step.
                collectFlowGroupUrls(deploymentId, urlsRequired, ((Assist) context).flow);
            }

            if(context instanceof LeapFlowDiscovery) {
                LeapFlowDiscovery discovery = (LeapFlowDiscovery) context;
                // Depends on ensureDisabledDeployments having loaded the disabled set before URLs
                // are collected.
                if(isDeploymentDisabled(discovery.projectParam.deploymentId)) continue;
                // An auto-start discovery needs its icon page, its language-picker page and the
                // opening instructions of the flow it starts; any other discovery needs its own
                // instruction's assets.
                if (discovery.autoStart) {
                    // Icon settings are keyed by the discovery id as text, so id 7 looks up "7".
                    IconSetting iconSetting = iconSettingMap.get(String.valueOf(discovery.id));
                    if(iconSetting != null && iconSetting.htmlUrl != null) {
                        urlsRequired.add(AppUtils.joinUrl(iconSetting.baseUrl, iconSetting.htmlUrl));
                    }

                    //add language icon
                    if (discovery.isMultiLingual() && discovery.languageOption != null && discovery.languageOption.htmlUrl != null) {
                        urlsRequired.add(AppUtils.joinUrl(discovery.languageOption.baseUrl, discovery.languageOption.htmlUrl));
                    }

                    collectFlowGroupUrls(deploymentId, urlsRequired, getFlowGroupById(discovery.flowId));
                }else {
                    // A single-language discovery gets the sound for languageCode whatever
                    // isLanguageNotSelected says, unlike collectInstructionUrls, which adds a
                    // sound only after a language was chosen.
                    if (!discovery.isMultiLingual() && languageCode != null) {
                        SoundInfo soundInfo = discovery.instruction.soundInfoMap.get(languageCode);
                        if(soundInfo != null) {
                            urlsRequired.add(soundInfo.fullUrl);
                        }
                    }
                    collectInstructionUrls(deploymentId, urlsRequired, discovery.instruction);
                }
            }
        }

        return urlsRequired;
    }

    /**
     * Adds to flowProjectIds without clearing it, so ids from successive snapshots accumulate
     * until resetConfig.
     */
    private static void collectFlowProjectIds() {
        if(projectEntries == null || projectEntries.isEmpty()) return;
        for(ProjectEntry projectEntry : projectEntries) {
            flowProjectIds.add(projectEntry.projectId);
        }
    }

    /**
     * Memory only; incrementPerAppCount writes the repository separately.
     */
    private static void setPerAppCount(int flowDiscoveryId, Integer perAppCount) {
        perAppTerminationCounts.put(flowDiscoveryId, perAppCount); // local cache
    }

    /**
     * A no-op when no param exists for that flow and deployment; the param is put back under the
     * key it came from.
     */
    public static void setParamFlag(int flowId, String deploymentId, boolean flag) {
        ProjectParam param = getProjectParam(flowId, deploymentId);
        if(param == null) return;
        param.flagged = flag;
        String cacheKey = buildCacheKey(flowId, deploymentId);
        projectParams.put(cacheKey, param);
    }

    /**
     * The in-memory total and the timing property are updated even when preferences are missing;
     * only persisting is skipped.
     */
    public static void addTotalTimeSpent(long timeElapsed) {
        totalTimeSpentOnApp += timeElapsed;
        timingProperties.put("totalTimeSpentOnApp", totalTimeSpentOnApp);
        LeapSharedPref sharedPref = LeapCoreInternal.getSharedPref();
        if(sharedPref == null) return;
        sharedPref.saveTotalTimeSpentOnApp(totalTimeSpentOnApp);
    }

    public static DeviceInfo deviceInfo;
    public static void initDeviceInfo(Context context) {
        deviceInfo = new DeviceInfo();
        // osVersion and apiLevel both carry the numeric SDK level.
        deviceInfo.osVersion = String.valueOf(Build.VERSION.SDK_INT);
        deviceInfo.apiLevel = String.valueOf(Build.VERSION.SDK_INT);
        deviceInfo.device = Build.DEVICE;
        deviceInfo.manufacturer = Build.MANUFACTURER;
        deviceInfo.product = Build.PRODUCT;
        deviceInfo.model = Build.MODEL;
        // Replaced below by the app's versionName; if getPackageInfo returns null it stays
        // sdkVersion, and the install and update dates stay unset.
        deviceInfo.appVersionName = sdkVersion;

        PackageInfo packageInfo = AppUtils.getPackageInfo(context);
        if(packageInfo == null) return;
        firstInstallDate = new Date(packageInfo.firstInstallTime);
        stringProperties.put("firstInstallTimeStamp", AppUtils.formatDate(firstInstallDate));

        lastUpdateDate = new Date(packageInfo.lastUpdateTime);
        stringProperties.put("lastUpdateTimeStamp", AppUtils.formatDate(lastUpdateDate));

        deviceInfo.appVersionCode = String.valueOf(AppUtils.getVersionCode(packageInfo));
        deviceInfo.appVersionName = packageInfo.versionName;
    }

    public static void onAppInfoLoaded(PackageInfo packageInfo) {
        // Recorded before the preferences check, so it is set even when the rest is skipped.
        timingProperties.put("appVersionCode", AppUtils.getVersionCode(packageInfo));
        LeapSharedPref sharedPref = LeapCoreInternal.getSharedPref();
        if(sharedPref == null) return;
        loadTimingProperties(sharedPref);

        // Because of the early return above, the session count rises only when preferences exist.
        sessionCount = (sessionCount + 1);
        timingProperties.put("sessionCount", (long) sessionCount);

        sharedPref.saveSessionCount(sessionCount);

        Locale locale = AppUtils.getCurrentLocale();
        deviceLanguage = locale.getLanguage();
        // Display names in the default display locale, so en_US shown in English gives
        // "English-United States".
        deviceLanguageCode = locale.getDisplayLanguage() + "-" + locale.getDisplayCountry();

        stringProperties.put("deviceLanguage", deviceLanguage);
        stringProperties.put("deviceLanguageCode", deviceLanguageCode);

        sharedPref.saveDeviceLanguage(deviceLanguage);
        sharedPref.saveDeviceLanguageCode(deviceLanguageCode);

        setLeapId(LeapCoreCache.leapUID);
        sharedPref.saveLeapUniqueID(LeapCoreCache.leapUID);

        if (lastSessionOnPauseTime == -1) return;
        // Example: paused at 1,000,000 ms and now at 1,060,000 ms gives 60 seconds.
        timingProperties.put("timeElapsedSinceLastSession", (now() - lastSessionOnPauseTime) / 1000);
    }

    public static void setScreenSize(Point p) {
        LeapCoreCache.screenWidth = p.x;
        LeapCoreCache.screenHeight = p.y;
    }

    private static void loadTimingProperties(LeapSharedPref sharedPref) {
        // Throws if firstInstallDate or lastUpdateDate was never set, since secondsSince
        // dereferences the date.
        long firstInstallSince = secondsSince(firstInstallDate);
        timingProperties.put("timeElapsedSinceFirstInstall", firstInstallSince);

        long updateSince = secondsSince(lastUpdateDate);
        timingProperties.put("timeElapsedSinceLastUpdate", updateSince);

        long nowNum = now();
        if (firstSessionTime == -1 ) {
            firstSessionTime = nowNum;
            sharedPref.saveFirstSessionTimeStamp(firstSessionTime);
        }
        // Example: a first session stamped two hours ago gives 7200.
        long firstSessionSince = (nowNum - firstSessionTime) / 1000;
        timingProperties.put("timeElapsedSinceFirstSession", firstSessionSince);

        timingProperties.put("totalTimeSpentOnApp", totalTimeSpentOnApp);
    }

    /**
     * Disables every project param of this one deployment through disableProjects, then logs it;
     * null is ignored.
     */
    public static void disableProject(ProjectParam projectParam) {
        if(projectParam == null) return;

        List<String> deployments = new ArrayList<>();
        deployments.add(projectParam.deploymentId);
        disableProjects(deployments);

        LeapLogger.logLeapContext("Disabled : " + projectParam);

    }

    /**
     * A null bundle leaves earlier filter settings in place; getOpacityLimit, hasOpacityFilter and
     * isStopDisabledFromIconOptions read these fields.
     */
    public static void applyCacheBundle(final FilterOptions bundle) {
        if (bundle == null) return;

        opacityFilter = bundle.filterByOpaqueViews;
        noHideDescendantsFilter = bundle.filterByNoHideDescendants;
        doNotFilter = bundle.doNotFilter;
        iconOptions = bundle.iconOptions;
    }

    // Before the first snapshot is applied it replaces the cache; later ones are appended
    public static void applyCacheSnapshot(final CacheSnapshot cache) {
        if (cache == null) {
            return;
        }

        if(!isConfigApplied) {
            applyCacheSnapshotInitial(cache);
        } else {
            // The merge path appends or puts the snapshot's data into the existing collections;
            // languages, configLocaleCodes, appConfig, termination counts and deploymentNames are
            // set only by the first snapshot.
            contextList.addAll(cache.assists);

            if (cache.contextEntries != null) {
                contextEntries.putAll(cache.contextEntries);
            }
            indexContextEntries(cache.contextEntries);
            if (cache.actionRecords != null) {
                actionRecords.putAll(cache.actionRecords);
            }

            if (cache.flowDiscoveries != null) {
                flowDiscoveries.addAll(cache.flowDiscoveries);
            }

            flowItems.addAll(cache.flowItems);

            if (cache.soundsMap != null) {
                soundsMap.putAll(cache.soundsMap);
            }

            flowGroups.addAll(cache.flows);

            if (cache.iconSettings != null ) {
                iconSettingMap.putAll(cache.iconSettings);
            }

            if (cache.pageNames != null) {
                putPageNames(cache.pageNames);
            }

            // URLs are collected over the merged lists and matched against what pageNameMap still
            // holds, and the result replaces contextMap.
            LeapCoreCache.contextMap = extractUrlEntries(pageNameMap, cache.deploymentId, LeapCoreCache.contextList, flowDiscoveries);

            LeapCoreCache.projectParams.putAll(cache.projectParams);

            // deploymentToKey is rebuilt from the grown projectParams here, before
            // disableDeployments reads it.
            loadProjectCompletion();
            indexDiscoveries(flowDiscoveries, contextList, flowGroups, iconSettingMap, soundsMap);

            projectEntries.addAll(cache.projectEntries);
            disableDeployments();
            collectFlowProjectIds();
        }
    }

    /**
     * Synchronized so two threads cannot both create the instance; later calls, even with another
     * ConfigStore, change nothing.
     */
    public static synchronized void initialize(ConfigStore configStore) {
        if(cacheInstance == null) {
            cacheInstance = new LeapCoreCache(configStore);
            initializeCache();
        }
    }

    /**
     * Only records the id; enableSelectedProjects applies it to project params.
     */
    public static void enableDeployment(String deploymentId) {
        enabledDeployments.add(deploymentId);
    }

    private static void collectInstructionUrls(String deploymentId, Set<String> urlsRequired, Instruction instruction) {
        if(instruction == null) return;

        // A sound URL is added only when a language has been chosen and a code is known.
        if(!isLanguageNotSelected && languageCode != null) {
            SoundInfo soundInfo = instruction.soundInfoMap.get(languageCode);
            if(soundInfo != null) {
                urlsRequired.add(soundInfo.fullUrl);
            }
        }

        AssistInfo assistInfo = instruction.assistInfo;
        if(assistInfo == null) return;

        if(assistInfo.contentUrls != null) {
            for (String url : assistInfo.contentUrls) {
                // Content and HTML paths are joined onto deploymentId as the base by
                // AppUtils.joinUrl.
                urlsRequired.add(AppUtils.joinUrl(deploymentId, url));
            }
        }

        if(instruction.assistInfo.htmlUrl != null) {
            urlsRequired.add(AppUtils.joinUrl(deploymentId, instruction.assistInfo.htmlUrl));
        }
    }

    /**
     * Only the first stage of the first sub-flow and of the first flow step contribute; later
     * steps add no URLs here.
     */
    private static void collectFlowGroupUrls(String deploymentId, Set<String> urlsRequired, Flow flowGroup) {
        if(flowGroup == null) return;

        if (flowGroup.subFlows != null && !flowGroup.subFlows.isEmpty()) {
            FlowStep mirrorStep = flowGroup.subFlows.get(0);
            if (mirrorStep.stages != null && !mirrorStep.stages.isEmpty()) {
                collectInstructionUrls(deploymentId, urlsRequired, mirrorStep.stages.get(0).instruction);
            }
        }

        if(flowGroup.flowSteps == null) return;
        if (!flowGroup.flowSteps.isEmpty()) {
            FlowStep groupHeadStep = flowGroup.flowSteps.get(0);
            if (groupHeadStep.stages != null && !groupHeadStep.stages.isEmpty()) {
                collectInstructionUrls(deploymentId, urlsRequired, groupHeadStep.stages.get(0).instruction);
            }
        }
    }

    /**
     * Only params whose deployment is marked embedded change; all others keep their state. A param
     * is enabled when isEnabled is false and its deployment equals deploymentId, and disabled
     * otherwise.
     */
    public static void setProjectsEnabledExcept(String deploymentId, boolean isEnabled) {
        if(projectParams == null || projectParams.isEmpty()) return;

        Iterator<String> itr = projectParams.keySet().iterator();
        while(itr.hasNext()) {
            String key = itr.next();
            ProjectParam projectParam = projectParams.get(key);
            if(projectParam == null) continue;
            Boolean isEmbedded = embeddedProjects.get(projectParam.deploymentId);
            if(isEmbedded == null || !isEmbedded ) continue;
            // Example: with isEnabled false and d1, embedded d1 params are enabled and other
            // embedded ones disabled. With isEnabled true every embedded param is disabled and
            // deploymentId is never compared because of the short-circuit, which lets
            // disableEmbeddedProjectsUnlessEmbedded pass null.
            boolean enable = !isEnabled && deploymentId.equals(projectParam.deploymentId);
            projectParam.setEnabled(enable);
        }
    }

    /**
     * Disables each param whose deployment is in the list, embedded or not; null params are
     * skipped.
     */
    public static void disableProjects(List<String> deployments) {
        if(projectParams == null || projectParams.isEmpty()) return;
        for(String deploymentId : deployments) {
            Iterator<String> itr = projectParams.keySet().iterator();
            while (itr.hasNext()) {
                String key = itr.next();
                ProjectParam projectParam = projectParams.get(key);
                if (projectParam == null || !deploymentId.equals(projectParam.deploymentId)) continue;
                if (projectParam.deploymentId.equals(deploymentId)) {
                    projectParam.setEnabled(false);
                }
            }
        }

    }

    /**
     * Delegates to DiscoveryUtils to attach icon settings and sounds to discoveries, assists and
     * flow groups; both snapshot paths call it after their lists change.
     */
    public static void indexDiscoveries(List<LeapFlowDiscovery> leapFlowDiscoveries, List<Assist> assists, List<Flow> flowGroups, Map<String, IconSetting> iconSettingMap, Map<String, List<SoundInfo>> soundInfoMap) {
        DiscoveryUtils.attachDiscoveryResources(leapFlowDiscoveries, iconSettingMap, soundInfoMap);
        DiscoveryUtils.attachAssistSounds(assists, soundInfoMap);
        DiscoveryUtils.attachFlowSounds(flowGroups, soundInfoMap);
    }

    public static void updateCustomProperties(Map<String, Object> customPropertyMap) {
        if(customPropertyMap == null || customPropertyMap.isEmpty()) return;

        Map<String, Object> tsMap = new HashMap<>();

        for (Map.Entry<String, Object> entry : customPropertyMap.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();

            // A null or empty value keeps the key in the string properties with a null value.
            if(value == null || value.toString().isEmpty()) {
                customUsrStrProperties.put(key, null);
                continue;
            }

            if (value instanceof Long) {
                customUsrLongProperties.put(key, (Long) value);
                continue;
            }

            // Example: a date 90 seconds ago stores its formatted text under timeStamp_ plus the
            // key, and 90 under the key itself.
            if (value instanceof Date) {
                Date date = (Date) value;
                String strDate = AppUtils.formatDate(date);
                customUsrStrProperties.put("timeStamp_" + key, strDate);

                long dateLong = secondsSince(date);
                customUsrLongProperties.put(key, dateLong);
                tsMap.put("timeStamp_" + key, AppUtils.formatDate(date));
                continue;
            }

            // Any other type, such as Integer or Boolean, is kept as text.
            customUsrStrProperties.put(key, String.valueOf(value));
        }

        // The caller's map is changed: the timestamp keys are added before it is persisted.
        customPropertyMap.putAll(tsMap);
        saveCustomProps(customPropertyMap);
    }

    /**
     * Null entries are skipped, and a repeated key takes the later value.
     */
    public static void putPageNames(Set<PageName> pageNames) {
        if(pageNames == null || pageNames.isEmpty()) return;

        for(PageName pageName : pageNames) {
            if(pageName == null) continue;
            LeapCoreCache.pageNameMap.put(pageName.key, pageName.value);
        }
    }

    /**
     * true calls setProjectsEnabledExcept(deploymentId, false), which enables that deployment's
     * embedded params and disables other embedded ones; false turns on the params of
     * enabledDeployments.
     */
    public static void enableOrDisableProjects(boolean setEnabled, String deploymentId) {
        if(setEnabled) {
            disableProjectByDeployment(deploymentId);
        } else {
            enableSelectedProjects();
        }
    }

    /**
     * Uses the clamped count, so a discovery with no stored count passes when min is 0; with min 3
     * and count 2 it fails.
     */
    public static boolean isPerAppCountAtLeast(int flowDiscoveryId, int min) {
        int perAppCount = getPerAppTerminationCount(flowDiscoveryId);
        return perAppCount >= min;
    }

    public static int getDismissCount(int flowDiscoveryId) {
        int count = dismissTerminationCounts.get(flowDiscoveryId);
        if(count < 0)
            return 0;
        return count;
    }

    /**
     * Returns null when no params are loaded or the flow and deployment pair has no entry.
     */
    public static ProjectParam getProjectParam(int flowId, String deploymentId) {
        if(projectParams == null || projectParams.isEmpty()) return null;
        return projectParams.get(buildCacheKey(flowId, deploymentId));
    }

    /**
     * Builds a new map and leaves pageNameMap alone; a null set gives an empty map.
     */
    public static Map<String, String> toPageNameMap(final Set<PageName> pageNames) {
        Map<String, String> map = new HashMap<>();

        if (pageNames == null) return map;
        for (PageName pageName : pageNames) {
            map.put(pageName.key, pageName.value);
        }

        return map;
    }

    /**
     * Clears the in-memory maps and the saved properties.
     */
    public static void clearCustomProperties() {
        LeapLogger.log("clearing custom properties: i.e., customUsrStrProperties:" + customUsrStrProperties.toString());
        LeapLogger.log("clearing custom properties: i.e., customUsrLongProperties:" + customUsrLongProperties.toString());
        customUsrStrProperties.clear();
        customUsrLongProperties.clear();
        LeapSharedPref leapSharedPref = LeapSharedPref.getInstance();
        leapSharedPref.clearCustomProperties();
    }

    /**
     * Registers the shared bridge under the name LEAP_JS_EVENTINTERFACE for page scripts;
     * attachWebView runs this through a main-thread post.
     */
    private static void addJsInterface(WebView view) {
        JsEventBridge jsEventBridge = JsEventBridge.getInstance();
        view.addJavascriptInterface(jsEventBridge, "LEAP_JS_EVENTINTERFACE");

        LeapCoreCache.jsEventBridge = jsEventBridge;
    }

    /**
     * The call order matters: disabled deployments, language code and icon settings must be loaded
     * before extractUrlEntries collects URLs, and projectParams must be assigned before
     * loadProjectCompletion builds deploymentToKey for disableDeployments.
     */
    public static void applyCacheSnapshotInitial(CacheSnapshot cache) {
        if (cache == null) return;

        contextList = cache.assists;
        if(cache.contextEntries != null) {
            contextEntries = cache.contextEntries;
        }
        indexContextEntries(cache.contextEntries);
        if(cache.actionRecords != null) {
            actionRecords = cache.actionRecords;
        }

        if(cache.flowDiscoveries != null) {
            flowDiscoveries = cache.flowDiscoveries;
        }

        ensureDisabledDeployments();

        if(languages == null) {
            languages = new LinkedHashSet<>();
        }
        // The set is added to, so a second initial apply without resetConfig keeps earlier
        // languages, and configLocaleCodes is rebuilt from the whole set.
        languages.addAll(cache.languages);
        configLocaleCodes = new ArrayList<>();
        for (LeapLanguage language : languages) configLocaleCodes.add(language.locale);
        flowItems = cache.flowItems;
        flowGroups = cache.flows;
        soundsMap = cache.soundsMap;

        if(cache.iconSettings != null) {
            iconSettingMap.putAll(cache.iconSettings);
        }

        // A default AppConfig is created when none exists, so loadAppSettings has locale and
        // screen height to read.
        if(LeapCoreCache.appConfig == null) {
            LeapCoreCache.appConfig = AppConfig.createDefault();
        }
        // Runs after flowDiscoveries is assigned, because counts are loaded per discovery.
        loadFlowTerminationCounts();
        loadAppSettings();

        if(cache.pageNames != null) {
            putPageNames(cache.pageNames);
        }
        LeapCoreCache.contextMap = extractUrlEntries(pageNameMap, cache.deploymentId, LeapCoreCache.contextList, flowDiscoveries);

        LeapCoreCache.projectParams = cache.projectParams;
        LeapCoreCache.deploymentNames = cache.deploymentNames;
        loadProjectCompletion();
        LeapCoreCache.indexDiscoveries(flowDiscoveries, contextList, flowGroups, iconSettingMap, soundsMap);
        // From here on, applyCacheSnapshot merges instead of replacing.
        LeapCoreCache.isConfigApplied = true;

        projectEntries = cache.projectEntries;
        disableDeployments();
        collectFlowProjectIds();
    }

    /**
     * When the deployment is not marked embedded, every embedded project param is disabled.
     */
    public static void disableEmbeddedProjectsUnlessEmbedded(String deploymentId) {
        Boolean isEmbedded = embeddedProjects.get(deploymentId);
        if (isEmbedded == null || !isEmbedded) {
            setProjectsEnabledExcept(null, true);
        }
    }

    /**
     * Only a list of exactly one language sets it; null, empty or longer lists leave the language
     * unchanged.
     */
    public static void setLanguageFromList(List<String> langList) {
        if (langList != null && langList.size() == 1) {
            String lang = langList.get(0);
            setLanguageSelected(lang);
        }
    }
    /**
     * Groups entries by assist group id. Example: a1 and a2 in group g1 and a3 with no group give
     * {g1: {a1, a2}}.
     */
    public static void indexContextEntries(Map<String, ContextEntry> contextEntryMap) {
        if (contextEntryMap == null || contextEntryMap.isEmpty()) return;

        for(Map.Entry<String, ContextEntry> entry : contextEntryMap.entrySet()) {
            String localId = entry.getKey();
            ContextEntry contextEntry = entry.getValue();

            if(contextEntry == null) continue;

            String assistGroupId = contextEntry.assistGroupId;

            // Entries without an assist group are skipped
            if (StringUtils.isNullOrEmpty(assistGroupId)) continue;

            // Existing group maps are extended, so entries from later snapshots join the same
            // group; resetConfig clears them.
            Map<String, ContextEntry> assistElementsMap = contextEntriesByGroup.get(assistGroupId);

            if (assistElementsMap == null) {
                assistElementsMap = new HashMap<>();
            }

            assistElementsMap.put(localId, contextEntry);
            contextEntriesByGroup.put(assistGroupId, assistElementsMap);
        }

        LeapLogger.log(contextEntriesByGroup.toString());
    }

    public static boolean isDismissCountAtLeast(int flowDiscoveryId, int min) {
        int dismissCount = LeapCoreCache.getDismissCount(flowDiscoveryId);
        return (dismissCount >= min);
    }

    public static int getSessionTerminationCount(int flowDiscoveryId) {
        int count = sessionTerminationCounts.get(flowDiscoveryId);
        if(count < 0)
            return 0;
        return count;
    }

    /**
     * Flushes pending repository writes; same call as flushPending.
     */
    public static void persistFlowState() {
        cacheInstance.repository.flush();
    }

    /**
     * Example: id abc sets selfHostedBaseUrl to abc and whatfixId to abcwhatfix; null or empty
     * leaves all three fields unchanged.
     */
    public static void setWhatfixId(String id) {
        if(id == null || id.isEmpty()) {
            return;
        }

        isWhatfixEnabled = true;
        selfHostedBaseUrl = id;
        whatfixId = id + "whatfix";
    }

    /**
     * Merges the caller's map into the saved JSON and saves the result as text; without
     * preferences nothing is persisted, though the in-memory maps were already updated.
     */
    private static void saveCustomProps(Map<String, Object> customPropertyMap) {
        JSONObject properties = buildCustomPropertiesJson();
        String jsonString = JsonUtils.mergeToString(properties, customPropertyMap);
        LeapSharedPref sharedPref = LeapCoreInternal.getSharedPref();
        if(sharedPref == null) return;
        sharedPref.saveCustomProps(jsonString);
    }

    public static boolean isSessionCountAtLeast(int flowDiscoveryId, int min) {
        int sessionCount = getSessionTerminationCount(flowDiscoveryId);
        return (sessionCount >= min);
    }

    /**
     * false when the param is missing.
     */
    public static boolean isProjectEnabled(int flowId, String deploymentId) {
        ProjectParam projectParam = getProjectParam(flowId, deploymentId);
        return projectParam != null && projectParam.isEnabled();
    }

    /**
     * Returns false for null or for the WebView already held; otherwise it swaps the weak
     * reference and returns true before the posted scale read and bridge registration run, so
     * webViewScale and jsEventBridge are set later on the main thread. The weak reference lets the
     * WebView be collected.
     */
    public static boolean attachWebView(final WebView webView) {

        if(null == webView) return false;

        if(webViewRef != null && webView.equals(webViewRef.get())) return false; //webView already attached.

        if(webViewRef != null)
            webViewRef.clear();

        webViewRef = new WeakReference<>(webView);
        LeapCoreInternal.getAppExecutors().mainThread().post(new Runnable() {
            @Override
            public void run() {
                webViewScale = webView.getScale();
                addJsInterface(webView);
            }
        });

        return true;
    }

    public static int getAssistIdFromKey(String deploymentId) {
        return parseDeploymentIndex(deploymentId, "assist_");
    }

    /**
     * Returns the first discovery with that id, or null.
     */
    public static LeapFlowDiscovery getDiscoveryById(int id) {
        if (flowDiscoveries == null) return null;
        for (LeapFlowDiscovery discovery : flowDiscoveries) {
            if(discovery.id == id) return discovery;
        }
        return null;
    }

    public static void flushPending() {
        cacheInstance.repository.flush();
    }

    /**
     * Returns the first entry whose projectId equals the argument, or null.
     */
    public static ProjectEntry getFlowProjectById(String projectId) {
        if (projectEntries == null || projectEntries.isEmpty()) return null;
        for (ProjectEntry project : projectEntries) {
            if (!project.projectId.equals(projectId)) continue;
            return project;
        }

        return null;
    }

    public static Flow getFlowGroupById(int flowId) {
        if (flowGroups == null) return null;
        for (Flow flowGroup : flowGroups) {
            if (flowId == flowGroup.flowId) {
                return flowGroup;
            }
        }

        return null;
    }

    /**
     * Each project entry's id is looked up as a deployment id in deploymentToKey, and the matching
     * param is disabled; entries without a key are skipped.
     */
    private static void disableDeployments() {
        if (projectEntries == null || projectEntries.isEmpty()) return;
        for (ProjectEntry project : projectEntries) {
            String key = deploymentToKey.get(project.projectId);
            if (StringUtils.isNullOrEmpty(key)) continue;

            ProjectParam param = projectParams.get(key);
            param.setEnabled(false);
        }
    }

    public static int getDiscoveryIndex(String deploymentId) {
        return parseDeploymentIndex(deploymentId, "discovery_");
    }

    /**
     * Asks the repository to sync to remote storage, unlike the flush calls.
     */
    public static void flushStorage() {
        cacheInstance.repository.syncToRemote();
    }

    /**
     * Example: a stored -1 reads as 0, so the first dismissal records 1 in memory and the
     * repository.
     */
    public static void incrementDismissCount(int flowDiscoveryId) {
        int dismissCount = getDismissCount(flowDiscoveryId);
        dismissCount++;
        LeapLogger.logContextManager("Incrementing FlowTerminationFrequency nDismissByUser for Discovery " + flowDiscoveryId + " to: " + dismissCount);
        dismissTerminationCounts.put(flowDiscoveryId, dismissCount);
        cacheInstance.repository.saveDismissCount(flowDiscoveryId, dismissCount);
    }

    /**
     * Finds the flow number through the flow_ key of this deployment and returns the group with
     * that flowId; null when no key or group matches.
     */
    public static Flow getFlowGroupByKey(String deploymentId) {
        if(flowGroups == null) return null;
        int flowGroupId = getFlowIndex(deploymentId);
        if (flowGroupId == -1) return null;
        for (Flow flowGroup : flowGroups) {
            if (flowGroupId == flowGroup.flowId) {
                return flowGroup;
            }
        }

        return null;
    }

    /**
     * Does nothing until enableDeployment has recorded at least one id.
     */
    public static void enableSelectedProjects() {
        if (enabledDeployments.isEmpty()) return;
        if(projectParams == null || projectParams.isEmpty()) return;

        for(String key : projectParams.keySet()) {
            ProjectParam projectParam = projectParams.get(key);
            if(projectParam == null || !enabledDeployments.contains(projectParam.deploymentId)) continue;
            projectParam.setEnabled(true);
        }
    }

    public static void incrementSessionCount(int flowDiscoveryId) {
        int sessionCount = getSessionTerminationCount(flowDiscoveryId);
        sessionCount++;
        LeapLogger.logContextManager("Incrementing FlowTerminationFrequency nSession for Discovery: " + flowDiscoveryId + " to: " + sessionCount);
        sessionTerminationCounts.put(flowDiscoveryId, sessionCount);
        cacheInstance.repository.saveSessionCount(flowDiscoveryId, sessionCount);
    }

    /**
     * A locale set by the client app overrides the selected language.
     */
    public static String getAudioLocale() {
        if(clientAppLocale != null) return clientAppLocale;
        return languageCode;
    }

    public static SparseBooleanArray getFlowDiscoveredMap() {
        return cacheInstance.repository.getFlowDiscoveredMap();
    }

    public static LeapElementActionCallbacks getLeapElementActionCallbacks() {
        return elementActionCallbacks;
    }
    public static SparseBooleanArray getMutedMap() {
        return cacheInstance.repository.getMutedMap();
    }

    public static int getFlowIndex(String deploymentId) {
        return parseDeploymentIndex(deploymentId, "flow_");
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    /**
     * Example: a stored count of 2 becomes 3, in memory and in the repository.
     */
    public static void incrementPerAppCount(int flowDiscoveryId) {
        int perAppCount = getPerAppTerminationCount(flowDiscoveryId);
        perAppCount++;
        LeapLogger.logContextManager("Incrementing FlowTerminationFrequency perApp for Discovery " + flowDiscoveryId + " to: " + perAppCount);
        setPerAppCount(flowDiscoveryId, perAppCount);
        cacheInstance.repository.savePerAppCount(flowDiscoveryId, perAppCount);
    }

    /**
     * hasOpacityFilter checks opacityFilter, the object read here, so -1 means no filter config.
     */
    public static int getOpacityLimit() {
        if(!hasOpacityFilter()) return -1;
        return opacityFilter.opacityLimit;
    }

    /**
     * Returns the view only when a record exists and reports itself visible.
     */
    public static View getFlowView(String deploymentId) {
        ViewRecord viewRecord = LeapCoreCache.viewRecords.get(deploymentId);
        if(viewRecord != null && viewRecord.isVisible()) {
            return viewRecord.getView();
        } else {
            return null;
        }
    }

    /**
     * SparseBooleanArray.get returns false for an id never set.
     */
    public static boolean isFlowDiscovered(int flowId) {
        return flowDiscoveredMap.get(flowId);
    }

    public static boolean isDiscoveryDismissedByUserOnce(int flowDiscoveryId) {
        return dismissedByUserOnce.get(flowDiscoveryId);
    }

    public static boolean isFlowCompletedOnce(int flowDiscoveryId) {
        return completedOnce.get(flowDiscoveryId);
    }

    /**
     * Every listed deployment must be marked true; a null or empty set gives false.
     */
    public static boolean isFlowMenuCompleted(Set<String> menuDeployIdList) {
        if(menuDeployIdList == null || menuDeployIdList.isEmpty()) return false;

        for (String deployment : menuDeployIdList) {
            Boolean isCompleted = projectCompletedMap.get(deployment);
            if(isCompleted == null || !isCompleted) {
                return false;
            }
        }

        return true;
    }

    public static boolean isProjectEmbedded(String menuDeploymentId) {
        Boolean isEmbedded = embeddedProjects.get(menuDeploymentId);
        return isEmbedded != null && isEmbedded;
    }

    /**
     * Without loaded icon options this returns false.
     */
    public static boolean isStopDisabledFromIconOptions() {
        return iconOptions != null && !iconOptions.stopEnabled;
    }

    /**
     * Needs deploymentToKey, built by loadProjectCompletion.
     */
    public static ProjectParam getProjectParamByDeploymentId(String deploymentId) {
        String key = deploymentToKey.get(deploymentId);
        return projectParams.get(key);
    }

    /**
     * Reads the saved text through the preferences singleton and parses it with JsonUtils.
     */
    private static JSONObject buildCustomPropertiesJson() {
        LeapSharedPref leapSharedPref = LeapSharedPref.getInstance();
        String customPropsSaved = leapSharedPref.getLeapCustomProperties();
        return JsonUtils.parse(customPropsSaved);
    }

    /**
     * Removes the memory entry and stores -1 in the repository, which the getter later reads as 0.
     */
    public static void resetPerAppCount(int flowDiscoveryId) {
        perAppTerminationCounts.delete(flowDiscoveryId);
        cacheInstance.repository.savePerAppCount(flowDiscoveryId, -1);
    }

    public static WebView getWebView() {
        return  (null == LeapCoreCache.webViewRef ? null : LeapCoreCache.webViewRef.get());
    }

    public static void resetDismissCount(int flowDiscoveryId) {
        dismissTerminationCounts.delete(flowDiscoveryId);
        cacheInstance.repository.saveDismissCount(flowDiscoveryId, -1);
    }

    /**
     * Null or empty ids, and an unloaded or empty set, count as not disabled.
     */
    public static boolean isDeploymentDisabled(String deploymentId) {
        if(StringUtils.isNullOrEmpty(deploymentId)) return false;
        return disabledDeployments != null && disabledDeployments.size() != 0 ? disabledDeployments.contains(deploymentId) : false;
    }

    /**
     * Keeps an existing session id; the logging flag follows whether the host app is debuggable.
     */
    private static void initializeCache() {
        isLeapEnabled = true;

        if(leapSessionId == null)
            leapSessionId = StringUtils.getRandomUUIDWithoutDash();

        loadSharedPrefs();
        isPreviewModeON = false;
        Application application = LeapCoreInternal.getApp();
        isLoggingEnabled = application != null && AppUtils.isDebuggable(application);
    }

    public static void resetSessionCount(int flowDiscoveryId) {
        sessionTerminationCounts.delete(flowDiscoveryId);
        cacheInstance.repository.saveSessionCount(flowDiscoveryId, -1);
    }

    /**
     * Returns before touching the repository when nothing is disabled.
     */
    public static void allowDeployment(String deploymentId) {
        if(disabledDeployments == null || disabledDeployments.isEmpty()) return;

        disabledDeployments.remove(deploymentId);
        cacheInstance.repository.removeDisabledDeployment(deploymentId);
    }

    private static void loadDismissedByUserOnce() {
        dismissedByUserOnce = cacheInstance.repository.getDismissedByUserMap();
    }

    public static void setDismissedByUserOnce(int flowDiscoveryId) {
        dismissedByUserOnce.put(flowDiscoveryId, true);
        cacheInstance.repository.setDismissedByUser(flowDiscoveryId);
    }

    public static void setLanguage(String language) {
        setLanguageSelected(language);
    }

    private static void loadFlowCompleted() {
        completedOnce = cacheInstance.repository.getCompletedMap();
    }

    /**
     * Setting null makes shouldShowLanguageButton true again.
     */
    public static void setClientAppLocale(String clientAppLocale) {
        LeapCoreCache.clientAppLocale = clientAppLocale;
        LeapSharedPref.getInstance().setClientAppLocale(clientAppLocale);
    }

    /**
     * In preview mode completion is kept in memory only.
     */
    public static void setFlowCompletedOnce(int flowDiscoveryId) {
        completedOnce.put(flowDiscoveryId, true);
        if(LeapCoreCache.isPreviewModeON) return;
        cacheInstance.repository.setFlowCompleted(flowDiscoveryId);
    }

    private static void loadFlowTerminationCounts() {
        if (LeapCoreCache.flowDiscoveries == null) return;

        for(LeapFlowDiscovery discovery : LeapCoreCache.flowDiscoveries) {
            // A -1 frequency field means that limit is off, so no count is loaded for it.
            if( (discovery.flowTerminationFrequency != null) && (discovery.flowTerminationFrequency.perApp != -1)
                ) {
                int perAppCount =  cacheInstance.repository.getPerAppCount(discovery.id);
                perAppTerminationCounts.put(discovery.id, perAppCount);//put it in memory
            }
            if((discovery.flowTerminationFrequency != null) && (discovery.flowTerminationFrequency.nSession != -1)) {
                int sessionCount = cacheInstance.repository.getDiscoverySessionCount(discovery.id);
                sessionTerminationCounts.put(discovery.id, sessionCount);//put it in memory
            }

            if((discovery.flowTerminationFrequency != null) && (discovery.flowTerminationFrequency.nDismissedByUser != -1)) {
                int dismissCount = cacheInstance.repository.getDiscoveryDismissCount(discovery.id);
                dismissTerminationCounts.put(discovery.id, dismissCount);//put it in memory
            }
        }
    }

    /**
     * Sets the param's priority to 0 and moves the matching discovery, or failing that the
     * matching assist, to the front of its list with priority 0.
     */
    public static void prioritizeFlow(String deploymentId) {
        ProjectParam param = getProjectParamByDeploymentId(deploymentId);
        if (param != null) {
            param.setPriority(0);
        }
        int discoveryId = getDiscoveryIndex(deploymentId);
        if (discoveryId != -1) {
            LeapFlowDiscovery discovery = (LeapFlowDiscovery) LeapCoreCache.findContextById(discoveryId, flowDiscoveries);
            if (discovery != null) {
                flowDiscoveries.remove(discovery);
                discovery.setPriority(0);
                flowDiscoveries.add(0, discovery);
            }
        } else {
            // The assist path runs only when this deployment has no discovery_ key.
            int assistId = getAssistIdFromKey(deploymentId);
            if (assistId != -1) {
                Assist assist = (Assist) LeapCoreCache.findContextById(assistId, contextList);
                if (assist != null) {
                    contextList.remove(assist);
                    assist.setPriority(0);
                    contextList.add(0, assist);
                }
            }
        }
    }

    private static void loadLanguageState() {
        isLanguageNotSelected = cacheInstance.repository.isLanguageNotSelected();
        languageCode = cacheInstance.repository.getSelectedLanguage();
    }

    public static void setLeapId(String id) {
        stringProperties.put("leapId", id);
    }

    /**
     * A loaded app config replaces the fallback locale and screen height; languageCode changes
     * only when the repository holds a selection, and currentLocale starts at the default locale.
     */
    private static void loadAppSettings() {
        LeapCoreCache.defaultLocale = "ang";
        if(LeapCoreCache.appConfig != null) {
            defaultLocale = appConfig.locale;
            screenHeight = LeapCoreCache.appConfig.screenHeight;
        }

        //check if language was selected earlier
        String selectedLanguage = cacheInstance.repository.getSelectedLanguage();
        if(selectedLanguage != null) {
            languageCode = selectedLanguage;
        }
        currentLocale = defaultLocale;
    }

    /**
     * Null or empty ids are logged and ignored; preview mode records in memory only.
     */
    public static void setProjectCompleted(String projectId) {
        if(StringUtils.isNullOrEmpty(projectId)) {
            LeapLogger.log("LeapCoreCache setProjectCompletion(), null projectId");
            return;
        }

        projectCompletedMap.put(projectId, true);
        if(LeapCoreCache.isPreviewModeON) return;
        cacheInstance.repository.setProjectCompleted(projectId);
    }

    /**
     * Fills the projectParams map's missing deployments with false and rebuilds deploymentToKey;
     * when two keys share a deployment id, the one iterated last wins.
     */
    private static void loadProjectCompletion() {
        projectCompletedMap = cacheInstance.repository.getProjectCompletedMap();

        if (projectParams == null) return;
        for (Map.Entry<String, ProjectParam> projectEntry : projectParams.entrySet()) {
            ProjectParam param = projectEntry.getValue();
            if(!projectCompletedMap.containsKey(param.deploymentId)) {
                projectCompletedMap.put(param.deploymentId, false);
            }
            deploymentToKey.put(param.deploymentId, projectEntry.getKey());
        }
    }

    public static void markProjectEmbedded(String deploymentId) {
        embeddedProjects.put(deploymentId, true);
    }

    /**
     * Without preferences nothing is loaded, including the repository-backed language, completion
     * and dismissal state.
     */
    private static void loadSharedPrefs() {
        LeapSharedPref sharedPref = LeapCoreInternal.getSharedPref();
        if(sharedPref == null) return;

        leapUID = sharedPref.getLeapUID();
        clientAppLocale = sharedPref.getClientAppLocale();

        loadLanguageState();
        loadFlowCompleted();
        loadDismissedByUserOnce();

        lastSessionOnPauseTime = sharedPref.getLastSessionOnPauseTime();
        sessionCount = sharedPref.getSessionCount();

        deviceLanguage = sharedPref.getDeviceLanguage();
        firstSessionTime = sharedPref.getFirstSessionTime();
        totalTimeSpentOnApp = sharedPref.getTotalTimeSpentOnApp();
        deviceLanguageCode = sharedPref.getDeviceLanguageCode();
    }

    /**
     * true when no record exists or the record is not visible.
     */
    public static boolean isViewHidden(String deploymentId) {
        ViewRecord viewAttr = viewRecords.get(deploymentId);
        return viewAttr == null || !viewAttr.isVisible();
    }

    public static void setFlowDiscovered(Integer flowId) {
        cacheInstance.repository.setFlowDiscovered(flowId);
    }

    /**
     * Only clears isLanguageNotSelected; setLanguageSelected(String) sets the code, and sound URLs
     * need both.
     */
    public static void setLanguageSelected() {
        isLanguageNotSelected = false;
        cacheInstance.repository.setLanguageSelected();
    }

    public static void setLanguageSelected(String selectedLanguage) {
        languageCode = selectedLanguage;
        cacheInstance.repository.saveSelectedLanguage(selectedLanguage);
    }

    public static void setLeapElementActionCallbacks(LeapElementActionCallbacks callbacks) {
        elementActionCallbacks = callbacks;
    }

    public static void setMuted(Integer flowId, boolean muted) {
        cacheInstance.repository.setMuted(flowId, muted);
    }

    public static boolean shouldNotLog() {
        return (!isLoggingEnabled) && (!isDebugEnabled);
    }

    public static boolean shouldShowLanguageButton() {
        return clientAppLocale == null;
    }

    /**
     * Re-reads repository state without a new snapshot; counts are loaded for the discoveries
     * already in memory, and deploymentToKey is rebuilt from the current projectParams.
     */
    public static void reloadCache() {
        loadLanguageState();
        loadFlowCompleted();
        loadDismissedByUserOnce();
        ensureDisabledDeployments();
        loadFlowTerminationCounts();
        loadAppSettings();
        LeapCoreCache.loadProjectCompletion();
    }

    public static void disableProjectByDeployment(String deploymentId) {
        setProjectsEnabledExcept(deploymentId, false);
    }

    /**
     * Loads only while the set is null; resetConfig clears but keeps the set, so later calls do
     * not reload it.
     */
    private static void ensureDisabledDeployments() {
        if(disabledDeployments == null) {
            disabledDeployments = new HashSet<>();
            disabledDeployments = cacheInstance.repository.getDisabledDeployments();
        }
    }

    public static void addDismissedDeployment(String deploymentId) {
        selectedDeployments.add(deploymentId);
    }

    public static boolean hasOpacityFilter() {
        return opacityFilter != null;
    }

    /**
     * Clears session values such as the API key, session ids and WebView, then the config through
     * resetConfig.
     */
    public static void reset() {
        apiKey = null;
        screenWidth = -1;
        languageCode = null;
        currentLocale = null;
        elementActionCallbacks = null;
        leapSessionId = null;
        webViewRef = null;
        webViewScale = -1;
        isLogEnabled = true;
        sdkSession = null;
        jsEventBridge = null;
        resetConfig();
    }

    /**
     * Unlike isViewHidden, a visible record whose view is null also counts as blocked.
     */
    public static boolean isViewBlocked(String deploymentId) {
        ViewRecord viewAttr = viewRecords.get(deploymentId);
        if (viewAttr == null) return true;
        return !viewAttr.isVisible() || viewAttr.getView() == null;
    }

    /**
     * Collections are cleared in place, so lists taken from a snapshot are emptied too;
     * contextList and languages become null. projectParams, projectEntries, embeddedProjects and
     * enabledDeployments are left as they are, and the next snapshot goes through
     * applyCacheSnapshotInitial.
     */
    public static void resetConfig() {
        LeapLogger.log("Resetting previous saved Config properties from memory");
        configLoaded = false;
        if(flowGroups != null) flowGroups.clear();
        contextList = null;
        appConfig = null;
        if(flowDiscoveries != null) flowDiscoveries.clear();
        if(soundsMap != null) soundsMap.clear();
        defaultLocale = "ang";
        if(fileDownloadStatusMap != null) fileDownloadStatusMap.clear();
        if(contextAliasDownloadStatus != null) contextAliasDownloadStatus.clear();
        if(pageNameMap != null) pageNameMap.clear();
        languages = null;
        if(flowItems != null) flowItems.clear();
        if(iconSettingMap != null) iconSettingMap.clear();
        if(contextEntries != null) contextEntries.clear();
        if(contextEntriesByGroup != null) contextEntriesByGroup.clear();
        if(actionRecords != null) actionRecords.clear();
        if(viewRecords != null) viewRecords.clear();
        detectionConfig = null;

        perAppTerminationCounts.clear();
        sessionTerminationCounts.clear();
        dismissTerminationCounts.clear();

        if(flowDiscoveredMap != null) flowDiscoveredMap.clear();
        if(dismissedByUserOnce != null) dismissedByUserOnce.clear();
        if(completedOnce != null) completedOnce.clear();
        if(projectCompletedMap != null) projectCompletedMap.clear();
        if(deploymentToKey != null) deploymentToKey.clear();
        if(disabledDeployments != null) disabledDeployments.clear();
        if(flowProjectIds != null) flowProjectIds.clear();
        if(deploymentNames != null) deploymentNames.clear();

        isLanguageNotSelected = true;
        isConfigApplied = false;
    }


    /**
     * Sets every param's flag to false; putting the same key back does not change the map's size.
     */
    public static void clearProjectFlags() {
        if(projectParams == null || projectParams.isEmpty()) {
            return;
        }
        for (Map.Entry<String, ProjectParam> entry : projectParams.entrySet()) {
            ProjectParam param = entry.getValue();
            param.flagged = false;
            projectParams.put(entry.getKey(), param);
        }
    }

    /**
     * Merges the saved JSON into the in-memory long and string properties, for names they don't
     * hold yet. A JSONException is printed and not rethrown.
     */
    public static void saveCustomProperties() {
        JSONObject properties = buildCustomPropertiesJson();
        try {
            JsonUtils.mergeProperties(properties, LeapCoreCache.customUsrLongProperties, LeapCoreCache.customUsrStrProperties);
        } catch (JSONException ignore) {
            ignore.printStackTrace();
        }
    }
}
