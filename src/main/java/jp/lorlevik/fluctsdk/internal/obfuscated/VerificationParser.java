/*
 * Reads the verifications of one parsed VAST ad and returns one entry per verification, in the
 * same order. Each verification goes through two checks in turn: whether it is an omid script at
 * all, then whether its URL is valid. The first failed check decides the error reason.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import com.iab.omid.library.fluctjp.adsession.VerificationScriptResource;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import jp.lorlevik.fluctsdk.shared.omsdk.AdVerificationErrorReason;
import jp.lorlevik.fluctsdk.shared.vast.Utils;
import jp.lorlevik.fluctsdk.shared.vast.VastAd;

/**
 * Turns an ad's verifications into entries: a script OMSDK can run needs apiFramework "omid" and
 * an http(s) URL; any other verification becomes tracking-only with the reason.
 */
public class VerificationParser {
    private final VastAd vastAd;

    public VerificationParser(VastAd vastAd) {
        this.vastAd = vastAd;
    }

    public List<VerificationEntry> parse() {
        List<VerificationEntry> entries = new ArrayList<>();
        // No verification is dropped. An ad with three verifications, one of them unsupported,
        // yields three entries, one of them tracking-only.
        for (VastAd.Verification verification : vastAd.verifications) {
            entries.add(parse(verification));
        }
        return entries;
    }

    private static VerificationEntry parse(VastAd.Verification verification) {
        // This check runs first, so a non-omid verification is VERIFICATION_NOT_SUPPORTED even
        // when its URL is valid. apiFramework is compared case-sensitively, so "OMID" counts as
        // unsupported.
        if (verification.scriptUrl == null || !"omid".equals(verification.apiFramework)) {
            return new VerificationEntry(AdVerificationErrorReason.VERIFICATION_NOT_SUPPORTED, null, verification.notExecutedUrls);
        }
        // A URL that fails isValidUrl skips the try and ends as VERIFICATION_RESOURCE_REJECTED
        // below.
        if (Utils.isValidUrl(verification.scriptUrl)) {
            try {
                return new VerificationEntry(null, VerificationScriptResource.createVerificationScriptResourceWithParameters(
                        verification.vendor, new URL(verification.scriptUrl), verification.parameters), verification.notExecutedUrls);
            } catch (MalformedURLException e) {
                // not reached: isValidUrl has parsed the URL
            }
        }
        // Also reached if the URL constructor throws despite the check, so every path returns an
        // entry.
        return new VerificationEntry(AdVerificationErrorReason.VERIFICATION_RESOURCE_REJECTED, null, verification.notExecutedUrls);
    }
}
