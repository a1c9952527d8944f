package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the shop's backend (not the shop's code): the REST API that the app's ApiInterface
 * calls on https://api.shop.example/, served on the shared HTTPS stand-in (Https). It works from
 * the data it ships, stubs/host/resources/shop/backend.json (-Dshop.data names another folder), and
 * keeps what calls change until reset():
 *   POST   authorizationserver/oauth/token               password grant: a token that expires
 *   GET    rest/v2/{site}/chatflags|signupcontent|settings|messages/{wrongcredentials|blockedlogin|blockedinfo}
 *   POST   rest/v2/{site}/users/{user}/loginstatus       device details and push token of the user
 *   GET    rest/v2/{site}/users/{user}/termsandconditions, PUT accepts them
 *   GET    rest/v2/{site}/users/{user}/resetpassword
 *   GET    rest/v2/{site}/users/{user}/introslider, POST {"sliderUidList":[...]} accepts items
 *   DELETE rest/v2/{site}/users/{user}/devicetokens/{token}
 *   POST   rest/v2/{site}/devicetokens                   registers a push token by user and password
 *   GET    medias/{file}                                 the files under shop/medias
 * User calls need "Authorization: Bearer <token>" of that user (401 otherwise). A disabled user's
 * password grant gets 400 "User is disabled", a wrong password 400 "Bad credentials", a centrally
 * blocked user 401. While chatflags' maintenanceMode is on, every other call answers 503.
 * Tests and the start host call register() (which also brings the data back to the shipped state,
 * as Https.reset() does) before Https.start(), then state() and user(name) to read or change the
 * live data.
 */
public final class ShopBackend implements HttpHandler, Https.Stateful {

    public static final String HOST = "api.shop.example";

    static final Path DATA = Paths.get(System.getProperty("shop.data", "stubs/host/resources/shop"));

    private static final Pattern SITE_CONTENT = Pattern.compile(
            "/rest/v2/([^/]+)/(chatflags|signupcontent|settings|messages/wrongcredentials|messages/blockedlogin|messages/blockedinfo)");
    private static final Pattern USER_CALL = Pattern.compile(
            "/rest/v2/([^/]+)/users/([^/]+)/(loginstatus|termsandconditions|resetpassword|introslider)");
    private static final Pattern TOKEN_DELETE = Pattern.compile("/rest/v2/([^/]+)/users/([^/]+)/devicetokens/([^/]*)");
    private static final Pattern TOKEN_REGISTER = Pattern.compile("/rest/v2/([^/]+)/devicetokens");
    private static final Pattern MEDIA = Pattern.compile("/medias/([^/]+)");

    private static final Map<String, String> CONTENT_KEYS = new HashMap<>();

    static {
        CONTENT_KEYS.put("chatflags", "chatFlags");
        CONTENT_KEYS.put("signupcontent", "signupContent");
        CONTENT_KEYS.put("settings", "settings");
        CONTENT_KEYS.put("messages/wrongcredentials", "wrongCredentials");
        CONTENT_KEYS.put("messages/blockedlogin", "blockedLogin");
        CONTENT_KEYS.put("messages/blockedinfo", "blockedInfo");
    }

    private static ShopBackend instance;

    private JsonObject state;
    /** Issued access tokens: token to {user, expiresAt (epoch millis)}. */
    private final Map<String, JsonObject> tokens = new HashMap<>();

    private ShopBackend() {
        reset();
    }

    /** Registers the backend on its host of the HTTPS stand-in (Https.start() starts it), with fresh data. */
    public static synchronized void register() {
        if (instance == null) {
            instance = new ShopBackend();
        } else {
            instance.reset();
        }
        Https.register(HOST, instance);
    }

    /** The live data: chat flags, settings, texts, slider items, users. Changes apply at once. */
    public static JsonObject state() {
        synchronized (instance) {
            return instance.state;
        }
    }

    /** The live record of one user: password, states, device, pushTokens, acceptedSliders. */
    public static JsonObject user(String name) {
        synchronized (instance) {
            return instance.account(name);
        }
    }

    /** User names are e-mail addresses, matched regardless of case. */
    private JsonObject account(String name) {
        return state.getAsJsonObject("users").getAsJsonObject(name.toLowerCase());
    }

