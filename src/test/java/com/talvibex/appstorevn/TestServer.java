package com.talvibex.appstorevn;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

/**
 * An in-test HTTP server behind the JVM's proxy setting, so every URL the app asks for (its own
 * server's and the SDK's fixed ones) reaches it. Replies are chosen by the first registered key
 * that the request's absolute URL contains; a handler returning null answers 500, one returning
 * REDIRECT + url answers 302 to url.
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
    private HttpServer server;
    private String oldHost;
    private String oldPort;

    public TestServer start() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            try (InputStream is = exchange.getRequestBody()) {
                is.transferTo(in);
            }
            String url = exchange.getRequestURI().toString();
            if (!url.startsWith("http")) {
                url = "http://" + exchange.getRequestHeaders().getFirst("Host") + url;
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
        });
        server.start();
        oldHost = System.getProperty("http.proxyHost");
        oldPort = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return this;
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
        server.stop(0);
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
