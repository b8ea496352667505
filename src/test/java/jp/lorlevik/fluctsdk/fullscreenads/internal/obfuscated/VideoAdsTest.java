/*
 * Plays full-screen video ads end to end under Robolectric. loadAndShow loads through an adapter
 * or ad class, waits for onSuccess, shows the ad and builds the FullscreenVideoActivity from the
 * intent that started. playToEnd and progress then feed the VideoView callbacks and seek
 * positions. Results are checked three ways: the ordered events in MediationEventRecorder, the
 * hits the local AdServer logged (requests, media, tracking and log bodies), and the calls
 * recorded on each created AdSession. Many checks wait with until, because tracking and logging
 * are sent from worker threads.
 */
package jp.lorlevik.fluctsdk.fullscreenads.internal.obfuscated;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.google.android.gms.ads.mediation.MediationEventRecorder;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.iab.omid.library.fluctjp.adsession.AdSession;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import jp.lorlevik.fluctsdk.internal.obfuscated.FlagHolder;
import jp.lorlevik.mediation.gma.LorlevikMediationAdapter;
import jp.lorlevik.mediation.gma.LorlevikMediationAdapterOptimizer;
import jp.lorlevik.mediation.gma.LorlevikMediationAdapterStarter;
import jp.lorlevik.mediation.gma.internal.obfuscated.BidLiftRewardedAdLoader;
import jp.lorlevik.mediation.gma.internal.obfuscated.BidLiftVideoOptimizerInterstitialAd;
import jp.lorlevik.mediation.gma.internal.obfuscated.BidLiftVideoStarterInterstitialAd;
import jp.lorlevik.mediation.gma.internal.obfuscated.LorlevikRewardedAd;
import jp.lorlevik.mediation.gma.internal.obfuscated.LorlevikRewardedAdLoader;
import jp.lorlevik.mediation.gma.internal.obfuscated.LorlevikVideoInterstitialMediationAd;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

