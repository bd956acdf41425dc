// Test stand-in: the web side of the code's placeholder cloud hosts (api.example, weather.example, ...).
package com.TorteRel.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * One HTTP server per address the JVM's hosts file gives the placeholder hosts, on port 80 (the port the code's URLs
 * name); hosts at the same address share its server, each on its own paths. The server outlives Robolectric's
 * sandboxes, so it is kept in the system properties; each stand-in server registers its paths with {@link #handle},
 * replacing an earlier handler. The same paths are also served over HTTPS on port 443, with a self-signed
 * certificate for api.example that keytool makes in target/ and that the test JVM is made to trust.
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

    /** The HTTPS server on port 443 of the host's address. */
    static synchronized HttpServer secure(String host) {
        try {
            InetAddress address = InetAddress.getByName(host);
            String key = "standin.https." + address.getHostAddress();
            HttpsServer server = (HttpsServer) System.getProperties().get(key);
            if (server == null) {
                server = HttpsServer.create(new InetSocketAddress(address, 443), 0);
                server.setHttpsConfigurator(new HttpsConfigurator(tls()));
                server.start();
                System.getProperties().put(key, server);
            }
            return server;
        } catch (IOException | GeneralSecurityException | InterruptedException e) {
            throw new IllegalStateException("cannot listen securely for " + host, e);
        }
    }

    /** The TLS context holding the stand-ins' key, which the JVM's HTTPS connections are made to trust. */
    private static SSLContext tls() throws IOException, GeneralSecurityException, InterruptedException {
        File file = new File("target/standin-tls.p12");
        if (!file.exists() && new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", file.getPath(), "-storetype", "PKCS12", "-storepass", "standin", "-alias", "standin",
                "-keyalg", "RSA", "-dname", "CN=api.example", "-ext", "SAN=dns:api.example", "-validity", "3650")
                .inheritIO().start().waitFor() != 0) throw new IOException("keytool failed");
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            store.load(in, "standin".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, "standin".toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        return tls;
    }

    public static void handle(String host, String path, HttpHandler handler) {
        for (HttpServer server : new HttpServer[] {on(host), secure(host)}) {
            try {
                server.removeContext(path);
            } catch (IllegalArgumentException noContextYet) {
                // first registration
            }
            server.createContext(path, handler);
        }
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
        // An empty text sends length 0, which this server takes as a chunked body of any length,
        // not Content-Length: 0; -1 would mean no body.
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
