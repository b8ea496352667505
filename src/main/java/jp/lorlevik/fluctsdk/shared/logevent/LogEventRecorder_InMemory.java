/*
 * Collects log events in memory, batches them through an EventLogger debouncer and sends each
 * batch with LogEventSender. addEvent copies each mutable event into an ImmutableLogEvent on a
 * background executor and schedules it on the logger. When the logger fires its debounced
 * callback, tryRequest sends the batch grouped by endpoint, logs each group's outcome and returns
 * to the EventLogger the events whose response was not acceptable. IDependencies lets the sender,
 * the logger and the endpoint formatting be replaced.
 */
package jp.lorlevik.fluctsdk.shared.logevent;

import android.content.Context;
import android.net.Uri;

import androidx.core.util.Pair;

import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.lorlevik.fluctsdk.eventlogger.EventLogger;
import jp.lorlevik.fluctsdk.internal.obfuscated.LogEventSender;
import jp.lorlevik.fluctsdk.internal.obfuscated.HttpResponse;
import jp.lorlevik.fluctsdk.shared.LogWriter;

class LogEventRecorder_InMemory extends LogEventRecorder {
    private static final String TAG = "LogEventRecorder_InMemory";

    private final Context applicationContext;
    private final EventLogger<ImmutableLogEvent> logger;
    private final LogWriter logcat;
    /**
     * With a cached pool, addEvent hands the copy-and-schedule step to a pooled thread and returns
     * without waiting for it.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * A field initialiser runs before the constructor body, so callback is already set when the
     * constructor passes it to newLogger; moving it below that call would hand null to the logger.
     */
    final EventLogger.ICallback<ImmutableLogEvent> callback = new EventLogger.ICallback<ImmutableLogEvent>() {
        @Override
        public List<ImmutableLogEvent> debounced(List<ImmutableLogEvent> originals) {
            return tryRequest(originals);
        }
    };

    private final IDependencies deps;

    interface IDependencies {
        LogEventSender<ImmutableLogEvent> newLogEventSender(Context context, LogWriter log);
        EventLogger<ImmutableLogEvent> newLogger(long debounceIntervalMillis, EventLogger.ICallback<ImmutableLogEvent> callback, int limitSize);
        String retrieveEndpoint(URL url);
    }

    LogEventRecorder_InMemory(Context applicationContext, LogWriter log) {
        this(applicationContext, log, new IDependencies() {
            @Override
            public LogEventSender<ImmutableLogEvent> newLogEventSender(Context context, LogWriter log) {
                return new LogEventSender<>(context, log);
            }
            @Override
            public EventLogger<ImmutableLogEvent> newLogger(long debounceIntervalMillis, EventLogger.ICallback<ImmutableLogEvent> callback, int limitSize) {
                return new EventLogger<>(debounceIntervalMillis, callback, limitSize);
            }
            @Override
            public String retrieveEndpoint(URL url) {
                // Rebuilds the URL without its query string, so the success log shows only scheme,
                // host and path; a URL ending in ?a=1 loses that suffix.
                Uri uri = Uri.parse(url.toString());
                uri = uri.buildUpon().clearQuery().build();
                return uri.toString();
            }
        });
    }

    LogEventRecorder_InMemory(Context applicationContext, LogWriter logcat, IDependencies deps) {
        // Stores the application context instead of the one passed in, so the recorder does not
        // hold on to an activity.
        this.applicationContext = applicationContext.getApplicationContext();
        this.logcat = logcat;
        // 20 * 1000 gives 20000, passed as debounceIntervalMillis, and 10 is passed as limitSize.
        final int DEBOUNCE_INTERVAL = 20 * 1000;
        final int DEBOUNCE_LIMIT = 10;
        this.logger = deps.newLogger(DEBOUNCE_INTERVAL, callback, DEBOUNCE_LIMIT);
        this.deps = deps;
    }

    private List<ImmutableLogEvent> tryRequest(List<ImmutableLogEvent> originals) {
        List<ImmutableLogEvent> retries = new LinkedList<>();
        // A new sender is created for each batch; each pair holds one endpoint's response and the
        // events sent with it.
        for (Pair<HttpResponse, List<ImmutableLogEvent>> pair: deps.newLogEventSender(applicationContext, logcat).sendByEndpoint(originals)) {
            if (LogEventSender.isAcceptable(pair.first)) {
                String endpoint = deps.retrieveEndpoint(pair.first.getRequest().getUrl());
                logcat.debug(TAG, LogEventSender.formatSuccessMessage(pair.second.size(), endpoint));
            } else {
                logcat.warn(TAG, "failed to send LogEvents");
                // Events from a rejected response are collected and returned; accepted groups are
                // dropped, so an empty list means every group was accepted.
                retries.addAll(pair.second);
            }
        }
        return retries;
    }

    @Override
    public void addEvent(final LogEvent mutable) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The copy is taken when the pooled task runs, not at the moment addEvent is
                // called.
                final ImmutableLogEvent immutable = mutable.copyAsImmutable();
                logger.schedule(immutable);
                logcat.debug(TAG, LogEventSender.formatInsertedMessage(immutable));
            }
        });
    }
}
