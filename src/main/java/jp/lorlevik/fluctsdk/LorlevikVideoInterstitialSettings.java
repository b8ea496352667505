/*
 * A settings object with no fields. Writing it to a parcel writes nothing, and reading it builds a
 * fresh instance, so it passes through a Bundle with nothing lost.
 */
package jp.lorlevik.fluctsdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How video interstitials are requested; the defaults are all there is. Passed in mediation extras
 * under "settings", so it is Parcelable.
 */
public class LorlevikVideoInterstitialSettings implements Parcelable {

    /**
     * Private, so code outside the class gets an instance only through Builder or CREATOR.
     */
    private LorlevikVideoInterstitialSettings() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        // Zero, because the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Reads nothing from the parcel, which matches writeToParcel writing nothing; any field added
     * later must be written and read in the same order in both.
     */
    public static final Creator<LorlevikVideoInterstitialSettings> CREATOR = new Creator<LorlevikVideoInterstitialSettings>() {
        @Override
        public LorlevikVideoInterstitialSettings createFromParcel(Parcel in) {
            return new LorlevikVideoInterstitialSettings();
        }

        @Override
        public LorlevikVideoInterstitialSettings[] newArray(int size) {
            return new LorlevikVideoInterstitialSettings[size];
        }
    };

    public static class Builder {
        public LorlevikVideoInterstitialSettings build() {
            return new LorlevikVideoInterstitialSettings();
        }
    }
}
