/*
 * Opens an HttpURLConnection for each call, sets both timeouts, the method and the headers, writes
 * a POST body, then reads the status and the whole body. The connection is always disconnected,
 * even when a step throws.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import jp.lorlevik.fluctsdk.shared.HttpMethod;
import jp.lorlevik.fluctsdk.shared.Request;

/**
 * Sends a Request over HTTP and reads the whole answer. Blocks, so it runs off the main thread.
 */
public class HttpClient {
    /**
     * Used both for connecting and for each read; 0 would wait without limit.
     */
    private int timeoutMillis = 30000;

    /**
     * Applies to calls made after it; a call already running keeps its value.
     */
    public void setTimeoutMillis(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * Any status is an answer; only a failure to reach the server or read from it throws.
     */
    public HttpResponse execute(Request request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) request.getUrl().openConnection();
        try {
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);
            connection.setRequestMethod(request.getMethod().name());
            for (Map.Entry<String, String> header : request.getHeader().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // A body is written only for POST, encoded as UTF-8; GET bodies are never sent.
            if (request.getMethod() == HttpMethod.POST && request.getBody() != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(request.getBody().getBytes(StandardCharsets.UTF_8));
                }
            }
            // Sends the request, if not yet sent, and waits for the status line.
            int statusCode = connection.getResponseCode();
            // Statuses of 400 and up have their body on the error stream, which may be null; then
            // the body is "".
            InputStream stream = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new HttpResponse(request, statusCode, stream == null ? "" : readText(stream));
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Reads to the end of the stream, always closes it, and decodes the bytes as UTF-8.
     */
    private static String readText(InputStream stream) throws IOException {
        try (InputStream in = stream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            // read returns -1 only at the end of the stream; 0 bytes just loops.
            while ((length = in.read(buffer)) >= 0) {
                out.write(buffer, 0, length);
            }
            return out.toString("UTF-8");
        }
    }
}
