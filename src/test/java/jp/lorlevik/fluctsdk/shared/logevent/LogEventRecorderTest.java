/*
 * Drives a LogEventRecorder_InMemory against the local AdServer and checks the batching from the
 * server side, where every request body received is parsed as a JSON array of events. The one test
 * makes the log endpoint fail so that ten events go out as one rejected batch. It then lets the
 * endpoint succeed and checks that those ten are sent again together with event 10, and that a
 * lone event waits on the main looper for 20 s. The helper until polls while idling the
 * Robolectric main looper, since events are handled on worker threads and the send timer is posted
 * to that looper.
 */
package jp.lorlevik.fluctsdk.shared.logevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;
import android.os.Looper;
import android.os.SystemClock;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Collections;
import java.util.function.BooleanSupplier;
import jp.lorlevik.fluctsdk.shared.LogWriterImpl;
import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The log events of the Starter ads: batched, sent to the log server, kept when a send fails. */
@RunWith(RobolectricTestRunner.class)
public class LogEventRecorderTest {
    @Test
    public void eventsGoInBatchesAndFailedOnesAreSentAgain() throws Exception {
        try (AdServer server = AdServer.start()) {
            LogEventRecorder recorder = new LogEventRecorder_InMemory(RuntimeEnvironment.getApplication(), new LogWriterImpl(null, null));
            String endpoint = server.baseUrl + "/sdk/log/";
            // While this flag is set, the server rejects the log requests, so the first batch
            // fails.
            server.logServerUnavailable = true;
            // the tenth waiting event sends the batch at once, without waiting for the interval
            for (int i = 0; i < 10; i++) {
                recorder.addEvent(new LogEvent(endpoint).put("n", i));
            }
            // passTime is false, so the looper clock never moves and only the ten-event trigger
            // can have caused this send.
            until(() -> sent(server).size() == 1, false);
            assertEquals(10, sent(server).get(0).length());

            // the ten that failed (503) are kept and go again, with the next event or before it
            server.logServerUnavailable = false;
            recorder.addEvent(new LogEvent(endpoint).put("n", 10));
            // Here the clock moves a second each round, so the kept events may leave with their
            // own retry or with event 10's timer; eleven numbers means the ten kept ones plus
            // event 10.
            until(() -> numbersAfterFirst(server).size() == 11, true);
            assertEquals("[0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10]", numbersAfterFirst(server).toString());

            // a single event waits for the 20 s interval
            int batches = sent(server).size();
            // Taken before the add, so the posted timer can be matched exactly against added +
            // 20000.
            long added = SystemClock.uptimeMillis();
            recorder.addEvent(new LogEvent(endpoint).put("n", 11));
            // Waits until the timer is really posted, because it is posted from a worker thread;
            // only then is moving the clock meaningful.
            until(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() == added + 20000, false);
            // 19999 ms is one short of the interval, so no new batch may appear yet.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(19999));
            assertEquals(batches, sent(server).size());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            until(() -> sent(server).size() == batches + 1, false);
            // The batch holds only event 11, which shows the earlier events were not sent a second
            // time.
            assertEquals("[{\"n\":11}]", sent(server).get(batches).toString());
        }
    }

    /** The numbers of the events sent after the first batch; events are copied on worker threads, so their order may vary. */
    private static List<Integer> numbersAfterFirst(AdServer server) {
        List<Integer> numbers = new ArrayList<>();
        List<JSONArray> batches = sent(server);
        // Index 0 is the rejected batch and is skipped; callers only use this after that batch
        // exists.
        for (JSONArray batch : batches.subList(1, batches.size())) {
            for (int i = 0; i < batch.length(); i++) {
                numbers.add(batch.optJSONObject(i).optInt("n"));
            }
        }
        // Sorting makes the comparison independent of the order in which the worker threads copied
        // the events.
        Collections.sort(numbers);
        return numbers;
    }

    private static List<JSONArray> sent(AdServer server) {
        List<JSONArray> batches = new ArrayList<>();
        for (AdServer.Hit hit : server.hits()) {
            try {
                batches.add(new JSONArray(hit.body));
            } catch (JSONException e) {
                // A body that is not a JSON array fails the test instead of being skipped.
                throw new AssertionError(e);
            }
        }
        return batches;
    }

    /** Polls the condition; with passTime, the main looper's clock moves on a second each round. */
    private static void until(BooleanSupplier condition, boolean passTime) {
        // A wall-clock limit of 10 s, independent of the looper's own clock.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            // Duration.ZERO still runs the tasks already due; one-second steps let a 20 s timer
            // fire after about twenty rounds.
            shadowOf(Looper.getMainLooper()).idleFor(passTime ? Duration.ofSeconds(1) : Duration.ZERO);
        }
    }
}
