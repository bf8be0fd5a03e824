/*
 * Runs API requests on a fixed pool of four worker threads and hands results to a ResponseCallback
 * on the main thread. get, post and upload all merge the caller's params over the common params,
 * then build a URL or body and pass it to send. send performs the exchange and reads the
 * {"code","msg","data"} body. It calls the callback's parse on the worker, then deliver on the
 * main thread for code 0. Non-zero codes go to the ErrorInterceptor and then deliverFailure.
 * Transport, status and parse errors go straight to deliverFailure.
 */
package platform.http;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import platform.http.handler.ErrorInterceptor;
import platform.http.handler.ResponseCallback;
import platform.http.response.ErrorResponse;

/**
 * Sends API requests off the main thread and hands the parsed {"code","msg","data"} body to the
 * request's handler on the main thread. Each request carries its own params plus the common
 * params; its own win when a key is in both.
 */
public class HttpClient {

    /**
     * Used for both the connect timeout and the read timeout of every request.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * At most four requests are in flight at once. Further requests wait in the pool's queue.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(4);

    /**
     * Consulted on every request. While it is null, requests carry only their own params.
     */
    private static CommonParamsProvider commonParamsProvider;

    /**
     * Sees only responses that parsed and had a non-zero code. HTTP errors and exceptions bypass
     * it.
     */
    private static ErrorInterceptor errorInterceptor;

    /**
     * Writes a request body onto the connection. send passes null for GET, and then no output
     * stream is opened.
     */
    private interface Body {
        void writeTo(OutputStream out) throws IOException;
    }

    public static void setCommonParamsProvider(CommonParamsProvider provider) {
        commonParamsProvider = provider;
    }

    public static void setErrorInterceptor(ErrorInterceptor interceptor) {
        errorInterceptor = interceptor;
    }

    public static void get(String url, Map<String, String> params, ResponseCallback cb) {
        String query = encodeForm(withCommonParams(params));
        String fullUrl = query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query;
        send(url, fullUrl, "GET", null, null, null, cb);
    }

    public static void post(String url, Map<String, String> headers, Map<String, String> params, ResponseCallback cb) {
        // The form bytes are built on the caller's thread, and the lambda only writes them on the
        // worker.
        final byte[] form = encodeForm(withCommonParams(params)).getBytes(StandardCharsets.UTF_8);
        send(url, url, "POST", headers, "application/x-www-form-urlencoded", out -> out.write(form), cb);
    }

