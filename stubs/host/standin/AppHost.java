/*
 * The README's start command: a host that plays the device, not app code. It starts the stand-in
 * servers, runs the app under Robolectric from the manifest's launcher activity (the manifest's
 * content providers first, then the app's own Application), keeps the activity stack as Android
 * would for the intents the app sends, shows the system's permission prompts and does the download
 * manager's work, and drives the app with the steps of -Dsteps (README, "Start"). After each step
 * it prints the screen and writes a PNG of it to <build dir>/screens.
 * Its name matches no surefire test pattern: it runs only when named (-Dtest=AppHost).
 */
package standin;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.graphics.*;
import android.hardware.fingerprint.FingerprintManager;
import android.net.*;
import android.os.*;
import android.service.notification.StatusBarNotification;
import android.util.Pair;
import android.view.*;
import android.webkit.*;
import android.widget.*;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.messaging.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.annotation.*;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.io.*;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.*;
import java.time.Duration;
import java.util.*;
import java.util.function.Consumer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(AppHost.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {AppHost.LoadingWebView.class, AppHost.DeviceCookieManager.class})
public class AppHost {

    /** A WebView that counts every loadUrl, as a WebView loads each (Robolectric's keeps only the last URL). */
    @Implements(WebView.class)
    public static class LoadingWebView extends ShadowWebView {
        int loads;

        @Implementation
        protected void loadUrl(String url, Map<String, String> headers) {
            super.loadUrl(url, headers);
            loads++;
        }
    }

    /** A device's CookieManager sets no cookie for a URL it can't take a host from (tel:+52...); Robolectric's throws. */
    @Implements(CookieManager.class)
    public static class DeviceCookieManager extends ShadowCookieManager {
        private static final CookieManager cookies = new RoboCookieManager() {
            @Override
            public void setCookie(String url, String value) {
                try {
                    super.setCookie(url, value);
                } catch (IllegalArgumentException noHost) {
                    // no cookie, as on a device
                }
            }
        };

        @Implementation
        protected static CookieManager getInstance() { return cookies; }
    }

