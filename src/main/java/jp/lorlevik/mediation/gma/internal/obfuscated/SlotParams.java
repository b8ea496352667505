package jp.lorlevik.mediation.gma.internal.obfuscated;

/**
 * The group id and unit id that the server parameter "group,unit" names.
 */
public class SlotParams {
    private final String groupId;
    private final String unitId;

    public SlotParams(String groupId, String unitId) {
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
