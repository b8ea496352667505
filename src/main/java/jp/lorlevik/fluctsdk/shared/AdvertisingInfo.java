/*
 * Holds two immutable values: an advertising id and its limit-ad-tracking flag.
 */
package jp.lorlevik.fluctsdk.shared;

/**
 * The advertising id an ad request was sent with, and whether limit-ad-tracking was on.
 */
public class AdvertisingInfo {
    public final String adId;
    public final boolean isLmt;

    public AdvertisingInfo(String adId, boolean isLmt) {
        this.adId = adId;
        this.isLmt = isLmt;
    }
}
