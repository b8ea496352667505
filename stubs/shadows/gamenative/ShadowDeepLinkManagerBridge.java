// Stand-in for the game's native library: DeepLinkManagerBridge's native method, recorded in GameInbox.
package gamenative;

import jp.co.belvatia.bwglib.deeplink.DeepLinkManagerBridge;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(DeepLinkManagerBridge.class)
public class ShadowDeepLinkManagerBridge {
    @Implementation
    protected static void SetDeepLink(String uri) {
        GameInbox.record("SetDeepLink", uri);
    }
}
