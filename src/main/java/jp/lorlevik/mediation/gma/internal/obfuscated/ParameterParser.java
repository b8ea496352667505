/*
 * Turns GMA mediation configuration into SDK inputs. Comma-separated server strings become ID
 * holders, mediation extras yield SDK settings and targeting objects, and the GMA child, under-age
 * and content-rating flags are copied onto the targeting. Each Bundle lookup sets the SDK class
 * loader before reading a parcelable, and falls back to a default object when the stored value is
 * absent or of another type.
 */
package jp.lorlevik.mediation.gma.internal.obfuscated;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.mediation.MediationAdConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;

import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikRewardedVideoSettings;
import jp.lorlevik.fluctsdk.LorlevikVideoInterstitialSettings;
import jp.lorlevik.fluctsdk.MaxAdContentRating;

/**
 * A utility class to parse some values in {@link MediationAdConfiguration}.
 */
@SuppressWarnings("checkstyle:JavadocMethod")
public class ParameterParser {

    @Nullable
    public static SlotParams parseGroupUnitIds(@Nullable final String groupUnitIds) {
        if (groupUnitIds == null) {
            return null;
        }
        // String.split drops trailing empty parts, so "g1,u1" gives two IDs while "g1," gives one
        // part and returns null; three parts such as "a,b,c" also return null.
        String[] ids = groupUnitIds.split(",");
        if (ids.length != 2) {
            return null;
        }
        String groupId = ids[0];
        String unitId = ids[1];
        return new SlotParams(groupId, unitId);
    }

    /**
     * rating must not be null, because a switch on a null String throws NullPointerException. Any
     * unlisted value, including lowercase, returns null.
     */
    @Nullable
    public static MaxAdContentRating toContentRating(final String rating) {
        switch (rating) {
            case "G":
            case "PG":
                return MaxAdContentRating.LESS_THAN_THIRTEEN;
            case "T":
                return MaxAdContentRating.LESS_THAN_FIFTEEN;
            case "MA":
                return MaxAdContentRating.FOR_EVERYONE;
            default:
                return null;
        }
    }

    @Nullable
    public static PlacementParams parseServerParams(@Nullable final String serverParams) {
        if (serverParams == null) {
            return null;
        }
        // Needs exactly three parts, for example "g1,u1,k"; two or four parts return null, and so
        // does a value whose last part is empty, because split drops it.
        String[] params = serverParams.split(",");
        if (params.length != 3) {
            return null;
        }
        String groupId = params[0];
        String unitId = params[1];
        String bidLiftKey = params[2];
        return new PlacementParams(groupId, unitId, bidLiftKey);
    }

    @NonNull
    public static LorlevikVideoInterstitialSettings getVideoInterstitialSettings(@Nullable final Bundle extras) {
        if (extras != null) {
            // The class loader must be set before reading so the SDK parcelable can be
            // unmarshalled from the Bundle.
            extras.setClassLoader(LorlevikVideoInterstitialSettings.class.getClassLoader());
            if (extras.getParcelable("settings") instanceof LorlevikVideoInterstitialSettings) {
                return extras.getParcelable("settings");
            }
        }
        // Reached when extras are null, have no "settings" entry, or hold some other type there.
        return new LorlevikVideoInterstitialSettings.Builder().build();
    }

    @NonNull
    public static Activity toActivity(@NonNull final Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        } else {
            // Any non-Activity context, such as an application context, throws rather than
            // returning null.
            throw new IllegalArgumentException("Passed context is not Activity.");
        }
    }

    public static boolean isUnderAgeTreatment(@NonNull final MediationAdConfiguration configuration) {
        // Only the value 1 counts as tagged; any other value gives false.
        return configuration.taggedForUnderAgeTreatment() == 1;
    }
    public static boolean isChildDirectedTreatment(@NonNull final MediationAdConfiguration configuration) {
        return configuration.taggedForChildDirectedTreatment() == 1;
    }

    @NonNull
    public static LorlevikRewardedVideoSettings getRewardedVideoSettings(@NonNull final MediationRewardedAdConfiguration configuration) {
        final Bundle extras = configuration.getMediationExtras();
        extras.setClassLoader(LorlevikRewardedVideoSettings.class.getClassLoader());
        if (extras.getParcelable("settings") instanceof LorlevikRewardedVideoSettings) {
            return extras.getParcelable("settings");
        }
        // Default settings take testMode from the GMA test-request flag; settings supplied in
        // extras are returned as they are, so their own testMode stands.
        return new LorlevikRewardedVideoSettings.Builder().testMode(configuration.isTestRequest()).build();
    }

    @NonNull
    public static LorlevikAdRequestTargeting buildAdRequestTargeting(@NonNull final MediationAdConfiguration configuration) {
        final LorlevikAdRequestTargeting targeting = getAdRequestTargeting(configuration.getMediationExtras());
        // The flags are set on whichever object getAdRequestTargeting returned, including one read
        // from the extras, so that object is changed in place.
        targeting.setIsChildDirectedTreatmentRequired(isChildDirectedTreatment(configuration));
        targeting.setIsUnderAgeOfConsent(isUnderAgeTreatment(configuration));
        // The rating is set only when GMA has one; an unlisted rating string maps to null, which
        // is still passed to the setter.
        if (configuration.getMaxAdContentRating() != null) {
            targeting.setMaxAdContentRating(toContentRating(configuration.getMaxAdContentRating()));
        }
        return targeting;
    }

    @NonNull
    public static LorlevikAdRequestTargeting getAdRequestTargeting(@Nullable final Bundle extras) {
        // The fresh object is returned only when the extras lack a LorlevikAdRequestTargeting under
        // "targeting".
        final LorlevikAdRequestTargeting targeting = new LorlevikAdRequestTargeting();
        if (extras != null) {
            extras.setClassLoader(LorlevikAdRequestTargeting.class.getClassLoader());
            if (extras.getParcelable("targeting") instanceof LorlevikAdRequestTargeting) {
                return extras.getParcelable("targeting");
            }
        }
        return targeting;
    }
}