    /** Robolectric's runner; the servers start first, the providers come before Application.onCreate. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError { super(testClass); }

        @Override
        protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrapped) throws Throwable {
            ShopBackend.register();
            GuidanceService.register();
            Https.start();
            AndroidKeyStoreProvider.install();   // the device's keystore
            // Robolectric creates the manifest's providers (by initOrder) before Application.onCreate only when asked.
            Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
            environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
            super.beforeTest(sandbox, method, bootstrapped);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final String pkg = app.getPackageName();
    private final PackageManager pm = app.getPackageManager();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    private final ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
    private final ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
    private final NetworkInfo online = connectivity.getActiveNetworkInfo();
    private final ShadowDownloadManager downloads = shadowOf(app.getSystemService(DownloadManager.class));
    private final List<ActivityController<?>> stack = new ArrayList<>();
    private final List<String> events = new ArrayList<>();
    private final Map<WebView, Integer> pagesLoaded = new WeakHashMap<>();
    private final File screens = new File(System.getProperty("build.dir", "target"), "screens");
    private final Set<DownloadManager.Request> downloadsDone = new HashSet<>();
    private int toastsSeen, startIds;
    private Intent prompt;   // the permission prompt showing, and the activity that asked
    private Activity asker;

    @Test
    public void run() throws Exception {
        screens.mkdirs();
        for (File old : screens.listFiles()) old.delete();
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);   // a sensor, one finger enrolled
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        // As on a device, the public Download/ folder lies in the external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Set<String> names = new LinkedHashSet<>();   // the launcher, else the first declared activity that compiles
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        for (ResolveInfo info : pm.queryIntentActivities(main, 0)) names.add(info.activityInfo.name);
        ActivityInfo[] declared = pm.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES).activities;
        for (ActivityInfo info : declared == null ? new ActivityInfo[0] : declared) names.add(info.name);
        for (String name : names) {
            if (appClass(name, Activity.class) != null) {
                launch(name, main.setClassName(pkg, name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            }
            events.add(name + " does not compile yet");
        }
        settle();
        screen(0, "start");
        int n = 0;
        for (String step : System.getProperty("steps", "").split(";")) {
            int colon = step.indexOf(':');
            if (step.trim().isEmpty()) continue;
            step(step.substring(0, colon < 0 ? step.length() : colon).trim(), colon < 0 ? "" : step.substring(colon + 1).trim());
            settle();
            screen(++n, step.trim());
        }
    }

    private Class<?> appClass(String name, Class<?> type) {
        try {
            Class<?> c = Class.forName(name, false, getClass().getClassLoader());
            return type.isAssignableFrom(c) ? c : null;
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }

    private void step(String verb, String arg) throws Exception {
        int eq = arg.indexOf('=');
        View view = verb.equals("type") ? find(eq < 0 ? arg : arg.substring(0, eq), false)
                : verb.equals("tap") ? find(arg, true) : verb.equals("swipe") ? find(eq < 0 ? arg : arg.substring(0, eq), true) : null;
        List<Window.Callback> windows = windows();
        if (verb.equals("type") && view instanceof TextView) {   // type:<id name>=<text>
            view.requestFocus();
            ((TextView) view).setText(eq < 0 ? "" : arg.substring(eq + 1));
            if (view instanceof EditText) ((EditText) view).setSelection(((EditText) view).length());
        } else if (verb.equals("tap") && view != null) {   // tap:<id name or text>
            tap(view);
        } else if (verb.equals("tap") && tapNotification(arg)) {
            events.add("notification '" + arg + "' tapped");
        } else if (verb.equals("swipe") && view != null && view.getWidth() > 0) {   // swipe:<id>, swipe:<id>=right
            swipe(view, arg.endsWith("=right"));
        } else if (verb.matches("allow|deny") && prompt != null) {
            answer(verb.equals("allow"));
        } else if (verb.equals("back") && !windows.isEmpty()) {   // to the top dialog, else to the activity
            for (int action = KeyEvent.ACTION_DOWN; action <= KeyEvent.ACTION_UP; action++) {
                long t = SystemClock.uptimeMillis();
                windows.get(windows.size() - 1).dispatchKeyEvent(new KeyEvent(t, t, action, KeyEvent.KEYCODE_BACK, 0));
            }
        } else if (verb.equals("wait")) {   // wait (for the replies) or wait:<seconds>
            waitFor(arg.isEmpty() ? 0 : Integer.parseInt(arg));
        } else if (verb.equals("page")) {   // page:<url>
            navigate(arg);
        } else if (verb.equals("push")) {   // push:<key>=<value>&...
            push(arg);
        } else if (verb.equals("token")) {   // token:<value>
            toMessagingService(service -> service.onNewToken(arg));
        } else if (verb.equals("network") && arg.matches("on|off")) {   // network:off|on
            network(arg.equals("on"));
        } else if (verb.equals("finger")) {   // finger:match|fail
            try {
                if (arg.equals("fail")) sensor.authenticationFails();
                else sensor.authenticationSucceeds();
            } catch (IllegalStateException e) {
                events.add("!! " + e.getMessage());
            }
        } else {
            events.add(verb.matches("type|tap|back|swipe|allow|deny") ? "!! nothing to " + verb + " '" + arg + "'" : "!! unknown step '" + verb + "'");
        }
    }

    /** A tap as a finger gives it: down and up at the view's middle, through its window. */
    private void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        if (view.getWidth() == 0 || x >= root.getWidth() || y >= root.getHeight()) {
            view.performClick();   // off the window's area (scrolled away): a click as accessibility gives it
            return;
        }
        long t = SystemClock.uptimeMillis();
        Window.Callback window = windowOf(root);
        for (int action = MotionEvent.ACTION_DOWN; window != null && action <= MotionEvent.ACTION_UP; action++) {
            window.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        }
    }

    /** A finger dragged across the view's middle, right to left (or left to right), in 0.2 s, through its window. */
    private void swipe(View view, boolean toRight) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float y = at[1] + view.getHeight() / 2f, from = at[0] + view.getWidth() * (toRight ? 0.1f : 0.9f);
        float by = view.getWidth() * (toRight ? 0.8f : -0.8f);
        long down = SystemClock.uptimeMillis();
        Window.Callback window = windowOf(view.getRootView());
        for (int i = 0; window != null && i <= 10; i++) {
            if (i > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));   // the finger moves as the clock runs
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, from + by * i / 10, y, 0));
        }
    }

    /** The permission prompt answered: its permissions granted (or denied), the result to the activity that asked. */
    private void answer(boolean allow) {
        String[] names = prompt.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) shadowOf(app).grantPermissions(names);
        else shadowOf(app).denyPermissions(names);
        Intent result = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        Intent asked = prompt;
        prompt = null;
        events.add("permission " + (allow ? "granted: " : "denied: ") + String.join(", ", names));
        if (!asker.isDestroyed()) shadowOf(asker).receiveResult(asked, Activity.RESULT_OK, result);
    }

    /** Off: the device has no active network and the stand-in servers refuse connections; on: both back. */
    private void network(boolean on) throws Exception {
        Network lost = connectivity.getActiveNetwork();
        shadowOf(connectivity).setActiveNetworkInfo(on ? online : null);
        Https.listen(on);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            if (on) callback.onAvailable(connectivity.getActiveNetwork());
            else if (lost != null) callback.onLost(lost);
        }
    }

    /** A tap on the posted notification of that title or text: its content intent is sent. */
    private boolean tapNotification(String text) throws Exception {
        for (StatusBarNotification sbn : notifications.getActiveNotifications()) {
            Notification n = sbn.getNotification();
            if (!text.equalsIgnoreCase(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))
                    && !text.equalsIgnoreCase(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) continue;
            if (n.contentIntent != null) n.contentIntent.send();
            if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) notifications.cancel(sbn.getTag(), sbn.getId());
            return true;
        }
        return false;
    }

    /** The clock runs on in steps of 0.1 s (and at least as slow as real time): for that long, else until no HTTP call has been under way for 0.5 s (10 s at most). */
    private void waitFor(int seconds) throws Exception {
        String busy = null;
        for (int round = 0, quiet = 0; seconds > 0 || quiet < 5; round++, Thread.sleep(100)) {
            if (round == (seconds > 0 ? seconds : 10) * 10) {
                events.add(seconds > 0 ? "waited " + seconds + " s" : "!! a reply still awaited after 10 s, by thread " + busy);
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            settle();
            busy = null;
            for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                for (StackTraceElement frame : thread.getValue()) {
                    if (frame.getClassName().matches("okhttp3\\.RealCall.*|sun\\.net\\.www\\.protocol\\.http\\.HttpURLConnection.*")) busy = thread.getKey().getName();
                }
            }
            quiet = busy != null ? 0 : quiet + 1;
        }
    }

    /** A page of the current WebView navigating to the URL: its client decides, else the page loads. */
    private void navigate(final String url) {
        WebView web = null;
        for (View v : visibleViews()) web = v instanceof WebView ? (WebView) v : web;
        WebViewClient client = web == null ? null : shadowOf(web).getWebViewClient();
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        if (web == null) {
            events.add("!! no WebView shows");
        } else if (client == null || !client.shouldOverrideUrlLoading(web, request)) {
            DownloadListener listener = shadowOf(web).getDownloadListener();
            String agent = web.getSettings().getUserAgentString();
            String[] reply = listener == null ? null : reply(url, agent);   // a WebView asks the server first
            if (reply != null && (reply[0].startsWith("attachment") || !reply[1].matches("(text|image|audio|video)/.*|.*(html|xml|json).*"))) {
                listener.onDownloadStart(url, agent, reply[0], reply[1], Long.parseLong(reply[2]));   // a file: not shown, handed on
                events.add("download offered: " + url + " (" + reply[1] + ")");
            } else {
                web.loadUrl(url);   // settle() tells the clients that the page loaded
            }
        }
    }

    /** Content-Disposition, type and length of the server's reply to a GET of the URL; null when nothing answers. */
    private static String[] reply(String url, String agent) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestProperty("User-Agent", agent);
            c.getResponseCode();
            String[] reply = {Objects.toString(c.getHeaderField("Content-Disposition"), ""),
                    Objects.toString(c.getContentType(), "text/html").replaceFirst(";.*", "").trim(), String.valueOf(c.getContentLengthLong())};
            c.disconnect();
            return reply;
        } catch (IOException e) {
            return null;
        }
    }

    /** What the system's DownloadManager does with a request: fetches its URL into its destination, then tells the app. */
    private void download(long id, DownloadManager.Request enqueued) {
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(enqueued);
        File file = new File(request.getDestination().getPath());
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
            for (Pair<String, String> header : request.getRequestHeaders()) c.setRequestProperty(header.first, header.second);
            file.getParentFile().mkdirs();
            try (InputStream in = c.getInputStream()) {
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            request.setTotalSize(file.length());
            request.setBytesSoFar(file.length());
            request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            events.add("download " + id + " saved: " + file + " (" + file.length() + " bytes)");
        } catch (IOException e) {
            request.setStatus(DownloadManager.STATUS_FAILED);
            events.add("download " + id + " failed: " + e);
        }
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).setPackage(pkg).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
    }

    /** A push message arriving: the app's FirebaseMessagingService gets a RemoteMessage of the pairs. */
    private void push(String pairs) throws Exception {
        Bundle data = new Bundle();
        for (String pair : pairs.split("&")) {
            if (pair.indexOf('=') > 0) data.putString(pair.substring(0, pair.indexOf('=')).trim(), pair.substring(pair.indexOf('=') + 1));
        }
        toMessagingService(service -> service.onMessageReceived(new RemoteMessage(data)));
    }

    /** The app's FirebaseMessagingService, created for one delivery (a message or a new token) and destroyed after it. */
    private void toMessagingService(Consumer<FirebaseMessagingService> delivery) throws Exception {
        ServiceInfo[] services = pm.getPackageInfo(pkg, PackageManager.GET_SERVICES).services;
        for (ServiceInfo s : services == null ? new ServiceInfo[0] : services) {
            Class<?> c = appClass(s.name, FirebaseMessagingService.class);
            if (c == null) continue;
            ServiceController<? extends Service> service = Robolectric.buildService(c.asSubclass(Service.class)).create();
            delivery.accept((FirebaseMessagingService) service.get());
            service.destroy();
            return;
        }
        events.add("!! the manifest declares no FirebaseMessagingService that compiles");
    }

    /** Runs what is due on the main looper, and does what Android does for what the app asked. */
    private void settle() throws Exception {
        for (boolean changed = true; changed; ) {
            shadowOf(Looper.getMainLooper()).idle();
            changed = false;
            for (View v : visibleViews()) {   // each URL loaded in a WebView: its clients see the page start and finish
                String url = v instanceof WebView ? shadowOf((WebView) v).getLastLoadedUrl() : null;
                Integer loads = url == null ? null : ((LoadingWebView) Shadow.extract(v)).loads;
                if (url == null || loads.equals(pagesLoaded.put((WebView) v, loads)) || url.startsWith("javascript:")) continue;
                WebViewClient client = shadowOf((WebView) v).getWebViewClient();
                if (client != null) client.onPageStarted((WebView) v, url, null);
                if (client != null) client.onPageFinished((WebView) v, url);
                events.add("page loaded: " + url);
                changed = true;
            }
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; changed = true) {
                Class<?> c = appClass(intent.getComponent() == null ? "" : intent.getComponent().getClassName(), Service.class);
                events.add(c == null ? "service outside the app: " + intent : "service " + c.getSimpleName() + " started");
                if (c != null) Robolectric.buildService(c.asSubclass(Service.class), intent).create().startCommand(0, ++startIds);
            }
            for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; changed = true) {
                ComponentName component = intent.getComponent();
                ResolveInfo resolved = component == null ? pm.resolveActivity(intent, 0) : null;
                String name = component != null && pkg.equals(component.getPackageName()) ? component.getClassName()
                        : resolved != null && pkg.equals(resolved.activityInfo.packageName) ? resolved.activityInfo.name : "";
                if (appClass(name, Activity.class) != null) {
                    launch(name, intent);
                } else if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {   // the system's prompt
                    prompt = intent;
                    asker = top();
                    events.add("permission prompt: " + String.join(", ", intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
                } else {
                    events.add("started outside the app: " + intent + (intent.getData() == null ? "" : " on " + intent.getDataString()));
                }
            }
            for (long id = 0; id <= downloads.getRequestCount(); id++) {   // the ids count up from 0 (or 1)
                DownloadManager.Request request = downloads.getRequest(id);
                if (request == null || !downloadsDone.add(request)) continue;
                download(id, request);
                changed = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (!stack.get(i).get().isFinishing()) continue;
                finish(i);
                changed = true;
            }
        }
    }

    /** Starts the activity on the stack, under the launch flags that the app's intent carries. */
    private void launch(String name, Intent intent) {
        Class<? extends Activity> c = appClass(name, Activity.class).asSubclass(Activity.class);
        int flags = intent.getFlags(), at = stack.size() - 1;
        while (at >= 0 && stack.get(at).get().getClass() != c) at--;
        boolean singleTop = (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        int keep = (flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 ? 0
                : at >= 0 && (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 ? at + (singleTop ? 1 : 0) : stack.size();
        while (stack.size() > keep) finish(stack.size() - 1);
        ActivityController<?> top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (top != null && top.get().getClass() == c && singleTop) {
            top.pause().newIntent(intent).resume();
            events.add("new intent to " + c.getSimpleName());
            return;
        }
        if (top != null) top.pause();
        stack.add(Robolectric.buildActivity(c, intent).setup());
        if (top != null) top.stop();
        events.add("activity " + c.getSimpleName() + " started");
    }

    /** Destroys the activity; when it was on top, the one below comes back. */
    private void finish(int i) {
        ActivityController<?> c = stack.remove(i);
        if (i == stack.size()) c.pause().stop();
        c.destroy();
        if (i == stack.size() && !stack.isEmpty()) stack.get(i - 1).restart().resume();
        events.add("activity " + c.get().getClass().getSimpleName() + " finished" + (stack.isEmpty() ? ": the app is closed" : ""));
    }

    private Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** The windows showing, bottom first: the resumed activity, then each dialog shown over it. */
    private List<Window.Callback> windows() {
        List<Window.Callback> windows = new ArrayList<>();
        if (top() != null) windows.add(top());
        for (Dialog d : ShadowDialog.getShownDialogs()) {   // a dialog shows with its activity
            Context c = d.getContext();
            while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
            if (d.isShowing() && (c == top() || !(c instanceof Activity)) && !windows.contains(d)) windows.add(d);
        }
        return windows;
    }

    private static Window window(Window.Callback c) {
        return c instanceof Activity ? ((Activity) c).getWindow() : ((Dialog) c).getWindow();
    }

    /** The showing window of that root view, or null. */
    private Window.Callback windowOf(View root) {
        for (Window.Callback c : windows()) {
            if (window(c).getDecorView() == root) return c;
        }
        return null;
    }

    /** The visible views of all windows (or of one root), bottom window first, parents before children. */
    private List<View> visibleViews() {
        List<View> views = new ArrayList<>();
        for (Window.Callback c : windows()) visibleViews(window(c).getDecorView(), views);
        return views;
    }

    private static List<View> visibleViews(View v, List<View> views) {
        if (v.getVisibility() != View.VISIBLE) return views;
        views.add(v);
        for (int i = 0; v instanceof ViewGroup && !(v instanceof WebView) && i < ((ViewGroup) v).getChildCount(); i++) {
            visibleViews(((ViewGroup) v).getChildAt(i), views);
        }
        return views;
    }

    /** The visible view of that id name, else (orText) the one showing that text; the top window's first. */
    private View find(String key, boolean orText) {
        View byId = null, byText = null;
        for (View v : visibleViews()) {
            if (key.equals(idName(v))) byId = v;
            if (key.equalsIgnoreCase(text(v)) || key.equalsIgnoreCase(String.valueOf(v.getContentDescription()))) byText = v;
        }
        return byId != null || !orText ? byId : byText;
    }

    private static String text(View v) {
        return v instanceof TextView ? ((TextView) v).getText().toString().trim() : null;
    }

    private static String idName(View v) {
        try {   // ids made at run time (package 0) have no name
            return v.getId() == View.NO_ID || v.getId() >>> 24 == 0 ? null : v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Prints the screen: activity, fragments, toast, notifications, each window's visible views; draws it. */
    private void screen(int n, String step) throws Exception {
        StringBuilder out = new StringBuilder(String.format("%n== %02d %s ==%n", n, step));
        for (String e : events) out.append("   ").append(e).append('\n');
        events.clear();
        out.append("activity ").append(top() == null ? "(none)" : top().getClass().getSimpleName());
        for (int i = stack.size() - 2; i >= 0; i--) out.append(" < ").append(stack.get(i).get().getClass().getSimpleName());
        out.append('\n');
        if (top() instanceof FragmentActivity) {
            StringBuilder f = fragments(((FragmentActivity) top()).getSupportFragmentManager().getFragments(), new StringBuilder());
            out.append(f.length() == 0 ? "" : "fragments" + f + "\n");
        }
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            out.append("toast \"").append(ShadowToast.getTextOfLatestToast()).append("\"\n");
        }
        for (StatusBarNotification sbn : notifications.getActiveNotifications()) {
            Bundle x = sbn.getNotification().extras;
            out.append("notification \"").append(x.getCharSequence(Notification.EXTRA_TITLE)).append("\" \"")
                    .append(x.getCharSequence(Notification.EXTRA_TEXT)).append("\"\n");
        }
        for (Window.Callback c : windows()) {
            out.append(c instanceof Activity ? "window " : "dialog ").append(c.getClass().getSimpleName()).append('\n');
            for (View v : visibleViews(window(c).getDecorView(), new ArrayList<View>())) describe(v, out);
        }
        String name = step.replaceAll("[^A-Za-z0-9_.=-]+", "_");
        File png = new File(screens, String.format("%02d-%s.png", n, name.substring(0, Math.min(name.length(), 40))));
        if (top() != null && top().getWindow().getDecorView().getWidth() > 0) out.append("png ").append(draw(png)).append('\n');
        System.out.print(out);
        System.out.flush();
    }

    /** The fragments added and not hidden, each with its child fragments in brackets. */
    private static StringBuilder fragments(List<Fragment> list, StringBuilder out) {
        for (Fragment f : list) {
            if (!f.isAdded() || f.isHidden()) continue;
            out.append(' ').append(f.getClass().getSimpleName()).append(f instanceof DialogFragment ? "(dialog)" : "");
            StringBuilder inner = fragments(f.getChildFragmentManager().getFragments(), new StringBuilder());
            out.append(inner.length() == 0 ? "" : " [" + inner.toString().trim() + "]");
        }
        return out;
    }

    /** One line for a view that has an id of the app, a text, a hint or a checked state, or that the guidance SDK shows. */
    private static void describe(View v, StringBuilder out) {
        String id = idName(v), text = text(v);
        CharSequence hint = v instanceof TextView ? ((TextView) v).getHint() : v instanceof TextInputLayout ? ((TextInputLayout) v).getHint() : null;
        boolean checkable = v instanceof Checkable && (!(v instanceof Button) || v instanceof CompoundButton);
        if ((id == null || "android".equals(v.getResources().getResourcePackageName(v.getId())))
                && (text == null || text.isEmpty()) && hint == null && !checkable && !(v instanceof WebView)
                && !v.getClass().getName().startsWith("is.leap.android.")) return;
        out.append("  ").append(id == null ? "" : id + " ").append(v.getClass().getSimpleName())
                .append(text == null || text.isEmpty() ? "" : " \"" + clip(text) + "\"")
                .append(hint == null ? "" : " hint=\"" + clip(hint.toString()) + "\"")
                .append(v instanceof WebView ? " url=" + shadowOf((WebView) v).getLastLoadedUrl() : "")
                .append(checkable ? (((Checkable) v).isChecked() ? " [checked]" : " [unchecked]") : "")
                .append(v.isEnabled() ? "" : " [disabled]").append('\n');
    }

    private static String clip(String s) {
        s = s.replace("\n", "\\n");
        return s.length() > 80 ? s.substring(0, 77) + "..." : s;
    }

    /** The activity's window, then each dialog's window centred over it, dimmed behind as it asks. */
    private File draw(File png) throws Exception {
        View base = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (Window.Callback c : windows()) {
            View root = window(c).getDecorView();
            WindowManager.LayoutParams lp = window(c).getAttributes();
            if (root != base && (lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) canvas.drawColor(Color.argb((int) (255 * lp.dimAmount), 0, 0, 0));
            canvas.save();
            canvas.translate((base.getWidth() - root.getWidth()) / 2f, (base.getHeight() - root.getHeight()) / 2f);
            root.draw(canvas);
            canvas.restore();
        }
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }
}
