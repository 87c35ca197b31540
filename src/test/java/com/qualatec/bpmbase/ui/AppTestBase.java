/*
 * Base for Robolectric tests that run MainActivity against a local HTTP server. Each test gets a
 * fresh server on a free port. Its handler records the cookies of every request by path and
 * answers from a map the test fills in. Helpers start the activity, simulate connectivity changes,
 * reach the page bridge, and wait for background work by idling the main looper.
 */
package com.qualatec.bpmbase.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import android.support.v4.content.FileProvider;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The app as the manifest joins it, against a JDK HttpServer on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    HttpServer server;
    /** path to an answer: status code and body */
    final Map<String, Object[]> answers = new ConcurrentHashMap<>();
    /** path of each request to the cookie it sent ("" for none) */
    final Map<String, String> requests = new ConcurrentHashMap<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Several Cookie headers are joined with ";", and a request with none is stored as "".
            // So containsKey tells whether a path was requested at all.
            requests.put(path, String.join(";", exchange.getRequestHeaders().getOrDefault("Cookie", List.of())));
            Object[] answer = answers.getOrDefault(path, new Object[] { 404, new byte[0] });
            byte[] body = (byte[]) answer[1];
            // Unmapped paths answer 404 with no body. A length of -1 tells HttpServer there is no
            // body, since 0 would mean a chunked body.
            exchange.sendResponseHeaders((Integer) answer[0], body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    /** FileProvider keeps its roots from the first test; each test has its own files folder */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    MainActivity start(Intent intent) {
        // Takes the activity through creation, start and resume before returning it.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** MainActivity on a start address of the test server, after the connectivity broadcast */
    MainActivity startOnline() {
        // The start address travels in the "result" extra, the same key ScanActivity returns.
        MainActivity activity = start(new Intent().putExtra("result", url("/bpm/page")));
        connectivity(true);
        return activity;
    }

    static MainActivity.JsBridge bridge(MainActivity activity) {
        return (MainActivity.JsBridge) shadowOf(activity.webView).getJavascriptInterface("QualatecBPM");
    }

    void connectivity(boolean connected) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        // Sends the connectivity broadcast, then idles the main looper so registered receivers run
        // before this returns.
        context.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** idles the main looper until the condition holds (background HTTP), 10 s at most */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The last idle runs even on timeout. waitUntil never fails by itself, so the caller's
        // assertions report a condition that was never met.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
