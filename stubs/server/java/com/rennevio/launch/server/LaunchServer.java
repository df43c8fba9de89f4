// A stand-in for the launch-ticket backend that can't be had: a small HTTP server with every endpoint of util/API under /launch.
package com.rennevio.launch.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Binds 127.0.0.1. Parameters come from the query string and from a form-urlencoded body,
 * merged. The work is done by LaunchBackend from launch-data.json, one request at a time.
 */
public class LaunchServer {

    private static final String TAG = LaunchServer.class.getSimpleName();
    private static final String CONTEXT_PATH = "/launch";

    /**
     * Payment id -> paid. No endpoint writes it (the gateway and bKash stand-ins answer unpaid);
     * only test code may put a payment here, e.g. paidPayments.put("PAY1001", true).
     */
    public final Map<String, Boolean> paidPayments = new ConcurrentHashMap<>();

    private final LaunchBackend backend = new LaunchBackend(LaunchData.load(), paidPayments);
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer httpServer;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private LaunchServer(int port) throws IOException {
        httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        httpServer.setExecutor(executor);
        httpServer.createContext(CONTEXT_PATH, this::handle);
        httpServer.start();
    }

    /** Port 0 takes any free port. */
    public static LaunchServer start(int port) {
        try {
            return new LaunchServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return httpServer.getAddress().getPort();
    }

    public void stop() {
        httpServer.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        LaunchServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("http://127.0.0.1:" + server.getPort() + CONTEXT_PATH);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 500;
        byte[] body;
        String contentType = "application/json; charset=utf-8";
        try {
            LaunchBackend.Params params = new LaunchBackend.Params();
            addForm(params, exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.contains("application/x-www-form-urlencoded")) {
                addForm(params, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            }
            String path = exchange.getRequestURI().getPath().substring(CONTEXT_PATH.length());
            LaunchBackend.Reply reply;
            synchronized (backend) {
                reply = backend.handle(path, params);
            }
            status = reply.status;
            if (reply.html != null) {
                contentType = "text/html; charset=utf-8";
                body = reply.html.getBytes(StandardCharsets.UTF_8);
            } else {
                body = gson.toJson(reply.json).getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            body = ("{\"error\":{\"code\":500,\"message\":\"Server error.\",\"messages\":[\"Server error.\"]}}")
                    .getBytes(StandardCharsets.UTF_8);
        }
        System.out.println(TAG + ": " + exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " -> " + status);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void addForm(LaunchBackend.Params params, String form) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int equals = pair.indexOf('=');
            String key = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8);
            String value = equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8);
            params.add(key, value);
        }
    }
}
