/*
 * Describes a ready-to-send log event by the URL it goes to and its body as a JSON string.
 */
package jp.lorlevik.fluctsdk.shared.logevent;

/**
 * A log event as it is sent: the log server URL it goes to and its JSON.
 */
public interface ILogEvent {
    String getEndpoint();

    String getJsonString();
}
