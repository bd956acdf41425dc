// Test stand-in: the web side of the code's placeholder cloud hosts (api.example, weather.example, ...).
package com.TorteRel.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP server per address the JVM's hosts file gives the placeholder hosts, on port 80 (the port the code's URLs
 * name); hosts at the same address share its server, each on its own paths. The server outlives Robolectric's
 * sandboxes, so it is kept in the system properties; each stand-in server registers its paths with {@link #handle},
 * replacing an earlier handler.
 */
public class HttpHost {

    public static synchronized HttpServer on(String host) {
        try {
            InetAddress address = InetAddress.getByName(host);
            String key = "standin.http." + address.getHostAddress();
            HttpServer server = (HttpServer) System.getProperties().get(key);
            if (server == null) {
                server = HttpServer.create(new InetSocketAddress(address, 80), 0);
                server.start();
                System.getProperties().put(key, server);
            }
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen for " + host, e);
        }
    }

    public static void handle(String host, String path, HttpHandler handler) {
        HttpServer server = on(host);
        try {
            server.removeContext(path);
        } catch (IllegalArgumentException noContextYet) {
            // first registration
        }
        server.createContext(path, handler);
    }

    /** Stops the host's server, so that its address takes no more connections. */
    public static synchronized void close(String host) {
        HttpServer server = on(host);
        System.getProperties().values().remove(server);
        server.stop(0);
    }

    public static String body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The request's form fields, from its url-encoded body. */
    static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body(exchange).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        return form;
    }

    public static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
