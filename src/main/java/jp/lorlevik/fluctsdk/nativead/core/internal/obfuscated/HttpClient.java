/*
 * Opens GET connections with 10-second connect and read timeouts and wraps each in an
 * HttpResponse. The caller reads the status and body from that wrapper and closes it when done.
 * Nothing here runs on a thread of its own.
 */
package jp.lorlevik.fluctsdk.nativead.core.internal.obfuscated;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GET requests of the native ad core. Blocks, so it runs off the main thread.
 */
public class HttpClient {
    private static final int TIMEOUT_MILLIS = 10000;

    public HttpResponse request(final URL url) throws IOException {
        return request(url, null);
    }

    /**
     * accept is sent as the Accept header when it is not null.
     */
    public HttpResponse request(final URL url, final String accept) throws IOException {
        // openConnection does not contact the server. The request goes out when the status or body
        // is first asked for.
        final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        if (accept != null) {
            connection.setRequestProperty("Accept", accept);
        }
        return new HttpResponse(connection);
    }

    /**
     * The open connection; close it when done.
     */
    public static class HttpResponse {
        private final HttpURLConnection connection;

        HttpResponse(final HttpURLConnection connection) {
            this.connection = connection;
        }

        public int getResponseCode() throws IOException {
            // HttpURLConnection keeps the code after the first call, so getInputStream asking
            // again does not resend the request.
            return connection.getResponseCode();
        }

        /**
         * The body of a success; null for a status of 400 or more.
         */
        public InputStream getInputStream() throws IOException {
            // Checks the status first, so a 404 or 500 gives null without touching the error body.
            // A 200 or 304 gives the stream.
            return getResponseCode() >= 400 ? null : connection.getInputStream();
        }

        public void close() {
            // Disconnects the underlying connection; the body stream should not be read after
            // this.
            connection.disconnect();
        }
    }
}
