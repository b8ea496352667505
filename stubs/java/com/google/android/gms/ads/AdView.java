// Stand-in for the Google Mobile Ads SDK's banner view (play-services-ads is not served here).
// It keeps its unit id, size and listeners and records each ad request; it makes up no ad events.
// Whoever plays the ad network calls the registered listeners and sets the response info.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;
import java.util.ArrayList;
import java.util.List;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private OnPaidEventListener onPaidEventListener;
    private ResponseInfo responseInfo;
    public final List<AdRequest> requests = new ArrayList<>();
    /** "resumed", "paused" or "destroyed", as the activity last told the view */
    public String state = "resumed";

    public AdView(Context context) {
        super(context);
    }

    /**
     * The unit id can be set again here, whereas the SDK's AdView throws IllegalStateException on
     * a second set.
     */
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /**
     * The size can be set again here, whereas the SDK's AdView throws IllegalStateException on a
     * second set.
     */
    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.onPaidEventListener = listener;
    }

    public OnPaidEventListener getOnPaidEventListener() {
        return onPaidEventListener;
    }

    /** Set by the ad network's response to a request. */
    public void setResponseInfo(ResponseInfo responseInfo) {
        this.responseInfo = responseInfo;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    /**
     * Only records the request, while the SDK would fetch an ad and call the listener itself.
     */
    public void loadAd(AdRequest request) {
        requests.add(request);
    }

    public void resume() {
        state = "resumed";
    }

    public void pause() {
        state = "paused";
    }

    public void destroy() {
        state = "destroyed";
    }
}