/**
 * Each video ad loaded through its adapter from the ad-server stand-in and played with the
 * device's part (VideoView callbacks) played here.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoAdsTest {
    /**
     * The callbacks of a rewarded ad played to the end and then closed. Video start comes before
     * the impression, and the reward of 1 comes after completion.
     */
    private static final List<String> REWARDED_PLAY = asList("onSuccess", "onAdOpened", "onVideoStart",
            "reportAdImpression", "onVideoComplete", "onUserEarnedReward(1)", "onAdClosed");

    private AdServer server;
    private Activity activity;
    private final MediationEventRecorder recorder = new MediationEventRecorder();

    @Before
    public void setUp() {
        server = AdServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // AdSession.created is static, so it is emptied to count only this test's sessions. The
        // flag is switched back on because omsdkSwitchOffPlaysUnmeasured turns it off.
        AdSession.created.clear();
        FlagHolder.getInstance().setEnabled(true);
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void interstitialPlaysMeasuredFromLoadToClose() {
        FullscreenVideoActivity player = loadAndShow(() -> new LorlevikMediationAdapter().loadInterstitialAd(
                interstitial("1000,1"), recorder.loadCallback()), this::showLoaded);
        playToEnd(player);
        player.closeButton.performClick();

        // An interstitial reports no video or reward events, only its open and close.
        assertEquals(asList("onSuccess", "onAdOpened", "onAdClosed"), recorder.events);
        assertTrue(player.isFinishing());
        String request = server.hits("/sdk/a/vi/").get(0);
        // The plain adapter must not add a bid-lift key to the request.
        assertTrue(request, request.contains("G=1000") && request.contains("u=1") && !request.contains("bidlift_key"));
        // the mp4 of the two media files is cached; the other verification cannot run (reason 2)
        assertEquals(asList("/media/video.mp4"), server.hits("/media/"));
        // The not-executed ping for the unusable verification comes before the impression, and the
        // impression's cachebuster has exactly eight digits, as mergeBasic makes it.
        awaitTracked("/track/vne\\?v=other&reason=2 /track/impression\\?cb=\\d{8} /track/start /track/firstQuartile "
                + "/track/midpoint /track/thirdQuartile /track/complete /track/closeLinear");
        AdSession session = AdSession.created.get(0);
        // Only the script of the runnable verification reaches the session context.
        assertEquals(1, session.context.verificationScriptResources.size());
        // The OMSDK calls in order: start of a 20-second video at full volume, the quartiles, and
        // finish after close, with two friendly obstructions, one of them the close button.
        assertEquals(asList("start", "registerAdView", "addFriendlyObstruction(OTHER)", "addFriendlyObstruction(CLOSE_AD)",
                "loaded(non-skippable, auto, STANDALONE)", "impressionOccurred", "start(20.0, 1.0)", "firstQuartile",
                "midpoint", "thirdQuartile", "complete", "finish"), session.events);
    }

    @Test
    public void rewardedPlaysFromLoadToReward() {
        playToEnd(loadAndShow(() -> new LorlevikMediationAdapter().loadRewardedAd(rewarded("1000,1"), recorder.loadCallback()),
                this::showLoaded)).closeButton.performClick();
        assertEquals(REWARDED_PLAY, recorder.events);
        // The leading .* allows any earlier pings; only the last two are pinned.
        awaitTracked(".* /track/complete /track/closeLinear");
    }

    @Test
    public void starterInterstitialSendsKeyAndLogEvents() {
        FullscreenVideoActivity player = loadAndShow(() -> new LorlevikMediationAdapterStarter().loadInterstitialAd(
                interstitial("1000,1,key1"), recorder.loadCallback()), this::showLoaded);
        // The video is prepared with no progress, so the click below happens before playToEnd
        // plays it through.
        shadowOf(player.videoView).getOnPreparedListener().onPrepared(null);
        player.videoView.performClick();
        // A tap on the video opens the click-through, which the server's VAST points at its own
        // /lp path.
        assertEquals(server.baseUrl + "/lp", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        playToEnd(player).closeButton.performClick();

        assertEquals(asList("onSuccess", "onAdOpened", "onAdLeftApplication", "onAdClosed"), recorder.events);
        assertTrue(server.hits("/sdk/a/vi/").get(0).contains("bidlift_key=key1"));
        // The click ping follows start, and other pings may come before and after it.
        awaitTracked(".*/track/start /track/click .*");
        // The Starter also sends its own log events, read from the /sdk/log/ request bodies,
        // ending with closed.
        assertEquals(asList("loaded", "opened", "started", "clicked", "closed"), loggedEvents("closed"));
    }

    @Test
    public void starterRewardedLogsTheReward() {
        playToEnd(loadAndShow(() -> new LorlevikMediationAdapterStarter().loadRewardedAd(rewarded("1000,1,key1"),
                recorder.loadCallback()), this::showLoaded)).closeButton.performClick();
        assertEquals(REWARDED_PLAY, recorder.events);
        assertTrue(server.hits("/sdk/a/vi/").get(0).contains("bidlift_key=key1"));
        // There is no click here, so shouldReward is the only event between started and closed.
        assertEquals(asList("loaded", "opened", "started", "shouldReward", "closed"), loggedEvents("closed"));
    }

    @Test
    public void optimizerInterstitialSendsKey() {
        playToEnd(loadAndShow(() -> new LorlevikMediationAdapterOptimizer().loadInterstitialAd(interstitial("1000,1,key2"),
                recorder.loadCallback()), this::showLoaded)).closeButton.performClick();
        assertEquals(asList("onSuccess", "onAdOpened", "onAdClosed"), recorder.events);
        assertTrue(server.hits("/sdk/a/vi/").get(0).contains("bidlift_key=key2"));
    }

    @Test
    public void optimizerRewardedReportsClickAndReward() {
        FullscreenVideoActivity player = loadAndShow(() -> new LorlevikMediationAdapterOptimizer().loadRewardedAd(
                rewarded("1000,1,key2"), recorder.loadCallback()), this::showLoaded);
        // Clicking before playback puts reportAdClicked ahead of onVideoStart, and no
        // onAdLeftApplication is recorded for this ad.
        player.videoView.performClick();
        playToEnd(player).closeButton.performClick();
        assertEquals(asList("onSuccess", "onAdOpened", "reportAdClicked", "onVideoStart", "reportAdImpression",
                "onVideoComplete", "onUserEarnedReward(1)", "onAdClosed"), recorder.events);
        assertTrue(server.hits("/sdk/a/vi/").get(0).contains("bidlift_key=key2"));
    }

    @Test
    public void badServerParameterFailsWith101() {
        // Each parameter lacks an id its class needs: the plain classes get a single field, and
        // the bid-lift classes get no key. All six fail before any request, as the zero hits
        // confirm.
        new LorlevikVideoInterstitialMediationAd(interstitial("1000"), recorder.loadCallback()).loadAd();
        new BidLiftVideoStarterInterstitialAd(interstitial("1000,1"), recorder.loadCallback()).loadAd();
        new BidLiftVideoOptimizerInterstitialAd(interstitial("1000,1"), recorder.loadCallback()).loadAd();
        new LorlevikRewardedAdLoader(rewarded("1000"), recorder.loadCallback()).loadAd();
        new LorlevikRewardedAd(rewarded("1000,1"), recorder.loadCallback()).loadAd();
        new BidLiftRewardedAdLoader(rewarded("1000,1"), recorder.loadCallback()).loadAd();
        assertEquals(asList("onFailure(101)", "onFailure(101)", "onFailure(101)", "onFailure(101)", "onFailure(101)",
                "onFailure(101)"), recorder.events);
        assertEquals(0, server.hits().size());
    }

    @Test
    public void loadFailuresCarryTheirCodes() {
        // no fill (empty body), server error (500), media file missing (404), a VAST without an inline ad
        for (String unit : asList("9", "3", "4", "5")) {
            int before = recorder.events.size();
            new LorlevikVideoInterstitialMediationAd(interstitial("1000," + unit), recorder.loadCallback()).loadAd();
            until(() -> recorder.events.size() > before);
        }
        // A missing media file and a VAST without an inline ad both give code 6.
        assertEquals(asList("onFailure(1)", "onFailure(5)", "onFailure(6)", "onFailure(6)"), recorder.events);
    }

    @Test
    public void showingAnAdThatIsNotLoadedFails() {
        // each ad is shown once; a second show finds no ad: 102 from the rewarded ads, the SDK's
        // ILLEGAL_STATE (7) from the interstitials, each as a failure to show
        LorlevikRewardedAdLoader plain = new LorlevikRewardedAdLoader(rewarded("1000,1"), recorder.loadCallback());
        LorlevikRewardedAd starter = new LorlevikRewardedAd(rewarded("1000,1,k"), recorder.loadCallback());
        BidLiftRewardedAdLoader optimizer = new BidLiftRewardedAdLoader(rewarded("1000,1,k"), recorder.loadCallback());
        LorlevikVideoInterstitialMediationAd interstitial = new LorlevikVideoInterstitialMediationAd(interstitial("1000,1"), recorder.loadCallback());
        BidLiftVideoStarterInterstitialAd starterInterstitial = new BidLiftVideoStarterInterstitialAd(interstitial("1000,1,k"), recorder.loadCallback());
        BidLiftVideoOptimizerInterstitialAd optimizerInterstitial = new BidLiftVideoOptimizerInterstitialAd(interstitial("1000,1,k"), recorder.loadCallback());
        assertEquals(asList("onAdFailedToShow(102)", "onAdFailedToShow(102)", "onAdFailedToShow(102)", "onAdFailedToShow(7)",
                "onAdFailedToShow(7)", "onAdFailedToShow(7)"),
                asList(showTwice(plain::loadAd, plain::showAd), showTwice(starter::loadAd, starter::showAd),
                        showTwice(optimizer::loadAd, optimizer::showAd), showTwice(interstitial::loadAd, interstitial::showAd),
                        showTwice(starterInterstitial::loadAd, starterInterstitial::showAd),
                        showTwice(optimizerInterstitial::loadAd, optimizerInterstitial::showAd)));
    }

    @Test
    public void playFailureIsReported() {
        LorlevikRewardedAdLoader ad = new LorlevikRewardedAdLoader(rewarded("1000,1"), recorder.loadCallback());
        FullscreenVideoActivity player = loadAndShow(ad::loadAd, ad::showAd);
        ShadowVideoView video = shadowOf(player.videoView);
        video.getOnPreparedListener().onPrepared(null);
        // What 1 and -1004 mean is up to the MediaPlayer; the test only checks that both appear in
        // the OM error message.
        video.getOnErrorListener().onError(null, 1, -1004);

        // A play failure after the video started is reported as a failure to show, with code 10.
        assertEquals(asList("onSuccess", "onAdOpened", "onVideoStart", "reportAdImpression", "onAdFailedToShow(10)"), recorder.events);
        assertTrue(player.isFinishing());
        // VAST error 405 to the ad; the measuring script is told it could not run (reason 3)
        awaitTracked(".* /track/start /track/error\\?code=405 /track/vne\\?v=omid&reason=3");
        List<String> om = AdSession.created.get(0).events;
        // The error is the last OM call before finish and carries the VAST code 405 and the two
        // MediaPlayer numbers.
        assertEquals(asList("error(VIDEO, 405: MediaPlayer error 1, -1004)", "finish"), om.subList(om.size() - 2, om.size()));
    }

    @Test
    public void skippedRewardedEarnsNoReward() {
        // Unit 2 serves a skippable ad with no verification.
        LorlevikRewardedAdLoader ad = new LorlevikRewardedAdLoader(rewarded("1000,2"), recorder.loadCallback());
        FullscreenVideoActivity player = loadAndShow(ad::loadAd, ad::showAd);
        shadowOf(player.videoView).getOnPreparedListener().onPrepared(null);
        // At 3.2 s the countdown reads 2 and the close button is hidden. At 5 s the countdown is
        // gone and closing skips the video.
        progress(player, 3200);
        TextView countdown = (TextView) player.countdownContainer.getChildAt(0);
        assertEquals("2", countdown.getText().toString());
        assertEquals(View.GONE, player.closeButton.getVisibility());
        progress(player, 5000);
        assertEquals(View.GONE, player.countdownContainer.getVisibility());
        player.closeButton.performClick();

        // Closing early gives neither onVideoComplete nor onUserEarnedReward.
        assertEquals(asList("onSuccess", "onAdOpened", "onVideoStart", "reportAdImpression", "onAdClosed"), recorder.events);
        // The skip ping sits between start and closeLinear, with no quartile pings.
        awaitTracked("/track/impression\\?cb=\\d{8} /track/start /track/skip /track/closeLinear");
        assertTrue("no verification: not measured", AdSession.created.isEmpty());
    }

    @Test
    public void omsdkSwitchOffPlaysUnmeasured() {
        // With the flag off, the same verified ad plays without any AdSession being made.
        FlagHolder.getInstance().setEnabled(false);
        LorlevikVideoInterstitialMediationAd ad = new LorlevikVideoInterstitialMediationAd(interstitial("1000,1"), recorder.loadCallback());
        playToEnd(loadAndShow(ad::loadAd, ad::showAd)).closeButton.performClick();
        assertEquals(asList("onSuccess", "onAdOpened", "onAdClosed"), recorder.events);
        awaitTracked("/track/impression\\S* /track/start .* /track/closeLinear");
        assertTrue(AdSession.created.isEmpty());
    }

    private MediationInterstitialAdConfiguration interstitial(String parameter) {
        // Both configuration builders pass empty extras, so these tests send no targeting.
        return new MediationInterstitialAdConfiguration(activity, parameters(parameter), new Bundle(), false, -1, -1, null);
    }

    private MediationRewardedAdConfiguration rewarded(String parameter) {
        return new MediationRewardedAdConfiguration(activity, parameters(parameter), new Bundle(), false, -1, -1, null);
    }

    private static Bundle parameters(String parameter) {
        Bundle bundle = new Bundle();
        bundle.putString("parameter", parameter);
        return bundle;
    }

    /** showAd on the ad the adapter loaded, as GMA calls it. */
    private void showLoaded(Context context) {
        // The loaded ad is one of two interfaces, each with its own showAd.
        if (recorder.loadedAd instanceof MediationRewardedAd) {
            ((MediationRewardedAd) recorder.loadedAd).showAd(context);
        } else {
            ((MediationInterstitialAd) recorder.loadedAd).showAd(context);
        }
    }

    /** loadAd, then showAd as GMA calls it once the ad loaded; returns the player it started. */
    private FullscreenVideoActivity loadAndShow(Runnable loadAd, Consumer<Context> showAd) {
        // Counting events before the load lets the helper find this load's result even after
        // earlier loads in the same test.
        int before = recorder.events.size();
        loadAd.run();
        until(() -> recorder.events.size() > before);
        assertEquals("onSuccess", recorder.events.get(before));
        showAd.accept(activity);
        // showAd starts the player through the application, so the intent is taken from its shadow
        // and a real activity is built from it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(FullscreenVideoActivity.class, intent).setup().get();
    }

    /** The last event after a second showAd. */
    private String showTwice(Runnable loadAd, Consumer<Context> showAd) {
        loadAndShow(loadAd, showAd);
        // The second showAd runs on an ad that was already shown, and the last event it adds is
        // the failure.
        showAd.accept(activity);
        return recorder.events.get(recorder.events.size() - 1);
    }

    /** The device's part: the video is prepared, plays its 20 seconds and completes. */
    private static FullscreenVideoActivity playToEnd(FullscreenVideoActivity player) {
        ShadowVideoView video = shadowOf(player.videoView);
        video.getOnPreparedListener().onPrepared(null);
        // Twenty one-second steps, from 1000 to 20000 ms, pass every quartile of the 20-second
        // video.
        for (int position = 1000; position <= 20000; position += 1000) {
            progress(player, position);
        }
        video.getOnCompletionListener().onCompletion(null);
        return player;
    }

    private static void progress(FullscreenVideoActivity player, int position) {
        player.videoView.seekTo(position);
        // After each seek, runs whatever the main looper has due in the next 300 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Waits until the tracking hits, space-separated, match the pattern. */
    private void awaitTracked(String pattern) {
        // Hits are joined with spaces and matched as a whole, so the pattern must cover the full
        // sequence, using .* for the parts it ignores.
        until(() -> String.join(" ", server.hits("/track/")).matches(pattern));
    }

    /** The names of the logged events, in order, once the event named last has been sent. */
    private List<String> loggedEvents(String last) {
        List<String> names = new ArrayList<>();
        until(() -> {
            // Twenty seconds of idle lets delayed log sends become due before each count.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
            // The list is rebuilt on every try so that no name is counted twice.
            names.clear();
            for (AdServer.Hit hit : server.hits()) {
                // Only the bodies of /sdk/log/ requests are scanned; every other hit is matched
                // against an empty string.
                Matcher name = Pattern.compile("\"event\":\"(\\w+)\"").matcher(hit.uri.startsWith("/sdk/log/") ? hit.body : "");
                while (name.find()) {
                    names.add(name.group(1));
                }
            }
            return names.contains(last);
        });
        return names;
    }

    private static void until(BooleanSupplier condition) {
        // Uses wall-clock time, not looper time, so worker threads get up to 10 seconds. The main
        // looper is idled between 10 ms sleeps so that posted results run.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt is turned into an unchecked exception so that the test stops.
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
