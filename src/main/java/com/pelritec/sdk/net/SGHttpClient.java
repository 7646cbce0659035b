/*
 * Sends HTTP GET and multipart POST requests and returns each outcome, network failures included,
 * as an SGResponse. GETs and Bundle-based synchronous posts go through getOrPost on
 * HttpURLConnection, while byte-array posts and every async post go through okHttpPost on OkHttp.
 * Network and I/O failures are not thrown; they become an SGResponse whose body is SGResult-format
 * JSON built from a code. The async variants run the synchronous call on a background thread and
 * hand the result to the delegate there. encodeUrl and encodePostBody turn Bundles into a query
 * string or into a multipart body that uses the shared boundary.
 */
package com.pelritec.sdk.net;

import android.os.Build;
import android.os.Bundle;
import android.webkit.WebSettings;

import com.pelritec.game.interf.SGHttpRequestDelegate;
import com.pelritec.game.model.SGResult;
import com.pelritec.sdk.PelriTecConstant;
import com.pelritec.sdk.model.PelriTecConfig;
import com.pelritec.sdk.utils.PelriTecThreadUtils;
import com.pelritec.sdk.utils.SGUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SGHttpClient {
    
    /**
     * Measured in seconds: getOrPost multiplies it by 1000 for HttpURLConnection, while okHttpPost
     * passes it with TimeUnit.SECONDS.
     */
    private static int HTTP_TIME_OUT = PelriTecConstant.N_HTTP_TIME_OUT;
    /**
     * Shared by the Content-Type header and by encodePostBody, so a body has to be encoded with
     * this same boundary for the server to split its parts.
     */
    private static String m_strBoundary = PelriTecConstant.S_HTTP_POST_BOUNDARY;
    
    public SGHttpClient() {
        // Build.VERSION.SDK is the API level as a string; below 8, the process-wide http.keepAlive
        // property is set to false, which affects every later HttpURLConnection.
        if (Integer.parseInt(Build.VERSION.SDK) < 8) {  
             System.setProperty("http.keepAlive", "false");  
       }  
    }
    
    /**
     * get() 和 post() 方法协助类
     */
    private class Request {
        public String url; // 这里url是包含get参数的
        public Map<String, List<String>> headers;

        public Request(String url, Map<String, List<String>> headers) {
            this.url = url;
            this.headers = headers;
        }
    }
    private class POST extends Request {
        public POST(String url, Map<String, List<String>> headers, byte[] body) {
            super(url, headers);
            this.body = body;
        }
        public byte[] body;
    }
    private class GET extends Request {
        /**
         * With params, the url becomes url?query. A Bundle that holds no String values still adds
         * a trailing "?" followed by an empty query.
         */
        public GET(String url, Map<String, List<String>> headers, Bundle param) {
            super(url, headers);
            if (param != null) {
                this.url = url + "?" + SGHttpClient.encodeUrl(param);
            } else {
                this.url = url;
            }
        }
    } 
    
    /**
     * 内部执行get或者post请求
     */
    private SGResponse getOrPost(Request request) {
        // Handles both request kinds on one connection. It first sets timeouts and headers; for a
        // POST it then writes the body and checks the status. It reads the response body whenever
        // no error response has been built. The finally block disconnects the connection on every
        // path.
        HttpURLConnection conn = null;
        OutputStream out = null;
        
        try {
            SGResponse response = null;

            URL url = new URL(request.url);
            conn = (HttpURLConnection) url.openConnection();
            // HTTP_TIME_OUT is in seconds, so a value of 15, for example, gives 15000 ms for both
            // the connect and read timeouts.
            conn.setConnectTimeout(HTTP_TIME_OUT * 1000);
            conn.setReadTimeout(HTTP_TIME_OUT * 1000);

            // 将request中header部分追加到conn中
            if (request.headers != null) {
                for (String key : request.headers.keySet()) {
                    for (String value : request.headers.get(key)) {
                        // addRequestProperty is used rather than setRequestProperty so that every
                        // value is kept when a key maps to several.
                        conn.addRequestProperty(key, value);
                    }
                }
            }

            // UA tag
            String userAgent=System.getProperties().getProperty("http.agent");
            conn.setRequestProperty("User-Agent", userAgent+"QWHttpClient");
            
            if (request instanceof POST) {
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + m_strBoundary);

                byte[] body = ((POST) request).body;
                
                conn.setDoOutput(true);
                conn.setDoInput(true);
                // Fixed-length mode sends a Content-Length of body.length and streams the body
                // directly, so exactly that many bytes must be written.
                conn.setFixedLengthStreamingMode(body.length);
                out = conn.getOutputStream();
                out.write(body);
                
                int httpStatusCode = conn.getResponseCode();

                // Any status outside 200–299 (for example, 404/100 = 4) produces an SGResult JSON
                // body built from the status and reason phrase, with null headers that SGResponse
                // turns into an empty table.
                if (httpStatusCode / 100 != 2) {
                    response = new SGResponse(httpStatusCode, null, //
                            SGResult.jsonFormat(httpStatusCode, conn.getResponseMessage(), null).getBytes());
                }
            }
            // Reached for every GET and for each 2xx POST. For a GET whose status is 400 or above,
            // getInputStream throws, so that case lands in the IOException branch as
            // CODE_NET_IO_ERR and does not carry the server's status.
            if (response == null) {
                BufferedInputStream in = new BufferedInputStream(conn.getInputStream());
                byte[] body = readStream(in);
                
                response = new SGResponse(conn.getResponseCode(), conn.getHeaderFields(), //
                        body);
            }

            return response;
        } catch (UnknownHostException e) {
            e.printStackTrace(System.err);
            return new SGResponse(PelriTecConstant.CODE_UNKNOWN_HOST, //
                    new Hashtable<String, List<String>>(), //
                    SGResult.jsonFormat(PelriTecConstant.CODE_UNKNOWN_HOST, null, null).getBytes());
        } catch (SocketTimeoutException e) {
            e.printStackTrace(System.err);
            return new SGResponse(PelriTecConstant.CODE_NET_TIMEOUT, //
                    null, //
                    SGResult.jsonFormat(PelriTecConstant.CODE_NET_TIMEOUT).getBytes());
        } catch (IOException e) {
            e.printStackTrace(System.err);
            return new SGResponse(PelriTecConstant.CODE_NET_IO_ERR, //
                    null, //
                    SGResult.jsonFormat(PelriTecConstant.CODE_NET_IO_ERR).getBytes());
        } catch (Exception e) {
            e.printStackTrace(System.err);
            return new SGResponse(PelriTecConstant.CODE_NET_UNKNOWN_ERR, //
                    null, //
                    SGResult.jsonFormat(PelriTecConstant.CODE_NET_UNKNOWN_ERR).getBytes());
        } finally {
            if (conn != null) {
                 conn.disconnect();
            }
        }
    }
    
    /**
     * Posts the body through OkHttp, building a new client on each call. Only status 200 counts as
     * success, so another 2xx such as 204 also gets an error body. Response headers are not
     * carried over, so the result's header table is always empty.
     */
    private SGResponse okHttpPost(String url, byte[] body) {
        try {
            MediaType mediaType = MediaType.parse("multipart/form-data;boundary=" + m_strBoundary);
            okhttp3.Request request = new okhttp3.Request.Builder()
                                        .url(url)
                                        .removeHeader("User-Agent")
                                        .addHeader("User-Agent", getUserAgent()+"QWHttpClientOkHttp")
                                        .post(RequestBody.create(mediaType, body))
                                        .build();
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(HTTP_TIME_OUT, TimeUnit.SECONDS)
                    .readTimeout(HTTP_TIME_OUT, TimeUnit.SECONDS)
                    .writeTimeout(HTTP_TIME_OUT, TimeUnit.SECONDS)
                    .build();
            
            Response okResponse = client.newCall(request).execute();
            int resCode = okResponse.code();
            if(resCode != 200) {
                return new SGResponse(resCode, null, //
                        SGResult.jsonFormat(resCode, okResponse.message(), null).getBytes());
            }
            // The whole response body is read into memory before it is returned.
            byte[] content = readStream(new BufferedInputStream(okResponse.body().byteStream()));
            return new SGResponse(resCode, null, content);
            

        } catch (UnknownHostException e) {
            e.printStackTrace(System.err);
            return new SGResponse(PelriTecConstant.CODE_UNKNOWN_HOST, //
                    new Hashtable<>(), //
                    SGResult.jsonFormat(PelriTecConstant.CODE_UNKNOWN_HOST, null, null).getBytes());
        } catch (SocketTimeoutException e) {
            e.printStackTrace(System.err);
            return new SGResponse(PelriTecConstant.CODE_NET_TIMEOUT, //
                    null, //
                    SGResult.jsonFormat(PelriTecConstant.CODE_NET_TIMEOUT).getBytes());
        } catch (IOException e) {
            e.printStackTrace(System.err);
            return new SGResponse(PelriTecConstant.CODE_NET_IO_ERR, //
                    null, //
                    SGResult.jsonFormat(PelriTecConstant.CODE_NET_IO_ERR).getBytes());
        } catch (Exception e) {
            e.printStackTrace(System.err);
            return new SGResponse(PelriTecConstant.CODE_NET_UNKNOWN_ERR, //
                    null, //
                    SGResult.jsonFormat(PelriTecConstant.CODE_NET_UNKNOWN_ERR).getBytes());
        }
    }
    
    /**
     * From API 17 onward, asks WebSettings for the default WebView user agent using
     * PelriTecConfig.s_Activity, and falls back to the http.agent property if that call throws;
     * earlier API levels use the property directly.
     */
    private static String getUserAgent() {
        String userAgent = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                userAgent = WebSettings.getDefaultUserAgent(PelriTecConfig.s_Activity);
            } catch (Exception e) {
                userAgent = System.getProperty("http.agent");
            }
        } else {
            userAgent = System.getProperty("http.agent");
        }
        // header值中的控制字符和非ASCII字符转为\\uXXXX形式
        StringBuilder builder = new StringBuilder();
        for (int i = 0, length = userAgent.length(); i < length; i++) {
            char c = userAgent.charAt(i);
            // Escapes every character at or below 0x1F and every one at or above 0x7F as a
            // backslash, u and four lowercase hex digits; for example, é (0xE9) becomes backslash
            // followed by u00e9.
            if (c <= '\u001f' || c >= '\u007f') {
                builder.append(String.format("\\u%04x", (int) c));
            } else {
                builder.append(c);
            }
        }

        return builder.toString();
    }

    /**
     * 同步发送get请求
     */
    public SGResponse get(String url, Map<String, List<String>> headers, Bundle params) {
        // Blocks the calling thread until the request finishes or fails, and returns the
        // SGResponse built by getOrPost.
        return getOrPost(new GET(url, headers, params));
    }

    public SGResponse get(String url, Bundle params) {
        return get(url, null, params);
    }

    public void getAsync(String url, Bundle params, final SGHttpRequestDelegate delegate) {
        getAsync(url, null, params, delegate);
    }

    public void getAsync(final String url, final Map<String, List<String>> headers, final Bundle params,
            final SGHttpRequestDelegate delegate) {
        // A new Thread is started for each call. The delegate is invoked on that background
        // thread, not on the caller's thread, and a null delegate simply discards the response.
        Thread t = new Thread() {
            @Override
            public void run() {
                SGResponse response = get(url, headers, params);
                if (delegate != null)  delegate.response(response);
            }
        };
        t.start();
    }

    public SGResponse post(String url, Map<String, List<String>> headers, byte[] body) {
        // Unlike post(url, params), this overload sends through okHttpPost.
        return okHttpPost(url, body);
    }
    
    public SGResponse post(String url, Bundle params) {
        // Encoded at the top level (empty parentKey) so the body gets both opening and closing
        // boundaries; getBytes uses the platform default charset, which is UTF-8 on Android.
        String postBody = encodePostBody(params, m_strBoundary, "");
        byte[] body = postBody.getBytes();
        return getOrPost(new POST(url, null, body));
    }

    public void postAsync(String url, Bundle params, final SGHttpRequestDelegate delegate) {
        postAsync(url, null, params, delegate);
    }

    public void postAsync(String url, Map<String, List<String>> headers, Bundle params, final SGHttpRequestDelegate delegate) {
        // The body is encoded on the caller's thread and then sent through the byte[] overload,
        // and therefore through OkHttp.
        byte[] body = encodePostBody(params, m_strBoundary, "").getBytes();
        postAsync(url, headers, body, delegate);
    }

    public void postAsync(final String url, final Map<String, List<String>> headers, final byte[] body,
            final SGHttpRequestDelegate delegate) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                SGResponse response = post(url, headers, body);
                if (delegate != null) delegate.response(response);
            }
        };
        
        // Runs on PelriTecThreadUtils' cached pool rather than on a new Thread as getAsync does,
        // and the delegate is called on that pool thread.
        PelriTecThreadUtils.INSTANCE.cachedThreadPool(runnable);
    }

    private static byte[] readStream(BufferedInputStream in) throws IOException {
        // Copies the stream in 1024-byte chunks until read returns -1; the stream itself is left
        // open.
        byte[] buf = new byte[1024];  
        int len = 0;
        ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
        while ((len = in.read(buf)) != -1) {
            bos.write(buf, 0, len);
        }
        return bos.toByteArray();
    }

    /**
     * A null Bundle gives an empty string. Only String values are included, each encoded with the
     * one-argument URLEncoder.encode; for example, {q: "a b", n: 5} gives "q=a+b".
     */
    public static String encodeUrl(Bundle parameters) {
        if (parameters == null)
            return "";
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String key : parameters.keySet()) {
            // first is cleared only when a String value is written, so skipped keys leave no stray
            // "&".
            if (parameters.get(key) instanceof String) {
                if (first)
                    first = false;
                else
                    sb.append("&");
                String value = parameters.getString(key);
                sb.append(URLEncoder.encode(key) + "=" + URLEncoder.encode(value));
            }
        }
        return sb.toString();
    }

    /*
     * 专用于拼接multipart表单数据到HTTP body
     * 递归函数，嵌套的bundle会递归拼接，其键以 parentKey[key] 的形式命名
     * 值保持原始值，不进行任何编码
     */
    public static String encodePostBody(Bundle parameters, String boundary, String parentKey) {
        // The top-level call (empty parentKey) opens with --boundary and CRLF, each field part
        // ends with CRLF, --boundary, CRLF, and the top level then trims the last CRLF and appends
        // "--" and CRLF. For example, {a: "1"} with boundary B gives --B, the disposition line, a
        // blank line, 1, then --B--. An empty Bundle gives only --B--.
        if (parameters == null)
            return "";
        StringBuilder sb = new StringBuilder();

        // 最前面（嵌套的bundle接在外层的分隔符之后）
        if (SGUtils.isNullOrEmpty(parentKey)) {
            sb.append("--"+boundary+"\r\n");
        }
        
        for (String key : parameters.keySet()) {
            
            Object value = parameters.get(key); // value为嵌套Bundle时，递归
            String dispositionName = (SGUtils.isNullOrEmpty(parentKey) ? key :
                (parentKey + "[" + key + "]"));
            String body = "";
            
            if (value instanceof Bundle) {
                // Nested calls pass a non-empty parentKey, so they add no opening or closing
                // boundary and rely on each of their parts ending with a boundary line. Keys nest
                // as u[id] and u[id][x], and an empty nested Bundle adds nothing.
                sb.append(encodePostBody((Bundle) value, boundary, dispositionName));
                continue;
            }
            else if (value instanceof String) {
                body = (String)value;
            }
            else if (value instanceof Integer || value instanceof Float || value instanceof Double || value instanceof Boolean) {
                body = value + "";
            }
            else if (value != null) {
                body = value.toString();
            }
            
            sb.append("Content-Disposition: form-data; name=\"" + dispositionName + "\"" + "\r\n" + "\r\n" + body);
            sb.append("\r\n" + "--"+boundary+"\r\n");
        }
        
        // 最后面：结束分隔符 --boundary--
        if (SGUtils.isNullOrEmpty(parentKey)) {
            // Removes the CRLF after the final --boundary so that "--" can close it; this holds
            // because both the opening line and every part end with a boundary line.
            sb.setLength(sb.length() - 2);
            sb.append("--\r\n");
        }
        
        return sb.toString();
    }
}
