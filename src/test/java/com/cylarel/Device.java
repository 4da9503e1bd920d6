package com.cylarel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import android.os.Environment;

import androidx.core.content.FileProvider;

import com.cylarel.n_tube.n_util.Constants;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * What the tests need of a device: a SIM, a local web server, and time passing on the main thread
 * while background work and started services run.
 */
public class Device {
    /** Path to body of what the local server answers; any other path gets 404. */
    public final Map<String, byte[]> pages = new ConcurrentHashMap<>();
    private final List<HttpServer> servers = new ArrayList<>();
    private SSLSocketFactory tlsBefore;

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A phone with a ready SIM from the US, as MainActivity expects to run on. */
    public static void simCard() {
        TelephonyManager telephony = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setSimCountryIso("us");
    }

    /**
     * A device's external storage stays where it is, but Robolectric gives each test a new one
     * while classes keep what they read first: Constants its path, FileProvider its roots.
     */
    public static void newStorage() {
        Constants.BasePath = Environment.getExternalStorageDirectory().getPath() + "/";
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    public String serve() throws IOException {
        return "http://127.0.0.1:" + start(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
    }

    /**
     * The same pages over https, for links that the app completes with https://, under a
     * certificate for 127.0.0.1 that https connections trust until stop; gives "127.0.0.1:port".
     */
    public String serveSecure() throws Exception {
        File store = new File(System.getProperty("java.io.tmpdir"), "device-" + System.nanoTime() + ".p12");
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "device", "-keyalg", "RSA",
                "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-keystore", store.getPath(), "-storepass", "device")
                .inheritIO().start().waitFor();
        KeyStore keys = KeyStore.getInstance(store, "device".toCharArray());
        store.delete();
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
        keyManagers.init(keys, "device".toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX");
        trust.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(keyManagers.getKeyManagers(), trust.getTrustManagers(), null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        tlsBefore = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        return "127.0.0.1:" + start(https);
    }

    private int start(HttpServer server) {
        server.createContext("/", exchange -> {
            byte[] body = pages.get(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        servers.add(server);
        return server.getAddress().getPort();
    }

    public void stop() {
        servers.forEach(server -> server.stop(0));
        if (tlsBefore != null) {
            HttpsURLConnection.setDefaultSSLSocketFactory(tlsBefore);
        }
    }

    /** Lets time pass, running started services, until the condition holds; fails after 20 s. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }
}
