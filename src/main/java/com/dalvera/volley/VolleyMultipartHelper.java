/*
 * Collects text fields and local file paths on the helper instance, then POSTs them as one
 * multipart/form-data body, which getBody builds only when Volley sends the request. Text parts go
 * first and file parts second, each in insertion order, followed by the closing boundary. Parsing,
 * the retry policy, progress handling and the dialogs reuse VolleyJsonHelper's static members. So
 * a non-empty resultMessage still goes to onMessage, and a network or parse failure goes to
 * onError. The maps are never cleared, so a helper used for a second request sends the earlier
 * fields again.
 */
package com.dalvera.volley;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalvera.voj.result.BaseResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * addParam 의 글자와 addFile 의 파일(로컬 경로)을 multipart/form-data 로 POST 하고 응답을 결과 클래스로 받는다.
 * 값이 null 인 글자와 읽을 수 없는 경로(빈 값, http 주소)의 파일은 보내지 않는다. 응답 처리는 VolleyJsonHelper 와 같다.
 */
public class VolleyMultipartHelper<R extends BaseResult> {

    /**
     * The Content-Type header and every delimiter written in getBody both use this one value, so
     * the header and the body always agree.
     */
    private static final String BOUNDARY = "----VojMultipartBoundary";

    private FragmentActivity activity;
    /**
     * LinkedHashMap keeps the parts in insertion order; adding the same name again replaces the
     * value but keeps its first position.
     */
    private Map<String, String> params = new LinkedHashMap<>();
    /**
     * Maps part names to local file paths, which are opened only while the body is built.
     */
    private Map<String, String> files = new LinkedHashMap<>();

    public VolleyMultipartHelper(FragmentActivity activity) {
        this.activity = activity;
    }

    public void addParam(String name, String value) {
        params.put(name, value);
    }

    public void addFile(String name, String path) {
        files.put(name, path);
    }

    public void request(String url, final Class<R> resultClass, final VolleyMultipartHelperListener<R> listener,
                        boolean showProgress, final boolean showMessage, final boolean showError) {
        Request<R> request = new Request<R>(Request.Method.POST, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyJsonHelper.showError(activity, showError);
                listener.onError(error);
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "multipart/form-data; boundary=" + BOUNDARY;
            }

            @Override
            public byte[] getBody() {
                // For addParam("seq", "0") the part is the boundary line with a leading "--", then
                // the line Content-Disposition: form-data; name="seq", then an empty line, then 0
                // followed by CRLF.
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try {
                    for (Map.Entry<String, String> param : params.entrySet()) {
                        // A null value drops the field entirely rather than sending an empty
                        // string.
                        if (param.getValue() != null) {
                            writePart(out, "name=\"" + param.getKey() + "\"\r\n", param.getValue().getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    for (Map.Entry<String, String> file : files.entrySet()) {
                        // A null or empty path becomes new File(""), which is not a regular file,
                        // and a URL string names no local file, so both are skipped without any
                        // error. The filename sent is only the last path segment, from getName.
                        File f = new File(TextUtils.isEmpty(file.getValue()) ? "" : file.getValue());
                        if (f.isFile()) {
                            writePart(out, "name=\"" + file.getKey() + "\"; filename=\"" + f.getName() + "\"\r\nContent-Type: application/octet-stream\r\n", readFile(f));
                        }
                    }
                    // The closing delimiter is the boundary with two extra dashes; it tells the
                    // server that the last part has ended.
                    out.write(("--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // If a read throws, the parts written up to that point, without the closing
                // delimiter, become the body.
                return out.toByteArray();
            }

            @Override
            protected Response<R> parseNetworkResponse(NetworkResponse response) {
                return VolleyJsonHelper.parse(response, resultClass);
            }

            @Override
            protected void deliverResponse(R result) {
                if (VolleyJsonHelper.isMessage(activity, result, showMessage)) {
                    listener.onMessage(result);
                } else {
                    listener.onSuccess(result);
                }
            }
        };
        request.setRetryPolicy(VolleyJsonHelper.RETRY_POLICY);
        if (showProgress) {
            VolleyDialog.showProgressDialog(activity, null);
        }
        VolleyQueue.getRequestQueue().add(request);
    }

    /**
     * disposition must end with CRLF; the CRLF written after it makes the blank line that
     * separates the part headers from the data.
     */
    private static void writePart(ByteArrayOutputStream out, String disposition, byte[] data) throws IOException {
        out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; " + disposition + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(data);
        out.write("\r\n".getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Reads the whole file into memory, 8192 bytes at a time. read returns -1 at end of stream,
     * and the > 0 test ends the loop on that value.
     */
    private static byte[] readFile(File file) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        FileInputStream in = new FileInputStream(file);
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        in.close();
        return out.toByteArray();
    }

    /**
     * Same three outcomes as VolleyJsonHelperListener, without the parameter argument.
     */
    public interface VolleyMultipartHelperListener<R> {
        void onSuccess(R result);

        void onMessage(R result);

        void onError(VolleyError error);
    }
}
