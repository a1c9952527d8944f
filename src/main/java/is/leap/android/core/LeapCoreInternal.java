/*
 * Builds the SDK's object graph once per process and routes client calls into it. Construction
 * wires up the config store, LeapCoreCache, executors, the file, config and segmentation
 * repositories, a ContextManager, and activity, component and connectivity listeners. Client calls
 * such as startWithProps, syncOffline and flushEvents update LeapCoreCache and shared prefs. They
 * then either go through ApiRouter or call handleApiCall directly, which forwards to the context
 * controller. State is shared through the static instance and sharedPref fields and the static
 * LeapCoreCache. Most static getters return null until construction has run.
 */
package is.leap.android.core;

import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;
import android.webkit.WebView;

import is.leap.android.LeapEventCallbacks;
import is.leap.android.LeapSharedPref;
import is.leap.android.core.contextdetection.ContextDetectionListener;
import is.leap.android.core.contextdetection.ContextManager;
import is.leap.android.core.contract.UIContextContract;
import is.leap.android.core.data.ApiRouter;
import is.leap.android.core.data.LeapCoreCache;
import is.leap.android.core.data.model.CacheSnapshot;
import is.leap.android.core.data.model.ConfigResponse;
import is.leap.android.core.data.model.ProjectProps;
import is.leap.android.core.data.model.SoundInfo;
import is.leap.android.core.data.repository.ConfigRepository;
import is.leap.android.core.data.repository.ConfigStore;
import is.leap.android.core.data.repository.FileRepositoryImpl;
import is.leap.android.core.data.repository.PriorityFileDownloadManager;
import is.leap.android.core.data.repository.ProjectDataRepository;
import is.leap.android.core.data.repository.SegmentationRepositoryImpl;
import is.leap.android.core.data.repository.UserProfileRepository;
import is.leap.android.core.data.repository.prefs.UserDataClient;
import is.leap.android.core.data.repository.prefs.UserPropsSyncer;
import is.leap.android.core.data.repository.prefs.SharedPrefsStore;
import is.leap.android.core.networking.ThreadExecutor;
import is.leap.android.core.networking.connectivity.ConnectivityMonitorFactory;
import is.leap.android.core.networking.connectivity.base.ConnectivityMonitor;
import is.leap.android.core.bootstrap.Bootstrap;
import is.leap.android.core.util.AppUtils;
import is.leap.android.core.util.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as the ApiRouter listener, receiving onRouterReady, and as the connectivity listener,
 * receiving onConnectivityChanged.
 */
public class LeapCoreInternal implements ApiRouter.RouterListener, ConnectivityMonitor.Listener
{

    /**
     * Set first in setup. Every static getter reads it, so they return null or throw until a
     * constructor has run setup.
     */
    private static LeapCoreInternal instance;
    /**
     * Volatile so the double-checked lazy initialisation in getSharedPref publishes a fully built
     * object to other threads.
     */
    private static volatile LeapSharedPref sharedPref;


    private ActivityTracker activityTracker;

    private Application application;
    private LeapEventCallbacks eventCallbacks;
    private AppExecutors appExecutors;
    private ProjectDataRepository configRepository;
    private ConnectivityMonitor networkManager;
    /**
     * Holds the ContextManager. fetchOfflineConfig, applyOfflineConfig and fetchConfig cast it to
     * ProjectDataRepository listener interfaces, so the assigned object must implement those or
     * the casts throw ClassCastException.
     */
    private ContextDetectionListener contextController;
    /**
     * Starts true. handleApiCall sets it false whenever a uid already exists, and disableLeap sets
     * it back to true. It is only read on the no-uid path in routeApiCall.
     */
    private boolean
            contextRefreshEnabled = true;

    public LeapCoreInternal(Application appContext)
    {
        // When an instance exists and Leap is enabled, setup is skipped: this object's fields stay
        // unset and the static instance keeps pointing at the earlier object.
        if(instance != null && LeapCoreCache.isLeapEnabled)
            return;
        setup(appContext);
    }

