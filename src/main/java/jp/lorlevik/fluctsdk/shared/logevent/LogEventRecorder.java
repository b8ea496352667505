/*
 * Keeps one app-wide log-event recorder. getInstance makes it on the first call as a
 * LogEventRecorder_InMemory and returns that same object on every later call. Callers then hand it
 * events through addEvent.
 */
package jp.lorlevik.fluctsdk.shared.logevent;

import android.content.Context;

import jp.lorlevik.fluctsdk.shared.LogWriterImpl;

/**
 * Collects log events and sends them to their log server. One recorder serves the whole app.
 */
public abstract class LogEventRecorder {
    /**
     * Only read and written inside the synchronized getInstance, so two threads cannot both make a
     * recorder.
     */
    private static LogEventRecorder instance;

    /**
     * The recorder is made on the first call and keeps that call's application context.
     */
    public static synchronized LogEventRecorder getInstance(Context context) {
        if (instance == null) {
            instance = new LogEventRecorder_InMemory(context.getApplicationContext(), new LogWriterImpl(null, null));
        }
        return instance;
    }

    public abstract void addEvent(LogEvent event);
}
