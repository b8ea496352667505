/*
 * Immutable holder of three strings for one placement. It does no parsing itself, so whoever
 * builds it must split the parameter and pass the ids in order.
 */
package jp.lorlevik.mediation.gma.internal.obfuscated;

/**
 * The group id, unit id and bid-lift key that the server parameter "group,unit,key" names.
 */
public class PlacementParams {
    private final String groupId;
    private final String unitId;
    private final String bidLiftKey;

    public PlacementParams(String groupId, String unitId, String bidLiftKey) {
        this.groupId = groupId;
        this.unitId = unitId;
        this.bidLiftKey = bidLiftKey;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getUnitId() {
        return unitId;
    }

    public String getBidLiftKey() {
        return bidLiftKey;
    }
}
