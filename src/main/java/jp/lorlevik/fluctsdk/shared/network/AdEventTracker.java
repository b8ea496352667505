/*
 * Fires ad tracking pings. sendTrackingEvents fills each URL's macros on the caller's thread and
 * drops the ones that are not http(s) once filled. It queues a GET for each remaining URL on one
 * executor. Because that executor is static, pings from every tracker go out one at a time, in the
 * order they were queued.
 */
package jp.lorlevik.fluctsdk.shared.network;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.lorlevik.fluctsdk.internal.obfuscated.HttpClient;
import jp.lorlevik.fluctsdk.shared.Request;
import jp.lorlevik.fluctsdk.shared.vast.MacroKeyValue;
import jp.lorlevik.fluctsdk.shared.vast.Utils;

/**
 * Sends tracking URLs (GET, answer ignored) one after another on a worker thread, in the order
 * given.
 */
public class AdEventTracker {
    private static final ExecutorService SENDER = Executors.newSingleThreadExecutor();

    /**
     * Each URL's macros are filled from macros first; a URL that is not http(s) is dropped.
     */
    public void sendTrackingEvents(List<String> urls, MacroKeyValue macros) {
        for (String url : urls) {
            // Filling happens before the URL check, so a macro's value decides whether the filled
            // URL passes.
            final String filled = macros.replace(url);
            if (!Utils.isValidUrl(filled)) {
                continue;
            }
            SENDER.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        new HttpClient().execute(new Request.Builder(filled).build());
                    } catch (IOException e) {
                        // A lost tracking event is not sent again.
                    }
                }
            });
        }
    }
}