    private void setup(Application application)
    {
        // Must come before getSharedPref at 384, which returns null while instance is null. It
        // also needs application, which is why application is assigned on the next line.
        instance = this;
        this.application = application;

        Bootstrap.initialize(this.application);
        sharedPref = getSharedPref();

        //initialize repository and cache
        ConfigStore configStore = createConfigStore();
        // createConfigStore reads sharedPref, so it must come after the assignment above.
        LeapCoreCache.initialize(configStore);
        // Created before ContextManager, which receives it, and before any diskIO task is posted.
        appExecutors = new AppExecutors();

        ThreadExecutor executor = ThreadExecutor.getInstance();
        PriorityFileDownloadManager priorityFileDownloadManager =
                new PriorityFileDownloadManager(executor);
        // One file repository backs both the config repository and the segmentation repository, so
        // they share one priority download manager and executor.
        FileRepositoryImpl fileRepository = new FileRepositoryImpl(priorityFileDownloadManager);
        configRepository = new ConfigRepository(fileRepository, configStore);

        SegmentationRepositoryImpl segmentationRepository = new SegmentationRepositoryImpl(fileRepository);
        // Receives the same configStore instance that LeapCoreCache was initialised with, so both
        // see one store.
        ContextManager contextManager = new ContextManager(appExecutors, configRepository, segmentationRepository, configStore);
        contextController = contextManager;

        activityTracker = new ActivityTracker(contextManager);
        // Both callbacks are registered on the application, and nothing here unregisters them.
        application.registerActivityLifecycleCallbacks(activityTracker);
        application.registerComponentCallbacks(new OrientationListener(contextController));

        // getApp() is valid here because instance was set at the start of setup.
        LeapCoreCache.initDeviceInfo(getApp());
        LeapCoreCache.customTag = application.getPackageName();

        networkManager = ConnectivityMonitorFactory.create(application);
        // From here on, connectivity changes arrive at onConnectivityChanged on this object.
        networkManager.addListener(this);

        LeapLogger.logInit("Leap Core SDK Version : 1.10.1");
        LeapLogger.logInit("Leap Core SDK Build Type : release");
        LeapLogger.logInit("App Version Name: " + AppUtils.getVersionName(application));
        LeapLogger.logInit("App Version Code: " + AppUtils.getVersionCode(AppUtils.getPackageInfo(application)));
    }

    /**
     * Loads each listed project's stored JSON, parses it and folds it into one merged response.
     * For example, with [A, B] where only A is stored, B is skipped and the result is merge(null,
     * A). A parse failure is logged and passes null to merge for that project.
     */
    private void applyOfflineProjects(LeapSharedPref sharedPref, List<String> offlineSyncList)
    {
        ConfigResponse mergedResponse = null;

        for(String projectId : offlineSyncList)
        {
            JSONObject json = sharedPref.getLeapProjectConfiguration(projectId);
            if(json == null) continue;

            ConfigResponse response = null;
            try
            {
                response = ConfigResponse.fromJson(json);
            }catch(JSONException e){
                LeapLogger.logConfigError("applyOfflineProjects() : Invalid config for " + projectId, e);
            }

            mergedResponse = ConfigResponse.merge(mergedResponse, response);
        }

        // Applies only when merging produced a non-null result, for example not when no listed
        // project has stored config.
        if(mergedResponse != null)
            applyOfflineConfig(mergedResponse);
    }

    /**
     * Converts the merged config into a snapshot and derives the page-name map and the URL map
     * from its page names, deployment id, assists and flow discoveries. It then hands the sounds
     * map and both derived maps to the context controller.
     */
    private void applyOfflineConfig(ConfigResponse config)
    {
        CacheSnapshot snapshot = config.toCacheSnapshot();

        Map<String, List<SoundInfo>> resSounds = snapshot.soundsMap;
        Map<String, String> resCustomProp = LeapCoreCache.toPageNameMap(snapshot.pageNames);
        Map<String, String> urlInfoMap = LeapCoreCache.extractUrlEntries(resCustomProp, snapshot.deploymentId,
                        snapshot.assists, snapshot.flowDiscoveries);

        ((ProjectDataRepository.OfflineConfigListener) contextController)
                .onOfflineConfigFetched(resSounds, resCustomProp, urlInfoMap);
    }

    /**
     * Writes the id to two cache fields and persists it only when shared prefs are available.
     * Without prefs, the id lives in memory only.
     */
    private void saveUniqueId(String uniqueId)
    {
        LeapLogger.logInit("Saving uniqueId: " + uniqueId);
        LeapCoreCache.leapUID = uniqueId;
        LeapCoreCache.setLeapId(uniqueId);
        if(getSharedPref() != null)
        {
            getSharedPref().saveLeapUniqueID(uniqueId);
        }
    }

