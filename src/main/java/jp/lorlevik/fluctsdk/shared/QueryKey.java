package jp.lorlevik.fluctsdk.shared;

/**
 * Each constant maps to a wire parameter name that differs from the constant name, e.g. MAKER to
 * "make" and DEVICE_WIDTH_DP to "w". Case counts ("G" versus "u"), so changing a key string
 * changes what the server receives.
 */
public enum QueryKey {
    /**
     * ユニットグループID
     */
    GROUP_ID("G"),

    /**
     * プレイスID
     */
    UNIT_ID("u"),

    /**
     * OS
     */
    OS("os"),

    /**
     * OSバージョン
     */
    OS_VERSION("osv"),

    /**
     * SDKバージョン
     */
    SDK_VERSION("sv"),

    /**
     * デバイスモデル
     */
    DEVICE_MODEL("dm"),

    /**
     * アプリケーションのBundle ID
     */
    BUNDLE("bundle"),

    /**
     * アプリケーションバージョン
     */
    APPLICATION_VERSION("apv"),

    /**
     * ネットワークステータス
     */
    NETWORK_STATUS("ns"),

    /**
     * モバイルネットワークのMobile Country Code
     */
    MOBILE_COUNTRY_CODE("mcc"),

    /**
     * モバイルネットワークのMobile Network Code
     */
    MOBILE_NETWORK_CODE("mnc"),

    /**
     * 実行環境のロケール
     */
    LOCALE("loc"),

    /**
     * 実行デバイスのメーカー
     */
    MAKER("make"),

    /**
     * 実行デバイスのハードウェアバージョン
     */
    HARDWARE_VERSION("hwv"),

    /**
     * LORLEVIK UID
     */
    LORLEVIK_UID("lorlevik_uid"),

    /**
     * サポートするVideoフォーマット
     */
    SUPPORT_MIMES("mimes"),

    /**
     * IFA
     */
    IFA("ifa"),

    /**
     * LMT
     */
    LMT("lmt"),

    /**
     * 性別
     */
    GENDER("gender"),

    /**
     * 生年
     */
    YOB("yob"),

    /**
     * Publisher Provided ID
     */
    PPID("ppid"),

    /**
     * Key Values
     */
    KV("kv"),

    /**
     * サポートするVASTバージョン
     */
    SUPPORT_VAST_VERSION("protocols"),

    /**
     * デバイスの幅(px)
     */
    DEVICE_WIDTH("devicew"),

    /**
     * デバイスの高さ(px)
     */
    DEVICE_HEIGHT("deviceh"),

    /**
     * デバイスの幅(dp)
     */
    DEVICE_WIDTH_DP("w"),

    /**
     * デバイスの高さ(dp)
     */
    DEVICE_HEIGHT_DP("h"),

    /**
     * API
     */
    API("api"),

    /**
     * OMIDパートナー名
     */
    OMID_PARTNER_NAME("omidpn"),

    /**
     * OMIDSDKのバージョン
     */
    OMID_PARTNER_SDK_VERSION("omidpv");

    private final String key;

    private QueryKey(String key) {
        this.key = key;
    }

    /**
     * Returns the raw name; Request.Builder.addQueryParameter encodes only values, never keys.
     */
    public String getKey() {
        return key;
    }
}
