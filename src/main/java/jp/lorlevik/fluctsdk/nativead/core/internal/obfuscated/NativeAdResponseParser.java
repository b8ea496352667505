/*
 * Turns the ad server's JSON text into a NativeAdResponse in three stages. First org.json parses
 * the text; then parseResponse and its per-object helpers copy each known key into builder and
 * model objects; then NativeAdResponse.create checks for the top-level link. A failure at any
 * stage comes back as a ParseFailure carrying a NativeAdCoreException instead of a thrown
 * exception. Keys come from the private enums at the end. Unknown keys are ignored, and a key that
 * is absent or JSON null leaves its field at the default.
 */
package jp.lorlevik.fluctsdk.nativead.core.internal.obfuscated;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.lorlevik.fluctsdk.nativead.core.shared.NativeAdCoreException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON文字列をNativeAdResponseへ変換する処理を担うクラス
 */
public class NativeAdResponseParser {

    /**
     * Closed result type: the private constructor lets only classes nested in this file extend it,
     * so callers branch on ParseSuccess or ParseFailure.
     */
    public abstract static class ParseResult {
        private ParseResult() {
        }

        public static class ParseSuccess extends ParseResult {
            private final NativeAdResponse response;

            public ParseSuccess(final NativeAdResponse response) {
                this.response = response;
            }

            public NativeAdResponse getResponse() {
                return response;
            }
        }

        public static class ParseFailure extends ParseResult {
            private final NativeAdCoreException exception;

            public ParseFailure(final NativeAdCoreException exception) {
                this.exception = exception;
            }

            public NativeAdCoreException getException() {
                return exception;
            }
        }
    }

    /**
     * Text that is not a JSON object, for example "[]" or "abc", fails with RESPONSE_MALFORMED
     * "JSON parse failed". Valid JSON with a wrongly typed field, such as "assets" holding a
     * string, fails with RESPONSE_MALFORMED "JSON structure unexpected". Well-formed JSON without
     * "link" fails with RESPONSE_INVALID.
     */
    public ParseResult parse(final String json) {
        final JSONObject root;
        try {
            root = new JSONObject(json);
        } catch (JSONException e) {
            return new ParseResult.ParseFailure(new NativeAdCoreException(NativeAdCoreException.Reason.RESPONSE_MALFORMED, "JSON parse failed", e));
        }

        final NativeAdResponseBuilder responseBuilder;
        try {
            responseBuilder = parseResponse(root);
        } catch (JSONException e) {
            return new ParseResult.ParseFailure(new NativeAdCoreException(NativeAdCoreException.Reason.RESPONSE_MALFORMED, "JSON structure unexpected", e));
        }
        // parseResponse never returns null, so a null here can only mean the top-level link was
        // absent or JSON null.
        final NativeAdResponse result = NativeAdResponse.create(responseBuilder);
        if (result == null) {
            return new ParseResult.ParseFailure(new NativeAdCoreException(NativeAdCoreException.Reason.RESPONSE_INVALID, "link omitted"));
        } else {
            return new ParseResult.ParseSuccess(result);
        }
    }

    /**
     * Reads only the top-level keys it knows. One badly typed value aborts the whole parse with
     * JSONException rather than skipping that field.
     */
    private NativeAdResponseBuilder parseResponse(final JSONObject object) throws JSONException {
        final NativeAdResponseBuilder parsed = new NativeAdResponseBuilder();
        if (hasValue(object, ResponseKey.VER.key)) {
            parsed.setVersion(object.getString(ResponseKey.VER.key));
        }
        if (hasValue(object, ResponseKey.ASSETS.key)) {
            final JSONArray parsedAssets = object.getJSONArray(ResponseKey.ASSETS.key);
            final List<Asset> assets = new ArrayList<>();
            // Every array element must be an object; a string or number element makes
            // getJSONObject throw, which fails the parse. Asset order is kept, and
            // ResponseConverter relies on it to pick the first title, icon and data value of each
            // kind.
            for (int i = 0; i < parsedAssets.length(); i++) {
                assets.add(parseAsset(parsedAssets.getJSONObject(i)));
            }

            parsed.setAssets(assets);
        }
        if (hasValue(object, ResponseKey.ASSETSURL.key)) {
            parsed.setAssetsUrl(object.getString(ResponseKey.ASSETSURL.key));
        }
        if (hasValue(object, ResponseKey.DCOURL.key)) {
            parsed.setDcoUrl(object.getString(ResponseKey.DCOURL.key));
        }
        if (hasValue(object, ResponseKey.LINK.key)) {
            parsed.setLink(parseLink(object.getJSONObject(ResponseKey.LINK.key)));
        }
        if (hasValue(object, ResponseKey.IMPTRACKERS.key)) {
            parsed.setImpTrackers(parseStringArray(object.getJSONArray(ResponseKey.IMPTRACKERS.key)));
        }
        if (hasValue(object, ResponseKey.JSTRACKER.key)) {
            parsed.setJsTracker(object.getString(ResponseKey.JSTRACKER.key));
        }
        if (hasValue(object, ResponseKey.EVENTTRACKERS.key)) {
            final JSONArray parsedEventTrackers = object.getJSONArray(ResponseKey.EVENTTRACKERS.key);
            final List<EventTracker> eventTrackers = new ArrayList<>();
            for (int i = 0; i < parsedEventTrackers.length(); i++) {
                eventTrackers.add(parseEventTracker(parsedEventTrackers.getJSONObject(i)));
            }

            parsed.setEventTrackers(eventTrackers);
        }
        if (hasValue(object, ResponseKey.PRIVACY.key)) {
            parsed.setPrivacy(object.getString(ResponseKey.PRIVACY.key));
        }
        return parsed;
    }

