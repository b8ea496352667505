/*
 * Rewrites SDK server URLs when a system property is set, keeping the path and query of the URL
 * and taking the scheme and host from the property. resolve is read again on every call, so a
 * change to the property applies to the next URL resolved.
 */
package jp.lorlevik.fluctsdk.shared;

import android.net.Uri;

/**
 * The ad server's address. The system property jp.lorlevik.fluctsdk.server, e.g.
 * "http://127.0.0.1:8080", replaces the scheme and host of a server URL that the SDK names; while
 * it is unset, the URL stays as it is.
 */
public class ServerUrl {
    public static final String PROPERTY = "jp.lorlevik.fluctsdk.server";

    /**
     * "https://sh.adserver.example/sdk/a/vi/" becomes "http://127.0.0.1:8080/sdk/a/vi/" with the
     * property above.
     */
    public static String resolve(String url) {
        String server = System.getProperty(PROPERTY);
        // An empty property counts as unset, so the URL is returned unchanged.
        if (server == null || server.isEmpty()) {
            return url;
        }
        Uri named = Uri.parse(url);
        Uri target = Uri.parse(server);
        // Only the scheme and authority are replaced; the path, query and fragment of the original
        // URL are kept.
        return named.buildUpon().scheme(target.getScheme()).encodedAuthority(target.getEncodedAuthority()).build().toString();
    }
}
