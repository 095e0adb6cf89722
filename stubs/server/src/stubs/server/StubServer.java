/*
 * Stand-in for the real servers of the app (stubs/): one HTTPS server on 127.0.0.1:443 and
 * :9133 that answers every fictitious *.example host the app calls, told apart by the Host header and
 * the path. Every answer is computed from the data set in stubs/server/data.json and the state that
 * the calls change. Not the carrier's servers: a small working replacement for tests and tries.
 *
 * Start: java -cp <classes:gson> stubs.server.StubServer <keystore.jks> <datadir> [port...]
 */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    /** One request: host without port, normalised path, query and form parameters, cookies. */
    static final class Req {
        String host, path, method, body;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, String> cookies = new LinkedHashMap<>();
        HttpExchange ex;

        String p(String name) {
            return params.get(name);
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        JsonObject json() {
            try {
                JsonElement e = JsonParser.parseString(body);
                return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                return new JsonObject();
            }
        }
    }

    /** One answer. */
    static final class Resp {
        int status = 200;
        String type = "text/xml; charset=UTF-8";
        byte[] body = new byte[0];
        final Map<String, java.util.List<String>> headers = new LinkedHashMap<>();

        static Resp of(String type, String text) {
            Resp r = new Resp();
            r.type = type;
            r.body = text.getBytes(StandardCharsets.UTF_8);
            return r;
        }

        static Resp xml(String text) {
            return of("text/xml; charset=UTF-8", text);
        }

        static Resp html(String text) {
            return of("text/html; charset=UTF-8", text);
        }

        static Resp json(String text) {
            return of("application/json; charset=UTF-8", text);
        }

        static Resp redirect(int status, String location) {
            Resp r = html("<html><body><a href=\"" + Xml.esc(location) + "\">moved</a></body></html>");
            r.status = status;
            r.header("Location", location);
            return r;
        }

        static Resp status(int status, String text) {
            Resp r = of("text/plain; charset=UTF-8", text);
            r.status = status;
            return r;
        }

        Resp header(String name, String value) {
            headers.computeIfAbsent(name, k -> new java.util.ArrayList<>()).add(value);
            return this;
        }
    }

    static final DateTimeFormatter RFC1123 = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", java.util.Locale.ENGLISH);

    final State state;

    StubServer(State state) {
        this.state = state;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: StubServer <keystore.jks> <datadir> [port...]");
            System.exit(2);
        }
        System.setProperty("java.awt.headless", "true");
        Path dataDir = Paths.get(args[1]);
        JsonObject data = JsonParser.parseString(
            new String(Files.readAllBytes(dataDir.resolve("data.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        StubServer server = new StubServer(new State(data, dataDir));
        SSLContext ssl = sslContext(args[0], "changeit".toCharArray());
        int[] ports = args.length > 2 ? new int[args.length - 2] : new int[] {443, 9133};
        for (int i = 2; i < args.length; i++) {
            ports[i - 2] = Integer.parseInt(args[i]);
        }
        for (int port : ports) {
            HttpsServer https = HttpsServer.create(new InetSocketAddress(System.getProperty("stubs.ip", "127.0.0.1"), port), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", server::handle);
            https.setExecutor(Executors.newFixedThreadPool(4));
            https.start();
        }
        System.out.println("stub server ready");
        System.out.flush();
        if (Boolean.getBoolean("stubs.endWithParent")) {
            // started by a test JVM: end with it, even when surefire kills that JVM
            ProcessHandle.current().parent().ifPresent(parent -> parent.onExit().thenRun(() -> System.exit(0)));
        }
    }

    static SSLContext sslContext(String keyStore, char[] password) throws Exception {
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    void handle(HttpExchange ex) {
        Resp resp;
        try {
            Req req = parse(ex);
            synchronized (state) {
                resp = Routes.route(state, req);
            }
            if (resp == null) {
                resp = Resp.status(404, "no such path on " + req.host + ": " + req.path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            resp = Resp.status(500, String.valueOf(e));
        }
        try {
            resp.headers.forEach((k, v) -> ex.getResponseHeaders().put(k, v));
            ex.getResponseHeaders().set("Content-Type", resp.type);
            ex.getResponseHeaders().set("Date", RFC1123.format(ZonedDateTime.now(ZoneOffset.UTC)));
            boolean noBody = "HEAD".equals(ex.getRequestMethod()) || resp.body.length == 0;
            ex.sendResponseHeaders(resp.status, noBody ? -1 : resp.body.length);
            if (!noBody) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(resp.body);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    static Req parse(HttpExchange ex) throws Exception {
        Req req = new Req();
        req.ex = ex;
        String host = ex.getRequestHeaders().getFirst("Host");
        host = host == null ? "localhost" : host.toLowerCase();
        req.host = host.contains(":") ? host.substring(0, host.indexOf(':')) : host;
        req.method = ex.getRequestMethod();
        // some of the app's URLs hold "//appapi": one slash stands for several
        req.path = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
        form(ex.getRequestURI().getRawQuery(), req.params);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            in.transferTo(buf);
        }
        req.body = buf.toString(StandardCharsets.UTF_8);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            form(req.body, req.params);
        }
        for (String line : ex.getRequestHeaders().getOrDefault("Cookie", java.util.List.of())) {
            for (String c : line.split(";")) {
                int eq = c.indexOf('=');
                if (eq > 0) {
                    req.cookies.put(c.substring(0, eq).trim(), c.substring(eq + 1).trim());
                }
            }
        }
        return req;
    }

    static void form(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(dec(k), dec(v));
        }
    }

    static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static String enc(String s) {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
    }
}
