/*
 * Writes base and offline project configs to LeapSharedPref, then checks what loadCachedConfig
 * puts into the static LeapCoreCache in each mode. A second test runs a local HttpServer that
 * holds every request until both downloads are asked. It answers 503 first and 200 after, and
 * checks the callbacks each download listener receives, including one for a folder that does not
 * exist.
 */
package is.leap.android.core.data.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import is.leap.android.LeapSharedPref;
import is.leap.android.core.LeapCore;
import is.leap.android.core.data.LeapCoreCache;

import com.sun.net.httpserver.HttpServer;

import is.leap.android.core.networking.Priority;
import is.leap.android.core.networking.ThreadExecutor;
import is.leap.android.core.networking.http.Http;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The config used without the service: the stored base config merged with the stored configs of
 * the offline projects, which stay disabled until started; offline, a config whose sounds are not
 * on disk is left out. The config files it downloads: each caller answered, a file that can't be
 * written reported as failed.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigRepositoryCacheTest {

    /**
     * Wraps one project in the data array of a stored config.
     */
    private static String config(String project) {
        return "{data:[" + project + "]}";
    }

    @Test
    public void storedConfigsAreMergedAndOfflineProjectsDisabled() {
        // Initialises LeapCore on the Robolectric application before its preferences are written.
        LeapCore.init(RuntimeEnvironment.getApplication());
        LeapSharedPref pref = LeapSharedPref.getInstance();
        pref.saveLeapConfiguration(config("{projectParameters:{projectId:d1,deploymentId:d1},"
                + "assists:[{id:1,name:tip,nativeIdentifiers:[n]}]}"));
        pref.saveLeapProjectConfiguration("d2", config("{projectParameters:{projectId:d2,deploymentId:d2},"
                + "discoveries:[{id:7,instruction:{},name:menu,webIdentifiers:['#m']}]}"));
        // The sound URL of d3 is never downloaded, so its file is absent from disk.
        pref.saveLeapProjectConfiguration("d3", config("{projectParameters:{projectId:d3,deploymentId:d3},"
                + "sounds:{s:{en:{url:'https://cdn.example/missing.mp3'}}},assists:[{id:8,name:voice,nativeIdentifiers:[n]}]}"));
        pref.saveOfflineSyncList(Arrays.asList("d2", "d3"));
        ConfigRepository repository = new ConfigRepository(null, null);

        // In this mode d3 is dropped because its sound is missing. That leaves assist 1 from the
        // base and discovery 7 from d2, which is loaded but disabled as an offline project.
        repository.loadCachedConfig(true);
        assertEquals(1, LeapCoreCache.contextList.size());
        assertEquals(1, LeapCoreCache.flowDiscoveries.size());
        assertTrue(LeapCoreCache.isProjectEnabled(1, "assist_"));
        assertFalse(LeapCoreCache.isProjectEnabled(7, "discovery_"));

        // The cache is static, so it is reset before the second load to keep the counts from
        // adding up.
        LeapCoreCache.resetConfig();
        repository.loadCachedConfig(false);
        // In this mode d3 is kept: assists 1 and 8 give the two contexts. Assist 8 is disabled
        // because d3 is on the offline list.
        assertEquals(2, LeapCoreCache.contextList.size());
        assertFalse(LeapCoreCache.isProjectEnabled(8, "assist_"));
    }

    @Test
    public void downloadsAnswerEachCallerAndReportAFileThatCantBeWritten() throws Exception {
        // Each request is held in the handler until both callers have asked, so both downloads are
        // under way before any answer is sent.
        CountDownLatch bothAsked = new CountDownLatch(1);
        AtomicInteger served = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), 0), 0);
        server.createContext("/", exchange -> {
            try {
                bothAsked.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            // Only the first request served gets 503, and the length 2 matches the "{}" body. The
            // expected set still has "b failed", so the test expects both callers of the one URL
            // to receive that single answer.
            exchange.sendResponseHeaders(served.incrementAndGet() == 1 ? 503 : 200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        server.start();
        try {
            String url = "http://localhost:" + server.getAddress().getPort() + "/c.json";
            String folder = RuntimeEnvironment.getApplication().getFilesDir().getPath();
            FileRepositoryImpl files = new FileRepositoryImpl(new PriorityFileDownloadManager(ThreadExecutor.getInstance()));
            List<String> results = new CopyOnWriteArrayList<>();
            // The first caller tries again after the failed answer.
            files.download(folder, "a.json", url, new FileRepository.ResponseListener() {
                @Override public void onSuccess(Http.Response response) { results.add("a ok"); }
                @Override public void onFailure() {
                    results.add("a failed");
                    // Retrying with the same listener means the 200 answer reaches it as "a ok".
                    files.download(folder, "a.json", url, this, Priority.LOW, true);
                }
            }, Priority.LOW, true);
            files.download(folder, "b.json", url, listener(results, "b"), Priority.LOW, true);
            bothAsked.countDown();
            awaitSize(results, 3);
            // The folder "missing" is never created, so the file cannot be written, and c is
            // expected to fail although the server answers 200.
            files.download(folder + "/missing", "c.json", url, listener(results, "c"), Priority.LOW, true);
            awaitSize(results, 4);
            // The results are compared as sets because the callbacks arrive on other threads in no
            // fixed order.
            assertEquals(new HashSet<>(Arrays.asList("a failed", "b failed", "a ok", "c failed")), new HashSet<>(results));
        } finally {
            server.stop(0);
        }
    }

    private static FileRepository.ResponseListener listener(List<String> results, String name) {
        return new FileRepository.ResponseListener() {
            @Override public void onSuccess(Http.Response response) { results.add(name + " ok"); }
            @Override public void onFailure() { results.add(name + " failed"); }
        };
    }

    /**
     * Polls 200 times at 25 ms each, 5 s in all, then asserts, with the list itself as the failure
     * message.
     */
    private static void awaitSize(List<String> results, int size) throws InterruptedException {
        for (int i = 0; i < 200 && results.size() < size; i++) Thread.sleep(25);
        assertEquals(results.toString(), size, results.size());
    }
}
