/*
 * Computes endpoint URLs and request header maps from process-wide static state in RouterConfig,
 * LeapCoreCache and LeapSharedPref, and checks whether files named by a cached config are on disk.
 * Every URL method goes through buildUrl, where an active router wins, then a regional host
 * derived from the API key, then the default host. Poll headers are built in layers, and later
 * puts overwrite earlier ones with the same name. The disk checks treat null or empty lists and
 * maps as nothing missing, but a null snapshot or config as not cached.
 */
package is.leap.android.core.networking;

import is.leap.android.LeapSharedPref;
import is.leap.android.core.LeapLogger;
import is.leap.android.core.data.LeapCoreCache;
import is.leap.android.core.data.RouterConfig;
import is.leap.android.core.data.model.CacheSnapshot;
import is.leap.android.core.data.model.ConfigResponse;
import is.leap.android.core.data.model.LeapLanguage;
import is.leap.android.core.data.model.SoundInfo;
import is.leap.android.core.analytics.DeviceInfo;
import is.leap.android.core.util.AppUtils;
import is.leap.android.core.util.JsonUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRequest {
    /**
     * Builds the full endpoint URL from common request elements.
     */
    private String buildUrl(String suffix, String apiKey) {
        // The router base URL is used only when both flags are set; the suffix is joined with no
        // separator, as with the built-in hosts, which end in a slash.
        if (RouterConfig.active && RouterConfig.routeApis) {
            String baseUrl = RouterConfig.baseUrl;
            LeapLogger.log("Router Active : BaseUrl: " + baseUrl + " :API: " + suffix);
            return baseUrl + suffix;
        }
        
        // When the API key has a region, the region string r goes into the host as service-r;
        // otherwise the plain service host is used.
        if (AppUtils.hasRegion(apiKey)) {
            String region = AppUtils.getRegion(apiKey);
            String baseUrl = "https://service-" + region + ".vendor.example/";
            return baseUrl + suffix;
        } else {
            String baseUrl = "https://service.vendor.example/";
            return baseUrl + suffix;
        }
    }

    protected String configUrl(String apiKey) {
        // Config routing has its own flag: with routeConfig set, the router's config URL is
        // returned whole, with no suffix added; otherwise buildUrl may still route through
        // RouterConfig.baseUrl when routeApis is set.
        String baseUrl = RouterConfig.configUrl;
        if (RouterConfig.active && RouterConfig.routeConfig) {
            LeapLogger.log("Router Active: Config Url: " + baseUrl);
            return baseUrl;
        }

        return buildUrl("odin/api/v1/config/fetch", apiKey);
    }

    protected String analyticsUrl(String apiKey) {
        return buildUrl("odin/api/v1/analytics", apiKey);
    }

    protected String exceptionUrl(String apiKey) {
        return buildUrl("odin/api/v1/exception", apiKey);
    }

    protected String profileUrl(String apiKey) {
        return buildUrl("odin/api/v1/profile", apiKey);
    }

    protected String analyticsV2Url(String apiKey) {
        return buildUrl("odin/api/v2/analytics", apiKey);
    }

    /**
     * Config request headers, asking for a compressed config.
     */
    public Map<String, String> buildPollRequestHeaders(Map<String, String> additionalHeaders) {
        // The compression flag and language header are put first, so additional headers can
        // overwrite them, while the common headers put later in applyCommonHeaders overwrite any
        // additional header with the same name.
        Map<String, String> headers = new HashMap<>();
        headers.put("x-config-compressed", "true");
        
        // Add user locale/language header
        Set<LeapLanguage> languages = LeapCoreCache.languages;
        if (languages != null && !languages.isEmpty()) {
            // Only the first language in the set's iteration order is sent; a null or empty locale
            // leaves the header out.
            LeapLanguage firstLanguage = languages.iterator().next();
            String locale = firstLanguage.locale;
            if (locale != null && !locale.isEmpty()) {
                headers.put("x-jiny-user-language", locale);
            }
        }
        
        return applyCommonHeaders(headers, additionalHeaders);
    }

    /**
     * Adds the device headers, the additional headers and the common headers.
     */
    private Map<String, String> applyCommonHeaders(Map<String, String> headers, Map<String, String> additionalHeaders) {
        // The order of puts settles name conflicts: device headers, then caller headers, then
        // fixed common headers, each layer overwriting earlier keys.
        Map<String, String> deviceHeaders = deviceHeaders();

        // Without device info only the device headers are missing.
        headers.putAll(deviceHeaders);
        if (additionalHeaders != null) {
            headers.putAll(additionalHeaders);
        }

        // Common headers
        headers.put("Content-Type", "application/json");
        // The client id is put unconditionally, so a null API key is stored as a null value,
        // unlike the optional headers below, which are skipped when null or empty.
        headers.put("x-jiny-client-id", LeapCoreCache.apiKey);
        
        DeviceInfo deviceInfo = LeapCoreCache.deviceInfo;
        if (deviceInfo != null) {
            putIfNotEmpty(headers, "x-app-version-code", deviceInfo.appVersionCode);
            putIfNotEmpty(headers, "x-app-version-name", deviceInfo.appVersionName);
        }
        // The SDK version name is a fixed string, not read from device info.
        headers.put("x-jiny-sdk-version-name", "1.10.1");

        // Pilot config version
        String pilotConfigVersion = LeapCoreCache.pilotConfigVersion;
        if (pilotConfigVersion != null && !pilotConfigVersion.isEmpty()) {
            headers.put("x-pilot-config-version", pilotConfigVersion);
        }

        // LEAP user ID
        String leapUid = LeapCoreCache.leapUID;
        putIfNotEmpty(headers, "x-leap-id", leapUid);

        // Session ID
        String leapSessionId = LeapCoreCache.leapSessionId;
        if (leapSessionId != null && !leapSessionId.isEmpty()) {
            headers.put("x-session-id", leapSessionId);
        }

        return headers;
    }

    /**
     * Headers from the last config response.
     */
    protected Map<String, String> cachedConfigHeaders() {
        // A missing or unparsable stored header object yields a new empty map instead of an
        // exception, so callers can add to the result either way.
        LeapSharedPref sharedPref = LeapSharedPref.getInstance();
        JSONObject cachedHeaders = sharedPref.getConfigResponseHeaders();
        
        if (cachedHeaders == null) {
            return new HashMap<>();
        }

        try {
            return JsonUtils.toStringMap(cachedHeaders);
        } catch (JSONException e) {
            return new HashMap<>();
        }
    }

    /**
     * Analytics requests carry only these three headers, with no device, version or session
     * headers; the values are stored even when null.
     */
    protected Map<String, String> analyticsHeaders(String apiKey, String leapUserId) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("x-jiny-client-id", apiKey);
        headers.put("x-leap-id", leapUserId);

        return headers;
    }

    /**
     * Same shape as analyticsHeaders, with the app version in place of the user id.
     */
    protected Map<String, String> exceptionHeaders(String apiKey, String appVersion) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("x-jiny-client-id", apiKey);
        headers.put("x-app-version-name", appVersion);

        return headers;
    }

    protected Map<String, String> deviceHeaders() {
        Map<String, String> headers = new HashMap<>();
        DeviceInfo deviceInfo = LeapCoreCache.deviceInfo;
        // Without device info the map stays empty, and buildPollRequestHeaders still adds the
        // other headers.
        if (deviceInfo == null) return headers;

        putIfNotEmpty(headers, "x-device", deviceInfo.device);
        putIfNotEmpty(headers, "x-api-level", deviceInfo.apiLevel);

        return headers;
    }

    private static boolean allFilesExist(Map<String, String> files) {
        // Only the map values are checked as file paths; a null or empty map counts as fully
        // present, and the loop stops at the first missing file.
        if (files == null || files.isEmpty()) return true;
        for (Map.Entry<String, String> entry : files.entrySet()) {
            String path = entry.getValue();
            if (!new File(path).exists()) {
                return false;
            }
        }

        return true;
    }

    // ---- Resource Caching Helpers ----

    /**
     * Checks whether all files referenced by a cached snapshot are available on disk:
     * index-context files and sound files.
     */
    protected static boolean areResourcesCached(CacheSnapshot snapshot) {
        // A null snapshot counts as not cached, while null or empty page and sound maps inside it
        // count as nothing missing.
        if (snapshot == null) return false;

        // Check index-context files
        if (!allFilesExist(LeapCoreCache.toPageNameMap(snapshot.pageNames))) return false;

        // Check sound files
        Map<String, List<SoundInfo>> sounds = snapshot.soundsMap;
        if (sounds != null && !sounds.isEmpty()) {
            return allSoundFilesExist(sounds.keySet(), sounds);
        }

        return true;
    }

    /**
     * Checks whether all base sound files from a cached config are available on disk.
     */
    protected static boolean areSoundsCached(ConfigResponse configResponse) {
        // Only the config's base sounds are checked.
        if (configResponse == null) return false;

        List<SoundInfo> baseSounds = configResponse.getBaseSounds();

        return soundFilesExist(baseSounds);
    }

    private static boolean allSoundFilesExist(Set<String> keys,
                                              Map<String, List<SoundInfo>> sounds) {
        for (String key : keys) {
            // Stops at the first key whose list has a missing file.
            if (!soundFilesExist(sounds.get(key))) return false;
        }

        return true;
    }

    private static boolean soundFilesExist(List<SoundInfo> sounds) {
        if (sounds == null || sounds.isEmpty()) return true;

        for (SoundInfo info : sounds) {
            // Null entries and entries with a null or empty path are skipped; for entries with
            // paths "" and "/a", the result is false only if /a is missing.
            if (info == null) continue;

            String filePath = info.filePath;
            if (filePath != null && !filePath.isEmpty() && !new File(filePath).exists()) {
                return false;
            }
        }

        return true;
    }

    private static void putIfNotEmpty(Map<String, String> map, String key, String value) {
        if (value != null && !value.isEmpty()) {
            map.put(key, value);
        }
    }
}
