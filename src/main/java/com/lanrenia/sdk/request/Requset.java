/*
 * Sends the SDK's backend calls over HttpURLConnection and turns each reply into a single
 * callback. get and post merge the caller's params with YConfig.PARAMS into a UTF-8 form string,
 * send it as a query or a form body, then parse the reply and route it by its code and by the type
 * of its data field. upload posts raw bytes and returns the reply text unparsed. All three share
 * send, which reads the whole body, error bodies included, before dropping the connection.
 */
package com.lanrenia.sdk.request;

import com.lanrenia.sdk.callback.YApiCallBack;
import com.lanrenia.sdk.config.YConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's HTTP client. Requests run on the caller's thread; each carries its params plus
 * YConfig.PARAMS. A reply is {"code":200,"message":"…","data":…}.
 */
public class Requset {
    /**
     * The backend's address, without a trailing slash.
     */
    public static String BaseURL = "http://api.shop.example";

    public static void get(String path, Map<String, String> params, YApiCallBack back) {
        request("GET", path, params, back);
    }

    /**
     * Same path as get, but the form travels in the request body, so no param appears in the URL.
     */
    public static void post(String path, Map<String, String> params, YApiCallBack back) {
        request("POST", path, params, back);
    }

    /**
     * Sends a file to the backend's upload path and returns the reply's text.
     */
    public static String upload(byte[] data) {
        // A transport failure becomes a JSON text shaped like a server reply with code 500, so
        // callers read one format either way; null comes back only if building that JSON fails.
        try {
            return send("POST", BaseURL + "/v1/file/upload", "application/octet-stream", data);
        } catch (IOException e) {
            try {
                return new JSONObject().put("code", 500).put("message", "上传失败:" + e.getMessage()).toString();
            } catch (JSONException ex) {
                return null;
            }
        }
    }

    /**
     * Each path below makes one callback call: onErro for a transport failure, unparsable text or
     * a code other than 200, and otherwise the onSuccess overload matching data's type.
     */
    private static void request(String method, String path, Map<String, String> params, YApiCallBack back) {
        String reply;
        try {
            String form = form(params);
            // GET appends the form after '?', so params {a=1} on path /v1/x ask for
            // BaseURL/v1/x?a=1 plus the YConfig.PARAMS pairs.
            if (method.equals("GET")) {
                reply = send(method, BaseURL + path + "?" + form, null, null);
            } else {
                reply = send(method, BaseURL + path, "application/x-www-form-urlencoded;charset=UTF-8",
                        form.getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            back.onErro("网络请求失败:" + e.getMessage());
            return;
        }
        JSONObject json;
        try {
            // A body that is not a JSON object, such as an HTML error page, ends here rather than
            // at the code check.
            json = new JSONObject(reply);
        } catch (JSONException e) {
            back.onErro("数据解析异常");
            return;
        }
        // optInt gives 0 for a missing or non-numeric code, so such replies are errors; optString
        // gives an empty message when none is sent.
        if (json.optInt("code") != 200) {
            back.onErro(json.optString("message"));
            return;
        }
        // opt returns null for a missing key and JSONObject.NULL for an explicit null, and both
        // become an empty string below; numbers reach the String overload through toString, so 12
        // becomes "12".
        Object data = json.opt("data");
        if (data instanceof JSONObject) {
            back.onSuccess((JSONObject) data);
        } else if (data instanceof JSONArray) {
            back.onSuccess((JSONArray) data);
        } else if (data instanceof Boolean) {
            back.onSuccess(((Boolean) data).booleanValue());
        } else {
            back.onSuccess(data == null || data == JSONObject.NULL ? "" : data.toString());
        }
    }

    /**
     * The caller's params win on equal keys because putAll runs second, e.g. PARAMS {channel=a}
     * with params {channel=b} sends channel=b; null values are skipped, and HashMap leaves the
     * pair order unfixed.
     */
    private static String form(Map<String, String> params) throws UnsupportedEncodingException {
        Map<String, Object> all = new HashMap<>(YConfig.PARAMS);
        all.putAll(params);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : all.entrySet()) {
            if (e.getValue() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Keys and values are URL-encoded in UTF-8, so a space becomes + and an & inside a
            // value becomes %26, keeping the pairs apart.
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
        }
        return sb.toString();
    }

    private static String send(String method, String url, String contentType, byte[] body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // 10 seconds to connect and 15 between reads; a timeout reaches the caller as an
            // IOException.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod(method);
            // A null body, as for GET, skips output entirely, so no Content-Type header is set.
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            // Status 400 and above is read from the error stream so the server's JSON message
            // still reaches request; only when that stream is null does the call fail with the
            // status.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in == null) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            in.close();
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            conn.disconnect();
        }
    }
}