    /* API call Handling routines*/
    private void routeApiCall(String apiCallType, ProjectProps props, List<String> offlineList,
                              boolean ignoreCache)
    {
        // Only "normal" and "offline" are handled; any other call type does nothing. ignoreCache
        // is true only on the path where no uid existed before the call.
        if("normal".equals(apiCallType))
        {
            if(!ignoreCache)
            {
                contextController.onProjectPropsUpdated(props);
            }
            else
            {
                // On the first-run path the update happens only while contextRefreshEnabled is
                // still true, for example before any call has found an existing uid and cleared
                // it.
                if(contextRefreshEnabled)
                {
                    contextController.onProjectPropsUpdated(props);
                }
            }
        }
        else if("offline".equals(apiCallType))
        {
            fetchOfflineConfig(offlineList);
        }
    }

    /**
     * fetch offline config for creator project Ids
     * @param offlineList
     */
    private void fetchOfflineConfig(List<String> offlineList)
    {
        // Relies on the controller implementing OfflineConfigListener, which receives the fetched
        // offline config.
        ProjectDataRepository.OfflineConfigListener listener =
                (ProjectDataRepository.OfflineConfigListener) this.contextController;
        this.configRepository.fetchOfflineConfig(listener, offlineList);
    }

    //Project Props
    private void cacheProps(Map<String, Object> properties)
    {
        LeapCoreCache.updateCustomProperties(properties);
    }

    /**
     * Reads the static sharedPref directly rather than through getSharedPref, so it needs setup to
     * have run. Project params are removed for the whole list first, then each project's config,
     * then the list itself is reset.
     */
    public static void clearOfflineProjects()
    {
        List<String> list = LeapCoreInternal.sharedPref.getOfflineSyncList();
        if(list == null ||list.isEmpty())
            return;
        sharedPref.removeDeploymentProjectParams(list);
        for(String id: list)
        {
            sharedPref.clearProjectIdConfig(id);
        }
        sharedPref.resetOfflineProjectList();
    }

    /**
     * With an existing uid, refresh is turned off and props are applied unconditionally. Without
     * one, the call is routed before the new id is saved, so LeapCoreCache.leapUID is still null
     * during routing. Example: first launch gives uid null, then routeApiCall with ignoreCache
     * true, then the id is saved; the next call finds the uid and sets contextRefreshEnabled to
     * false.
     */
    private void handleApiCall(String apiCallType, ProjectProps props, List<String> offlineList)
    {
        if(LeapCoreCache.leapUID != null)
        {
            contextRefreshEnabled = false;
            this.routeApiCall(apiCallType, props, offlineList, false);
        }
        else
        {
            String uniqueId = AppUtils.generateUniqueId();
            this.routeApiCall(apiCallType, props, offlineList,true);
            this.saveUniqueId(uniqueId);
        }
    }

    /* END */

    /**
     * Caches the custom properties and applies the project props.
     * @param properties
     * @param projectProps
     */
    private void syncProjectProps(Map<String, Object> properties, ProjectProps projectProps)
    {
        // The whole sync runs on the disk IO executor, so start returns before any of it happens.
        appExecutors.diskIO().execute(() -> {
            // Guards against the task running when no initialised instance with an application
            // exists.
            if(LeapCoreInternal.instance == null || LeapCoreInternal.instance.application == null)
                return;

            //cache custom props
            this.cacheProps(properties);

            //from here project props is in focus
            if(projectProps != null)
            {
                String projectId = projectProps.getProjectID();
                if(StringUtils.isNotNullAndNotEmpty(projectId))
                {
                    // Every non-empty project id is recorded as dismissed before the embed and
                    // reset branches run.
                    LeapCoreCache.addDismissedDeployment(projectId);
                    if(projectProps.isEmbed())
                    {
                        LeapCoreCache.markProjectEmbedded(projectId);
                        LeapCoreCache.allowDeployment(projectId);
                    }
                    else
                    {
                        LeapCoreCache.enableDeployment(projectId);
                        if(projectProps.isResetProject())
                        {
                            LeapCoreCache.allowDeployment(projectId);
                        }

                        // Returning here skips saving custom properties, loading app info, routing
                        // the API call and the onSdkInitialised notification for this start.
                        if(LeapCoreCache.isDeploymentDisabled(projectId))
                            return;

                        LeapCoreCache.disableEmbeddedProjectsUnlessEmbedded(projectId);
                    }
                }
            }

            //load all other persistent props
            LeapCoreCache.saveCustomProperties();
            LeapCoreCache.onAppInfoLoaded(AppUtils.getPackageInfo(getApp()));

            // Passes this as the RouterListener. The else branch performs directly the same
            // handleApiCall and onSdkInitialised pair that onRouterReady performs.
            if(AppUtils.shouldRouteApiCall(LeapCoreInternal.instance.application))
                ApiRouter.route(application, appExecutors, LeapCoreInternal.this, "normal", projectProps, null);
            else
            {
                handleApiCall("normal", projectProps, null);
                contextController.onSdkInitialised(LeapCoreCache.apiKey, LeapCoreCache.leapUID,
                        LeapCoreCache.leapSessionId);
            }
        });
    }

