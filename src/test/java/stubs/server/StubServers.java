package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.jsoup.Jsoup;

/**
 * Starts the stand-in server (stubs/server) once for the whole test JVM, as a child JVM: Robolectric's
 * Conscrypt and a JDK-TLS server in one JVM don't get along. Its state lives as long as the JVM, so each
 * test works with its own data (another line, coupon or card) where it changes the state.
 */
public final class StubServers {
    private static final String STARTED = "stubs.server.started";

    private StubServers() {
    }

    /** The id token that the stand-in's push provisioning holds for a device token, or null. */
    public static String provisioned(String deviceToken) throws Exception {
        String answer = Jsoup.connect("https://release.server.example:9133/provi/v1/endpoint")
            .data("device_token", String.valueOf(deviceToken)).ignoreContentType(true).execute().body();
        JsonElement idToken = JsonParser.parseString(answer).getAsJsonObject().get("id_token");
        return idToken == null || idToken.isJsonNull() ? null : idToken.getAsString();
    }

    public static synchronized void start() throws Exception {
        // a system property, not a static field: Robolectric loads test classes in more than one class loader
        if (System.getProperty(STARTED) != null) {
            return;
        }
        String cp = System.getProperty("java.class.path") + File.pathSeparator
            // Gson from the system class loader: under Robolectric its own copy has no code source
            + new File(ClassLoader.getSystemClassLoader().loadClass(Gson.class.getName())
                .getProtectionDomain().getCodeSource().getLocation().toURI());
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
            "-Dstubs.ip=" + System.getProperty("stubs.ip", "127.0.0.1"), "-Dstubs.endWithParent=true", "-cp", cp,
            "stubs.server.StubServer", "target/stubs-server.jks", "stubs/server").redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        StringBuilder log = new StringBuilder();
        for (String line; (line = out.readLine()) != null && !line.equals("stub server ready"); ) {
            log.append(line).append('\n');
        }
        if (!server.isAlive()) {
            throw new IllegalStateException("stand-in server did not start:\n" + log);
        }
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        Thread drain = new Thread(() -> {
            try {
                while (out.readLine() != null) {
                    // keep the child's pipe from filling up
                }
            } catch (Exception ignored) {
                // the server stopped
            }
        });
        drain.setDaemon(true);
        drain.start();
        System.setProperty(STARTED, "1");
    }
}
