package com.ralrolix.calltapp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telecom.TelecomManager;

import com.facebook.react.bridge.Promise;
import com.ralrolix.calltapp.react.MyReactPackage;
import com.ralrolix.calltapp.react.module.CommonModule;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTelecomManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the app's JS events and requests as the log shows them, and its start. */
final class TestSupport {

    /** The events the app sent to JS, as the JS side's stand-in logged them ("name data"). */
    static List<String> jsEvents() {
        // The events are in log order, so the last item is the latest event.
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ReactNativeJS")) {
            events.add(item.msg);
        }
        return events;
    }

    static String lastJsEvent() {
        List<String> events = jsEvents();
        // Throws IndexOutOfBoundsException when no event was logged.
        return events.get(events.size() - 1);
    }

    /** Waits for HttpRequest to log a GET whose URL contains the given text, and returns the log line. */
    static String awaitRequest(String part) throws InterruptedException {
        // Polls up to 200 times, 50 ms apart, about 10 s in all, before failing. The match is a
        // substring, so a part ending in id=1 would also match id=12.
        for (int i = 0; i < 200; i++) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("utils.HttpRequest")) {
                if (item.msg.contains(part)) {
                    return item.msg;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no request to " + part);
    }

    static MainActivity startMain(Intent intent) {
        // setup() takes the activity through create, start and resume.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static MainActivity startMain(String uri) {
        return startMain(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    /** A push message's time, minutes ago. */
    static String minutesAgo(int minutes) {
        // 60000L keeps the product a long; as an int, 35792 minutes would overflow. For example, 3
        // gives a time 180000 ms back, in the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - minutes * 60000L));
    }

    /** CommonModule as React Native makes it: from MyReactPackage, in MainApplication's React context. */
    static CommonModule commonModule() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // get(0): CommonModule must be MyReactPackage's first module. This builds a fresh module,
        // not the one the host holds.
        return (CommonModule) new MyReactPackage().createNativeModules(app.getReactNativeHost().getReactContext()).get(0);
    }

    static ShadowTelecomManager telecom() {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((TelecomManager) app.getSystemService(Context.TELECOM_SERVICE));
    }

    /** A local HTTP server: answers with the status and body given, or with the request's method and body when body is null. */
    static HttpServer server(final int status, final String body) throws IOException {
        // Port 0 lets the system pick a free port, which url() reads back.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                byte[] answer = (body != null ? body : exchange.getRequestMethod() + " " + request).getBytes(StandardCharsets.UTF_8);
                // A length of 0, as for an empty body, makes HttpServer send the answer chunked.
                exchange.sendResponseHeaders(status, answer.length);
                exchange.getResponseBody().write(answer);
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    static String url(HttpServer server) {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    /** A Promise that keeps what the native method answered. */
    static class Answer implements Promise {
        /**
         * Both stay null until an answer comes. reject keeps only the message, not the code.
         */
        Object value;
        String error;

        @Override
        public void resolve(Object value) {
            this.value = value;
        }

        @Override
        public void reject(String code, String message) {
            error = message;
        }
    }
}