    /**
     * Sets every recognized key that is present, even when title, img, video and data appear
     * together. The rule that an asset carries exactly one of those is enforced later by
     * ResponseConverter, not here.
     */
    private Asset parseAsset(final JSONObject object) throws JSONException {
        final Asset parsed = new Asset();
        if (hasValue(object, AssetKey.ID.key)) {
            parsed.setId(object.getInt(AssetKey.ID.key));
        }
        if (hasValue(object, AssetKey.REQUIRED.key)) {
            // ResponseConverter counts an asset as required only when this is exactly 1; 0, any
            // other number, or absence all mean optional.
            parsed.setRequired(object.getInt(AssetKey.REQUIRED.key));
        }
        if (hasValue(object, AssetKey.TITLE.key)) {
            parsed.setTitle(parseTitle(object.getJSONObject(AssetKey.TITLE.key)));
        }
        if (hasValue(object, AssetKey.IMG.key)) {
            parsed.setImg(parseImage(object.getJSONObject(AssetKey.IMG.key)));
        }
        if (hasValue(object, AssetKey.VIDEO.key)) {
            parsed.setVideo(parseVideo(object.getJSONObject(AssetKey.VIDEO.key)));
        }
        if (hasValue(object, AssetKey.DATA.key)) {
            parsed.setData(parseData(object.getJSONObject(AssetKey.DATA.key)));
        }
        if (hasValue(object, AssetKey.LINK.key)) {
            parsed.setLink(parseLink(object.getJSONObject(AssetKey.LINK.key)));
        }
        return parsed;
    }

    /**
     * A title object without "text" keeps TitleAsset's default empty string, which
     * ResponseConverter rejects as "title.text omitted".
     */
    private TitleAsset parseTitle(final JSONObject object) throws JSONException {
        final TitleAsset parsed = new TitleAsset();
        if (hasValue(object, TitleKey.TEXT.key)) {
            parsed.setText(object.getString(TitleKey.TEXT.key));
        }
        if (hasValue(object, TitleKey.LEN.key)) {
            parsed.setLength(object.getInt(TitleKey.LEN.key));
        }
        return parsed;
    }

    /**
     * Width and height stay null when "w" or "h" is absent and are handed to ResponseConverter's
     * image media unchanged; "type" later decides between main image and icon.
     */
    private ImageAsset parseImage(final JSONObject object) throws JSONException {
        final ImageAsset parsed = new ImageAsset();
        if (hasValue(object, ImageKey.TYPE.key)) {
            parsed.setType(object.getInt(ImageKey.TYPE.key));
        }
        if (hasValue(object, ImageKey.URL.key)) {
            parsed.setUrl(object.getString(ImageKey.URL.key));
        }
        if (hasValue(object, ImageKey.W.key)) {
            parsed.setW(object.getInt(ImageKey.W.key));
        }
        if (hasValue(object, ImageKey.H.key)) {
            parsed.setH(object.getInt(ImageKey.H.key));
        }
        return parsed;
    }

    /**
     * Only "vasttag" is read; any other key in the video object is ignored.
     */
    private VideoAsset parseVideo(final JSONObject object) throws JSONException {
        final VideoAsset parsed = new VideoAsset();
        if (hasValue(object, VideoKey.VASTTAG.key)) {
            parsed.setVastTag(object.getString(VideoKey.VASTTAG.key));
        }
        return parsed;
    }

    /**
     * "type" later chooses which text slot (description, call to action, sponsored, price or
     * rating) receives "value"; the value itself must be non-empty or conversion fails.
     */
    private AssetData parseData(final JSONObject object) throws JSONException {
        final AssetData parsed = new AssetData();
        if (hasValue(object, DataKey.TYPE.key)) {
            parsed.setType(object.getInt(DataKey.TYPE.key));
        }
        if (hasValue(object, DataKey.LEN.key)) {
            parsed.setLength(object.getInt(DataKey.LEN.key));
        }
        if (hasValue(object, DataKey.VALUE.key)) {
            parsed.setValue(object.getString(DataKey.VALUE.key));
        }
        return parsed;
    }

