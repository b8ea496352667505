/*
 * Holds what HttpClient read: the status and the body. The body is "" when the server sent none.
 * The request is kept so the caller can match the answer to it.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import jp.lorlevik.fluctsdk.shared.Request;

/**
 * A server's answer to a request: its status code and its body as text.
 */
public class HttpResponse {
    private final Request request;
    private final int statusCode;
    private final String body;

    public HttpResponse(Request request, int statusCode, String body) {
        this.request = request;
        this.statusCode = statusCode;
        this.body = body;
    }

    public Request getRequest() {
        return request;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }
}
