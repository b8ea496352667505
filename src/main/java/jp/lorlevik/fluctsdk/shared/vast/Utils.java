/*
 * Turns VAST time texts into milliseconds and checks tracking URLs. The three-argument
 * timeToMilliseconds tries the percentage form first. If that fails it falls back to the clock
 * form, which gives defaultMillis for text it cannot match.
 */
package jp.lorlevik.fluctsdk.shared.vast;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * VAST value helpers: time offsets and URLs.
 */
public class Utils {
    /**
     * "HH:MM:SS" with an optional ".mmm", e.g. "00:01:30.500".
     */
    private static final Pattern TIME = Pattern.compile("(\\d+):(\\d{1,2}):(\\d{1,2})(?:\\.(\\d{1,3}))?");
    /**
     * A percentage such as "25%", which VAST allows for a skip offset.
     */
    private static final Pattern PERCENTAGE = Pattern.compile("(\\d+(?:\\.\\d+)?)%");

    /**
     * Milliseconds of a VAST time "HH:MM:SS(.mmm)"; "00:00:05.5" gives 5500. A null or malformed
     * text gives defaultMillis.
     */
    public static long timeToMilliseconds(String time, long defaultMillis) {
        Matcher matcher = time == null ? null : TIME.matcher(time.trim());
        if (matcher == null || !matcher.matches()) {
            return defaultMillis;
        }
        // The fraction is padded on the right to three digits, so ".5" counts as 500 ms and ".05"
        // as 50 ms, not 5.
        String fraction = matcher.group(4) == null ? "0" : (matcher.group(4) + "00").substring(0, 3);
        // Computes ((hours*60 + minutes)*60 + seconds)*1000 + fraction: "00:01:30.500" gives 90 s,
        // so 90500. Minutes and seconds are not checked against 59.
        return ((Long.parseLong(matcher.group(1)) * 60 + Long.parseLong(matcher.group(2))) * 60
                + Long.parseLong(matcher.group(3))) * 1000 + Long.parseLong(fraction);
    }

    /**
     * Like the two-argument form, but also takes a percentage of prevMillis (the duration the
     * offset belongs to): "25%" of 20000 gives 5000.
     */
    public static long timeToMilliseconds(String time, long defaultMillis, long prevMillis) {
        Matcher matcher = time == null ? null : PERCENTAGE.matcher(time.trim());
        if (matcher != null && matcher.matches()) {
            // The percentage may have decimals: "12.5%" of 20000 gives 2500. The cast drops any
            // fraction of a millisecond.
            return (long) (prevMillis * Double.parseDouble(matcher.group(1)) / 100);
        }
        return timeToMilliseconds(time, defaultMillis);
    }

    /**
     * True only for a well-formed http or https URL.
     */
    public static boolean isValidUrl(String url) {
        if (url == null) {
            return false;
        }
        try {
            String protocol = new URL(url).getProtocol();
            return "http".equals(protocol) || "https".equals(protocol);
        } catch (MalformedURLException e) {
            return false;
        }
    }
}