    /**
     * Shared by the top-level link and per-asset links. "clicktrackers" must be a JSON array,
     * otherwise the whole parse fails.
     */
    private ClickLink parseLink(final JSONObject object) throws JSONException {
        final ClickLink parsed = new ClickLink();
        if (hasValue(object, LinkKey.URL.key)) {
            parsed.setUrl(object.getString(LinkKey.URL.key));
        }
        if (hasValue(object, LinkKey.CLICKTRACKERS.key)) {
            parsed.setClickTrackers(parseStringArray(object.getJSONArray(LinkKey.CLICKTRACKERS.key)));
        }
        if (hasValue(object, LinkKey.FALLBACK.key)) {
            parsed.setFallback(object.getString(LinkKey.FALLBACK.key));
        }
        return parsed;
    }

    /**
     * Keeps element order and duplicates; empty strings are kept here and dropped later by
     * ResponseConverter.
     */
    private List<String> parseStringArray(final JSONArray array) throws JSONException {
        final List<String> parsed = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            parsed.add(array.getString(i));
        }
        return parsed;
    }

    /**
     * Event and method are stored as raw ints. ResponseConverter later maps them to EventType and
     * EventTrackingMethod and drops trackers whose ids it does not recognize.
     */
    private EventTracker parseEventTracker(final JSONObject object) throws JSONException {
        final EventTracker parsed = new EventTracker();
        if (hasValue(object, EventTrackerKey.EVENT.key)) {
            parsed.setEvent(object.getInt(EventTrackerKey.EVENT.key));
        }
        if (hasValue(object, EventTrackerKey.METHOD.key)) {
            parsed.setMethod(object.getInt(EventTrackerKey.METHOD.key));
        }
        if (hasValue(object, EventTrackerKey.URL.key)) {
            parsed.setUrl(object.getString(EventTrackerKey.URL.key));
        }
        // Flattens "customdata" into a String map by reading each value with getString. Because
        // the map is a HashMap, the key order of the JSON is not preserved.
        if (hasValue(object, EventTrackerKey.CUSTOMDATA.key)) {
            final JSONObject customData = object.getJSONObject(EventTrackerKey.CUSTOMDATA.key);
            final Iterator<String> names = customData.keys();
            final Map<String, String> customDataMap = new HashMap<>();
            while (names.hasNext()) {
                final String name = names.next();
                customDataMap.put(name, customData.getString(name));
            }
            parsed.setCustomData(customDataMap);
        }
        return parsed;
    }

    /**
     * A key mapped to JSON null counts as missing, so {"ver":null} leaves the version null instead
     * of reaching getString.
     */
    private static boolean hasValue(final JSONObject parent, final String key) {
        return parent.has(key) && !parent.isNull(key);
    }

    /**
     * Wire names for the top-level response object; each enum below lists the keys of one nested
     * object, and changing a string here changes which JSON key is read.
     */
    private enum ResponseKey {
        VER("ver"),
        ASSETS("assets"),
        ASSETSURL("assetsurl"),
        DCOURL("dcourl"),
        LINK("link"),
        IMPTRACKERS("imptrackers"),
        JSTRACKER("jstracker"),
        EVENTTRACKERS("eventtrackers"),
        PRIVACY("privacy");

        final String key;

        ResponseKey(final String key) {
            this.key = key;
        }
    }

    private enum AssetKey {
        ID("id"),
        REQUIRED("required"),
        TITLE("title"),
        IMG("img"),
        VIDEO("video"),
        DATA("data"),
        LINK("link");

        final String key;

        AssetKey(final String key) {
            this.key = key;
        }
    }

    private enum TitleKey {
        TEXT("text"),
        LEN("len");

        final String key;

        TitleKey(final String key) {
            this.key = key;
        }
    }

    private enum ImageKey {
        TYPE("type"),
        URL("url"),
        W("w"),
        H("h");

        final String key;

        ImageKey(final String key) {
            this.key = key;
        }
    }

    private enum VideoKey {
        VASTTAG("vasttag");

        final String key;

        VideoKey(final String key) {
            this.key = key;
        }
    }

    private enum DataKey {
        TYPE("type"),
        LEN("len"),
        VALUE("value");

        final String key;

        DataKey(final String key) {
            this.key = key;
        }
    }

    private enum LinkKey {
        URL("url"),
        CLICKTRACKERS("clicktrackers"),
        FALLBACK("fallback");

        final String key;

        LinkKey(final String key) {
            this.key = key;
        }
    }

    private enum EventTrackerKey {
        EVENT("event"),
        METHOD("method"),
        URL("url"),
        CUSTOMDATA("customdata");

        final String key;

        EventTrackerKey(final String key) {
            this.key = key;
        }
    }
}
