/*
 * Drives AppActivity under Robolectric and checks what it passes to the game's native side, which
 * GameInbox records as call strings. One test launches with a deep link and then sends a second
 * link through newIntent, and expects both links in arrival order. The other test builds a banner,
 * applies system-bar insets and fires the banner's listener callbacks by hand. It checks the
 * banner's placement, that impressions are dropped while the banner is hidden, and the revenue
 * written to Adjust.trackedAdRevenues.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.google.ads.mediation.line.LineMediationAdapter;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.ResponseInfo;
import com.android.billingclient.api.PlayStore;
import gamenative.GameInbox;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Deep links and the banner through AppActivity. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityDeepLinkAndBannerTest {
    /**
     * GameInbox, PlayStore and Adjust keep static state for the whole JVM, so each is emptied
     * before every test. Otherwise calls from an earlier test would appear in the lists asserted
     * here.
     */
    @Before
    public void setUp() {
        GameInbox.clear();
        PlayStore.reset();
        Adjust.trackedAdRevenues.clear();
    }

    /** The launch link and a link arriving later both reach the game, resolved by Adjust. */
    @Test
    public void deepLinksReachTheGame() {
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("minnano://open?from=mail"));
        Robolectric.buildActivity(AppActivity.class, launch).setup()
                .newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("minnano://gift?id=7")));
        // Robolectric runs work posted to the main looper only when the looper is idled, so the
        // looper is drained before GameInbox is read.
        shadowOf(Looper.getMainLooper()).idle();

        // Adjust's resolver hands back the link unchanged, so each SetDeepLink entry carries the
        // URI as sent, with the launch link first.
        assertEquals(Arrays.asList("SetDeepLink(minnano://open?from=mail)", "SetDeepLink(minnano://gift?id=7)"),
                GameInbox.calls);
    }

    /** Adaptive banner at the bottom centre, moved off the bars; impressions and revenue reported. */
    @Test
    @Config(qualifiers = "w392dp-h800dp-xxhdpi")
    public void bannerIsPlacedAndReportsImpressionsAndRevenue() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        activity.InitializeBannerAd(AdSize.BANNER, "banner-unit", true);
        activity.loadAd();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Child 0 of the content view is the engine frame that receives the insets below, so the
        // banner is expected as child 1.
        AdView banner = (AdView) content.getChildAt(1);
        assertEquals("banner-unit", banner.getAdUnitId());
        // The width matches the 392dp screen width from the @Config qualifier, although
        // AdSize.BANNER was passed in.
        assertEquals(392, banner.getAdSize().getWidth());
        assertEquals(2, banner.requests.size());
        // The LINE adapter's test extra is expected to be false even though true was passed to
        // InitializeBannerAd.
        assertFalse(banner.requests.get(0).getNetworkExtrasBundle(LineMediationAdapter.class).getBoolean("test"));

        // Insets.of takes left, top, right, bottom, so the bars measure 72 at the top, 126 on the
        // right and 48 at the bottom.
        WindowInsetsCompat insets = new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 72, 126, 48)).build();
        // The insets go to the engine frame, not to the banner, yet the banner's margins are
        // expected to change.
        ViewCompat.dispatchApplyWindowInsets(content.getChildAt(0), insets);
        FrameLayout.LayoutParams place = (FrameLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, place.gravity);
        assertEquals(0, place.leftMargin);
        // The right margin is half of the 126 right inset, which gives 63. The left margin stays 0
        // because the left inset is 0.
        assertEquals(63, place.rightMargin);
        assertEquals(48, place.bottomMargin);

        activity.HideBannerAd();
        assertFalse(activity.IsBannerAdShown());
        // This impression arrives while the banner is hidden and is expected to be dropped. Only
        // the impression fired after ShowBannerAd reaches GameInbox.
        banner.getAdListener().onAdImpression();
        activity.ShowBannerAd();
        assertTrue(activity.IsBannerAdShown());
        banner.getAdListener().onAdImpression();
        assertEquals(Arrays.asList("callbackBannerState(" + GameInbox.ON_AD_IMPRESSION + ")"), GameInbox.calls);

        // The adapter name in the response info becomes the revenue's network.
        banner.setResponseInfo(new ResponseInfo(new AdapterResponseInfo("LINE")));
        // The value 1500 is expected back as 0.0015, which is a division by one million, as for an
        // amount in micros.
        banner.getOnPaidEventListener().onPaidEvent(new AdValue("USD", 1500));
        AdjustAdRevenue revenue = Adjust.trackedAdRevenues.get(0);
        assertEquals(Arrays.asList("admob_sdk", "banner", "banner-unit", 0.0015, "USD", "LINE"), Arrays.asList(
                revenue.source, revenue.placement, revenue.unit, revenue.revenue, revenue.currency, revenue.network));
    }
}
