/*
 * Stand-in for the guidance SDK's service, written for this project from the calls that the SDK's core
 * makes (it is not the vendor's service). It answers on the SDK's hosts, https://service.vendor.example/
 * and https://service-<region>.vendor.example/, registered on the shared HTTPS stand-in (Https):
 *   PUT  odin/api/v1/config/fetch  the config of the key's project: 401 for an unknown key, 404 for a key
 *                                  without a project, 304 when the client's x-jiny-last-updated-at is the
 *                                  latest; a body with wfxProfile always gets 200 with configStatus and
 *                                  the profile the service holds for that user
 *   PUT  odin/api/v1/profile       stores the user's profile and returns it
 *   POST odin/api/v1/analytics     batches of events;  POST odin/api/v2/analytics  survey events
 *   POST odin/api/v1/exception     crash reports
 *   GET  any other path            the self-hosted files: hosted/<project>/segmentation.json, the config of
 *                                  each deployment at hosted/<project>/configs/<deployment id>.json, and the
 *                                  assists' content
 * It serves what its data files under stubs/host/resources/guidance hold (keys.json, projects/<project>.json,
 * files/**) and records every request it receives, for a run and tests to read: received(endpoint),
 * events(), reset(); fail(status) and revoke(key) make it answer as a failing service would.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GuidanceService {
    /** The endpoints, as received(...) names them. */
    public static final String CONFIG = "config", PROFILE = "profile", ANALYTICS = "analytics",
            SURVEY = "analytics-v2", EXCEPTION = "exception", FILES = "files";

    /** The folder of the data files; -Dguidance.data overrides it. */
    static final Path DATA = Paths.get(System.getProperty("guidance.data", "stubs/host/resources/guidance"));

    /** One request as the service received it. */
    public static final class Received {
        public final String method, host, path, body;
        /** Header names as sent; look-ups ignore case. */
        public final Map<String, String> headers;
        /** The status the service answered with. */
        public volatile int status;

        Received(String method, String host, String path, Map<String, String> headers, String body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.headers = headers;
            this.body = body;
        }

        public JSONObject json() throws JSONException {
            return new JSONObject(body);
        }

        public JSONArray jsonArray() throws JSONException {
            return new JSONArray(body);
        }

        @Override
        public String toString() {
            return method + " " + host + path + " " + body + " -> " + status;
        }
    }

    /** One answer: status, headers and body. */
    public static final class Reply {
        public final int status;
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final byte[] body;

        Reply(int status, String body) {
            this.status = status;
            this.body = body == null ? null : body.getBytes(StandardCharsets.UTF_8);
            if (body != null) headers.put("content-type", "application/json");
        }
    }

    private static final Map<String, List<Received>> received = new ConcurrentHashMap<>();
    /** Profiles by key, then user id: {id, updatedAt, properties}; first those of profiles.json. */
    private static final Map<String, Map<String, JSONObject>> profiles = new ConcurrentHashMap<>();
    private static final Set<String> revoked = ConcurrentHashMap.newKeySet();
    private static volatile int failStatus;

    static {
        loadProfiles();
    }

    private GuidanceService() {
    }

    /**
     * Registers the service on the SDK's hosts of the shared HTTPS stand-in (Https.start() starts it), with
     * its shipped data (as reset()). Call it in the class loader that reads received(...): each has its own.
     */
    public static synchronized void register() {
        reset();
        Handler handler = new Handler();
        Https.register("service.vendor.example", handler);
        for (String region : regions()) {
            Https.register("service-" + region + ".vendor.example", handler);
        }
    }

    /** Hands each exchange to handle(...) and sends its reply. */
    private static final class Handler implements HttpHandler, Https.Stateful {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            Map<String, String> headers = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
                headers.put(header.getKey(), header.getValue().get(0));
            }
            String host = headers.containsKey("Host") ? headers.get("Host").replaceFirst(":\\d+$", "") : "";
            String query = exchange.getRequestURI().getRawQuery();
            Reply reply = GuidanceService.handle(exchange.getRequestMethod(), host,
                    exchange.getRequestURI().getRawPath() + (query == null ? "" : "?" + query),
                    headers, Https.body(exchange).getBytes(StandardCharsets.UTF_8));
            for (Map.Entry<String, String> header : reply.headers.entrySet()) {
                exchange.getResponseHeaders().set(header.getKey(), header.getValue());
            }
            exchange.sendResponseHeaders(reply.status, reply.body == null || reply.body.length == 0 ? -1 : reply.body.length);
            if (reply.body != null && reply.body.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply.body);
                }
            }
        }

        @Override
        public void reset() {
            GuidanceService.reset();
        }
    }

    /** The requests received at an endpoint (CONFIG, PROFILE, ...), oldest first. */
    public static List<Received> received(String endpoint) {
        List<Received> list = received.get(endpoint);
        return list == null ? Collections.<Received>emptyList() : new ArrayList<>(list);
    }

    /** Every analytics event the service took (v1 batches answered 200), oldest first. */
    public static List<JSONObject> events() {
        List<JSONObject> events = new ArrayList<>();
        for (Received r : received(ANALYTICS)) {
            if (r.status != 200) continue;
            try {
                JSONArray batch = r.jsonArray();
                for (int i = 0; i < batch.length(); i++) events.add(batch.getJSONObject(i));
            } catch (JSONException ignored) {
            }
        }
        return events;
    }

    /** The names of the events received, oldest first. */
    public static List<String> eventNames() {
        List<String> names = new ArrayList<>();
        for (JSONObject event : events()) names.add(event.optString("eventName"));
        return names;
    }

    /** Forgets what was received, holds the profiles of profiles.json again, and answers normally with every key of keys.json. */
    public static void reset() {
        received.clear();
        loadProfiles();
        revoked.clear();
        failStatus = 0;
    }

    private static void loadProfiles() {
        profiles.clear();
        try {
            JSONObject byKey = read(DATA.resolve("profiles.json")).getJSONObject("profiles");
            for (Iterator<String> keys = byKey.keys(); keys.hasNext(); ) {
                String key = keys.next();
                JSONObject users = byKey.getJSONObject(key);
                for (Iterator<String> ids = users.keys(); ids.hasNext(); ) {
                    String id = ids.next();
                    profiles.computeIfAbsent(key, k -> new ConcurrentHashMap<>()).put(id, users.getJSONObject(id).put("id", id));
                }
            }
        } catch (JSONException | IOException e) {
            throw new IllegalStateException("guidance service data: " + e, e);
        }
    }

    /** Answers every request with this status (a failing service) until fail(0). */
    public static void fail(int status) {
        failStatus = status;
    }

    /** From now on the key is unknown to the service (401), until reset(). */
    public static void revoke(String key) {
        revoked.add(key);
    }

    /** Answers one request; headers are looked up without regard to case. */
    public static Reply handle(String method, String host, String path, Map<String, String> requestHeaders, byte[] requestBody) {
        Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        headers.putAll(requestHeaders);
        String body = requestBody == null ? "" : new String(requestBody, StandardCharsets.UTF_8);
        String endpoint = endpoint(path);
        Received request = new Received(method, host, path, Collections.unmodifiableMap(headers), body);
        Reply reply = answer(request, endpoint);
        request.status = reply.status;
        received.computeIfAbsent(endpoint == null ? FILES : endpoint, e -> new CopyOnWriteArrayList<>()).add(request);
        return reply;
    }

    private static Reply answer(Received request, String endpoint) {
        String method = request.method, path = request.path, body = request.body;
        Map<String, String> headers = request.headers;
        if (failStatus != 0) return new Reply(failStatus, "{\"message\":\"service unavailable\"}");
        try {
            if (endpoint == null) {
                return "GET".equals(method) ? file(path) : new Reply(405, "{\"message\":\"method not allowed\"}");
            }
            String expected = CONFIG.equals(endpoint) || PROFILE.equals(endpoint) ? "PUT" : "POST";
            if (!expected.equals(method)) return new Reply(405, "{\"message\":\"method not allowed\"}");
            String key = headers.get("x-jiny-client-id");
            JSONObject keys = read(DATA.resolve("keys.json")).getJSONObject("keys");
            if (key == null || !keys.has(key) || revoked.contains(key)) {
                return new Reply(401, "{\"message\":\"unknown API key\"}");
            }
            switch (endpoint) {
                case CONFIG:
                    return config(key, keys.optString(key), headers, body);
                case PROFILE:
                    return profile(key, new JSONObject(body));
                case EXCEPTION:
                    new JSONObject(body);
                    return new Reply(200, "{}");
                default:
                    return new Reply(200, "{\"received\":" + new JSONArray(body).length() + "}");
            }
        } catch (JSONException e) {
            return new Reply(400, JSONObject.quote(e.getMessage()));
        } catch (IOException e) {
            return new Reply(500, JSONObject.quote(String.valueOf(e)));
        }
    }

    /** The endpoint of a path; a self-hosted base (RouterConfig.baseUrl) on these hosts puts a prefix before odin/. */
    private static String endpoint(String path) {
        String p = path.split("\\?")[0];
        if (p.endsWith("/odin/api/v1/config/fetch")) return CONFIG;
        if (p.endsWith("/odin/api/v1/profile")) return PROFILE;
        if (p.endsWith("/odin/api/v1/analytics")) return ANALYTICS;
        if (p.endsWith("/odin/api/v2/analytics")) return SURVEY;
        if (p.endsWith("/odin/api/v1/exception")) return EXCEPTION;
        return null;
    }

    /**
     * The project's config: {data: [one config per deployment], appConfig, filterOptions, configStatus}. With
     * x-jiny-deployment-ids only the deployments named (by deployment or project id), else all of them. Their
     * versions go out as x-jiny-last-updated-at {configId: lastUpdatedAt}, which the client sends back: when it
     * matches, the client has the latest. Asked for x-config-compressed, each config goes as base64 of its gzip.
     */
    private static Reply config(String key, String project, Map<String, String> headers, String body) throws JSONException, IOException {
        JSONObject request = body.isEmpty() ? new JSONObject() : new JSONObject(body);
        JSONObject user = request.optJSONObject("wfxProfile");
        boolean withProfile = user != null;
        if (project.isEmpty()) return configReply(withProfile, 404, null, null, false, key, user);

        String wantedHeader = headers.get("x-jiny-deployment-ids");
        JSONArray wanted = wantedHeader == null ? null : new JSONArray(wantedHeader);
        boolean compressed = "true".equalsIgnoreCase(headers.get("x-config-compressed"));
        JSONObject projectData = read(DATA.resolve("projects").resolve(project + ".json"));
        JSONArray deployments = projectData.getJSONArray("deployments");
        JSONArray data = new JSONArray();
        JSONObject versions = new JSONObject();
        for (int i = 0; i < deployments.length(); i++) {
            JSONObject deployment = deployments.getJSONObject(i);
            JSONObject config = deployment.getJSONObject("config");
            JSONObject param = config.getJSONObject("projectParameters");
            String deploymentId = param.getString("deploymentId");
            if (wanted != null && !contains(wanted, deploymentId) && !contains(wanted, param.optString("projectId"))) continue;
            data.put(compressed ? gzipBase64(config.toString()) : config);
            versions.put(param.optString("configId", deploymentId), deployment.getString("lastUpdatedAt"));
        }
        if (versions.length() == 0) return configReply(withProfile, 404, null, null, false, key, user);

        String held = headers.get("x-jiny-last-updated-at");
        boolean latest = held != null && sameVersions(versions, held);
        JSONObject config = latest ? null : appWide(projectData).put("data", data);
        return configReply(withProfile, latest ? 304 : 200, config, versions, compressed, key, user);
    }

    private static Reply configReply(boolean withProfile, int status, JSONObject config, JSONObject versions,
                                     boolean compressed, String key, JSONObject user) throws JSONException {
        Reply reply;
        if (withProfile) {
            JSONObject body = config == null ? new JSONObject() : config;
            body.put("configStatus", status);
            body.put("wfxProfile", profileFor(key, user));
            reply = new Reply(200, body.toString());
        } else if (status == 200) {
            reply = new Reply(200, config.put("configStatus", 200).toString());
        } else {
            reply = new Reply(status, status == 304 ? null : "{\"message\":\"no such project or deployment\"}");
        }
        if (versions != null) reply.headers.put("x-jiny-last-updated-at", versions.toString());
        reply.headers.put("x-config-compressed", String.valueOf(compressed));
        return reply;
    }

    /** The project's app config and filter options, which every config answer carries. */
    private static JSONObject appWide(JSONObject projectData) throws JSONException {
        JSONObject config = new JSONObject();
        config.putOpt("appConfig", projectData.optJSONObject("appConfig"));
        config.putOpt("filterOptions", projectData.optJSONObject("filterOptions"));
        return config;
    }

    private static String gzipBase64(String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    /** The profile held for the client's user: 404 none, 304 the client's updatedAt is the latest, else 200 with it. */
    private static JSONObject profileFor(String key, JSONObject user) throws JSONException {
        JSONObject held = profiles.getOrDefault(key, Collections.<String, JSONObject>emptyMap()).get(user.optString("id"));
        if (held == null) return new JSONObject().put("status", 404);
        if (held.optString("updatedAt").equals(user.optString("updatedAt"))) return new JSONObject().put("status", 304);
        return new JSONObject().put("status", 200)
                .put("properties", held.optJSONObject("properties") == null ? new JSONObject() : held.getJSONObject("properties"))
                .put("settings", new JSONObject());
    }

    /** Stores the profile {id, updatedAt, properties} sent for a user of the key and returns what it now holds. */
    private static Reply profile(String key, JSONObject sent) throws JSONException {
        String id = sent.optString("id");
        if (id.isEmpty()) return new Reply(400, "{\"message\":\"profile without id\"}");
        JSONObject held = new JSONObject()
                .put("id", id)
                .put("updatedAt", sent.opt("updatedAt"))
                .put("properties", sent.optJSONObject("properties") == null ? new JSONObject() : sent.getJSONObject("properties"));
        profiles.computeIfAbsent(key, k -> new ConcurrentHashMap<>()).put(id, held);
        return new Reply(200, held.toString());
    }

    /**
     * A self-hosted file by its URL path. Under hosted/<project>/ (the self-hosted base), whatever folders the
     * SDK puts after the base: .../segmentation.json is hosted/<project>/segmentation.json, and
     * .../configs/<deployment id>.json is that deployment's config (as a config answer, uncompressed). Any other
     * path is the file of that path under files/.
     */
    private static Reply file(String path) throws IOException, JSONException {
        String[] parts = path.split("\\?")[0].replaceFirst("^/+", "").split("/");
        int n = parts.length;
        if (n >= 3 && parts[0].equals("hosted") && parts[n - 1].equals("segmentation.json")) {
            parts = new String[] {"hosted", parts[1], "segmentation.json"};
        } else if (n >= 4 && parts[0].equals("hosted") && parts[n - 2].equals("configs") && parts[n - 1].endsWith(".json")) {
            Path projectFile = DATA.resolve("projects").resolve(parts[1] + ".json");
            if (!Files.isRegularFile(projectFile)) return new Reply(404, "{\"message\":\"no such project\"}");
            JSONObject projectData = read(projectFile);
            JSONArray deployments = projectData.getJSONArray("deployments");
            String id = parts[n - 1].substring(0, parts[n - 1].length() - ".json".length());
            for (int i = 0; i < deployments.length(); i++) {
                JSONObject config = deployments.getJSONObject(i).getJSONObject("config");
                if (id.equals(config.getJSONObject("projectParameters").optString("deploymentId"))) {
                    return new Reply(200, appWide(projectData).put("data", new JSONArray().put(config)).toString());
                }
            }
            return new Reply(404, "{\"message\":\"no such deployment\"}");
        }
        Path root = DATA.resolve("files").toAbsolutePath().normalize();
        Path file = root.resolve(String.join("/", parts)).normalize();
        if (!file.startsWith(root) || !Files.isRegularFile(file)) return new Reply(404, "{\"message\":\"no such file\"}");
        Reply reply = new Reply(200, new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        if (file.toString().endsWith(".html")) reply.headers.put("content-type", "text/html; charset=utf-8");
        return reply;
    }

    private static boolean sameVersions(JSONObject versions, String held) {
        try {
            JSONObject client = new JSONObject(held);
            if (client.length() != versions.length()) return false;
            for (Iterator<String> ids = versions.keys(); ids.hasNext(); ) {
                String id = ids.next();
                if (!versions.getString(id).equals(client.optString(id, null))) return false;
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    private static boolean contains(JSONArray array, String value) {
        for (int i = 0; i < array.length(); i++) if (value.equals(array.optString(i))) return true;
        return false;
    }

    /** The regions of the keys ("eu:..." is served on service-eu). */
    private static List<String> regions() {
        List<String> regions = new ArrayList<>();
        try {
            for (Iterator<String> keys = read(DATA.resolve("keys.json")).getJSONObject("keys").keys(); keys.hasNext(); ) {
                String key = keys.next();
                int colon = key.indexOf(':');
                if (colon > 0 && !regions.contains(key.substring(0, colon))) regions.add(key.substring(0, colon));
            }
        } catch (JSONException | IOException e) {
            throw new IllegalStateException("guidance service data: " + e, e);
        }
        return regions;
    }

    private static JSONObject read(Path file) throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    }
}
