/*
 * Gives a slot's two ids the MediaId type by passing them straight to its constructor.
 */
package jp.lorlevik.mediation.gma.internal.obfuscated;

import jp.lorlevik.fluctsdk.shared.MediaId;

/**
 * The group id and unit id that the server parameter "group,unit" names.
 */
public class SlotParams extends MediaId {
    public SlotParams(String groupId, String unitId) {
        super(groupId, unitId);
    }
}
