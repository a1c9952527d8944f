package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in infrastructure, not app code: the one HTTPS server that serves every stand-in host of
 * this machine (the shop's backend, the guidance service...). It listens on the loopback address
 * that the hosts file gives localhost, port 443, and hands each request to the handler registered
 * for the request's Host header. The host names reach it through -Djdk.net.hosts.file (the pom's
 * hosts.file, stubs/host/hosts; a copy on another 127.x address lets two runs go at once).
 *
 * Its certificate is made at start by keytool, self-signed, with a subject alternative name for
 * each name in that hosts file and each registered host. The run trusts it through
 * javax.net.ssl.trustStore: start() puts the certificate in a trust store file and points that
 * property at it. Under Robolectric, Conscrypt is the first security provider, so OkHttp builds
 * its trust manager from Conscrypt's default TrustManagerFactory, which reads that property (as
 * the JDK's does), whenever a client is made after start(). HttpsURLConnection, which keeps the
 * SSL context of its first use, gets a default socket factory that trusts the certificate.
 *
 * The server and the host table live in the JVM's system properties, so that every class loader
 * (each Robolectric sandbox, the start host outside them) shares one server on the one port.
 */
public final class Https {

    /** A handler whose state reset() brings back to its shipped data. */
    public interface Stateful {
        void reset();
    }

    private static final String HOSTS_KEY = "standin.https.hosts";
    private static final String SERVER_KEY = "standin.https.server";
    private static final String OFF_KEY = "standin.https.off";
    private static final String PASSWORD = "standin";

    private static final List<Stateful> stateful = new ArrayList<>();

    private Https() {
    }

    /** Serves the given host name (as the Host header names it) by the handler, from now on. */
    public static synchronized void register(String host, HttpHandler handler) {
        hosts().put(host.toLowerCase(), handler);
        if (handler instanceof Stateful && !stateful.contains(handler)) {
            stateful.add((Stateful) handler);
        }
    }

    /** Brings every stateful handler registered here back to its shipped data. */
    public static synchronized void reset() {
        for (Stateful s : stateful) {
            s.reset();
        }
    }