    @Override
    public synchronized void reset() {
        try {
            state = JsonParser.parseString(new String(Files.readAllBytes(DATA.resolve("backend.json")),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("shop data not readable: " + DATA, e);
        }
        for (Map.Entry<String, JsonElement> user : state.getAsJsonObject("users").entrySet()) {
            JsonObject u = user.getValue().getAsJsonObject();
            u.add("pushTokens", new JsonArray());
            u.add("acceptedSliders", new JsonArray());
        }
        tokens.clear();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath();
        String body = Https.body(ex);
        synchronized (this) {
            Matcher m;
            if (path.equals("/authorizationserver/oauth/token")) {
                if (!method.equals("POST")) {
                    notAllowed(ex);
                } else if (!maintenanceAnswer(ex)) {
                    token(ex, form(body));
                }
            } else if ((m = MEDIA.matcher(path)).matches()) {
                media(ex, method, decode(m.group(1)));
            } else if ((m = SITE_CONTENT.matcher(path)).matches()) {
                if (!method.equals("GET")) {
                    notAllowed(ex);
                } else if (checkSite(ex, m.group(1))
                        && (m.group(2).equals("chatflags") || !maintenanceAnswer(ex))) {
                    json(ex, 200, state.get(CONTENT_KEYS.get(m.group(2))));
                }
            } else if ((m = USER_CALL.matcher(path)).matches()) {
                String name = decode(m.group(2));
                if (checkSite(ex, m.group(1)) && !maintenanceAnswer(ex) && authorized(ex, name)) {
                    userCall(ex, method, m.group(3), account(name), body);
                }
            } else if ((m = TOKEN_DELETE.matcher(path)).matches()) {
                String name = decode(m.group(2));
                if (!method.equals("DELETE")) {
                    notAllowed(ex);
                } else if (checkSite(ex, m.group(1)) && !maintenanceAnswer(ex) && authorized(ex, name)) {
                    remove(account(name).getAsJsonArray("pushTokens"), decode(m.group(3)));
                    Https.send(ex, 200, "application/json", "");
                }
            } else if ((m = TOKEN_REGISTER.matcher(path)).matches()) {
                if (!method.equals("POST")) {
                    notAllowed(ex);
                } else if (checkSite(ex, m.group(1)) && !maintenanceAnswer(ex)) {
                    registerToken(ex, form(body));
                }
            } else {
                error(ex, 404, "UnknownResourceError", "No resource at " + path);
            }
        }
    }

    private void token(HttpExchange ex, Map<String, String> form) throws IOException {
        JsonElement secret = state.getAsJsonObject("clients").get(String.valueOf(form.get("client_id")));
        if (secret == null || !secret.getAsString().equals(form.get("client_secret"))) {
            oauthError(ex, 401, "invalid_client", "Bad client credentials");
            return;
        }
        if (!"password".equals(form.get("grant_type"))) {
            oauthError(ex, 400, "unsupported_grant_type", "Unsupported grant type: " + form.get("grant_type"));
            return;
        }
        String name = form.get("username");
        JsonObject user = name == null ? null : account(name);
        if (user == null || !user.get("password").getAsString().equals(form.get("password"))) {
            oauthError(ex, 400, "invalid_grant", "Bad credentials");
        } else if (user.get("disabled").getAsBoolean()) {
            oauthError(ex, 400, "invalid_grant", "User is disabled");
        } else if (user.get("blocked").getAsBoolean()) {
            oauthError(ex, 401, "unauthorized", "User is blocked");
        } else {
            int lifetime = state.get("tokenLifetimeSeconds").getAsInt();
            String token = UUID.randomUUID().toString();
            JsonObject issued = new JsonObject();
            issued.addProperty("user", name);
            issued.addProperty("expiresAt", System.currentTimeMillis() + lifetime * 1000L);
            tokens.put(token, issued);
            JsonObject answer = new JsonObject();
            answer.addProperty("access_token", token);
            answer.addProperty("token_type", "bearer");
            answer.addProperty("expires_in", lifetime);
            answer.addProperty("scope", "basic openid");
            json(ex, 200, answer);
        }
    }

    private void userCall(HttpExchange ex, String method, String call, JsonObject user, String body)
            throws IOException {
        JsonObject answer = new JsonObject();
        switch (method + " " + call) {
            case "POST loginstatus":
                JsonObject device;
                try {
                    device = JsonParser.parseString(body).getAsJsonObject();
                } catch (RuntimeException e) {
                    device = null;
                }
                if (device == null || !device.has("status")) {
                    error(ex, 400, "ValidationError", "The device details need a status");
                    return;
                }
                String pushToken = device.has("fcmToken") ? device.get("fcmToken").getAsString() : "";
                device.remove("fcmToken");
                user.add("device", device);
                if (!pushToken.isEmpty()) {
                    remove(user.getAsJsonArray("pushTokens"), pushToken);
                    user.getAsJsonArray("pushTokens").add(pushToken);
                }
                Https.send(ex, 200, "application/json", "");
                return;
            case "PUT termsandconditions":
                user.addProperty("termsAccepted", true);
                // fall through: answers the stored acceptance
            case "GET termsandconditions":
                answer.addProperty("termsAndConditions", user.get("termsAccepted").getAsBoolean());
                json(ex, 200, answer);
                return;
            case "GET resetpassword":
                boolean active = !user.get("disabled").getAsBoolean();
                answer.addProperty("status", active);
                answer.addProperty("resetPassword", user.get("resetPassword").getAsBoolean());
                answer.addProperty("message", active ? "" : "User is disabled");
                json(ex, 200, answer);
                return;
            case "POST introslider":
                JsonObject accepted;
                try {
                    accepted = JsonParser.parseString(body).getAsJsonObject();
                } catch (RuntimeException e) {
                    error(ex, 400, "ValidationError", "The body must be a JSON object");
                    return;
                }
                JsonArray uids = accepted.has("sliderUidList") ? accepted.getAsJsonArray("sliderUidList") : new JsonArray();
                for (JsonElement uid : uids) {
                    if (slider(uid.getAsString()) == null) {
                        error(ex, 400, "UnknownIdentifierError", "No slider " + uid.getAsString());
                        return;
                    }
                }
                for (JsonElement uid : uids) {
                    if (!user.getAsJsonArray("acceptedSliders").contains(uid)) {
                        user.getAsJsonArray("acceptedSliders").add(uid);
                    }
                }
                // fall through: answers the items still to show
            case "GET introslider":
                JsonArray items = new JsonArray();
                for (JsonElement item : state.getAsJsonArray("introSliderItems")) {
                    if (!user.getAsJsonArray("acceptedSliders").contains(item.getAsJsonObject().get("uid"))) {
                        items.add(item);
                    }
                }
                answer.add("introSliderItems", items);
                json(ex, 200, answer);
                return;
            default:
                notAllowed(ex);
        }
    }

    private void registerToken(HttpExchange ex, Map<String, String> form) throws IOException {
        String name = form.get("username");
        JsonObject user = name == null ? null : account(name);
        JsonElement secret = state.getAsJsonObject("clients").get("trusted_client");
        if (!secret.getAsString().equals(form.get("client_secret"))) {
            oauthError(ex, 401, "invalid_client", "Bad client credentials");
        } else if (user == null || !user.get("password").getAsString().equals(form.get("password"))) {
            oauthError(ex, 400, "invalid_grant", "Bad credentials");
        } else if (form.get("token") == null || form.get("token").isEmpty()) {
            error(ex, 400, "ValidationError", "The token is missing");
        } else {
            remove(user.getAsJsonArray("pushTokens"), form.get("token"));
            user.getAsJsonArray("pushTokens").add(form.get("token"));
            JsonObject answer = new JsonObject();
            answer.addProperty("username", name);
            answer.addProperty("token", form.get("token"));
            json(ex, 200, answer);
        }
    }

    private void media(HttpExchange ex, String method, String name) throws IOException {
        Path file = DATA.resolve("medias").resolve(name).normalize();
        if (!method.equals("GET")) {
            notAllowed(ex);
        } else if (!file.startsWith(DATA.resolve("medias")) || !Files.isRegularFile(file)) {
            error(ex, 404, "UnknownResourceError", "No media " + name);
        } else {
            String type = name.endsWith(".pdf") ? "application/pdf"
                    : name.endsWith(".png") ? "image/png" : "application/octet-stream";
            Https.send(ex, 200, type, Files.readAllBytes(file));
        }
    }

    /** Answers 401 (and false) unless the bearer token is live and the user's own. */
    private boolean authorized(HttpExchange ex, String name) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : "";
        JsonObject issued = tokens.get(token);
        if (issued == null || issued.get("expiresAt").getAsLong() <= System.currentTimeMillis()) {
            oauthError(ex, 401, "invalid_token", "Invalid access token: " + token);
            return false;
        }
        if (!issued.get("user").getAsString().equalsIgnoreCase(name) || account(name) == null) {
            error(ex, 403, "ForbiddenError", "Access is denied");
            return false;
        }
        if (account(name).get("blocked").getAsBoolean()) {
            oauthError(ex, 401, "unauthorized", "User is blocked");
            return false;
        }
        return true;
    }

    private boolean checkSite(HttpExchange ex, String site) throws IOException {
        if (state.get("site").getAsString().equals(decode(site))) {
            return true;
        }
        error(ex, 400, "InvalidResourceError", "Base site " + decode(site) + " doesn't exist");
        return false;
    }

    /** Answers 503 (and true) while the shop is in maintenance. */
    private boolean maintenanceAnswer(HttpExchange ex) throws IOException {
        if (state.getAsJsonObject("chatFlags").get("maintenanceMode").getAsBoolean()) {
            error(ex, 503, "MaintenanceError", "The shop is under maintenance");
            return true;
        }
        return false;
    }

    private JsonObject slider(String uid) {
        for (JsonElement item : state.getAsJsonArray("introSliderItems")) {
            if (item.getAsJsonObject().get("uid").getAsString().equals(uid)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    private static void remove(JsonArray array, String value) {
        for (Iterator<JsonElement> it = array.iterator(); it.hasNext(); ) {
            if (it.next().getAsString().equals(value)) {
                it.remove();
            }
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
        return form;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void json(HttpExchange ex, int code, JsonElement body) throws IOException {
        Https.send(ex, code, "application/json;charset=UTF-8", body.toString());
    }

    private static void oauthError(HttpExchange ex, int code, String error, String description) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("error", error);
        body.addProperty("error_description", description);
        json(ex, code, body);
    }

    private static void error(HttpExchange ex, int code, String type, String message) throws IOException {
        JsonObject e = new JsonObject();
        e.addProperty("type", type);
        e.addProperty("message", message);
        JsonArray errors = new JsonArray();
        errors.add(e);
        JsonObject body = new JsonObject();
        body.add("errors", errors);
        json(ex, code, body);
    }

    private static void notAllowed(HttpExchange ex) throws IOException {
        error(ex, 405, "MethodNotAllowedError", "Method " + ex.getRequestMethod() + " not allowed");
    }
}
