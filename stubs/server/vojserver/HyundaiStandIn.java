/*
 * Authorize maps a one-time code to the user, token swaps it for a bearer token, and every other
 * path needs that token.
 */
package vojserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 현대 커넥티드카 API (로그인, 차량 목록, 누적 주행거리, 연동 해지) 의 간단한 대체. VojServer 가 /api/v1/ 에 건다.
 * 아이디와 비밀번호가 비어 있지 않으면 로그인을 받아 주고, 코드 하나로 토큰 하나, 계정마다 차 한 대를 준다.
 */
class HyundaiStandIn {
    private static final Map<String, String> codes = new HashMap<>(), tokens = new HashMap<>();

    static synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> form = new HashMap<>();
        for (String kv : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) form.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String user = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null;
        String msg = "\"msgId\":\"" + UUID.randomUUID() + "\"";
        if (path.equals("/api/v1/user/oauth2/authorize")) {
            String id = form.get("username"), pw = form.get("password");
            if (id == null || id.isEmpty() || pw == null || pw.isEmpty()) { send(ex, 401, "{\"error\":\"invalid_user\"}"); return; }
            String code = UUID.randomUUID().toString();
            codes.put(code, id);
            send(ex, 200, "{\"code\":\"" + code + "\"}");
        } else if (path.equals("/api/v1/user/oauth2/token")) {
            String id = "authorization_code".equals(form.get("grant_type")) ? codes.remove(form.get("code")) : null;
            if (id == null) { send(ex, 400, "{\"error\":\"invalid_grant\"}"); return; }
            String token = UUID.randomUUID().toString();
            tokens.put(token, id);
            // Tokens here never expire despite expires_in, and the refresh token is not kept, so
            // only the authorization_code grant works, unlike OAuth 2.0 servers, which accept a
            // refresh_token grant.
            send(ex, 200, "{\"access_token\":\"" + token + "\",\"token_type\":\"Bearer\",\"refresh_token\":\"" + UUID.randomUUID() + "\",\"expires_in\":86400}");
        } else if (user == null) {
            send(ex, 401, "{\"errCode\":\"4002\",\"errMsg\":\"invalid token\"}");
        } else if (path.equals("/api/v1/car/profile/carlist")) {
            send(ex, 200, "{\"cars\":[{\"carId\":\"car-" + Math.abs(user.hashCode()) + "\",\"carName\":\"아반떼\"}]," + msg + "}");
        } else if (path.matches("/api/v1/car/status/[^/]+/odometer")) {
            send(ex, 200, "{\"value\":12345.6,\"unit\":\"km\",\"timestamp\":" + System.currentTimeMillis() + "," + msg + "}");
        } else if (path.equals("/api/v1/user/agreement") && ex.getRequestMethod().equals("DELETE")) {
            tokens.remove(auth.substring(7));
            send(ex, 200, "{" + msg + "}");
        } else {
            send(ex, 404, "{}");
        }
    }

    private static void send(HttpExchange ex, int code, String json) throws IOException {
        byte[] data = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, data.length);
        ex.getResponseBody().write(data);
        ex.close();
    }
}
