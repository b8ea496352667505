/*
 * Asks for one runtime permission and routes every outcome to a single native callback. A
 * permission already held, or one whose rationale should be shown, is reported at once with a
 * sentinel code. Otherwise the system dialog is shown, and its later result is fanned out per
 * permission by the array overload.
 */
package jp.co.belvatia.bwglib.setting;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionManager {
    /**
     * Sentinel codes kept apart from PackageManager.PERMISSION_GRANTED (0) and PERMISSION_DENIED
     * (-1), so native code can tell a decision made without a dialog.
     */
    public static final int PERMISSION_GRANTED_ALREADY = 2048;
    public static final int PERMISSION_DENIED_ALREADY = -2048;
    public static final int PERMISSION_CANNOT_REQUEST = -4096;

    public static final int PermissionManagerRequestCode = 13579;

    public static void RequestPermission(Activity activity, String permission) {
        if(ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            // When a rationale should be shown, no dialog is requested and native code receives
            // PERMISSION_DENIED_ALREADY instead.
            if (activity.shouldShowRequestPermissionRationale(permission)) {
                onRequestPermissionsResult(permission, PERMISSION_DENIED_ALREADY);
            }
            else {
                // 必要な権限が許可されていない場合は、requestPermission でダイアログを表示する
                activity.requestPermissions(new String[] {permission}, PermissionManagerRequestCode);
            }
        }
        else {
            onRequestPermissionsResult(permission, PERMISSION_GRANTED_ALREADY);
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Results for other request codes belong to other callers and are ignored; permissions and
        // grantResults are read index by index, so they must have the same length.
        if(requestCode != PermissionManagerRequestCode) return;
        for(int i = 0; i < permissions.length; ++i)
        {
            onRequestPermissionsResult(permissions[i], grantResults[i]);
        }
    }

    public static native void onRequestPermissionsResult(String permission, int grantResult);
}
