/*
 * Groups log events by their endpoint and posts each group as one JSON array to that endpoint,
 * returning each HTTP response paired with the events it carried. sendByEndpoint is the entry
 * point: it buckets the events and then calls sendBatch once per endpoint. sendBatch joins the
 * events' JSON strings, builds a POST with the shared user agent and runs it on a client from the
 * factory. A null response marks a network failure, and isAcceptable separates that case and
 * 503/504 replies from other outcomes.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.content.Context;

import androidx.core.util.Pair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.lorlevik.fluctsdk.shared.HttpMethod;
import jp.lorlevik.fluctsdk.shared.LogWriter;
import jp.lorlevik.fluctsdk.shared.Request;
import jp.lorlevik.fluctsdk.shared.logevent.ILogEvent;

/**
 * Sends a list of {@link ILogEvent} to log server.
 */
public class LogEventSender<T extends ILogEvent> {

    /**
     * Supplies the HTTP client for each batch. The public constructor uses one with a 10 second
     * timeout, and the package-private constructor accepts any other factory.
     */
    interface ClientFactory {
        HttpClient create();
    }

    private final Context appContext;
    private final LogWriter logWriter;

    private final ClientFactory clientFactory;

    public LogEventSender(Context context, LogWriter logWriter) {
        this(context, logWriter, new ClientFactory() {
            @Override
            public HttpClient create() {
                return createClient();
            }
        });
    }

    LogEventSender(Context context, LogWriter logWriter, ClientFactory factory) {
        this.appContext = context.getApplicationContext();
        this.logWriter = logWriter;
        this.clientFactory = factory;
    }

    public static String formatSuccessMessage(int size, String endpoint) {
        return String.format(Locale.ROOT, "Succeeded to send %d LogEvents to %s", size, endpoint);
    }

    public static String formatInsertedMessage(ILogEvent event) {
        return String.format(
                Locale.ROOT,
                "inserted %s, %s",
                event,
                event.getJsonString());
    }

    /**
     * @param eventList a list of log
     * @return response list
     */
    public List<Pair<HttpResponse, List<T>>> sendByEndpoint(List<T> eventList) {
        // Takes grouping keys from getEndpoint and keeps each group in the original order, so
        // [A@x, B@y, C@x] gives x:[A,C] and y:[B].
        Map<String, List<T>> endpointToEvents = new HashMap<>();

        for (T event : eventList) {
            String endpoint = event.getEndpoint();
            if (!endpointToEvents.containsKey(endpoint)) {
                endpointToEvents.put(endpoint, new LinkedList<T>());
            }
            endpointToEvents.get(endpoint).add(event);
        }

        List<Pair<HttpResponse, List<T>>> result = new LinkedList<>();

        // HashMap order is unspecified, so the batches, and the result list, may come in any
        // endpoint order. An empty input gives an empty result and sends no requests.
        List<String> keys = new ArrayList<>(endpointToEvents.keySet());
        for (String key : keys) {
            result.add(sendBatch(key, endpointToEvents.get(key)));
        }

        return result;
    }

    /**
     * @param endpoint endpoint
     * @param eventList a list of log
     * @return response and log list pair
     */
    private Pair<HttpResponse, List<T>> sendBatch(String endpoint, List<T> eventList) {
        List<String> json = new LinkedList<>();
        for (T event : eventList) {
            String actual = event.getEndpoint();
            // Every event here was grouped under this endpoint, so a mismatch only appears if
            // getEndpoint returns different values between calls. Such events are left out of the
            // body but are still returned in the pair.
            if (endpoint.equals(actual)) {
                // Add json string to list only if requested endpoint and actual endpoint are match.
                json.add(event.getJsonString());
            } else {
                logWriter.warn(
                        "LogEventSender",
                        String.format(Locale.ROOT,
                                "Internal error: Endpoint \"%s\" not \"%s\". Skipped.",
                                actual, endpoint));
            }
        }

        Request request = LogEventSender.buildRequest(
                appContext, endpoint, joinJson(json)
        );

        HttpClient client = clientFactory.create();
        HttpResponse result = sendRequest(request, client);

        return new Pair<>(result, eventList);
    }

    private static HttpClient createClient() {
        HttpClient client = new HttpClient();
        client.setTimeoutMillis(10000);
        return client;
    }

    /**
     * @return response if no exception raised, null otherwise.
     */
    private static HttpResponse sendRequest(Request request, HttpClient client) {
        HttpResponse response = null;
        try {
            // Catches only IOException; other exceptions from the client propagate to the caller
            // of sendByEndpoint.
            response = client.execute(request);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * @param response server response.
     * @return false if there is no response or the status is 503 / 504, true otherwise.
     */
    public static boolean isAcceptable(HttpResponse response) {
        return response != null && response.getStatusCode() != 503 && response.getStatusCode() != 504;
    }

    public static Request buildRequest(Context context, String url, String json) {
        if (context != null) {
            // Fills the shared user agent first when a context is present. With a null context,
            // whatever agent DebugFlags already holds, or its fallback, is used.
            DebugFlags.initUserAgent(context);
        }

        return buildRequest(DebugFlags.getUserAgent(), url, json);
    }

    public static Request buildRequest(String userAgent, String url, String json) {
        return new Request.Builder(url)
                .method(HttpMethod.POST)
                .addHeader("Content-Type", "application/json")
                .addHeader("User-Agent", userAgent)
                .body(json)
                .build();
    }

    private static String joinJson(List<String> json) {
        // Wraps the already serialized objects without reparsing them: ["{a}","{b}"] becomes
        // [{a},{b}], and an empty list becomes [].
        StringBuilder result = new StringBuilder("[");
        boolean first = true;
        for (String j : json) {
            if (first) {
                first = false;
            } else {
                result.append(",");
            }
            result.append(j);
        }
        result.append("]");
        return result.toString();
    }
}
