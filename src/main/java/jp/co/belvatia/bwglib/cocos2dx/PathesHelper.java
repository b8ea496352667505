/*
 * Gives the absolute path of the Cocos2d-x context's cache directory.
 */
package jp.co.belvatia.bwglib.cocos2dx;

import org.cocos2dx.lib.Cocos2dxActivity;

public class PathesHelper {
    public static String GetCacheDir() {
        return Cocos2dxActivity.getContext().getCacheDir().getAbsolutePath();
    }
}