    public static void upload(String url, Map<String, String> headers, Map<String, String> params,
                              final Map<String, File> files, ResponseCallback cb) {
        // Fields are merged now, but file contents are read on the worker while the body is
        // written, so the files must still exist at that moment.
        final Map<String, String> fields = withCommonParams(params);
        final String boundary = UUID.randomUUID().toString();
        send(url, url, "POST", headers, "multipart/form-data; boundary=" + boundary, out -> {
            for (Map.Entry<String, String> field : fields.entrySet()) {
                writeText(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey()
                        + "\"\r\n\r\n" + field.getValue() + "\r\n");
            }
            for (Map.Entry<String, File> file : files.entrySet()) {
                writeText(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
                        + "\"; filename=\"" + file.getValue().getName()
                        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                try (InputStream in = new FileInputStream(file.getValue())) {
                    copy(in, out);
                }
                writeText(out, "\r\n");
            }
            // Layout: one part per field, then one per file, each opened by "--boundary", and the
            // whole body closed by "--boundary--". The random UUID boundary is unlikely to occur
            // inside the content.
            writeText(out, "--" + boundary + "--\r\n");
        }, cb);
    }

    /**
     * Builds a fresh map: common params first, then the caller's params. With common {v:1, cuid:a}
     * and params {v:2}, the result is {v:2, cuid:a}.
     */
    private static Map<String, String> withCommonParams(Map<String, String> params) {
        Map<String, String> all = new HashMap<>();
        if (commonParamsProvider != null) {
            commonParamsProvider.addCommonParams(all);
        }
        if (params != null) {
            all.putAll(params);
        }
        // Null values become "" so that URLEncoder.encode, which rejects null, never receives one.
        for (Map.Entry<String, String> entry : all.entrySet()) {
            if (entry.getValue() == null) {
                entry.setValue("");
            }
        }
        return all;
    }

    /**
     * URLEncoder uses form encoding, so a space becomes "+". Pairs follow HashMap iteration order,
     * not insertion order.
     */
    private static String encodeForm(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (builder.length() > 0) {
                    builder.append('&');
                }
                builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (IOException e) {
            // UTF-8 is always supported, so the UnsupportedEncodingException this catches is not
            // expected here.
            throw new IllegalStateException(e);
        }
        return builder.toString();
    }

    /**
     * @param url      the request's url as the caller gave it, handed to the ErrorInterceptor
     * @param fullUrl  the url actually opened (GET adds the query string)
     */
    private static void send(final String url, final String fullUrl, final String method, final Map<String, String> headers,
                             final String contentType, final Body body, final ResponseCallback cb) {
        // The whole exchange runs on a pool thread. Every exception inside ends up at the catch
        // below as a failure, never as a crash.
        executor.execute(() -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(fullUrl).openConnection();
                conn.setRequestMethod(method);
                conn.setConnectTimeout(TIMEOUT_MS);
                conn.setReadTimeout(TIMEOUT_MS);
                if (headers != null) {
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        conn.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
                if (body != null) {
                    conn.setDoOutput(true);
                    // Set after the caller's headers, so it replaces any Content-Type the caller
                    // passed.
                    conn.setRequestProperty("Content-Type", contentType);
                    try (OutputStream out = conn.getOutputStream()) {
                        body.writeTo(out);
                    }
                }
                int status = conn.getResponseCode();
                // Any status other than 200 becomes an IOException, e.g. "HTTP 500 from <url>". It
                // is reported through deliverFailure without reaching the interceptor.
                if (status != HttpURLConnection.HTTP_OK) {
                    conn.disconnect();
                    throw new IOException("HTTP " + status + " from " + url);
                }
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                try (InputStream in = conn.getInputStream()) {
                    copy(in, text);
                }
                JSONObject json = JSON.parseObject(text.toString("UTF-8"));
                // A body that parses to null, or whose "code" is missing or not an integer, is
                // reported as unreadable.
                if (json == null || json.getInteger("code") == null) {
                    throw new IOException("unreadable response from " + url);
                }
                final int code = json.getIntValue("code");
                final String msg = json.getString("msg");
                if (code != 0) {
                    // The interceptor and deliverFailure run in one posted runnable, so the
                    // interceptor always acts first. Its boolean result is not consulted. The
                    // failure carries msg and no cause.
                    onMainThread(() -> {
                        if (errorInterceptor != null) {
                            errorInterceptor.handleError(code, msg, url);
                        }
                        cb.deliverFailure(error(msg, null));
                    });
                    return;
                }
                // Conversion runs on the worker so that heavy parsing stays off the main thread. A
                // throw here, such as DataHandler's missing-data error, lands in the catch as a
                // failure.
                final Object parsed = cb.parse(json.get("data"));
                onMainThread(() -> cb.deliver(parsed));
            } catch (Exception e) {
                // String.valueOf turns a null exception message into the text "null", and the
                // exception is kept as the cause.
                onMainThread(() -> cb.deliverFailure(error(String.valueOf(e.getMessage()), e)));
            }
        });
    }

    private static ErrorResponse error(String message, Exception cause) {
        ErrorResponse error = new ErrorResponse();
        // A null message becomes "", so callbacks can rely on a non-null message.
        error.message = (message == null) ? "" : message;
        error.cause = cause;
        return error;
    }

    private static void onMainThread(Runnable runnable) {
        // A new Handler bound to the main looper is made per post, so posting works from any
        // thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static void writeText(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

}
