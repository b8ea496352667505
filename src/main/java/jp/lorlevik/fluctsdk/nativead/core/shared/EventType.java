/*
 * Turns an event id from the ad response into one of the known event types.
 */
package jp.lorlevik.fluctsdk.nativead.core.shared;

/**
 * イベントトラッカーのイベント種別。ids are those of the OpenRTB native event types.
 */
public enum EventType {
    IMPRESSION(1),
    VIEWABLE_MRC50(2),
    VIEWABLE_MRC100(3);

    private final int id;

    EventType(final int id) {
        this.id = id;
    }

    /**
     * Returns null for a missing id or one that names no type here.
     */
    public static EventType fromId(final Integer id) {
        for (EventType type : values()) {
            // A null id is checked before unboxing, so it matches nothing and the method returns
            // null.
            if (id != null && type.id == id) {
                return type;
            }
        }
        return null;
    }
}
