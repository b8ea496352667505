// Stand-in for the game's native library: AdsBridge's native methods, recorded in GameInbox.
package gamenative;

import jp.co.belvatia.bwglib.ads.AdsBridge;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AdsBridge.class)
public class ShadowAdsBridge {
    @Implementation
    protected static void callbackBannerState(int state) {
        GameInbox.record("callbackBannerState", state);
    }

    @Implementation
    protected static int getOnAdImpressionCode() {
        return GameInbox.ON_AD_IMPRESSION;
    }
}
