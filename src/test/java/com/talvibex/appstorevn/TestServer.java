package com.talvibex.appstorevn;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * An in-test HTTP server behind the JVM's proxy setting, so every URL the app asks for (its own
 * server's and the SDK's fixed ones) reaches it. Replies are chosen by the first registered key
 * that the request's absolute URL contains; a handler returning null answers 500, one returning
 * REDIRECT + url answers 302 to url. https URLs come through a CONNECT tunnel (the JVM's https proxy
 * setting) to the same replies behind TLS, with a certificate made here for the test run and trusted.
 */
public class TestServer {
    /** One request as the server saw it: method, absolute URL and body. */
    public static class Request {
        public final String method;
        public final String url;
        public final String body;

        Request(String method, String url, String body) {
            this.method = method;
            this.url = url;
            this.body = body;
        }
    }

    /** A reply starting with this prefix answers 302 with the rest as its Location. */
    public static final String REDIRECT = "302 ";

    public final List<Request> requests = new CopyOnWriteArrayList<>();
    private final Map<String, Function<Request, String>> routes = new ConcurrentHashMap<>();
    private final List<String> order = new CopyOnWriteArrayList<>();
    private static SSLContext tls;
    private HttpServer server;
    private HttpsServer secure;
    private ServerSocket tunnel;
    private String oldHost;
    private String oldPort;

    public TestServer start() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        HttpHandler handler = exchange -> {
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            try (InputStream is = exchange.getRequestBody()) {
                is.transferTo(in);
            }
            String url = exchange.getRequestURI().toString();
            if (!url.startsWith("http")) {
                url = (exchange instanceof HttpsExchange ? "https://" : "http://")
                        + exchange.getRequestHeaders().getFirst("Host") + url;
            }
            Request request = new Request(exchange.getRequestMethod(), url, in.toString(StandardCharsets.UTF_8));
            requests.add(request);
            String reply = null;
            for (String key : order) {
                if (url.contains(key)) {
                    reply = routes.get(key).apply(request);
                    break;
                }
            }
            int code = reply == null ? 500 : 200;
            if (reply != null && reply.startsWith(REDIRECT)) {
                exchange.getResponseHeaders().add("Location", reply.substring(REDIRECT.length()));
                reply = "";
                code = 302;
            }
            byte[] body = (reply == null ? "" : reply).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        };
        server.createContext("/", handler);
        server.start();
        secure = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        secure.setHttpsConfigurator(new HttpsConfigurator(tls()));
        secure.createContext("/", handler);
        secure.start();
        tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::tunnel);
        accept.setDaemon(true);
        accept.start();
        oldHost = System.getProperty("http.proxyHost");
        oldPort = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        System.setProperty("https.proxyHost", "localhost");
        System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
        return this;
    }

    /** Each CONNECT is answered, then its bytes go both ways to the TLS server. */
    private void tunnel() {
        while (!tunnel.isClosed()) {
            try {
                Socket client = tunnel.accept();
                InputStream in = client.getInputStream();
                for (int ends = 0, c; ends < 4 && (c = in.read()) >= 0; ) {
                    ends = c == '\r' || c == '\n' ? ends + 1 : 0;
                }
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                Socket inner = new Socket(InetAddress.getLoopbackAddress(), secure.getAddress().getPort());
                pipe(in, inner);
                pipe(inner.getInputStream(), client);
            } catch (IOException e) {
                // closed
            }
        }
    }

    private static void pipe(InputStream from, Socket to) {
        Thread copy = new Thread(() -> {
            try (Socket out = to) {
                from.transferTo(out.getOutputStream());
            } catch (IOException e) {
                // one side closed
            }
        });
        copy.setDaemon(true);
        copy.start();
    }

    /** A key made once per run with the JDK's keytool for the SDK's https hosts, and trusted by https connections. */
    private static synchronized SSLContext tls() throws Exception {
        if (tls == null) {
            File store = File.createTempFile("stub", ".p12");
            store.delete();
            store.deleteOnExit();
            new ProcessBuilder("keytool", "-genkeypair", "-keyalg", "RSA", "-alias", "stub", "-dname", "CN=stub",
                    "-validity", "2", "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "stubpass",
                    "-ext", "SAN=dns:tool.push-sdk.example,dns:api.promo-service.example").inheritIO().start().waitFor();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, "stubpass".toCharArray());
            }
            tls = trust(keys, "stubpass".toCharArray());
        }
        return tls;
    }

    /** An SSL context with the store's keys that trusts its certificates; https connections use it from now on. */
    public static SSLContext trust(KeyStore store, char[] password) throws Exception {
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        return context;
    }

    /** Answers every URL containing key with the handler's reply. */
    public TestServer on(String key, Function<Request, String> handler) {
        order.remove(key);
        order.add(key);
        routes.put(key, handler);
        return this;
    }

    /** Answers every URL containing key with the same JSON. */
    public TestServer on(String key, String json) {
        return on(key, request -> json);
    }

    /** The requests whose URL contains key. */
    public List<Request> find(String key) {
        List<Request> found = new CopyOnWriteArrayList<>();
        for (Request request : requests) {
            if (request.url.contains(key)) {
                found.add(request);
            }
        }
        return found;
    }

    public void stop() {
        restore("http.proxyHost", oldHost);
        restore("http.proxyPort", oldPort);
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        server.stop(0);
        secure.stop(0);
        try {
            tunnel.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    /** Idles Robolectric's paused main looper until done holds; false after 15 s. */
    public static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
