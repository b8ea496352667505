// Stand-in for the game's native library: AppActivity's native methods, recorded in GameInbox.
// The game accepts every purchase it is told of.
package gamenative;

import java.util.List;
import jp.co.belvatia.bwglib.billing.EntryProxy;
import org.cocos2dx.cpp.AppActivity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(AppActivity.class)
public class ShadowAppActivity extends ShadowActivity {
    @Implementation
    protected void QueryProductsFinished(List<EntryProxy> params) {
        GameInbox.record("QueryProductsFinished", params);
    }

    @Implementation
    protected void RestoreProductsFinished(int result, List<String> params) {
        GameInbox.record("RestoreProductsFinished", result, params);
    }

    @Implementation
    protected void BuyProductFinished(int result, String productId, String token, String signature, String originalJson) {
        GameInbox.record("BuyProductFinished", result, productId, token, signature, originalJson);
    }

    @Implementation
    protected boolean OnPurchaseSucceeded(String productId, String token) {
        GameInbox.record("OnPurchaseSucceeded", productId, token);
        return true;
    }
}
