/*
 * Parses a tracker's method id from the ad response into one of two known methods, or into null.
 */
package jp.lorlevik.fluctsdk.nativead.core.shared;

/**
 * How an event tracker is fired: IMG by requesting its URL, JS by running its script in a page.
 * ids are those of the OpenRTB native event tracking methods.
 */
public enum EventTrackingMethod {
    IMG(1),
    JS(2);

    private final int id;

    EventTrackingMethod(final int id) {
        this.id = id;
    }

    /**
     * Returns null for a missing id or one that names no method here.
     */
    public static EventTrackingMethod fromId(final Integer id) {
        for (EventTrackingMethod method : values()) {
            // The null check runs before the comparison, so a null id is never unboxed; it matches
            // nothing and the method returns null.
            if (id != null && method.id == id) {
                return method;
            }
        }
        return null;
    }
}
