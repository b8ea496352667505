/*
 * Replaces WebView's shadow for tests that opt in through @Config. It adds every WebView whose
 * client is set to a static list, then lets the usual shadow behaviour run.
 */
package jp.lorlevik.fluctsdk;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/** Keeps each WebView that gets a client, so a test can play the renderer of a banner the adapter made. */
@Implements(WebView.class)
public class RecordingShadowWebView extends ShadowWebView {
    /**
     * Shared by every test in the process and never cleared here, so readers take the last entry.
     */
    public static final List<WebView> clientViews = new ArrayList<>();
    @RealObject
    private WebView realWebView;

    @Implementation
    @Override
    protected void setWebViewClient(WebViewClient client) {
        clientViews.add(realWebView);
        super.setWebViewClient(client);
    }
}
