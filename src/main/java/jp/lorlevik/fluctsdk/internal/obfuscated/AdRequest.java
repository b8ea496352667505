/*
 * Builds, on the calling thread, the four strings the banner page needs to send its own request.
 * create has PlacementParams form the URL, then reads the user agent and locale. The object only
 * carries these values and sends nothing.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.content.Context;

import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.shared.DlvParamsDataProvider;
import jp.lorlevik.fluctsdk.shared.DlvParamsDataProviderImpl;
import jp.lorlevik.fluctsdk.shared.LorlevikSdkVersion;
import jp.lorlevik.fluctsdk.shared.MediaId;
import jp.lorlevik.fluctsdk.shared.UrlEncoder;

/**
 * The banner's ad request, which the page sends once it is ready (JsCommandBuilder.loadAd). The
 * SDK only forms it: the request URL with the media, device and targeting parameters, the user
 * agent and locale of the device, and extras, further query parameters that the page appends to
 * the URL (the bid-lift key), empty when there are none.
 */
public class AdRequest {

    /**
     * The overridden getEndpointUrl below returns this, so the URL from PlacementParams points at
     * the banner endpoint.
     */
    private static final String BANNER_ENDPOINT_URL = "https://sh.adserver.example/sdk/a/ba/";

    /**
     * The query key under which the bid-lift key goes in extras.
     */
    private static final String BID_LIFT_KEY = "bidlift_key";

    public final String requestUrl;

    public final String userAgent;

    public final String locale;

    public final String extras;

    /**
     * Package-private, so other packages get an instance only through create.
     */
    AdRequest(String requestUrl, String userAgent, String locale, String extras) {
        this.requestUrl = requestUrl;
        this.userAgent = userAgent;
        this.locale = locale;
        this.extras = extras;
    }

    /**
     * The URL is formed as every ad request is (PlacementParams, on the server that ServerUrl
     * points at), without an advertising id. Targeting and bid-lift key may be null.
     */
    public static AdRequest create(Context context,
                                    MediaId mediaId,
                                    LorlevikAdRequestTargeting targeting,
                                    String bidLiftKey) {
        DlvParamsDataProvider deviceInfo = new DlvParamsDataProviderImpl(LorlevikSdkVersion.get(), null, null);
        // An anonymous subclass whose only change is the endpoint; targeting goes through
        // unchanged.
        PlacementParams endpoint = new PlacementParams(deviceInfo) {
            @Override
            protected String getEndpointUrl() {
                return BANNER_ENDPOINT_URL;
            }
        };
        // The task is never executed: only its request is taken.
        String requestUrl = endpoint.createSlotParams(context, mediaId, targeting, null).request.getUrl().toString();
        DebugFlags.initUserAgent(context);
        // The key is URL-encoded. For example, "k1" gives "bidlift_key=k1"; a null key gives "".
        String extras = bidLiftKey == null ? "" : BID_LIFT_KEY + "=" + UrlEncoder.urlEncode(bidLiftKey);
        // The locale comes from the same device info that formed the URL, so the two agree.
        return new AdRequest(requestUrl, DebugFlags.getUserAgent(), deviceInfo.getLocale(), extras);
    }
}
