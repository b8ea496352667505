/*
 * Tests three things: how native ad JSON passes through NativeAdResponseParser and
 * ResponseConverter, the timing rules ViewabilityTracker keeps before firing events, and the
 * on-screen share ViewPositionCalculator computes. Conversion failures are compared as "REASON:
 * detail" strings, so each check covers both the reason and its message.
 */
package jp.lorlevik.fluctsdk.nativead.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import jp.lorlevik.fluctsdk.nativead.core.internal.obfuscated.NativeAd;
import jp.lorlevik.fluctsdk.nativead.core.internal.obfuscated.NativeAdResponseParser;
import jp.lorlevik.fluctsdk.nativead.core.internal.obfuscated.ResponseConverter;
import jp.lorlevik.fluctsdk.nativead.core.shared.EventTrackingMethod;
import jp.lorlevik.fluctsdk.nativead.core.shared.EventType;
import jp.lorlevik.fluctsdk.nativead.core.shared.NativeAdCoreException;
import jp.lorlevik.fluctsdk.nativead.core.shared.ViewabilityTracker;
import jp.lorlevik.fluctsdk.shared.LogWriterImpl;
import jp.lorlevik.fluctsdk.shared.viewability.DisplayResolver;
import jp.lorlevik.fluctsdk.shared.viewability.ViewPositionCalculator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules a native ad load and its viewability rest on. */
@RunWith(RobolectricTestRunner.class)
public class NativeAdRulesTest {
    /**
     * A data asset of type 1; conversion rejects responses without one.
     */
    private static final String SPONSORED = "{\"data\":{\"type\":1,\"value\":\"Example Games\"}}";
    private static final String LINK = "\"link\":{\"url\":\"https://example.test/\"}";

    private static ResponseConverter.ConvertResult convert(String json) {
        NativeAdResponseParser.ParseResult parsed = new NativeAdResponseParser().parse(json);
        // The cast assumes parsing succeeded; a parse failure ends the test with a
        // ClassCastException.
        return ResponseConverter.convertResponse(((NativeAdResponseParser.ParseResult.ParseSuccess) parsed).getResponse(),
                new LogWriterImpl(null, null));
    }

    private static String failure(String json) {
        NativeAdCoreException e = ((ResponseConverter.ConvertResult.ConvertFailure) convert(json)).getError();
        return e.getReason() + ": " + e.getDetail();
    }

    @Test
    public void responsesAreParsedAndValidated() {
        // Assets given as an object instead of an array fail at parsing with RESPONSE_MALFORMED,
        // before conversion runs.
        NativeAdResponseParser.ParseResult typeMismatch = new NativeAdResponseParser().parse("{\"assets\":{}," + LINK + "}");
        assertEquals(NativeAdCoreException.Reason.RESPONSE_MALFORMED,
                ((NativeAdResponseParser.ParseResult.ParseFailure) typeMismatch).getException().getReason());

        // Conversion errors, in turn: an empty asset list lacks the sponsored asset, an asset
        // holding two sub-objects is rejected, and a type 3 data value that is not a number fails.
        assertEquals("RESPONSE_INVALID: SPONSORED asset required but missing", failure("{\"assets\":[]," + LINK + "}"));
        assertEquals("RESPONSE_INVALID: asset sub-object count != 1",
                failure("{\"assets\":[{\"title\":{\"text\":\"a\"},\"data\":{\"type\":2,\"value\":\"b\"}}]," + LINK + "}"));
        assertEquals("RESPONSE_INVALID: rating value not parseable as Double",
                failure("{\"assets\":[" + SPONSORED + ",{\"data\":{\"type\":3,\"value\":\"abc\"}}]," + LINK + "}"));

        // The first title is kept, data type 99 is skipped, and the type 1 image becomes the icon
        // while the type 2 image does not become media. The empty impression tracker is dropped,
        // and only one event tracker survives, as a VIEWABLE_MRC50 tracker using the JS method.
        NativeAd ad = ((ResponseConverter.ConvertResult.ConvertSuccess) convert("{\"assets\":[" + SPONSORED
                + ",{\"title\":{\"text\":\"first\"}},{\"title\":{\"text\":\"second\"}},{\"data\":{\"type\":99,\"value\":\"x\"}}"
                + ",{\"img\":{\"type\":1,\"url\":\"https://example.test/i.png\"}},{\"img\":{\"type\":2,\"url\":\"https://example.test/x.png\"}}],"
                + "\"imptrackers\":[\"\",\"https://example.test/imp\"],\"eventtrackers\":[{\"event\":2,\"method\":2,\"url\":\"https://example.test/js\"},"
                + "{\"event\":4,\"method\":1,\"url\":\"https://example.test/v50\"}]," + LINK + "}")).getAd();
        assertEquals("first", ad.getTitle());
        assertEquals("https://example.test/i.png", ad.getIcon().url);
        assertEquals(0, ad.getMedia().size());
        assertEquals("[https://example.test/imp]", ad.getImpTrackers().toString());
        assertEquals(1, ad.getTrackers().size());
        assertEquals(EventType.VIEWABLE_MRC50, ad.getTrackers().get(0).type);
        assertEquals(EventTrackingMethod.JS, ad.getTrackers().get(0).method);
    }

    @Test
    public void viewableEventsNeedOneSecondWithoutBreak() {
        List<EventType> fired = new ArrayList<>();
        // Events wait for 1000 ms of continuous viewing.
        ViewabilityTracker tracker = new ViewabilityTracker(fired::add, new Handler(Looper.getMainLooper()), 1000);
        tracker.getViewabilityListener().onChangesDetected(0.6f, false, true, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The dip to 0.4 at 500 ms breaks the run; 999 ms after the return to full view is still
        // short of a second, so only IMPRESSION has fired.
        tracker.getViewabilityListener().onChangesDetected(0.4f, false, true, false);
        tracker.getViewabilityListener().onChangesDetected(1f, false, true, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertEquals("[IMPRESSION]", fired.toString());
        // With the second argument true, two seconds pass without any viewable event.
        tracker.getViewabilityListener().onChangesDetected(1f, true, true, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("[IMPRESSION]", fired.toString());
        // One unbroken second of full view fires both the 50 % and the 100 % events.
        tracker.getViewabilityListener().onChangesDetected(1f, false, true, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("[IMPRESSION, VIEWABLE_MRC50, VIEWABLE_MRC100]", fired.toString());
    }

    @Test
    public void viewabilityIsTheShareOfTheTargetOnScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout content = new FrameLayout(activity);
        View shown = new View(activity);
        View offScreen = new View(activity);
        content.addView(shown, new FrameLayout.LayoutParams(100, 100));
        FrameLayout.LayoutParams lowerRight = new FrameLayout.LayoutParams(100, 100);
        lowerRight.leftMargin = 5000;
        lowerRight.topMargin = 5000;
        content.addView(offScreen, lowerRight);
        activity.setContentView(content);
        // Idling runs layout so the views have positions before they are measured.
        shadowOf(Looper.getMainLooper()).idle();
        // The 100×100 view at the origin is fully on screen, giving 1; the one pushed 5000 px down
        // and right is entirely off the display, giving 0.
        assertEquals(1f, new ViewPositionCalculator(shown, new DisplayResolver(shown)).calcViewability(), 0);
        assertEquals(0f, new ViewPositionCalculator(offScreen, new DisplayResolver(offScreen)).calcViewability(), 0);
    }
}
