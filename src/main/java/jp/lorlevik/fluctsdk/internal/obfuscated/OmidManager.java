/*
 * Activates the Open Measurement SDK, loads the bundled OM JavaScript once, and then creates ad
 * sessions for web view display ads and VAST-based native ads. initialize reports its outcome only
 * through the callback, where null means success. Both session factory methods throw
 * IllegalStateException unless the SDK is active and the script is loaded, so initialize must have
 * succeeded first. Every SDK call goes through OmidBridge, which the package-private constructor
 * lets a caller replace.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.content.Context;

import com.iab.omid.library.fluctjp.Omid;
import com.iab.omid.library.fluctjp.adsession.AdSessionContext;
import com.iab.omid.library.fluctjp.adsession.Partner;
import com.iab.omid.library.fluctjp.adsession.VerificationScriptResource;

import java.util.ArrayList;
import java.util.List;

import jp.lorlevik.fluctsdk.R;
import jp.lorlevik.fluctsdk.shared.network.AdEventTracker;
import jp.lorlevik.fluctsdk.shared.omsdk.LorlevikOpenMeasurement;
import jp.lorlevik.fluctsdk.shared.vast.MacroKeyValue;
import jp.lorlevik.fluctsdk.shared.vast.VastAd;

/**
 * Open Measurement SDK initialization / session helper class.
 */
public class OmidManager {
    private final OmidBridge bridge;

    /**
     * Bridge to the OM SDK implementations.
     */
    interface OmidBridge {
        boolean isActive();

        void activate(Context context);

        ScriptLoader createScriptLoader(Context context, int resource, ScriptLoader.Callback callback);

        List<VerificationEntry> parseVerifications(VastAd vastAd);

        AdSessionContext createSessionContext(Partner partner, String omidScript, List<VerificationScriptResource> resources);
    }

    final private Context context;
    final private Partner partner;
    final private LorlevikOpenMeasurement.Callback callback;

    /**
     * Stays null until the script loader reports success. While it is null, initialize loads the
     * script again and the session methods refuse to run.
     */
    String omidScript = null;

    public OmidManager(Context context, LorlevikOpenMeasurement.Callback callback) {
        this(
                new OmidBridge() {
                    @Override
                    public boolean isActive() {
                        return Omid.isActive();
                    }

                    @Override
                    public void activate(Context context) {
                        Omid.activate(context);
                    }

                    @Override
                    public ScriptLoader createScriptLoader(Context context, int resource, ScriptLoader.Callback callback) {
                        return new ScriptLoader(context, resource, callback);
                    }

                    @Override
                    public List<VerificationEntry> parseVerifications(VastAd vastAd) {
                        return new VerificationParser(vastAd).parse();
                    }

                    @Override
                    public AdSessionContext createSessionContext(Partner partner, String omidScript, List<VerificationScriptResource> resources) {
                        return AdSessionContext.createNativeAdSessionContext(partner, omidScript, resources, null, null);
                    }
                },
            context,
            Partner.createPartner("Fluctjp", "9.15.5"),
            callback
        );
    }

    public void initialize() {
        // When the SDK is already active and the script is loaded, reports success at once without
        // activating or loading again.
        if (bridge.isActive() && omidScript != null) {
            callback.onInitializeResult(null);
            return;
        }

        try {
            bridge.activate(context);
        } catch (IllegalArgumentException e) {
            // Wraps the activation error in a new IllegalArgumentException before passing it to
            // the callback.
            callback.onInitializeResult(new IllegalArgumentException(e));
            return;
        }

        // activate can return without throwing and still leave the SDK inactive, and that case is
        // reported as a failure too.
        if (!bridge.isActive()) {
            callback.onInitializeResult(new IllegalStateException("Activation failed."));
            return;
        }

        // The load result arrives on the callback, so initialize may return before omidScript is
        // set; callers must wait for onInitializeResult.
        ScriptLoader scriptLoader = bridge.createScriptLoader(context, R.raw.fluctsdk_omsdk_v1_1_5_0, new ScriptLoader.Callback() {
            @Override
            public void onResult(ScriptLoader.Result result) {
                // Treats any result that is not a Failure as a Success and casts it. A failure's
                // error is wrapped in an IllegalStateException.
                if (result instanceof ScriptLoader.Result.Failure) {
                    callback.onInitializeResult(new IllegalStateException(((ScriptLoader.Result.Failure) result).error));
                    return;
                }

                // success
                omidScript = ((ScriptLoader.Result.Success) result).scriptContent;
                callback.onInitializeResult(null);
            }
        });

        scriptLoader.load();
    }

    public LorlevikOpenMeasurement.WebViewDisplayAdSession createWebViewDisplayAdSession() {
        ensureInitialized();
        return new LorlevikOpenMeasurement.WebViewDisplayAdSession(partner, omidScript);
    }

    /**
     * Vast compatible method
     */
    public LorlevikOpenMeasurement.NativeAdSession createNativeAdSession(VastAd vastAd, AdEventTracker eventTracker) {
        List<VerificationEntry> entries = bridge.parseVerifications(vastAd);
        // With no verification entries there is no session: null is returned before the
        // initialization check, so this path does not throw when uninitialized.
        if (entries.size() < 1) {
            // nothing to do.
            return null;
        }
        ensureInitialized();

        List<VerificationScriptResource> resources = new ArrayList<>();
        List<String> trackingUrls = new ArrayList<>();

        for (int i = 0; i < entries.size(); i++) {
            VerificationEntry entry = entries.get(i);
            // Tracking-only entries add no script resource. Their tracking URLs are sent at once,
            // with macros merged from the basic set and the entry's error reason.
            if (entry.isTrackingOnly()) {
                // pure Viewability Verification Tracking URL handling.
                MacroKeyValue merged = new MacroKeyValue();

                MacroKeyValue.mergeBasic(merged);
                MacroKeyValue.mergeAdVerification(merged, entry.getErrorReason());

                eventTracker.sendTrackingEvents(entry.getTrackingEvents(), merged);
            } else {
                // Every other entry adds its script resource to the session context and its
                // tracking URLs to the returned session.
                resources.add(entry.getScriptResource());
                trackingUrls.addAll(entry.getTrackingEvents());
            }
        }
        // The resource list may be empty if every entry was tracking-only, and the session is
        // still created.
        AdSessionContext sessionContext = bridge.createSessionContext(partner, omidScript, resources);
        return new LorlevikOpenMeasurement.NativeAdSession(
                sessionContext,
                trackingUrls
        );
    }

    private void ensureInitialized() {
        if (!bridge.isActive() || omidScript == null) {
            throw new IllegalStateException("Not initialized.");
        }
    }

    /**
     * Takes the bridge directly, so a fake bridge can stand in for the real OM SDK calls.
     */
    OmidManager(OmidBridge bridge, Context context, Partner partner, LorlevikOpenMeasurement.Callback callback) {
        this.bridge = bridge;
        this.context = context;
        this.partner = partner;
        this.callback = callback;
    }
}
