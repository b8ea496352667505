/*
 * Drives AppActivity's billing calls against the test PlayStore and checks what reaches the game
 * through GameInbox, which records each call by name and with its arguments. Both are static, so
 * setUp resets them and adds gem_100 before every test. Billing results arrive as main-looper
 * callbacks, so each step is followed by idle. The tests cover the product query, a failed
 * connection, purchase with acknowledgement and consume, failure codes, consume retries, owned
 * purchases at start and restore.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.Purchase.PurchaseState;
import gamenative.GameInbox;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import jp.co.belvatia.bwglib.billing.EntryProxy;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Billing through AppActivity against the Play Billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityBillingTest {
    @Before
    public void setUp() {
        GameInbox.clear();
        PlayStore.reset();
        PlayStore.addProduct("gem_100", "100 Gems", "A pouch of gems", 1_200_000, "JPY", "¥120");
    }

    /**
     * Billing answers are posted to the main looper; without this, no result reaches the game.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AppActivity start() {
        // setup runs create, start and resume, and idle lets the connection and the owned-purchase
        // check finish.
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        idle();
        return activity;
    }

    /** The game asks to buy and the user pays in the purchase screen. */
    private static Purchase buy(AppActivity activity, String productId) {
        activity.RequestBilling(productId);
        idle();
        // The first idle lets the purchase screen open; this one pays, and the second idle
        // delivers the update and the acknowledgement.
        Purchase purchase = PlayStore.completePurchaseFlow(PurchaseState.PURCHASED);
        idle();
        return purchase;
    }

    /** Fetched products reach the game and GetQueryProduct; unfetched ones are left out. */
    @Test
    public void productQueryListsFetchedProducts() {
        AppActivity activity = start();
        activity.RequestToQueryProducts(new ArrayList<>(Arrays.asList("gem_100", "gem_unknown")));
        // Stays waiting until the looper delivers the query result.
        assertEquals(AppActivity.QueryProductsState.kWaitToFinish, activity.query_products_state);
        idle();

        assertEquals(AppActivity.QueryProductsState.kFinished, activity.query_products_state);
        // The first game call's first argument is the product list, holding only gem_100;
        // gem_unknown was not fetched.
        List<?> products = (List<?>) GameInbox.arguments.get(0)[0];
        EntryProxy gem = activity.GetQueryProduct("gem_100");
        assertEquals(Arrays.asList(gem), products);
        assertEquals("100 Gems", gem.getTitle());
        assertEquals(1_200_000, gem.getPriceAmountMicros());
        assertEquals("¥120", gem.getPrice());
        assertNull(activity.GetQueryProduct("gem_unknown"));
    }

    /** Without the billing service each request still gets its answer. */
    @Test
    public void failedConnectionAnswersEachRequest() {
        // The connection fails, yet the query, the purchase and the restore each get an answer,
        // with code 6 and empty fields or null lists.
        PlayStore.setServiceAvailable(false);
        AppActivity activity = start();
        activity.RequestToQueryProducts(new ArrayList<>(Arrays.asList("gem_100")));
        activity.RequestBilling("gem_100");
        activity.RestorePurchasedProducts();
        idle();

        assertEquals(AppActivity.QueryProductsState.kFinished, activity.query_products_state);
        assertEquals(Arrays.asList("QueryProductsFinished(null)", "BuyProductFinished(6, gem_100, , , )",
                "RestoreProductsFinished(6, null)"), GameInbox.calls);
    }

    /** Paid, acknowledged, reported once, consumed on the game's word, then finished with OK. */
    @Test
    public void purchaseIsAcknowledgedThenConsumedAndFinished() {
        AppActivity activity = start();
        Purchase purchase = buy(activity, "gem_100");
        String token = purchase.getPurchaseToken();
        // The purchase is acknowledged before the game hears of it, and OnPurchaseSucceeded is its
        // only call so far.
        assertTrue(purchase.isAcknowledged());
        assertEquals(Arrays.asList("OnPurchaseSucceeded(gem_100, " + token + ")"), GameInbox.calls);

        activity.tryConsumePurchase(token);
        // A second consume of the same token sends no second consume request.
        activity.tryConsumePurchase(token);
        idle();
        assertEquals(1, PlayStore.consumeRequests);
        assertFalse(PlayStore.isOwned(token));
        assertEquals(2, GameInbox.calls.size());
        // After the consume, the game gets OK, the product id, the token, an empty string and the
        // purchase's original JSON.
        assertArrayEquals(new Object[] {BillingResponseCode.OK, "gem_100", token, "", purchase.getOriginalJson()},
                GameInbox.arguments.get(1));
    }

    /** Unknown product, cancelled flow, pending purchase and a purchase the store refuses. */
    @Test
    public void purchaseFailuresReachTheGame() {
        AppActivity activity = start();
        activity.RequestBilling("gem_unknown");
        idle();
        activity.RequestBilling("gem_100");
        idle();
        PlayStore.cancelPurchaseFlow();
        idle();
        activity.RequestBilling("gem_100");
        idle();
        PlayStore.completePurchaseFlow(PurchaseState.PENDING);
        idle();
        activity.RequestBilling("gem_100");
        idle();

        // Codes 4 and 1 answer the unknown product and the cancelled flow, the latter with an
        // empty product id; the pending purchase brings no call, and asking for gem_100 again then
        // gets code 7.
        assertEquals(Arrays.asList("BuyProductFinished(4, gem_unknown, , , )", "BuyProductFinished(1, , , , )",
                "BuyProductFinished(7, gem_100, , , )"), GameInbox.calls);
    }

    /** A consume is sent again on passing errors, and given up on lasting ones. */
    @Test
    public void consumeRetriesOnlyPassingErrors() {
        AppActivity activity = start();
        String token = buy(activity, "gem_100").getPurchaseToken();
        // The first two consumes get these results and the third succeeds, so three requests in
        // total are expected.
        PlayStore.queueConsumeResults(BillingResponseCode.SERVICE_UNAVAILABLE, BillingResponseCode.ERROR);
        activity.tryConsumePurchase(token);
        idle();
        assertEquals(3, PlayStore.consumeRequests);
        assertTrue(GameInbox.calls.get(1).startsWith("BuyProductFinished(0, gem_100, " + token + ","));

        PlayStore.addProduct("gem_500", "500 Gems", "A chest of gems", 4_800_000, "JPY", "¥480");
        String second = buy(activity, "gem_500").getPurchaseToken();
        // DEVELOPER_ERROR is not retried: one request, and the purchase stays owned.
        PlayStore.queueConsumeResults(BillingResponseCode.DEVELOPER_ERROR);
        activity.tryConsumePurchase(second);
        idle();
        // Asking again after that failure sends no new request, which keeps the total at four.
        activity.tryConsumePurchase(second);
        idle();
        assertEquals(4, PlayStore.consumeRequests);
        assertTrue(PlayStore.isOwned(second));
        // Only OnPurchaseSucceeded for each purchase and the finish for gem_100; the failed
        // consume adds nothing.
        assertEquals(3, GameInbox.calls.size());
    }

    /** A retried consume goes on with its own purchase while another one is consumed. */
    @Test
    public void retriedConsumeKeepsItsOwnPurchase() {
        AppActivity activity = start();
        PlayStore.addProduct("gem_500", "500 Gems", "A chest of gems", 4_800_000, "JPY", "¥480");
        String first = buy(activity, "gem_100").getPurchaseToken();
        String second = buy(activity, "gem_500").getPurchaseToken();
        // Only the first consume fails and is retried; the second must not take its place.
        PlayStore.queueConsumeResults(BillingResponseCode.SERVICE_UNAVAILABLE);
        activity.tryConsumePurchase(first);
        activity.tryConsumePurchase(second);
        idle();
        assertFalse(PlayStore.isOwned(first));
        assertFalse(PlayStore.isOwned(second));
    }

    /** Purchases owned at start are handed over on create and resume, once per token. */
    @Test
    public void ownedPurchasesReachTheGameOncePerToken() {
        String token = PlayStore.addOwnedPurchase("gem_100", PurchaseState.PURCHASED).getPurchaseToken();
        PlayStore.addOwnedPurchase("gem_500", PurchaseState.PENDING);
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        idle();
        // Owned purchases are checked again on resume, but the same token is reported only once,
        // and the pending gem_500 never.
        controller.pause().resume();
        idle();

        assertEquals(Arrays.asList("OnPurchaseSucceeded(gem_100, " + token + ")"), GameInbox.calls);
    }

    /** Restore lists every owned product, pending ones too. */
    @Test
    public void restoreListsEveryOwnedProduct() {
        PlayStore.addOwnedPurchase("gem_100", PurchaseState.PURCHASED);
        PlayStore.addOwnedPurchase("gem_500", PurchaseState.PENDING);
        AppActivity activity = start();
        // Drops the OnPurchaseSucceeded sent at start so that only the restore answer remains.
        GameInbox.clear();
        activity.RestorePurchasedProducts();
        idle();

        // Code 0 with both products, the pending one included.
        assertEquals(Arrays.asList("RestoreProductsFinished(0, [gem_100, gem_500])"), GameInbox.calls);
    }
}
