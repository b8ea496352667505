/*
 * Keeps the application context of the given context rather than the context itself.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.content.Context;

public class AppContextHolder {

    private final Context appContext;

    public AppContextHolder(Context context) {
        this.appContext = context.getApplicationContext();
    }
}
