package jp.lorlevik.fluctsdk.shared;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * Request entity
 * </p>
 */
public class Request {
    private final URL mUrl;
    private final HttpMethod mMethod;
    /**
     * This is the builder's own map, not a copy, so headers added to the builder after build()
     * also appear here.
     */
    private final Map<String, String> mHeader;
    private final String mBody;

    /**
     * Gets request body
     *
     * @return body
     */
    public String getBody() {
        return mBody;
    }

    /**
     * Gets header field
     *
     * @return header field
     */
    public Map<String, String> getHeader() {
        return mHeader;
    }

    /**
     * Gets HTTP method
     *
     * @return method
     */
    public HttpMethod getMethod() {
        return mMethod;
    }

    /**
     * Gets request URL
     *
     * @return request URL
     */
    public URL getUrl() {
        return mUrl;
    }

    private Request(URL url, HttpMethod method, String body, Map<String, String> header) {
        this.mUrl = url;
        this.mMethod = method;
        this.mBody = body;
        this.mHeader = header;
    }

    /**
     * Builder
     */
    public static class Builder {
        private String mUrl;
        private HttpMethod mMethod;
        private final Map<String, String> mHeader;
        private final Map<String, String> mQueryParameter;
        private String mBody;

        /**
         * Constructor
         *
         * @param url request URL
         */
        public Builder(String url) {
            mUrl = url;
            mMethod = HttpMethod.GET;
            mHeader = new HashMap<String, String>();
            mQueryParameter = new HashMap<String, String>();
        }

        /**
         * The copied URL already holds any earlier query, and new parameters are appended after it
         * with "&". The header map is shared with copyRequest, so addHeader here also changes that
         * request.
         */
        public Builder(Request copyRequest) {
            mUrl = copyRequest.getUrl().toString();
            mMethod = copyRequest.getMethod();
            mHeader = copyRequest.getHeader();
            mBody = copyRequest.getBody();
            mQueryParameter = new HashMap<String, String>();
        }

        /**
         * Adds a header field
         *
         * <p>The key and value are required not to be null.
         *
         * @param key   key
         * @param value value
         * @return self
         */
        public Builder addHeader(String key, String value) {
            mHeader.put(key, value);
            return this;
        }

        /**
         * Adds the query parameter
         *
         * <p>The key and value are required not to be null.
         *
         * @param key   key
         * @param value value
         * @return self
         */
        public Builder addQueryParameter(String key, String value) {
            // A repeated key replaces the earlier value. The key is not encoded, and a null value
            // makes URLEncoder.encode throw.
            mQueryParameter.put(key, UrlEncoder.urlEncode(value));
            return this;
        }

        /**
         * Sets the HTTP method
         *
         * <p>The parameter method is required not to be null.
         *
         * @param method HTTP method
         * @return self
         */
        public Builder method(HttpMethod method) {
            mMethod = method;
            return this;
        }

        /**
         * Sets the request body
         *
         * @param body request body
         * @return self
         */
        public Builder body(String body) {
            mBody = body;
            return this;
        }

        /**
         * Creates instance of Request
         *
         * @return request
         */
        public Request build() {

            // The parameters come from a HashMap, so their order in the URL is not fixed.
            if (!mQueryParameter.isEmpty()) {
                final StringBuilder builder = new StringBuilder();
                // An existing query is extended: "/ad?a=1" with b=2 becomes "/ad?a=1&b=2".
                if (mUrl.contains("?")) {
                    builder.append("&");
                } else {
                    builder.append("?");
                }
                for (Map.Entry<String, String> entry : mQueryParameter.entrySet()) {
                    builder.append(entry.getKey());
                    builder.append("=");
                    builder.append(entry.getValue());
                    builder.append("&");
                }
                // 最後の&を削除
                builder.delete(builder.length() - 1, builder.length());
                // mUrl changes in place, so a second build() appends the same parameters again.
                mUrl += builder.toString();
            }

            final URL url;
            try {
                url = new URL(mUrl);
            } catch (MalformedURLException e) {
                // The unchecked exception carries the full URL but not the original exception.
                throw new IllegalStateException("illegal URL: " + mUrl);
            }
            return new Request(url, mMethod, mBody, mHeader);
        }
    }
}
