/*
 * Runs AnalyticsSender and the survey payload builder under Robolectric against a local HTTP
 * server. setUp starts that server on a free port, points RouterConfig at it and clears the
 * analytics shared preferences. The server records each request as its path, a space and its body,
 * and answers with the current status. Tests then poll both the request list and the stored
 * preferences. The status starts at 500, so the first batch is refused and stays stored, and is
 * set to 200 before the stored events are sent again.
 */
package is.leap.android.core.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import is.leap.android.LeapSharedPref;
import is.leap.android.core.data.RouterConfig;
import is.leap.android.core.data.model.ProjectParam;
import is.leap.android.core.f.h.SurveyEventFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Analytics batching and storage: every event is stored until the service takes its batch; the
 * queue is sent when full; stored events are sent again later, crash reports one by one to the
 * exception endpoint.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsSenderTest {

    private HttpServer server;
    /**
     * Read by the server thread at each response while the test thread writes it, hence volatile.
     */
    private volatile int status = 500;
    /**
     * A copy-on-write list, because the server handler thread appends while the test thread reads
     * and counts.
     */
    private final List<String> received = new CopyOnWriteArrayList<>();
    private SharedPreferences stored;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), 0), 0);
        server.createContext("/", (HttpExchange exchange) -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads until read returns -1, so the whole request body is kept however many chunks
            // it arrives in.
            for (int n; (n = in.read(buffer)) != -1; ) body.write(buffer, 0, n);
            // Tests split each entry at its first space to get the path and the JSON body.
            received.add(exchange.getRequestURI().getPath() + " " + body.toString("UTF-8"));
            // A length of -1 sends the status with no response body.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        // Built from the port actually bound, so every route the sender uses resolves to this
        // server.
        RouterConfig.baseUrl = "http://localhost:" + server.getAddress().getPort() + "/";
        RouterConfig.routeApis = true;
        RouterConfig.active = true;
        LeapSharedPref.init(RuntimeEnvironment.getApplication());
        stored = LeapSharedPref.getAnalyticsSharedPref();
        // commit is synchronous, so each test starts counting stored events from zero.
        stored.edit().clear().commit();
    }

    @After
    public void tearDown() {
        RouterConfig.active = false;
        server.stop(0);
    }

    private static JSONObject event(String id, String name) throws Exception {
        return new JSONObject().put("id", id).put("eventName", name);
    }

    private void waitFor(int requests, int storedEvents) throws InterruptedException {
        // Polls up to 200 times at 25 ms, about five seconds, until both counts match; the asserts
        // after it then report the actual counts on a timeout.
        for (int i = 0; i < 200 && (received.size() < requests || stored.getAll().size() != storedEvents); i++) {
            Thread.sleep(25);
        }
        assertEquals(requests, received.size());
        assertEquals(storedEvents, stored.getAll().size());
    }

    @Test
    public void eventsStayStoredUntilTheServiceTakesTheirBatch() throws Exception {
        AnalyticsSender sender = new AnalyticsSender();
        // Five events fill the queue: each is stored at once and nothing is sent yet.
        for (int i = 1; i <= 5; i++) sender.addEvent(event("e" + i, "flow_start"), "eu:key", "u1");
        assertEquals(5, stored.getAll().size());
        assertTrue(received.isEmpty());

        // the sixth finds the queue full: the five go as one batch, which the service refuses
        sender.addEvent(event("e6", "flow_stop"), "eu:key", "u1");
        // One request and six stored entries: the five refused events stay stored beside e6.
        waitFor(1, 6);
        assertTrue(received.get(0).startsWith("/odin/api/v1/analytics "));
        // The body after the first space parses as one JSON array holding the five queued events.
        assertEquals(5, new JSONArray(received.get(0).substring(received.get(0).indexOf(' ') + 1)).length());

        // later every stored event is sent again, crash reports apart
        stored.edit().putString("c1", event("c1", "leap_crash").toString()).commit();
        status = 200;
        sender.clearQueue();
        sender.sendStoredEvents("eu:key", "u1");
        waitFor(3, 0);
        int batches = 0;
        // The two new requests may arrive in either order, so each is classified by its path.
        for (String request : received.subList(1, 3)) {
            if (request.startsWith("/odin/api/v1/exception ")) {
                assertEquals("c1", new JSONObject(request.substring(request.indexOf(' ') + 1)).getString("id"));
            } else {
                batches++;
                // Six is e1 to e6; the crash report c1 is not in the batch.
                assertEquals(6, new JSONArray(request.substring(request.indexOf(' ') + 1)).length());
            }
        }
        assertEquals(1, batches);
    }

    @Test
    public void aSurveyWithoutLanguageKeepsItsProjectAndAnswers() throws Exception {
        // Lenient JSON with no language key, and the project name the payload must keep.
        ProjectParam p = ProjectParam.fromJson(new JSONObject("{projectId:p1,deploymentId:d1,projectName:Encuesta}"), "assist_1");
        JSONObject answers = new JSONObject("{body:[{wfe_survey_question_id:q1,wfe_survey_question:'¿Útil?',wfe_survey_answer:si}]}");
        // Events are built from the answers first, then wrapped into one payload for the same
        // project.
        JSONObject payload = SurveyEventFactory.buildPayload(SurveyEventFactory.create(answers, p, "s1", "u1").buildEvents(), p);
        assertEquals("Encuesta", payload.getString("projectName"));
        assertEquals("si", payload.getJSONArray("data").getJSONObject(0).getString("answer"));
    }
}
