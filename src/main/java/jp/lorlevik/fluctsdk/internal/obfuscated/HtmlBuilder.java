/*
 * Puts the page together as one string. The bridge script comes first, so the bridge exists before
 * p.js runs, since scripts run in document order. The log line is written after the string is
 * built.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.text.TextUtils;

import java.util.Locale;

import jp.lorlevik.fluctsdk.shared.LogWriter;

/**
 * Builds the ad's page: the MRAID bridge script, the ad's area of width x height dp, and the ad
 * space's page script p.js (relative to the page's base URL), which carries the ad space and unit
 * ids. Once p.js has loaded, the page reports "lorlevik://success"; when it fails to load, the
 * WebView reports the error (AdWebViewHandler.trustedUrls).
 */
public class HtmlBuilder {

    /**
     * The ad request is not written into the page: it is sent later, by loadAd. widthPx and
     * extraParam are not used either.
     */
    public String build(String adSpaceId,
                        String adUnitId,
                        AdRequest adRequest,
                        String mraidScript,
                        int widthPx,
                        Integer width,
                        Integer height,
                        String extraParam,
                        LogWriter logger) {
        // width and height go straight into the CSS as pixel numbers.
        String html = "<script>" + mraidScript + "</script>"
                + String.format(Locale.ROOT, "<div id=\"lorlevik-ad\" style=\"width:%dpx;height:%dpx;overflow:hidden\"></div>", width, height)
                + "<script src=\"/p.js\""
                + " data-group=\"" + TextUtils.htmlEncode(adSpaceId) + "\""
                + " data-unit=\"" + TextUtils.htmlEncode(adUnitId) + "\""
                + " onload=\"location.href='lorlevik://success'\"></script>";
        logger.verbose("HtmlBuilder", "Page built for " + adSpaceId + "/" + adUnitId);
        return html;
    }
}
