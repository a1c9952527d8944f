package is.leap.android.core.data;

import android.app.Application;

import is.leap.android.LeapSharedPref;
import is.leap.android.core.AppExecutors;
import is.leap.android.core.LeapLogger;
import is.leap.android.core.data.model.ProjectProps;

import java.util.List;

/**
 * Points the API calls at the app's self-hosted base url (RouterConfig), then hands the call back.
 * routerReady is set once a routed call has been handed back; an offline list routed meanwhile is
 * kept in pendingOfflineList for the listener to replay.
 */
public class ApiRouter {

    public interface RouterListener {
        void onRouterReady(String apiCallType, ProjectProps projectProps, List<String> offlineList);
    }

    public static volatile boolean routerReady;
    public static volatile List<String> pendingOfflineList;

    public static void route(final Application application, AppExecutors executors, final RouterListener listener,
                             final String apiCallType, final ProjectProps projectProps, final List<String> offlineList) {
        if ("offline".equals(apiCallType)) pendingOfflineList = offlineList;
        executors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                String baseUrl = LeapCoreCache.selfHostedBaseUrl;
                LeapSharedPref pref = LeapSharedPref.getInstance();
                if ((baseUrl == null || baseUrl.isEmpty()) && pref != null) baseUrl = pref.getSelfHostedBaseUrl();
                if (baseUrl != null && !baseUrl.isEmpty()) {
                    RouterConfig.baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
                    RouterConfig.routeApis = true;
                    RouterConfig.routeConfig = false;
                    RouterConfig.active = true;
                }
                LeapLogger.logInit("ApiRouter: " + apiCallType + " routed to " + RouterConfig.baseUrl);
                listener.onRouterReady(apiCallType, projectProps, offlineList);
                routerReady = true;
            }
        });
    }
}