    /**
     * Builds the config store backed by the user profile storage.
     */
    private ConfigStore createConfigStore()
    {
        UserDataClient client = new UserDataClient();
        UserPropsSyncer syncer = new UserPropsSyncer(client);
        // Dereferences sharedPref, so this must run after the assignment at 384. A null sharedPref
        // here throws NullPointerException.
        SharedPrefsStore store = new SharedPrefsStore(sharedPref.getUserProfileSharedPref());
        return new UserProfileRepository(syncer, store);
    }

    /*
     **************************************************
     * Member Status API's
     **************************************************
     */

    public static ContextManager getContextDetector(){
        if(instance == null)
            return null;
        return (ContextManager)instance.contextController;
    }

    public static Application getApp(){
        if(instance==null)
            return null;
        return instance.application;
    }

    /**
     * Unlike the other getters this one has no null check, so it throws NullPointerException if
     * called before construction.
     */
    public static AppExecutors getAppExecutors(){
        return instance.appExecutors;
    }

    public static Resources getResources(){
        if(instance != null && instance.application != null){
            return instance.application.getResources();
        }
        return null;
    }

    /**
     * Double-checked lazy initialisation: the second check inside the lock stops two threads from
     * both initialising it. It stays null while no application is set.
     */
    public static LeapSharedPref getSharedPref(){
        if(instance == null){
            return null;
        }
        if(sharedPref == null){
            synchronized (LeapCoreInternal.class){
                if(sharedPref == null && instance.application != null){
                    LeapSharedPref.init(instance.application);
                    sharedPref = LeapSharedPref.getInstance();
                }
            }
        }
        return sharedPref;
    }

    public static Activity getCurrentActivity(){
        if(instance == null){
            return null;
        }
        // Returns whatever activity the tracker currently holds, which may be null.
        return instance.activityTracker.getActivity();
    }

    public static LeapEventCallbacks getEventCallbacks() {
        if(instance == null){
            return null;
        }
        return instance.eventCallbacks;
    }

    public static ConnectivityMonitor getNetworkManager() {
        if(instance == null || instance.networkManager == null){
            return null;
        }
        return instance.networkManager;
    }

    public static void setLeapEventCallbacks(LeapEventCallbacks eventCallbacks) {
        if(instance == null){
            return;
        }
        instance.eventCallbacks = eventCallbacks;
    }

    /**
     * Works only after start has enabled Leap and the cache has accepted the WebView. It then
     * replays onActivityStarted for the current activity so detection covers the attached WebView.
     */
    void attachWebView(WebView webView)
    {
        if(!LeapCoreCache.isLeapEnabled)
        {
            LeapLogger.logInit("enableWeb() called before start(), please check!");
            return;
        }
        if(!LeapCoreCache.attachWebView(webView))
        {
            LeapLogger.logInit("enableWeb(), couldn't set WebView returning!");
            return;
        }
        contextController.onActivityStarted(getCurrentActivity());
    }

