/*
 * Fills the provider from several sources: Build fields, the context's package name and display
 * metrics, and the default Locale. App version, carrier codes, network type and PPID come from
 * SystemInfoProvider. The SDK version and OMID partner values are fixed when the object is built.
 * Every value is returned as a string.
 */
package jp.lorlevik.fluctsdk.shared;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;

public class DlvParamsDataProviderImpl implements DlvParamsDataProvider {

    private static final String OS_NAME = "Android";

    private final String sdkVersion;
    private final String omidPartnerName;
    private final String omidPartnerSdkVersion;

    /**
     * The values are stored as given, and their getters return them unchanged.
     */
    public DlvParamsDataProviderImpl(String sdkVersion, String omidPartnerName, String omidPartnerSdkVersion) {
        this.sdkVersion = sdkVersion;
        this.omidPartnerName = omidPartnerName;
        this.omidPartnerSdkVersion = omidPartnerSdkVersion;
    }

    @Override
    public String getApplicationVersion(Context context) {
        return SystemInfoProvider.getApplicationVersion(context);
    }

    @Override
    public String getBundle(Context context) {
        return context.getPackageName();
    }

    @Override
    public String getDeviceHeight(Context context) {
        // The value is a raw pixel count from the context's current display metrics.
        return String.valueOf(context.getResources().getDisplayMetrics().heightPixels);
    }

    @Override
    public String getDeviceHeightDp(Context context) {
        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // dp is pixels divided by density, rounded to the nearest integer with float division.
        // Example: 1280 px at density 2.625 gives 487.6, which rounds to 488.
        final int heightDp = Math.round(displayMetrics.heightPixels / displayMetrics.density);
        return String.valueOf(heightDp);
    }

    @Override
    public String getDeviceModel() {
        return Build.MODEL;
    }

    @Override
    public String getDeviceWidth(Context context) {
        return String.valueOf(context.getResources().getDisplayMetrics().widthPixels);
    }

    @Override
    public String getDeviceWidthDp(Context context) {
        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Same conversion as the height. Example: 1080 px at density 2.625 gives 411.4, which
        // rounds to 411.
        final int widthDp = Math.round(displayMetrics.widthPixels / displayMetrics.density);
        return String.valueOf(widthDp);
    }

    @Override
    public String getHardwareVersion() {
        // The hardware version reported is Build.PRODUCT, the product name.
        return Build.PRODUCT;
    }

    @Override
    public String getLocale() {
        // Locale.toString gives the language_COUNTRY form, for example "ja_JP".
        return Locale.getDefault().toString();
    }

    @Override
    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    @Override
    public String getMobileCountryCode(Context context) {
        return SystemInfoProvider.getMobileCountryCode(context);
    }

    @Override
    public String getMobileNetworkCode(Context context) {
        return SystemInfoProvider.getMobileNetworkCode(context);
    }

    @Override
    public String getNetworkType(Context context) {
        return SystemInfoProvider.getNetworkType(context);
    }

    @Override
    public String getOSName() {
        return OS_NAME;
    }

    @Override
    public String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    @Override
    public String getOmidPartnerName() {
        return omidPartnerName;
    }

    @Override
    public String getOmidPartnerSdkVersion() {
        return omidPartnerSdkVersion;
    }

    @Override
    public String getSDKVersion() {
        return sdkVersion;
    }

    @Override
    public String getSdkPpid(Context context) {
        return SystemInfoProvider.getSdkPpid(context);
    }
}
