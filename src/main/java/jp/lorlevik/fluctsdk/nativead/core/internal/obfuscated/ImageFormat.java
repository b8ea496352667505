/*
 * Lists the image formats the SDK accepts, each with the lowest Android API level it needs. From
 * the running device it derives the MIME types to advertise, and for a received MIME type it finds
 * the matching format. Only each constant's first MIME type is advertised; the others are aliases
 * that count only when matching.
 */
package jp.lorlevik.fluctsdk.nativead.core.internal.obfuscated;

import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Android SDKバージョンに対して、サポートするImage Formatを指定するもの
 */
public enum ImageFormat {

    JPEG( 1, "image/jpeg", "image/jpg", "image/pjpeg"),
    PNG(  1, "image/png", "image/x-png"),
    WEBP( 18, "image/webp"),
    GIF(  1, "image/gif"),
    BMP(  1, "image/bmp", "image/x-bmp", "image/x-ms-bmp"),
    HEIF( 26, "image/heif", "image/heic"),
    AVIF( 34, "image/avif");

    private final int minSdk;
    private final List<String> mimeTypes;

    ImageFormat(int minSdk, String ...mimeTypes) {
        this.minSdk = minSdk;
        this.mimeTypes = Collections.unmodifiableList(Arrays.asList(mimeTypes));
    }

    public static List<String> getSupportedMimeTypes() {
        final int sdkInt = Build.VERSION.SDK_INT;
        final List<String> supported = new ArrayList<>(values().length);
        for (ImageFormat format: values()) {
            if (sdkInt >= format.minSdk) {
                supported.add(format.mimeTypes.get(0));
            }
        }
        return Collections.unmodifiableList(supported);
    }

    /**
     * On API 28 this yields "image/jpeg,image/png,image/webp,image/gif,image/bmp,image/heif",
     * because AVIF needs 34; the order follows the declaration order of the constants.
     */
    public static String toAcceptHeader() {
        List<String> mimeTypes = getSupportedMimeTypes();
        StringBuilder acceptStrBuilder = new StringBuilder();
        for (String mimeType: mimeTypes) {
            if (acceptStrBuilder.length() > 0) {
                acceptStrBuilder.append(',');
            }
            acceptStrBuilder.append(mimeType);
        }
        return acceptStrBuilder.toString();
    }

    /**
     * Matching is exact and case-sensitive against every alias and ignores the device's API level.
     * So "image/x-png" gives PNG, while "IMAGE/PNG" or an unlisted type gives null.
     */
    public static ImageFormat fromMimeType(String mimeType) {
        if (mimeType == null) {
            return null;
        }
        for (ImageFormat format: values()) {
            if (format.mimeTypes.contains(mimeType)) {
                return format;
            }
        }
        return null;
    }
}
