/*
 * Converts an SDK native-ad failure into a GMA AdError by switching on the exception's reason,
 * choosing an SDK error code and a fixed message, and appending the exception's detail text when
 * present. Several reasons share a code: HTTP failures, malformed responses and invalid creatives
 * all become SERVER_ERROR, while network and asset download failures both become NETWORK_ERROR.
 */
package jp.lorlevik.mediation.gma.internal.obfuscated;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdError;

import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.nativead.core.shared.NativeAdCoreException;

/**
 * A utility class to map exceptions to {@link AdError}.
 */
public class ErrorMapper {
    @NonNull
    public static AdError toAdError(@NonNull final NativeAdCoreException exception) {
        // Detail may be null; appendDetail handles that case for every branch.
        final String detail = exception.getDetail();
        // Each listed reason returns an error; a reason not listed here reaches the default and
        // throws IllegalStateException instead of producing an error.
        switch (exception.getReason()) {
            case NO_ADS_FOR_CHILD_USERS:
                return AdErrorFactory.createError(
                        LorlevikErrorCode.NO_ADS_FOR_CHILD_USERS, appendDetail("No ads for child users", detail)
                );
            case AD_ID_UNAVAILABLE:
                return AdErrorFactory.createError(
                        LorlevikErrorCode.ADVERTISING_ID_UNAVAILABLE, appendDetail("Advertising ID unavailable", detail)
                );
            case NETWORK_ERROR:
                return AdErrorFactory.createError(
                        LorlevikErrorCode.NETWORK_ERROR, appendDetail("Network error", detail)
                );
            case HTTP_NON_SUCCESS:
                return AdErrorFactory.createError(
                        LorlevikErrorCode.SERVER_ERROR, appendDetail("HTTP non-success", detail)
                );
            // An empty body is mapped to NO_ADS, not to SERVER_ERROR like the other response
            // failures.
            case RESPONSE_EMPTY:
                return AdErrorFactory.createError(
                        LorlevikErrorCode.NO_ADS, appendDetail("Empty response body", detail)
                );
            case RESPONSE_MALFORMED:
                return AdErrorFactory.createError(
                        LorlevikErrorCode.SERVER_ERROR, appendDetail("Malformed response", detail)
                );
            case RESPONSE_INVALID:
                return AdErrorFactory.createError(
                        LorlevikErrorCode.SERVER_ERROR, appendDetail("Invalid creative", detail)
                );
            case ASSET_DOWNLOAD_FAILURE:
                return AdErrorFactory.createError(
                        LorlevikErrorCode.NETWORK_ERROR, appendDetail("Asset download failed", detail)
                );
            case BITMAP_DECODE_FAILURE:
                return AdErrorFactory.createError(
                        LorlevikErrorCode.LOAD_FAILED, appendDetail("Bitmap decode failed", detail)
                );
            case UNEXPECTED:
                return AdErrorFactory.createError(
                        LorlevikErrorCode.UNKNOWN, appendDetail("Unexpected", detail)
                );
            default:
                throw new IllegalStateException("Anomaly pattern detected!");
        }
    }

    @NonNull
    public static String appendDetail(@NonNull final String base, @Nullable final String detail) {
        // For example, base "Network error" with detail "timeout" gives "Network error: timeout",
        // while a null detail returns the base unchanged with no separator.
        return detail == null ? base : base + ": " +  detail;
    }
}
