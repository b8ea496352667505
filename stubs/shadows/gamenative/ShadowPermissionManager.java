// Stand-in for the game's native library: PermissionManager's native result method, recorded in GameInbox.
package gamenative;

import jp.co.belvatia.bwglib.setting.PermissionManager;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PermissionManager.class)
public class ShadowPermissionManager {
    @Implementation
    protected static void onRequestPermissionsResult(String permission, int grantResults) {
        GameInbox.record("onRequestPermissionsResult", permission, grantResults);
    }
}
