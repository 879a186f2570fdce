/*
 * Sends one POST per request call, with the parameter object serialized to JSON by a shared Gson
 * as the body. parse turns the reply back into the caller's result class on a Volley worker
 * thread. The outcome then reaches the listener on the main thread: isMessage or showError first
 * closes any progress dialog, and then one of onMessage, onSuccess or onError runs with the
 * original parameter. VolleyMultipartHelper also uses the static gson, RETRY_POLICY, parse,
 * isMessage and showError, so changing them alters both helpers.
 */
package com.dalvera.volley;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.dalvera.voj.result.BaseResult;
import com.dalvera.voj.util.JAlertDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;

/**
 * 파라미터 객체를 JSON 으로 POST 하고 응답을 결과 클래스로 받는다.
 * resultMessage 가 있으면 onMessage, 없으면 onSuccess, 통신/파싱 실패는 onError.
 * 플래그: 요청 중 프로그레스 표시, 서버 메세지 다이얼로그, 네트워크 오류 다이얼로그.
 */
public class VolleyJsonHelper<P, R extends BaseResult> {

    /**
     * Date fields are written and read only in this pattern. A server date in any other layout
     * makes Gson throw, which parse turns into a ParseError, so the caller gets onError.
     */
    static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    private static final String NETWORK_ERROR_MESSAGE = "네트워크 연결 상태를 확인해 주세요.";
    // POST 가 두 번 처리되지 않도록 재시도 없이 넉넉히 기다린다.
    static final DefaultRetryPolicy RETRY_POLICY = new DefaultRetryPolicy(30000, 0, 1f);

    /**
     * Used only for the progress dialog and the alert dialogs shown on behalf of requests.
     */
    private FragmentActivity activity;

    public VolleyJsonHelper(FragmentActivity activity) {
        this.activity = activity;
    }

    public <Q extends P, S extends R> void request(String url, final Q param, final Class<S> resultClass, final VolleyJsonHelperListener<? super Q, ? super S> listener,
                                                   boolean showProgress, final boolean showMessage, final boolean showError) {
        // Because Q may be a subtype of P and the listener accepts any supertype of Q and S, one
        // listener implementation can serve several parameter and result types.
        Request<S> request = new JsonRequest<S>(Request.Method.POST, url, gson.toJson(param), new Response.Listener<S>() {
            @Override
            public void onResponse(S result) {
                // A non-empty resultMessage takes precedence even when the rest of the result is
                // filled, so onSuccess only ever sees results with a null or empty message.
                if (isMessage(activity, result, showMessage)) {
                    listener.onMessage(param, result);
                } else {
                    listener.onSuccess(param, result);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The progress dialog is closed for every error, whether or not showError is set,
                // and before onError runs.
                showError(activity, showError);
                listener.onError(param, error);
            }
        }) {
            @Override
            protected Response<S> parseNetworkResponse(NetworkResponse response) {
                // Runs on a Volley worker thread, so nothing in parse may touch views.
                return parse(response, resultClass);
            }
        };
        request.setRetryPolicy(RETRY_POLICY);
        if (showProgress) {
            // The only matching dismiss calls are in isMessage and showError, which run when the
            // outcome is delivered.
            VolleyDialog.showProgressDialog(activity, null);
        }
        VolleyQueue.getRequestQueue().add(request);
    }

    // 진행 표시를 닫고, resultMessage 가 있으면 (요청한 때는 다이얼로그로 보이고) true
    static boolean isMessage(FragmentActivity activity, BaseResult result, boolean showMessage) {
        VolleyDialog.dismissProgressDialog();
        // TextUtils.isEmpty treats null and "" alike, so a reply without a resultMessage field
        // counts as success. result is not null here, because parse reports a null parse as an
        // error.
        if (TextUtils.isEmpty(result.getResultMessage())) {
            return false;
        }
        if (showMessage) {
            JAlertDialog.showMessage(activity, result.getResultMessage());
        }
        return true;
    }

    // 진행 표시를 닫고, 요청한 때는 네트워크 오류 다이얼로그
    static void showError(FragmentActivity activity, boolean showError) {
        VolleyDialog.dismissProgressDialog();
        if (showError) {
            JAlertDialog.showMessage(activity, NETWORK_ERROR_MESSAGE);
        }
    }

    // 헤더의 charset 과 관계없이 UTF-8 로 읽는다.
    static <S> Response<S> parse(NetworkResponse response, Class<S> resultClass) {
        try {
            // Gson returns null for an empty body, and that becomes a ParseError instead of a null
            // result for the listener. Malformed JSON throws JsonSyntaxException, a
            // RuntimeException, which is caught below.
            S result = gson.fromJson(new String(response.data, StandardCharsets.UTF_8), resultClass);
            if (result == null) {
                return Response.error(new ParseError(response));
            }
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (RuntimeException e) {
            return Response.error(new ParseError(e));
        }
    }

    /**
     * Volley delivers to these methods on the main thread, passing the same param object that was
     * given to request.
     */
    public interface VolleyJsonHelperListener<P, R> {
        void onSuccess(P param, R result);

        void onMessage(P param, R result);

        void onError(P param, VolleyError error);
    }
}
