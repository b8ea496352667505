/*
 * Builds the kv request value from the targeting object on every call to stringify, so edits made
 * to the targeting after construction appear in the next call.
 */
package jp.lorlevik.fluctsdk.shared.targeting;

import org.json.JSONObject;

import java.util.Map;

import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;

/**
 * Turns the targeting's custom key-values into the "kv" request parameter, a JSON object in key
 * order such as {"age":"20","area":"tokyo"}.
 */
public class CustomKvStringifier {
    private final LorlevikAdRequestTargeting targeting;

    public CustomKvStringifier(LorlevikAdRequestTargeting targeting) {
        this.targeting = targeting;
    }

    /**
     * Returns null when there is no key-value to send.
     */
    public String stringify() {
        Map<String, String> keyValues = targeting.getCustomKeyValues();
        // An empty map gives null, not "{}". A null map would throw here, because isEmpty is
        // called on it.
        if (keyValues.isEmpty()) {
            return null;
        }
        return new JSONObject(keyValues).toString();
    }
}
