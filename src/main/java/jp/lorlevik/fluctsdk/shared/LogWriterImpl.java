/*
 * Sends every message to logcat under the caller's tag, through the Log method for its level. A
 * prefix built once in the constructor goes in front of each message.
 */
package jp.lorlevik.fluctsdk.shared;

import android.util.Log;

/**
 * Writes to logcat. Each message is prefixed with the ad's group and unit ids when they are known,
 * e.g. "[g1/u1] Dispatching onSuccess".
 */
public class LogWriterImpl implements LogWriter {
    private final String prefix;

    public LogWriterImpl(String groupId, String unitId) {
        // The prefix is empty only when both ids are null; with just one null, groupId "g1" and no
        // unit id give "[g1/null] ".
        this.prefix = groupId == null && unitId == null ? "" : "[" + groupId + "/" + unitId + "] ";
    }

    @Override
    public void log(LogLevel level, String tag, String msg) {
        // ERROR, WARN and DEBUG go to their own methods; VERBOSE and any other level go to
        // verbose.
        switch (level) {
            case ERROR:
                error(tag, msg);
                break;
            case WARN:
                warn(tag, msg);
                break;
            case DEBUG:
                debug(tag, msg);
                break;
            default:
                verbose(tag, msg);
                break;
        }
    }

    @Override
    public void verbose(String tag, String msg) {
        Log.v(tag, prefix + msg);
    }

    @Override
    public void debug(String tag, String msg) {
        Log.d(tag, prefix + msg);
    }

    @Override
    public void warn(String tag, String msg) {
        Log.w(tag, prefix + msg);
    }

    @Override
    public void warn(String tag, String msg, Throwable throwable) {
        Log.w(tag, prefix + msg, throwable);
    }

    @Override
    public void error(String tag, String msg) {
        Log.e(tag, prefix + msg);
    }
}
