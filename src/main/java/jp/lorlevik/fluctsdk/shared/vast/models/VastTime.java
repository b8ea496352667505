/*
 * Immutable millisecond duration that is either built directly or parsed from a time string by
 * Utils, with a fallback default, and read back as milliseconds or float seconds.
 */
package jp.lorlevik.fluctsdk.shared.vast.models;

import jp.lorlevik.fluctsdk.shared.vast.Utils;

public class VastTime {
    /**
     * Shared zero-millisecond instance.
     */
    public static final VastTime VAST_LINEAR_UNKNOWN_TIME = fromMillis(0);

    private final long timeInMilliSeconds;

    private VastTime(long timeInMilliSeconds) {
        this.timeInMilliSeconds = timeInMilliSeconds;
    }

    public static VastTime fromMillis(long time) {
        return new VastTime(time);
    }

    public static VastTime parse(String timeString, VastTime defaultTime) {
        return new VastTime(Utils.timeToMilliseconds(timeString, defaultTime.toJvmMilliSeconds()));
    }

    public static VastTime parse(String timeString, VastTime defaultTime, VastTime prev) {
        // The extra prev value is forwarded to Utils along with the default.
        return new VastTime(Utils.timeToMilliseconds(timeString, defaultTime.toJvmMilliSeconds(), prev.toJvmMilliSeconds()));
    }

    public long toJvmMilliSeconds() {
        return timeInMilliSeconds;
    }

    public float toOmsdkSeconds() {
        // Float division keeps fractions: 1500 ms gives 1.5 seconds.
        return timeInMilliSeconds / 1000.f;
    }
}
