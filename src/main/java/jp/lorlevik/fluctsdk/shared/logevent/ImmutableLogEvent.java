/*
 * Stores the endpoint and the JSON text of a log event as final fields, so the values never change
 * once the event is built.
 */
package jp.lorlevik.fluctsdk.shared.logevent;

/**
 * A log event fixed for sending; see LogEvent.copyAsImmutable.
 */
public class ImmutableLogEvent implements ILogEvent {
    private final String endpoint;
    private final String jsonString;

    /**
     * The constructor is package-private, so this value is created by code in this package, such
     * as LogEvent.copyAsImmutable.
     */
    ImmutableLogEvent(String endpoint, String jsonString) {
        this.endpoint = endpoint;
        this.jsonString = jsonString;
    }

    @Override
    public String getEndpoint() {
        return endpoint;
    }

    @Override
    public String getJsonString() {
        return jsonString;
    }
}