    /*
     **************************************************
     * API event callbacks (network)
     **************************************************
     */
    @Override
    public void onRouterReady(String apiCallType, ProjectProps projectProps, List<String> offlineList){
        LeapLogger.logInit("LeapCoreInternal: onRouterReady(): apiCallType: " + apiCallType + " ,with projectProps: " + projectProps + " ,offlineSyncList: " + offlineList);
        // When the router flag is set, the pending offline list is synced first. A null or empty
        // pending list makes syncOffline clear all stored offline projects.
        if(ApiRouter.routerReady){
            syncOffline(ApiRouter.pendingOfflineList);
        }
        handleApiCall(apiCallType, projectProps, offlineList);
        contextController.onSdkInitialised(LeapCoreCache.apiKey, LeapCoreCache.leapUID, LeapCoreCache.leapSessionId);
    }

    /*
     **************************************************
     * Lifecycle callbacks
     **************************************************
     */

    public void startWithProps(String leapAPIKey, Map<String, Object> properties, ProjectProps projectProps){
        // A null or empty key is ignored by setApiKey, but the property sync below still runs with
        // the previously cached key.
        setApiKey(leapAPIKey);
        syncProjectProps(properties, projectProps);
    }

    /*
     **************************************************
     * Network Connectivity changed callback
     **************************************************
     */

    @Override
    public void onConnectivityChanged(boolean isConnected){
        LeapLogger.logInit("onNetworkStateChanged: isConnected: " + isConnected);

        // Disconnects are ignored, so only a reconnect triggers offline handling and detection.
        if(!isConnected)
            return;

        //get all the offline projects and download configs
        LeapSharedPref sharedPref =  LeapSharedPref.getInstance();
        List<String> offlineSyncList = sharedPref.getOfflineSyncList();
        List<String> newOfflineSyncList = new ArrayList<>();
        // Example: with stored list [A, B] and no stored config for B, only [B] is synced and
        // detection is not started here. With both stored, both are applied and detection starts.
        // With no list, detection starts directly.
        if(offlineSyncList != null && !offlineSyncList.isEmpty())
        {
            LeapLogger.logInit("onNetworkStateChanged: Checking offlineSyncList");
            for(String projectId : offlineSyncList)
            {
                JSONObject config = sharedPref.getLeapProjectConfiguration(projectId);
                if(config == null)
                {
                    //project not available locally
                    newOfflineSyncList.add(projectId);
                }
            }

            if(!newOfflineSyncList.isEmpty())
            {
                //we need to fetch data
                LeapLogger.logInit("onNetworkStateChanged: " +
                        "downloading all config for newOfflineSyncList: " + newOfflineSyncList);
                syncOffline(newOfflineSyncList);
                return;
            }
            else
            {
                //load from apply configs
                applyOfflineProjects(sharedPref, offlineSyncList);
            }
        }
        //start detection
        contextController.onStartDetection();
    }


    /*
     **************************************************
     * Start - To be done when API key is passed on init/start
     **************************************************
     */
    void updateWebViewScale(float scale){
        // The write happens later, on the main thread, rather than on the caller's thread.
        appExecutors.mainThread().post(()-> LeapCoreCache.webViewScale = scale);
    }

    void setApiKey(String apiKey){
        if(StringUtils.isNullOrEmpty(apiKey)){
            return;
        }
        LeapCoreCache.apiKey = apiKey;
        sharedPref.setAPIKey(apiKey);
    }

    /**
     * A null or empty list clears every stored offline project instead of syncing. Duplicates are
     * removed through a HashSet, so [A, B, A] becomes two ids in unspecified order.
     */
    public void syncOffline(List<String> offlineSyncList){
        if(offlineSyncList == null || offlineSyncList.isEmpty()){
            LeapLogger.logInit("offlineSyncList is null or empty, clearOfflineSyncProjects() initiated");
            clearOfflineProjects();
            return;
        }

        List<String> projectIdsList = new ArrayList<>(new HashSet<>(offlineSyncList));

        if(AppUtils.shouldRouteApiCall(LeapCoreInternal.instance.application))
            ApiRouter.route(application, appExecutors, this, "offline", null, projectIdsList);
        else
            this.handleApiCall("offline", null, projectIdsList);

    }

    public void flushEvents(Map<String, Object> properties){
        if(instance == null) { return; }
        // Runs on disk IO and routes a "normal" call with null project props, so the controller
        // receives null props on the paths where it is updated.
        appExecutors.diskIO().execute(()->{
            //cache properties
            this.cacheProps(properties);
            this.handleApiCall("normal", null, null);
        });
    }

