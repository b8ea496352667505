package jp.lorlevik.mediation.gma.internal.obfuscated;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;

import jp.lorlevik.fluctsdk.LorlevikErrorCode;

/**
 * Builds the AdError values passed to the mediation callbacks. The domain string shows whether a
 * code came from the lorlevik SDK or from this adapter.
 */
public final class AdErrorFactory {
    // lorlevikSDK's error
    public static AdError createError(LorlevikErrorCode code, @NonNull String message) {
        // The code is LorlevikErrorCode's own number, so the domain keeps it apart from adapter codes
        // such as 101.
        return new AdError(code.getCode(), message, "jp.lorlevik.fluctsdk");
    }

    // Mediation adapter's error
    public static AdError createError(int code, @NonNull String message) {
        return new AdError(code, message, "jp.lorlevik.mediation.gma");
    }
}
