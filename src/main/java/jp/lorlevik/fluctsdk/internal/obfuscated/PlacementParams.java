/*
 * Base for building an ad-server request. A subclass supplies the endpoint URL, and this class
 * passes it through ServerUrl.resolve and adds device, app and network query parameters from the
 * DlvParamsDataProvider. It then adds optional user targeting and wraps the result in a SlotParams
 * task that is ready to run. The query-key names are read from QueryKey once, when the class
 * loads. The public createSlotParams is the usual entry; the protected overload takes an existing
 * request so more parameters can be layered on top.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.content.Context;

import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.shared.DlvParamsDataProvider;
import jp.lorlevik.fluctsdk.shared.MediaId;
import jp.lorlevik.fluctsdk.shared.QueryKey;
import jp.lorlevik.fluctsdk.shared.Request;
import jp.lorlevik.fluctsdk.shared.ServerUrl;
import jp.lorlevik.fluctsdk.shared.SupportedMime;
import jp.lorlevik.fluctsdk.shared.adid.AdIdProvider;
import jp.lorlevik.fluctsdk.shared.targeting.CustomKvStringifier;

abstract public class PlacementParams {

    /**
     * Protected so subclasses can read it, unlike the private keys below.
     */
    static protected final String supportVastVersionKey =
            QueryKey.SUPPORT_VAST_VERSION.getKey();

    /**
     * Provides every device and app value added in createSlotParams, and is shared with
     * subclasses.
     */
    protected final DlvParamsDataProvider deviceInfo;

    protected static final String supportMimesKey =
            QueryKey.SUPPORT_MIMES.getKey();

    private static final String groupIdKey = QueryKey.GROUP_ID.getKey();
    private static final String unitIdKey = QueryKey.UNIT_ID.getKey();
    private static final String osKey = QueryKey.OS.getKey();
    private static final String osVersionKey = QueryKey.OS_VERSION.getKey();
    private static final String sdkVersionKey = QueryKey.SDK_VERSION.getKey();
    private static final String deviceModelKey = QueryKey.DEVICE_MODEL.getKey();
    private static final String localeKey = QueryKey.LOCALE.getKey();
    private static final String bundleKey = QueryKey.BUNDLE.getKey();
    private static final String applicationVersionKey = QueryKey.APPLICATION_VERSION.getKey();
    private static final String mobileNetworkCodeKey = QueryKey.MOBILE_NETWORK_CODE.getKey();
    private static final String mobileCountryCodeKey = QueryKey.MOBILE_COUNTRY_CODE.getKey();
    private static final String networkStatusKey = QueryKey.NETWORK_STATUS.getKey();
    private static final String makerKey = QueryKey.MAKER.getKey();
    private static final String hardwareVersionKey = QueryKey.HARDWARE_VERSION.getKey();
    private static final String lorlevikUidKey = QueryKey.LORLEVIK_UID.getKey();

    private static final String genderKey = QueryKey.GENDER.getKey();
    private static final String yobKey = QueryKey.YOB.getKey();
    private static final String ppidKey = QueryKey.PPID.getKey();
    private static final String kvKey = QueryKey.KV.getKey();

    public PlacementParams(DlvParamsDataProvider deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    /**
     * The server URL this kind of ad is requested from.
     */
    protected abstract String getEndpointUrl();

    /**
     * The request to the endpoint URL, on the server that ServerUrl points at.
     */
    public SlotParams createSlotParams(
            Context context,
            MediaId mediaId,
            LorlevikAdRequestTargeting lorlevikAdRequestTargeting,
            AdIdProvider.Result advertising) {
        // Starts from an empty request at the resolved endpoint URL and passes it to the overload
        // below.
        Request baseRequest = new Request.Builder(ServerUrl.resolve(getEndpointUrl())).build();
        return createSlotParams(context, baseRequest, mediaId, lorlevikAdRequestTargeting, advertising);
    }

    protected SlotParams createSlotParams(
            Context context,
            Request baseRequest,
            MediaId mediaId,
            LorlevikAdRequestTargeting lorlevikAdRequestTargeting,
            AdIdProvider.Result advertising) {

        // Adds these parameters in this order whatever targeting is given. MediaId supplies the
        // group and unit IDs. The SDK PPID from deviceInfo goes under the UID key, not the PPID
        // key.
        Request.Builder builder = new Request.Builder(baseRequest)
                .addQueryParameter(groupIdKey, mediaId.getGroupId())
                .addQueryParameter(unitIdKey, mediaId.getUnitId())
                .addQueryParameter(osKey, deviceInfo.getOSName())
                .addQueryParameter(sdkVersionKey, deviceInfo.getSDKVersion())
                .addQueryParameter(osVersionKey, deviceInfo.getOSVersion())
                .addQueryParameter(deviceModelKey, deviceInfo.getDeviceModel())
                .addQueryParameter(bundleKey, deviceInfo.getBundle(context))
                .addQueryParameter(networkStatusKey, deviceInfo.getNetworkType(context))
                .addQueryParameter(localeKey, deviceInfo.getLocale())
                .addQueryParameter(makerKey, deviceInfo.getManufacturer())
                .addQueryParameter(hardwareVersionKey, deviceInfo.getHardwareVersion())
                .addQueryParameter(applicationVersionKey, deviceInfo.getApplicationVersion(context))
                .addQueryParameter(mobileCountryCodeKey, deviceInfo.getMobileCountryCode(context))
                .addQueryParameter(mobileNetworkCodeKey, deviceInfo.getMobileNetworkCode(context))
                .addQueryParameter(lorlevikUidKey, deviceInfo.getSdkPpid(context))
                .addQueryParameter(supportMimesKey, SupportedMime.getDlvParam());

        // Targeting is optional; with null, only the base and device parameters are added.
        if (lorlevikAdRequestTargeting != null) {
            addTargetingParams(builder, lorlevikAdRequestTargeting);
        }

        // The advertising-ID result is not added here; SlotParams adds it later in the background,
        // and only if the lookup succeeded.
        return new SlotParams(context, builder.build(), advertising);
    }

    void addTargetingParams(Request.Builder builder, LorlevikAdRequestTargeting targeting) {

        // Adds each targeting parameter only when it is set, so absent fields leave no empty keys
        // in the query.
        if (targeting.getYOB() != null) {
            builder.addQueryParameter(yobKey, targeting.getYOB());
        }

        // Sends only MALE and FEMALE; any other gender value, including null, adds no parameter.
        if (isGenderSpecified(targeting.getGender())) {
            builder.addQueryParameter(genderKey, targeting.getGender().getVal());
        }

        if (targeting.getPublisherProvidedId() != null) {
            builder.addQueryParameter(ppidKey, targeting.getPublisherProvidedId());
        }

        // CustomKvStringifier flattens the custom key-values into one string, and a null result
        // means there is nothing to send.
        String kv = new CustomKvStringifier(targeting).stringify();
        if (kv != null) {
            builder.addQueryParameter(kvKey, kv);
        }
    }

    public static boolean isGenderSpecified(LorlevikAdRequestTargeting.LorlevikGender gender) {
        return gender == LorlevikAdRequestTargeting.LorlevikGender.MALE
                || gender == LorlevikAdRequestTargeting.LorlevikGender.FEMALE
                ;
    }
}