    public void setAppLocale(String locale){
        LeapCoreCache.setClientAppLocale(locale);
        LeapCoreCache.setLanguageSelected(locale);
    }

    void disableLeap(){
        if(!LeapCoreCache.isLeapEnabled) {
            return;
        }
        // Detection is stopped before the cache is reset, and the reset notification is sent last,
        // after every cached field below is cleared.
        contextController.onStopDetection();
        // Restoring true lets the next first-run routeApiCall update props again.
        contextRefreshEnabled = true;
        LeapCoreCache.reset();
        LeapCoreCache.isLeapEnabled = false;
        LeapCoreCache.viewRecords.clear();
        LeapCoreCache.detectionConfig = null;
        contextController.onDetectionReset();
    }

    /* Data Providers */

    /**
     * @param baseUrl
     */
    void setSelfHostedBaseUrl(String baseUrl){
        LeapLogger.logInit("Client initiated set baseUrl: " + baseUrl);
        // Stores the base URL in the cache through this setter and persists it, so
        // getSelfHostedBaseUrl can recover it from prefs later.
        LeapCoreCache.setWhatfixId(baseUrl);
        LeapCoreInternal.sharedPref.setSelfHostedBaseUrl(baseUrl);
    }

    public void fetchConfig(){
        LeapLogger.logInit("Fetching config for user id: " + LeapCoreCache.leapUID);
        // Requires the controller to implement StateListener, which receives the fetch result.
        ProjectDataRepository.StateListener stateListener = (ProjectDataRepository.StateListener) contextController;
        configRepository.fetchConfigForUserId(stateListener);
    }

    /**
     * @param uniqueId
     */
    public void setUniqueId(String uniqueId){
        // Saves the id, marks it as client-set in prefs when prefs exist, and then notifies the
        // controller, in that order.
        saveUniqueId(uniqueId);
        if(getSharedPref() != null)
            getSharedPref().setUniqueIdByClient();
        if(contextController != null)
            contextController.onSetUserIdCalledByClient();
    }

    String getApiKey(){
        String key = LeapCoreCache.apiKey;
        // Falls back to the persisted key and caches it. The result can still be null or empty if
        // no key was ever stored.
        if(key == null || key.isEmpty()){
            key = sharedPref.getLeapApiKey();
            LeapCoreCache.apiKey = key;
        }
        return key;
    }

    public void start(String leapAPIKey){
        // Passes null properties and props, so no project-specific branch runs during the property
        // sync.
        startWithProps(leapAPIKey, null, null);
    }

    public String getSelfHostedBaseUrl(){
        String baseUrl = LeapCoreCache.selfHostedBaseUrl;
        // Same fallback as getApiKey: it reads prefs only when the cached URL is null or empty.
        if(baseUrl == null || baseUrl.isEmpty()){
            baseUrl = sharedPref.getSelfHostedBaseUrl();
            LeapCoreCache.selfHostedBaseUrl = baseUrl;
        }
        return baseUrl;
    }

    public void logout(){
        // The order is fixed: storage is flushed and the controller notified before props, config
        // and offline projects are cleared. A fresh uid is generated last, so leapUID is set again
        // after logout.
        LeapCoreCache.flushStorage();
        if(contextController != null){
            contextController.onLogout();
        }

        LeapCoreCache.clearCustomProperties();
        LeapCoreCache.resetConfig();

        clearOfflineProjects();

        LeapSharedPref.getInstance().logout();
        LeapCoreCache.flushPending();

        LeapSharedPref.getInstance().clearLeapID();
        saveUniqueId(AppUtils.generateUniqueId());
    }

    public static class Injector{

        /**
         * Registers the context listener and returns the UI listener, or null if the SDK is not initialised.
         * @param contextListener
         * @return
         */
        public static UIContextContract.UIListener getUIListener(UIContextContract.ContextListener contextListener){
            // Returns null before construction. Otherwise the context listener is attached and the
            // same ContextManager is returned as the UI listener.
            if(instance == null){
                LeapLogger.logInit("getUIListener(): SDK is not Initialised");
                return null;
            }
            ContextManager contextDetector = LeapCoreInternal.getContextDetector();
            if(contextDetector != null){
                contextDetector.setListener(contextListener);
            }
            return contextDetector;
        }
    }
}
