/*
 * Fetches a URL through HttpClient and returns the HTTP status code together with the whole body
 * decoded as UTF-8 text. fetch makes the request, drains the response stream with readStream, then
 * closes the response in a finally block. The response is therefore released even when reading
 * fails, while the read error itself still propagates to the caller.
 */
package jp.lorlevik.fluctsdk.nativead.core.internal.obfuscated;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.Charset;

/**
 * テキストコンテンツを取得する機能
 */
public class HttpContentLoader {

    private final HttpClient client;
    private static final Charset charset = Charset.forName("UTF-8");

    public HttpContentLoader() {
        this.client = new HttpClient();
    }

    public HttpContentResponse fetch(final URL url) throws IOException {
        final HttpClient.HttpResponse response = client.request(url);

        try {
            final String content = readStream(response.getInputStream());
            return new HttpContentResponse(response.getResponseCode(), content);
        } finally {
            response.close();
        }
    }

    /**
     * Returns null when the response has no stream, so callers must allow a null body. readLine
     * strips each line ending and a '\n' is appended after every line, so "a\r\nb" becomes
     * "a\nb\n" and an empty stream gives "".
     */
    private static String readStream(final InputStream stream) throws IOException {
        if (stream == null) {
            return null;
        }

        final BufferedReader reader = new BufferedReader(new InputStreamReader(stream, charset));
        try {
            final StringBuilder sb = new StringBuilder();
            String line;

            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
            return sb.toString();
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static class HttpContentResponse {
        private final int code;
        private final String body;

        public HttpContentResponse(final int code, final String body) {
            this.code = code;
            this.body = body;
        }

        public String getBody() {
            return body;
        }

        public int getCode() {
            return code;
        }
    }
}