    /** Starts the server unless it already runs in this JVM. */
    public static void start() {
        synchronized (System.class) {
            if (System.getProperties().get(SERVER_KEY) != null) {
                return;
            }
            try {
                File dir = Files.createTempDirectory("standin-tls").toFile();
                dir.deleteOnExit();
                File keys = makeKeyStore(dir);
                KeyStore keyStore = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(keys)) {
                    keyStore.load(in, PASSWORD.toCharArray());
                }
                trust(keyStore, dir);

                KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
                kmf.init(keyStore, PASSWORD.toCharArray());
                SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
                tls.init(kmf.getKeyManagers(), null, null);
                prepareSunJsse(tls);

                serve(new HttpsConfigurator(tls), Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "standin-https");
                    t.setDaemon(true);
                    return t;
                }));
            } catch (Exception e) {
                throw new IllegalStateException("stand-in HTTPS server did not start", e);
            }
        }
    }

    /** Off: the port closes and refuses connections, as for a device with no network; on: it listens again. */
    public static void listen(boolean on) throws IOException, InterruptedException {
        synchronized (System.class) {
            HttpsServer server = (HttpsServer) System.getProperties().get(SERVER_KEY);
            if (server == null || on != System.getProperties().containsKey(OFF_KEY)) {
                return;
            }
            if (on) {
                System.getProperties().remove(OFF_KEY);
                serve(server.getHttpsConfigurator(), server.getExecutor());
            } else {
                System.getProperties().put(OFF_KEY, Boolean.TRUE);
                server.stop(0);
            }
        }
    }

    private static void serve(HttpsConfigurator tls, Executor executor) throws IOException, InterruptedException {
        HttpsServer server = bind();
        server.setHttpsConfigurator(tls);
        server.createContext("/", Https::dispatch);
        server.setExecutor(executor);
        server.start();
        System.getProperties().put(SERVER_KEY, server);
    }

    /** Port 443 is the machine's: while another run holds it, this one waits (up to 10 minutes). */
    private static HttpsServer bind() throws IOException, InterruptedException {
        long end = System.currentTimeMillis() + 600_000;
        while (true) {
            try {
                return HttpsServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), 443), 50);
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                System.err.println("stand-in HTTPS: port 443 is taken (another run?), waiting");
                Thread.sleep(2000);
            }
        }
    }

    /**
     * SunJSSE sets up its named curves once per JVM, from the first provider of EC parameters.
     * Robolectric puts Conscrypt first, which can't describe the binary-field curves, and that
     * set-up then fails for good. So the server's first engine is made with Conscrypt set aside.
     */
    private static void prepareSunJsse(SSLContext tls) {
        Provider[] providers = Security.getProviders();
        List<Integer> positions = new ArrayList<>();
        for (int i = 0; i < providers.length; i++) {
            if (providers[i].getName().startsWith("Conscrypt")) {
                positions.add(i);
                Security.removeProvider(providers[i].getName());
            }
        }
        try {
            tls.createSSLEngine();
        } finally {
            for (int i : positions) {
                Security.insertProviderAt(providers[i], i + 1);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, HttpHandler> hosts() {
        synchronized (System.class) {
            Object map = System.getProperties().get(HOSTS_KEY);
            if (map == null) {
                map = new ConcurrentHashMap<String, HttpHandler>();
                System.getProperties().put(HOSTS_KEY, map);
            }
            return (Map<String, HttpHandler>) map;
        }
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
        HttpHandler handler = hosts().get(host);
        try {
            if (handler != null) {
                handler.handle(exchange);
            } else {
                send(exchange, 421, "text/plain", "no stand-in serves " + host);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /** Sends a whole answer; for handlers. */
    public static void send(HttpExchange exchange, int code, String contentType, String body)
            throws IOException {
        send(exchange, code, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange exchange, int code, String contentType, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** The request body as text; for handlers. */
    public static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static File makeKeyStore(File dir) throws IOException, InterruptedException {
        Set<String> names = new TreeSet<>(hosts().keySet());
        String hostsFile = System.getProperty("jdk.net.hosts.file");
        if (hostsFile != null && new File(hostsFile).isFile()) {
            for (String line : Files.readAllLines(Paths.get(hostsFile))) {
                String[] fields = line.replaceFirst("#.*", "").trim().split("\\s+");
                for (int i = 1; i < fields.length; i++) {
                    names.add(fields[i].toLowerCase());
                }
            }
        }
        StringBuilder san = new StringBuilder();
        for (String name : names) {
            san.append(san.length() == 0 ? "SAN=" : ",").append("dns:").append(name);
        }
        File keys = new File(dir, "server.p12");
        List<String> cmd = new ArrayList<>();
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        for (String a : new String[] {keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "7", "-dname", "CN=stand-in hosts",
                "-storetype", "PKCS12", "-keystore", keys.getPath(),
                "-storepass", PASSWORD, "-keypass", PASSWORD}) {
            cmd.add(a);
        }
        if (san.length() > 0) {
            cmd.add("-ext");
            cmd.add(san.toString());
        }
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(readAll(p.getInputStream()), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed: " + out);
        }
        keys.deleteOnExit();
        return keys;
    }

    private static void trust(KeyStore keyStore, File dir) throws Exception {
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("standin", keyStore.getCertificate("standin"));
        File file = new File(dir, "trust.p12");
        try (OutputStream out = new FileOutputStream(file)) {
            trusted.store(out, PASSWORD.toCharArray());
        }
        file.deleteOnExit();
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // HttpsURLConnection keeps the default SSLContext of its first use, which may come before
        // start(); its later connections get a factory that trusts the certificate too.
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
