/*
 * Defines the SDK's tagged logging interface, with one method per level plus a log method that
 * takes the level as an argument.
 */
package jp.lorlevik.fluctsdk.shared;

import android.webkit.ConsoleMessage;

/**
 * Log output of the SDK's components, tagged per component.
 */
public interface LogWriter {

    enum LogLevel {
        VERBOSE,
        DEBUG,
        WARN,
        ERROR;

        /**
         * Maps a WebView console level: TIP and LOG are debug output, a null level is verbose.
         */
        public static LogLevel convertFromConsoleMessage(ConsoleMessage.MessageLevel level) {
            // A missing level is mapped to the lowest level instead of failing.
            if (level == null) {
                return VERBOSE;
            }
            switch (level) {
                case ERROR:
                    return ERROR;
                case WARNING:
                    return WARN;
                case DEBUG:
                case LOG:
                case TIP:
                    return DEBUG;
                // Any other console level falls back to verbose.
                default:
                    return VERBOSE;
            }
        }
    }

    void log(LogLevel level, String tag, String msg);

    void verbose(String tag, String msg);

    void debug(String tag, String msg);

    void warn(String tag, String msg);

    void warn(String tag, String msg, Throwable throwable);

    void error(String tag, String msg);
}
