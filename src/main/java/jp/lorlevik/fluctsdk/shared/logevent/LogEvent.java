/*
 * Collects the key-value pairs of a log event in insertion order, through chained put calls.
 * copyAsImmutable then serializes them once into an ImmutableLogEvent with the same endpoint.
 */
package jp.lorlevik.fluctsdk.shared.logevent;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A log event being filled in: its log server URL and its values, sent as one JSON object with the
 * keys in the order they were put.
 */
public class LogEvent {
    private final String endpoint;
    /**
     * LinkedHashMap keeps the keys in the order of their first put, and that is their order in the
     * JSON.
     */
    private final Map<String, Object> values = new LinkedHashMap<>();

    public LogEvent(String endpoint) {
        this.endpoint = endpoint;
    }

    /**
     * A repeated key replaces the earlier value.
     */
    public LogEvent put(String key, Object value) {
        values.put(key, value);
        return this;
    }

    public ImmutableLogEvent copyAsImmutable() {
        // The JSON string is built at this moment, so later puts on this LogEvent do not change a
        // copy already made.
        return new ImmutableLogEvent(endpoint, new JSONObject(values).toString());
    }
}
