package com.ralrolix.calltapp;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralrolix.calltapp.utils.HttpRequest;
import com.ralrolix.calltapp.utils.HttpThread;
import com.ralrolix.calltapp.utils.ThreadPoolUtil;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;

import static com.ralrolix.calltapp.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

    private final HttpRequest request = new HttpRequest();

    @Test
    public void getAnswersJsonOrAnError() throws Exception {
        HttpServer server = server(200, "{\"ok\":true}");
        assertEquals("{\"ok\":true}", request.request(url(server), HttpRequest.Method.GET, null));
        server.stop(0);

        server = server(200, "plain text");
        JSONObject notJson = new JSONObject(request.request(url(server), HttpRequest.Method.GET, null));
        // A body that is not JSON comes back wrapped as errorCode 999, with the raw text in
        // message.
        assertEquals(999, notJson.getInt("errorCode"));
        assertTrue(notJson.getString("message").contains("plain text"));
        server.stop(0);

        // With the server stopped, the connection failure is reported as the same 999 error
        // object.
        assertEquals(999, new JSONObject(request.request(url(server), HttpRequest.Method.GET, null)).getInt("errorCode"));

        server = server(200, null);
        // This reply is not JSON either, so it comes back in message. A GET puts its params in the
        // query string, so the server sees ?a=1.
        String sent = new JSONObject(request.request(url(server), HttpRequest.Method.GET, Collections.<String, Object>singletonMap("a", 1))).getString("message");
        server.stop(0);
        assertTrue(sent, sent.endsWith("GET\r\n"));
        awaitRequest(url(server) + "?a=1");
    }

    @Test
    public void postSendsItsParams() throws Exception {
        HttpServer server = server(200, null);
        // A POST sends its params as a form body, "a=1".
        assertEquals("POST a=1", request.request(url(server), HttpRequest.Method.POST, Collections.<String, Object>singletonMap("a", 1)));
        server.stop(0);
        // With no server and no params, a POST returns null rather than an error object.
        assertNull(request.request(url(server), HttpRequest.Method.POST, null));
    }

    @Test
    public void httpThreadHandsTheAnswerToItsHandler() throws Exception {
        HttpServer server = server(200, "{\"ok\":true}");
        final Object[] answer = new Object[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                answer[0] = message.obj;
            }
        };
        ThreadPoolUtil.execute(new HttpThread(handler, url(server), HttpRequest.Method.GET, null));
        // HttpThread runs on a pool thread. Sleep real time for the network, then idle the looper
        // so the posted message is handled, for up to 200 rounds (about 4 s).
        for (int i = 0; i < 200 && answer[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        server.stop(0);
        assertEquals("{\"ok\":true}", answer[0]);
    }
}
