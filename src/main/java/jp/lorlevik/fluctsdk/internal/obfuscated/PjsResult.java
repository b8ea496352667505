package jp.lorlevik.fluctsdk.internal.obfuscated;

/**
 * What the ad page reports through a lorlevik:// URL, named by the URL's host:
 * "lorlevik://success" once its script p.js has loaded, and "lorlevik://failure?code=N" when the
 * ad cannot be shown (N as ErrorCodeMapper reads it).
 */
public enum PjsResult {
    SUCCEEDED("success"),
    FAILED("failure");

    /**
     * Compared with equals, so case matters: "Success" matches nothing and parse returns null.
     */
    private final String host;

    PjsResult(String host) {
        this.host = host;
    }

    /**
     * Returns null for any other host, and for null.
     */
    public static PjsResult parse(String host) {
        // For example, parse("failure") skips SUCCEEDED, matches FAILED and returns it.
        for (PjsResult result : values()) {
            if (result.host.equals(host)) {
                return result;
            }
        }
        return null;
    }
}
