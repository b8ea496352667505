/*
 * Pairs a group id and a unit id in an immutable value, as identifiers for the ad space. Neither
 * value is checked for null.
 */
package jp.lorlevik.fluctsdk.shared;

/**
 * The ad's group id and unit id, which together name the ad space on the ad server.
 */
public class MediaId {
    private final String groupId;
    private final String unitId;

    public MediaId(String groupId, String unitId) {
        this.groupId = groupId;
        this.unitId = unitId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getUnitId() {
        return unitId;
    }
}
