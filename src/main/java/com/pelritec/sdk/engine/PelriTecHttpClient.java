/*
 * Sends HTTP GET and POST requests for the SDK and turns each outcome, including network failures,
 * into a PelriTecResponse; when no server body is used, the body is JSON text from
 * PelriTecResult.jsonFormat. GET requests and the Bundle form of post go through getOrPost on
 * HttpURLConnection, while the byte-array post and every postAsync call go through okHttpPost on
 * OkHttp. Request bodies are multipart/form-data text built by encodePostBody, or by signPostBody,
 * which sorts the fields and adds an MD5 sign field. The async variants run the synchronous call
 * inside a runnable handed to PelriTecThreadUtils and pass the result to the delegate.
 */
package com.pelritec.sdk.engine;

import android.os.Build;
import android.os.Bundle;
import android.webkit.WebSettings;

import com.pelritec.sdk.PelriTecConstant;
import com.pelritec.sdk.PelriTecDelegate;
import com.pelritec.sdk.model.PelriTecConfig;
import com.pelritec.sdk.model.PelriTecResult;
import com.pelritec.sdk.utils.PelriTecThreadUtils;
import com.pelritec.sdk.utils.PelriTecUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PelriTecHttpClient {

    /**
     * Multipart boundary shared by the Content-Type headers and by the body encoders; both must
     * use the same value or the server cannot split the fields.
     */
    private static String strBoundary = PelriTecConstant.S_HTTP_POST_BOUNDARY;
    /**
     * Timeout in seconds: getOrPost multiplies it by 1000 for milliseconds and okHttpPost passes
     * it with TimeUnit.SECONDS, so a value of 30 gives 30000 ms and 30 s.
     */
    private static int HTTP_TIME_OUT = PelriTecConstant.N_HTTP_TIME_OUT;
    /**
     * Appended straight onto the platform agent string with no separator; okHttpPost also adds
     * "OkHttp" after it.
     */
    private static String AGENT_SUFFIX = "QWHttpClient";
    /**
     * Target URL and optional headers, where each key may carry several values.
     */
    private class Request {
        public String url;
        public Map<String, List<String>> headers;

        public Request(String url, Map<String, List<String>> headers) {
            this.url = url;
            this.headers = headers;
        }
    }

    private class GET extends Request {
        public GET(String url, Map<String, List<String>> headers, Bundle params) {
            super(url, headers);
            // With params, the query string follows a '?'; for example, url "/p" with params
            // {a:"1"} gives "/p?a=1". A null Bundle leaves the URL untouched.
            this.url = (params != null) ? url + "?" + PelriTecHttpClient.encodeUrl(params) : url;
        }
    }

    /**
     * Carries a ready-made body whose length fixes the Content-Length in getOrPost.
     */
    private class POST extends Request {
        public byte[] body;

        public POST(String url, Map<String, List<String>> headers, byte[] body) {
            super(url, headers);
            this.body = body;
        }
    }

    /**
     * On API levels below 8, keep-alive is switched off through a process-wide system property, so
     * it affects every HttpURLConnection in the app, not just this client.
     */
    @SuppressWarnings("deprecation")
    public PelriTecHttpClient() {
        if (Integer.parseInt(Build.VERSION.SDK) < 8) {
            System.setProperty("http.keepAlive", "false");
        }
    }

    public PelriTecResponse get(String url, Bundle params) {
        return get(url, null, params);
    }

    /**
     * Blocks on network I/O. Android rejects network calls on the main thread, and that runtime
     * exception would end in the generic error branch of getOrPost.
     */
    public PelriTecResponse get(String url, Map<String, List<String>> headers, Bundle params) {
        return getOrPost(new GET(url, headers, params));
    }

    /**
     * Runs one request on HttpURLConnection and returns a response instead of throwing. For POST
     * error statuses and for each caught exception, the body is PelriTecResult.jsonFormat text and
     * the status is the HTTP code or a PelriTecConstant error code.
     */
    private PelriTecResponse getOrPost(Request request) {
        PelriTecResponse resp = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(request.url);
            urlConnection = (HttpURLConnection) url.openConnection();
            // Both timeouts take milliseconds, hence the factor of 1000.
            urlConnection.setConnectTimeout(HTTP_TIME_OUT * 1000);
            urlConnection.setReadTimeout(HTTP_TIME_OUT * 1000);
            if (request.headers != null) {
                // addRequestProperty keeps earlier values, so a key mapped to ["a","b"] sends both
                // values rather than only the last one.
                for (String key : request.headers.keySet())
                    for (String value : request.headers.get(key))
                        urlConnection.addRequestProperty(key, value);
            }

            // The User-Agent header represents the underlying OS/platform and the HTTP client in use.
            String agent = System.getProperties().getProperty("http.agent");
            agent += AGENT_SUFFIX;

            // Set after the caller's headers, so setRequestProperty replaces any User-Agent the
            // caller supplied.
            urlConnection.setRequestProperty("User-Agent", agent);

            if (request instanceof POST) {
                urlConnection.setRequestProperty("Connection", "Keep-Alive");
                urlConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary="
                        + strBoundary);

                byte[] body = ((POST) request).body;
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                // Streams the body without buffering it whole and sets Content-Length to
                // body.length; writing more bytes than that raises an IOException.
                urlConnection.setFixedLengthStreamingMode(body.length);
                OutputStream out = urlConnection.getOutputStream();
                out.write(body);

                // getResponseCode sends the request and reads the status. Any code outside 200–299
                // (for example 404, since 404 / 100 = 4) stops here with a JSON error body built
                // from the status and reason phrase, and the server's body is not read.
                int statusCode = urlConnection.getResponseCode();
                if (statusCode / 100 != 2) {
                    String message = urlConnection.getResponseMessage();
                    String json = PelriTecResult.jsonFormat(statusCode, message, null);
                    resp = new PelriTecResponse(statusCode, null, json.getBytes());
                }
            }

            // Reached for GET and for a successful POST. For a GET with an error status,
            // getInputStream throws, so that case ends in the IOException branch below.
            if (resp == null) {
                BufferedInputStream input = new BufferedInputStream(urlConnection.getInputStream());
                byte[] data = readStream(input);
                resp = new PelriTecResponse(urlConnection.getResponseCode(),
                        urlConnection.getHeaderFields(), data);
            }
        } catch (UnknownHostException e) {
            e.printStackTrace(System.err);
            String json = PelriTecResult.jsonFormat(PelriTecConstant.CODE_UNKNOWN_HOST, "网络连接失败,请检查网络", null);
            resp = new PelriTecResponse(PelriTecConstant.CODE_UNKNOWN_HOST, null, json.getBytes());
        }catch (SocketTimeoutException e) {
            e.printStackTrace(System.err);
            String json = PelriTecResult.jsonFormat(PelriTecConstant.CODE_NET_TIMEOUT, "请求超时,请重试", null);
            resp = new PelriTecResponse(PelriTecConstant.CODE_NET_TIMEOUT, null, json.getBytes());
        }catch (IOException e) {
            e.printStackTrace(System.err);
            String json = PelriTecResult.jsonFormat(PelriTecConstant.CODE_NET_IO_ERR, "数据获取失败,请稍后重试", null);
            resp = new PelriTecResponse(PelriTecConstant.CODE_NET_IO_ERR, null, json.getBytes());
        }catch (Exception e) {
            e.printStackTrace(System.err);
            String json = PelriTecResult.jsonFormat(PelriTecConstant.CODE_NET_UNKNOWN_ERR, "未知错误,请稍后重试", null);
            resp = new PelriTecResponse(PelriTecConstant.CODE_NET_UNKNOWN_ERR, null, json.getBytes());
        } finally {
            // Releases the connection on every path, including after an error response was built.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return resp;
    }

    /**
     * Builds the multipart body without a sign field and sends it through HttpURLConnection,
     * unlike the byte-array post, which uses OkHttp.
     */
    public PelriTecResponse post(String url, Bundle params) {
        String body = encodePostBody(params, strBoundary, "");
        return getOrPost(new POST(url, null, body.getBytes()));
    }

    /**
     * Posts a multipart body with OkHttp, using a fresh client per call with one timeout for
     * connect, read and write. Only status 200 counts as success, so a 201 or 204 gets the JSON
     * error body. Response headers are not copied, so the response ends up with an empty header
     * map.
     */
    private PelriTecResponse okHttpPost(String url, byte[] body) {
        PelriTecResponse resp = null;
        try {
            MediaType mediaType = MediaType.parse("multipart/form-data;boundary="
                    + strBoundary);

            // The User-Agent header represents the underlying OS/platform and the HTTP client in use.
            String agent = getUserAgent();
            // The agent from getUserAgent is already ASCII-escaped, which OkHttp needs because it
            // rejects header values containing control or non-ASCII characters.
            okhttp3.Request request = new okhttp3.Request.Builder()
                    .url(url)
                    .removeHeader("User-Agent")
                    .addHeader("User-Agent", agent + AGENT_SUFFIX + "OkHttp")
                    .post(RequestBody.create(mediaType, body))
                    .build();
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(HTTP_TIME_OUT, TimeUnit.SECONDS)
                    .readTimeout(HTTP_TIME_OUT, TimeUnit.SECONDS)
                    .writeTimeout(HTTP_TIME_OUT, TimeUnit.SECONDS)
                    .build();
            // execute blocks until the status line and headers arrive; connection failures surface
            // as the exceptions caught below.
            Response response = client.newCall(request).execute();
            int state = response.code();

            if (state != 200) {
                String message = response.message();
                String json = PelriTecResult.jsonFormat(state, message, null);
                resp = new PelriTecResponse(state, null, json.getBytes());
            }

            if (resp == null) {
                BufferedInputStream input = new BufferedInputStream(response.body().byteStream());
                byte[] data = readStream(input);
                resp = new PelriTecResponse(state,
                        null, data);
            }
        }catch (UnknownHostException e) {
            e.printStackTrace(System.err);
            String json = PelriTecResult.jsonFormat(PelriTecConstant.CODE_UNKNOWN_HOST, "网络连接失败,请检查网络", null);
            resp = new PelriTecResponse(PelriTecConstant.CODE_UNKNOWN_HOST, null, json.getBytes());
        }catch (SocketTimeoutException e) {
            e.printStackTrace(System.err);
            String json = PelriTecResult.jsonFormat(PelriTecConstant.CODE_NET_TIMEOUT, "请求超时,请重试", null);
            resp = new PelriTecResponse(PelriTecConstant.CODE_NET_TIMEOUT, null, json.getBytes());
        }catch (IOException e) {
            e.printStackTrace(System.err);
            String json = PelriTecResult.jsonFormat(PelriTecConstant.CODE_NET_IO_ERR, "数据获取失败,请稍后重试", null);
            resp = new PelriTecResponse(PelriTecConstant.CODE_NET_IO_ERR, null, json.getBytes());
        }catch (Exception e) {
            e.printStackTrace(System.err);
            String json = PelriTecResult.jsonFormat(PelriTecConstant.CODE_NET_UNKNOWN_ERR, "未知错误,请稍后重试", null);
            resp = new PelriTecResponse(PelriTecConstant.CODE_NET_UNKNOWN_ERR, null, json.getBytes());
        }
        return resp;
    }

    /**
     * Uses the WebView default agent on API 17 and up, with PelriTecConfig.s_Activity as the
     * Context. It falls back to the http.agent system property when that call throws or on older
     * devices.
     */
    private static String getUserAgent() {
        String agent = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                agent = WebSettings.getDefaultUserAgent(PelriTecConfig.s_Activity);
            } catch (Exception e) {
                agent = System.getProperty("http.agent");
            }
        }else {
            agent = System.getProperty("http.agent");
        }
        StringBuilder buffer = new StringBuilder();
        // Escape Unicode characters
        for (int i = 0, length = agent.length(); i < length; i++) {
            char c = agent.charAt(i);
            if ((c > '\u001f' && c < '\u007f')) {
                buffer.append(c);
            }else {
                buffer.append(String.format("\\u%04x", (int) c));
            }
        }
        return buffer.toString();
    }

    /**
     * Sends the given bytes unchanged as a multipart/form-data body through okHttpPost, so they
     * must already be framed with strBoundary.
     */
    public PelriTecResponse post(String url, Map<String, List<String>> headers, byte[] body) {
        return okHttpPost(url, body);
    }

    public void getAsync(final String url, final Bundle params,
                         final PelriTecDelegate.HttpRequestDelegate delegate){
        getAsync(url, null, params, delegate);
    }

    /**
     * Runs get inside a runnable handed to PelriTecThreadUtils.INSTANCE.cachedThreadPool. The
     * delegate is called from that same runnable, so it runs on whichever thread executes it, and
     * a null delegate discards the response.
     */
    public void getAsync(final String url, final Map<String, List<String>> headers,
                         final Bundle params, final PelriTecDelegate.HttpRequestDelegate delegate){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                PelriTecResponse response = get(url, headers, params);
                if (delegate != null){
                    delegate.response(response);
                }
            }
        };
        PelriTecThreadUtils.INSTANCE.cachedThreadPool(runnable);

    }

    public void postAsync(final String url, final Bundle params, final PelriTecDelegate.HttpRequestDelegate delegate){
        postAsync(url, null, params, delegate);
    }

    /**
     * Unlike post(url, params), this path signs the fields with signPostBody and sends them via
     * OkHttp; the body string is built on the caller's thread before the async hop.
     */
    public void postAsync(final String url, final Map<String, List<String>> headers,
                          final Bundle params, final PelriTecDelegate.HttpRequestDelegate delegate){
        String body = signPostBody(params, strBoundary, "");
        postAsync(url, headers, body.getBytes(), delegate);
    }

    /**
     * Same pattern as getAsync: the blocking post and the delegate callback both run inside the
     * runnable.
     */
    public void postAsync(final String url, final Map<String, List<String>> headers,
                          final byte[] body, final PelriTecDelegate.HttpRequestDelegate delegate){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                PelriTecResponse response = post(url, headers, body);
                if (delegate != null){
                    delegate.response(response);
                }
            }
        };
        PelriTecThreadUtils.INSTANCE.cachedThreadPool(runnable);
    }

    /**
     * Copies the stream into memory 1024 bytes at a time until read returns -1, so the whole body
     * is held in one array; an empty body yields a zero-length array.
     */
    private static byte[] readStream(BufferedInputStream inStream) throws IOException {
        byte[] buffer = new byte[1024];
        int len = -1;
        ByteArrayOutputStream outStream = new ByteArrayOutputStream(1024);
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }

        return outStream.toByteArray();
    }

    /**
     * Generate a URL encoded query string from a Bundle.
     *
     * @param bundle A Bundle.
     * @return A URL encoded query string. The returned string doesn't contain
     *         the leading '?'.
     */
    public static String encodeUrl(Bundle bundle) {
        // A null Bundle gives an empty string.
        if (bundle == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String key : bundle.keySet()) {
            // Only String values are sent, so an int or a nested Bundle is skipped silently; the
            // '&' logic below counts only the keys that are kept.
            if (!(bundle.get(key) instanceof String))
                continue;

            if (first) {
                first = false;
            } else {
                sb.append("&");
            }
            // The one-argument URLEncoder.encode uses the platform default charset and turns
            // spaces into '+'. For example, {q:"a b", n:"1"} gives "q=a+b&n=1", in keySet order.
            sb.append(URLEncoder.encode(key) + "=" + URLEncoder.encode(bundle.getString(key)));
        }
        return sb.toString();
    }

    /**
     * Generate a post body from a Bundle.
     *
     * @param bundle A Bundle.
     * @return A Post Body. The returned string is a series of TagValue pairs.
     */
    public static String encodePostBody(Bundle bundle, String strBoundary, String parentKey) {
        // A null Bundle yields an empty string, for top-level and nested calls alike.
        if (bundle == null)
            return "";
        String lineEnd = "\r\n";
        StringBuilder sb = new StringBuilder();
        // 嵌套的bundle接在外层的分隔符之后
        if (PelriTecUtils.isNullOrEmpty(parentKey)) {
            // Only the top-level call opens with a boundary. Nested calls (non-empty parentKey)
            // rely on the boundary line already written after the previous field, since every
            // field ends with one.
            sb.append("--" + strBoundary + lineEnd);
        }
        for (String key : bundle.keySet()) {
            Object obj = bundle.get(key);
            String value = "";
            // Nested keys are written as parent[child], so {user:{id:5}} produces a field named
            // user[id]; deeper nesting chains them, as in a[b][c].
            String queryKey = PelriTecUtils.isNullOrEmpty(parentKey)?key:(parentKey+"["+key+"]");

            if (obj instanceof Bundle){
                Bundle bundleObj = (Bundle)obj;
                sb.append(encodePostBody(bundleObj, strBoundary, queryKey));
                continue;
            } else if (obj instanceof String) {
                value = (String) obj;
            } else if (obj instanceof Integer || obj instanceof Float || obj instanceof Double
                    || obj instanceof Boolean) {
                // Numbers and booleans use their string form, so 2.5f becomes "2.5"; a null value
                // is sent as an empty field.
                value = obj + "";
            } else if (obj != null) {
                value = obj.toString();
            }

            // Each field is a header line, a blank line, the value, then CRLF and the next
            // boundary, which also opens the following field.
            sb.append("Content-Disposition: form-data; name=\"" + queryKey + "\"" + lineEnd + lineEnd);
            sb.append(value);
            sb.append(lineEnd + "--" + strBoundary + lineEnd);
        }

        // 结束分隔符 --boundary--
        if (PelriTecUtils.isNullOrEmpty(parentKey)) {
            // Drops the final CRLF and appends "--" plus CRLF, turning the last "--boundary\r\n"
            // into the closing "--boundary--\r\n"; for an empty top-level Bundle the output is
            // just that closing line.
            sb.setLength(sb.length() - lineEnd.length());
            sb.append("--" + lineEnd);
        }
        return sb.toString();
    }

    /**
     * Builds the same multipart form as encodePostBody, but with keys in
     * PelriTecUtils.alphabeticalOrder and an extra sign field. That field holds PelriTecUtils.md5
     * of the joined key=value text plus PelriTecConfig.signKey. It always opens with a boundary
     * and ends with the terminating one, whatever parentKey is.
     */
    public static String signPostBody(Bundle bundle, String strBoundary, String parentKey) {
        if (bundle == null)
            return "";

        String lineEnd = "\r\n";
        StringBuilder sb = new StringBuilder();
        StringBuilder md5builder = new StringBuilder();
        Set<String> keys = bundle.keySet();
        List<String> keyList = new ArrayList<String>();
        keyList.addAll(keys);
        Collections.sort(keyList, PelriTecUtils.alphabeticalOrder);
        sb.append("--" + strBoundary + lineEnd);
        for (String key : keyList) {
            Object obj = bundle.get(key);
            String value = "";
            String queryKey = PelriTecUtils.isNullOrEmpty(parentKey)?key:(parentKey+"["+key+"]");

            // Nested Bundles are encoded by encodePostBody in their own key order and are not
            // added to the signature text.
            if (obj instanceof Bundle){
                Bundle bundleObj = (Bundle)obj;
                sb.append(encodePostBody(bundleObj, strBoundary, queryKey));
                continue;
            } else if (obj instanceof String) {
                value = (String) obj;
            } else if (obj instanceof Integer || obj instanceof Float || obj instanceof Double
                    || obj instanceof Boolean) {
                value = obj + "";
            } else if (obj != null) {
                value = obj.toString();
            }

            sb.append("Content-Disposition: form-data; name=\"" + queryKey + "\"" + lineEnd + lineEnd);
            sb.append(value);
            sb.append(lineEnd + "--" + strBoundary + lineEnd);

            // The signature text uses UTF-8 URL-encoded values while the body carries raw values;
            // for a="1" and b="x y" it becomes "a=1&b=x+y&".
            try {
                md5builder.append(queryKey + "=" + URLEncoder.encode(value, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                md5builder.append(queryKey + "=" + value);
            }
            md5builder.append("&");
        }

        String signText = md5builder.toString();
        // Drops the trailing '&' and appends the key; Math.max keeps an empty key list from
        // failing, leaving just signKey as the text.
        signText = signText.substring(0, Math.max(0, signText.length() - 1)) + PelriTecConfig.signKey;
        String sign = PelriTecUtils.md5(signText);

        sb.append("Content-Disposition: form-data; name=\"sign\"" + lineEnd + lineEnd);
        sb.append(sign);
        // The sign field is always last and carries the terminating boundary.
        sb.append(lineEnd + "--" + strBoundary + "--" + lineEnd);
        return sb.toString();
    }
}
