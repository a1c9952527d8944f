/*
 * Collects parsed config downloads and merges them once all expected files have reported. Every
 * success, parse failure and fetch failure decrements pendingCount under one lock and records a
 * per-file status. When the last report is a successful download and no file failed, downloaded
 * snapshots plus extra ones are merged. The result is applied to LeapCoreCache and then the done
 * listener is told.
 */
package is.leap.android.core.data.repository.processor;

import is.leap.android.core.LeapLogger;
import is.leap.android.core.data.LeapCoreCache;
import is.leap.android.core.data.model.CacheSnapshot;
import is.leap.android.core.data.model.ConfigResponse;
import is.leap.android.core.data.model.g0.FilterOptions;
import is.leap.android.core.data.repository.ProjectDataRepository.DoneListener;
import is.leap.android.core.networking.http.Http;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class ConfigCollector {
    private final Object lock = new Object();
    private final DoneListener doneListener;
    private final List<CacheSnapshot> configs = new ArrayList<>();
    private final List<CacheSnapshot> extraConfigs;
    /**
     * Per file name, true for a parsed download and false for a parse or fetch failure.
     */
    private final Map<String, Boolean> downloadStatus = new HashMap<>();

    /**
     * Expected reports still outstanding; the constructor sets it to the number of files
     * requested.
     */
    private int pendingCount;
    private FilterOptions firstFilterOptions;

    public ConfigCollector(DoneListener doneListener, int pendingCount, List<CacheSnapshot> extraConfigs) {
        this.doneListener = doneListener;
        this.pendingCount = pendingCount;
        this.extraConfigs = extraConfigs;
    }

    // File name without its directory and extension
    public static String extractConfigName(String assetName) {
        int start = assetName.lastIndexOf('/') + 1;
        int end = assetName.lastIndexOf('.');
        return assetName.substring(start, end);
    }

    /**
     * The snapshot is applied before the filter options, and the listener is called last. When
     * reached from onConfigDownloaded, this runs while the lock is held.
     */
    public void applyCaches(CacheSnapshot cacheSnapshot, FilterOptions filterOptions) {
        LeapCoreCache.applyCacheSnapshotInitial(cacheSnapshot);
        if (filterOptions != null) LeapCoreCache.applyCacheBundle(filterOptions);
        doneListener.onDone();
    }

    public void onConfigDownloaded(Http.Response response, String configFileName) {
        synchronized (lock) {
            ConfigResponse configWrapper = null;

            try {
                configWrapper = ConfigResponse.fromJson(response.asJSONObject());
            } catch (JSONException e) {
                LeapLogger.logConfig(e.getMessage());
            }

            if (configWrapper != null) {
                configWrapper.configName = extractConfigName(configFileName);
                CacheSnapshot cacheSnapshot = configWrapper.toCacheSnapshot();
                configs.add(cacheSnapshot);
                downloadStatus.put(configFileName, true);

                // Keeps the filter options from whichever config parses first in arrival order,
                // which can differ from request order.
                if (firstFilterOptions == null) firstFilterOptions = configWrapper.filterOptions;

                pendingCount--;
                // Merging happens only when a successful download brings the count to zero. If the
                // final report is a failure, the count reaches zero in a failure path and the
                // listener is not called.
                if (pendingCount == 0) {
                    // For example, with three files, success, fetch failure, then success: the
                    // third brings the count to zero, a false status is found, and nothing is
                    // applied.
                    if (downloadStatus.containsValue(false)) {
                        LeapLogger.logConfig("Some configs not downloaded, returning");
                        return;
                    }

                    if (extraConfigs != null && !extraConfigs.isEmpty()) {
                        // Extra snapshots are appended after the downloaded ones, so merge sees
                        // them last.
                        configs.addAll(extraConfigs);
                    }

                    CacheSnapshot mergedSnapshot = CacheSnapshot.merge(configs);
                    applyCaches(mergedSnapshot, firstFilterOptions);
                }
            } else {
                // A file that does not parse counts as a failed download.
                LeapLogger.logConfig("configWrapper null, returning");
                pendingCount--;
                downloadStatus.put(configFileName, false);
            }
        }
    }

    public void onConfigFetchFailed(String configFileName) {
        synchronized (lock) {
            // Counts as a report, so a later success can still bring the count to zero; the false
            // status then blocks merging.
            pendingCount--;
            downloadStatus.put(configFileName, false);
            LeapLogger.logConfig("Config Fetch Failed for: " + configFileName);
        }
    }
}
