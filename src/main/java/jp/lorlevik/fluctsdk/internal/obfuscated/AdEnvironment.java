/*
 * Loads the bundled MRAID script from a raw resource as UTF-8 text and fills in its placeholder
 * with caller data, so a web view can be given a ready script.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;

import jp.lorlevik.fluctsdk.R;

public class AdEnvironment {

    private final Context context;

    public AdEnvironment(Context context) {
        this.context = context;
    }

    public String loadMraidScript() {
        // Defaults the custom data to an empty JSON object.
        return loadMraidScript("{}");
    }

    public String loadMraidScript(String customData) {
        String mraidScript;
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            BufferedInputStream inputStream = new BufferedInputStream(
                    context.getResources().openRawResource(R.raw.fluctsdk_mraid)
            );

            try {
                for (int i = inputStream.read(); i != -1; i = inputStream.read()) {
                    stream.write(i);
                }
            } finally {
                inputStream.close();
            }
            mraidScript = stream.toString("UTF-8");
        } catch (Exception e) {
            // Any read or decode failure, including a missing resource, reaches the caller
            // unchecked.
            throw new RuntimeException(e);
        }

        // Replaces every occurrence of "%@", not just the first.
        return mraidScript.replace("%@", customData);
    }
}
