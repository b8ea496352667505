/*
 * Loads native ads straight through NativeAdLoader, one per server parameter, and checks the error
 * code and the message start that the mediation callback gets for each failure. load builds the
 * configuration and waits with NativeAdJobTest.await for the first callback. The first test also
 * counts how many cases actually reached the server, and ends with a network failure by closing
 * the server. The second test checks that a failing optional image still lets the load succeed.
 */
package jp.lorlevik.mediation.gma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import adserver.AdServer;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationEventRecorder;
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import jp.lorlevik.fluctsdk.shared.ServerUrl;
import jp.lorlevik.mediation.gma.internal.obfuscated.NativeAdLoader;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Each way a native ad load fails, and the error the mediation callback gets for it. Bitmaps are decoded
 * for real, so that a broken image fails. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class NativeAdFailureTest {
    private AdServer server;
    private Activity activity;

    @Before
    public void setUp() {
        server = AdServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Closing again after the network-error case in the first test is part of normal teardown.
        server.close();
    }

    /**
     * childDirected 1 marks the request as child-directed; -1 leaves it unset.
     */
    private MediationEventRecorder load(String parameter, int childDirected) {
        MediationEventRecorder recorder = new MediationEventRecorder();
        Bundle serverParameters = new Bundle();
        serverParameters.putString("parameter", parameter);
        new NativeAdLoader(new MediationNativeAdConfiguration(activity, serverParameters, new Bundle(), false,
                childDirected, -1, null, new NativeAdOptions(NativeAdOptions.ADCHOICES_TOP_RIGHT)),
                recorder.loadCallback()).loadAd();
        // Fails the test if no callback arrives within 10 s.
        NativeAdJobTest.await(() -> !recorder.events.isEmpty());
        return recorder;
    }

    private void assertFails(String parameter, int childDirected, int code, String message) {
        AdError error = load(parameter, childDirected).error;
        // The parameter is used as the assertion message so that a failure names its case;
        // startsWith allows detail after the message.
        assertEquals(parameter, code, error.getCode());
        assertTrue(parameter + ": " + error.getMessage(), error.getMessage().startsWith(message));
    }

    @Test
    public void failuresReachTheCallbackWithTheirMappedCodes() {
        assertFails("native,ok", 1, 8, "No ads for child users");
        assertFails("native,server-error", -1, 5, "HTTP non-success: status 500");
        assertFails("native,unknown-unit", -1, 1, "Empty response body");
        assertFails("native,malformed", -1, 5, "Malformed response: JSON parse failed");
        assertFails("native,no-link", -1, 5, "Invalid creative: link omitted");
        assertFails("native,missing-image", -1, 2, "Asset download failed");
        assertFails("native,broken-image", -1, 6, "Bitmap decode failed");
        assertFails("no-unit-id", -1, 101, "Invalid server parameter");
        // Of the eight cases above, the child-directed one and the one without a unit id stop
        // before any request, which leaves six.
        assertEquals("no request for child users or a bad parameter", 6, server.hits("/sdk/a/na/").size());

        // The address of a closed server is set as the server URL, so the connection itself fails;
        // this runs last because the server is gone afterwards.
        server.close();
        System.setProperty(ServerUrl.PROPERTY, server.baseUrl);
        assertFails("native,ok", -1, 2, "Network error");
    }

    @Test
    public void optionalImageThatFailsIsLeftOut() {
        // The load succeeds with only onSuccess, and the failed image is left out of the images
        // instead of failing the ad.
        MediationEventRecorder recorder = load("native,optional-image", -1);
        assertEquals("[onSuccess]", recorder.events.toString());
        assertTrue(((NativeAdLoader.LorlevikNativeAdMapper) recorder.loadedAd).getImages().isEmpty());
    }
}
