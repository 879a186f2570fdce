/*
 * Runs VolleyJsonHelper requests against an embedded HttpServer and records which listener
 * callback fires. The server answers according to the last path segment: a result with an empty
 * message, a result with a message, or an HTTP 500. Together the tests show that an empty
 * resultMessage goes to onSuccess as the requested result class, that a message goes to onMessage
 * and shows a dialog, and that an HTTP failure goes to onError.
 */
package com.dalvera.volley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.VolleyError;
import com.dalvera.voj.param.SetUserParam;
import com.dalvera.voj.result.BaseResult;
import com.dalvera.voj.result.SetUserResult;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VolleyJsonHelperTest {

    private static HttpServer server;
    /**
     * Body of the most recent request; each test reads it only after its own call has completed.
     */
    private static String received;

    // /api/{path}: 요청 본문을 기억하고 path 에 맞는 답을 charset 없는 헤더로 보낸다.
    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which call reads back from the server address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            received = body.toString(StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getPath();
            // A path ending in "taken" gets resultCode 1 with an empty message; any other path
            // gets resultCode 2 with a message.
            String answer = path.endsWith("taken") ? "{\"resultCode\":1,\"resultMessage\":\"\",\"user\":{\"uid\":\"김@voj.kr\"}}"
                    : "{\"resultCode\":2,\"resultMessage\":\"이미 가입된 아이디입니다.\"}";
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            // The header names no charset, so the Korean text must still decode correctly without
            // one.
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            // Only a path ending in "broken" answers with status 500; the body is sent either way.
            exchange.sendResponseHeaders(path.endsWith("broken") ? 500 : 200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    private List<Object> call(String path, boolean showMessage) throws Exception {
        final List<Object> calls = new ArrayList<>();
        SetUserParam param = new SetUserParam();
        param.setUid("김@voj.kr");
        // A real FragmentActivity gives the helper a context and somewhere to show its dialog.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new VolleyJsonHelper<SetUserParam, SetUserResult>(activity).request("http://127.0.0.1:" + server.getAddress().getPort() + "/api/" + path,
                param, SetUserResult.class, new VolleyJsonHelper.VolleyJsonHelperListener<SetUserParam, BaseResult>() {
                    @Override
                    public void onSuccess(SetUserParam p, BaseResult result) {
                        calls.add("success");
                        calls.add(result);
                    }

                    @Override
                    public void onMessage(SetUserParam p, BaseResult result) {
                        calls.add("message");
                        calls.add(result);
                    }

                    @Override
                    public void onError(SetUserParam p, VolleyError error) {
                        calls.add("error");
                    }
                }, false, showMessage, false);
        // Waits up to about 5 s, idling the looper so callbacks posted to the main thread run, and
        // returns as soon as any callback is recorded.
        for (int i = 0; i < 500 && calls.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return calls;
    }

    @Test
    public void answerWithoutMessageReachesOnSuccessAsTheResultClass() throws Exception {
        List<Object> calls = call("taken", true);
        assertEquals("success", calls.get(0));
        // The cast succeeds only if the helper parsed the answer as the SetUserResult class passed
        // to request.
        SetUserResult result = (SetUserResult) calls.get(1);
        assertEquals(1, result.getResultCode());
        assertEquals("김@voj.kr", result.getUser().getUid());
        // The body holds only the uid, so the parameter's unset fields are not sent.
        assertEquals("{\"uid\":\"김@voj.kr\"}", received);
    }

    @Test
    public void serverMessageGoesToOnMessageAndIsShown() throws Exception {
        List<Object> calls = call("refused", true);
        assertEquals("message", calls.get(0));
        assertEquals("이미 가입된 아이디입니다.", ((BaseResult) calls.get(1)).getResultMessage());
        // With showMessage true, the server's message is also shown in a dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void httpFailureGoesToOnError() throws Exception {
        assertEquals("error", call("broken", true).get(0));
    }
}
