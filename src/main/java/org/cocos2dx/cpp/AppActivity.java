/*
 * Runs the cocos2d-x game inside an Android activity and connects the native game code to platform
 * services: Google Play Billing, Google Mobile Ads banners, Adjust deep links and events, alarms
 * for local notifications, sharing, clipboard, in-app review and Firebase topics. A purchase
 * reaches ProcessOnPurchaseSucceeded from onPurchasesUpdated or AcknowledgePurchases. That method
 * records the token in pendingPurchased and tells native code through OnPurchaseSucceeded. Native
 * code then calls tryConsumePurchase, and a successful consume reports BuyProductFinished and
 * moves the token into consumingFinished. Billing work goes through
 * runWithServiceConnectionIfNeeded, which connects first when the client is not ready and runs the
 * success or failure step on the UI thread. Banner margins come from the system bar insets saved
 * by the inset listener in onCreate, so both inset changes and banner creation call
 * applySafeInsetsToBannerAd.
 */
package org.cocos2dx.cpp;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.core.content.FileProvider;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustDeeplink;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.OnDeeplinkResolvedListener;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.UnfetchedProduct;
import com.google.ads.mediation.line.LineExtras;
import com.google.ads.mediation.line.LineMediationAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.belvatia.bwglib.RewardedVideoAd;
import jp.co.belvatia.bwglib.billing.EntryProxy;
import jp.co.belvatia.bwglib.billing.ProductOneTimePurchaseOfferDetailEntry;
import jp.co.belvatia.bwglib.deeplink.DeepLinkManagerBridge;
import jp.co.belvatia.bwglib.setting.PermissionManager;
import jp.co.belvatia.nameko.minnano.LocalNotificationReceiver;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxReflectionHelper;

/**
 * Being the PurchasesUpdatedListener lets the billing client built in onCreate deliver every
 * purchase result to onPurchasesUpdated. The acknowledgement made in onPurchasesUpdated handles
 * its result in its own lambda, so onAcknowledgePurchaseResponse only logs.
 */
public class AppActivity extends Cocos2dxActivity implements
        PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {
    private static final String TAG = AppActivity.class.getSimpleName();
    /**
     * Created once by InitializeBannerAd and set back to null in onDestroy, so each banner method
     * first checks for null and does nothing without a banner.
     */
    private AdView mAdView;
    private RewardedVideoAd rewardedVideoAd;
    /**
     * Holds the standard BANNER size until InitializeBannerAd replaces it with the size chosen by
     * getAdSize.
     */
    private AdSize mAdSize = AdSize.BANNER;
    private int mLastOrientationSetting = -1;
    /**
     * Written in onPause from Configuration.orientation and holds -1 until the first pause.
     */
    private int mLastOrientation = -1;
    /**
     * Starts as Insets.NONE, so until the first inset pass every banner margin computed from it is
     * zero.
     */
    private Insets mSystemBarInsets = Insets.NONE;

    /**
     * The return value tells the caller whether a runtime request was made. On API 33 and above
     * POST_NOTIFICATIONS needs a runtime grant, so PermissionManager asks for it and the method
     * returns true. On older versions no runtime grant exists for notifications, so it returns
     * false and makes no request.
     */
    public boolean requestNotificationPermissionOnTiramisu () {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PermissionManager.RequestPermission(this, Manifest.permission.POST_NOTIFICATIONS);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, java.lang.String[] permissions, int[] grantResults) {
        // PermissionManager sees the result before the base class does, so requests started
        // through requestNotificationPermissionOnTiramisu get their answer.
        PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    static AppActivity getAppActivity() {
        // Static helpers such as setLocalNotification reach the activity through this cast, so
        // they work only while Cocos2dxHelper holds an AppActivity.
        return (AppActivity)Cocos2dxHelper.getActivity();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Key presses go to the engine's GL view. When there is no view the event is still
        // reported as handled (true), and the activity's default key handling is skipped.
        Cocos2dxGLSurfaceView glSurfaceView = getGLSurfaceView();
        if(glSurfaceView != null) {
            return glSurfaceView.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        // Mirrors onKeyDown, so a key's down and up events reach the same GL view.
        Cocos2dxGLSurfaceView glSurfaceView = getGLSurfaceView();
        if(glSurfaceView != null) {
            return glSurfaceView.onKeyUp(keyCode, event);
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){

        // The base class flag is turned off before super.onCreate runs the base setup;
        // hideVirtualButton is overridden further down as well.
        super.setEnableVirtualButton(false);

        super.onCreate(savedInstanceState);

        // Handles a link carried by the launching intent. Links that arrive while the activity is
        // alive come through onNewIntent.
        processDeepLink(this.getIntent().getData());

        // Starts the Mobile Ads SDK with an empty completion callback; banner loading does not
        // wait for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {}
        });

        // A second instance opened on top of an existing task stops here. For that instance the
        // cutout mode, inset listener, billing client and purchase check below are all skipped,
        // and mBillingClient is not created.
        if (!isTaskRoot()) {
            return;
        }

        // On API 28 and above content may extend into short-edge display cutouts. Together with
        // setDecorFitsSystemWindows(false), the game draws edge to edge and the listener below
        // supplies the insets.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        // On each inset pass the frame layout is padded on the right and bottom by the system
        // bars, and the left system bar inset goes to the engine as a viewport offset. The safe
        // insets passed on are the parts of the cutout not already covered by the bars. The
        // listener then saves the bar insets and re-applies the banner margins. It returns the
        // insets unconsumed, so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(mFrameLayout, (v, windowInsets) -> {
            Insets systemBarInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            Insets cutoutInsets = windowInsets.getInsets(WindowInsetsCompat.Type.displayCutout());
            v.setPadding(0, 0, systemBarInsets.right, systemBarInsets.bottom);
            Cocos2dxHelper.setViewPortInsets(systemBarInsets.left);
            // Arguments go in the order bottom, left, right, top; each side except top is cutout
            // minus bar, clamped at zero. Example: a left cutout of 80 and a left bar of 48 give a
            // safe left of 32. A bottom bar of 63 with no bottom cutout gives max(0, -63) = 0.
            Cocos2dxHelper.setSafeInsets(Math.max(0, cutoutInsets.bottom - systemBarInsets.bottom), Math.max(0, cutoutInsets.left - systemBarInsets.left), Math.max(0, cutoutInsets.right - systemBarInsets.right), cutoutInsets.top);
            mSystemBarInsets = systemBarInsets;
            applySafeInsetsToBannerAd();
            return windowInsets;
        });
        
        // Pending purchases are enabled for one-time products, and purchase updates come to
        // onPurchasesUpdated. The client is not connected here; runWithServiceConnectionIfNeeded
        // connects it when first needed.
        this.mBillingClient = BillingClient.newBuilder(this)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .setListener(this).build();

        // Looks for purchases already owned but not yet handled in this process, and hands each
        // unprocessed one to ProcessOnPurchaseSucceeded.
        AcknowledgePurchases();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent() still returns the launching intent because setIntent is not called, so the
        // link is read from the new intent directly.
        processDeepLink(intent.getData());
    }

    /**
     * A null Uri, as on a plain launch, returns at once. Otherwise Adjust resolves the link
     * asynchronously, and the resolved string is passed to DeepLinkManagerBridge on the UI thread.
     */
    private void processDeepLink(Uri uri) {
        if(uri == null) return;

        Adjust.processAndResolveDeeplink(
            new AdjustDeeplink(uri), 
            this, 
            new OnDeeplinkResolvedListener() {
                @Override 
                public void onDeeplinkResolved(final String deeplink) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DeepLinkManagerBridge.SetDeepLink(deeplink);
                        }
                    });
                }
            }
        );
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The banner pauses and resumes with the activity; the field is null before
        // InitializeBannerAd and after onDestroy.
        if (mAdView!=null) { 
            mAdView.resume();
        }

        // Re-checks owned purchases on every resume, so purchases that became PURCHASED while the
        // app was in the background get processed. Tokens already being consumed or consumed are
        // skipped inside AcknowledgePurchases, and ProcessOnPurchaseSucceeded ignores tokens it
        // has already recorded.
        AcknowledgePurchases();


    }

    @Override
    protected void onPause() {
        super.onPause();

        // store orientation
        mLastOrientation = getResources().getConfiguration().orientation;

        if (mAdView!=null) { 
            mAdView.pause(); 
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is nulled after destroy, so banner calls made later see null and return early.
        if (mAdView!=null) { 
            mAdView.destroy(); 
            mAdView = null;
        }

    }

    //////////////////////////////////////////////////////////////////////////////////
    // 購入inapp
    //////////////////////////////////////////////////////////////////////////////////
    private BillingClient mBillingClient;
    /**
     * Replaced by a new list in each product query callback, and searched by GetQueryProduct. It
     * stays null until the first query callback, and a failed connection in RequestToQueryProducts
     * leaves it unchanged.
     */
    public List<EntryProxy> sku_details;
    /**
     * Written by ConsumeProcess and reset to an empty runnable on a successful consume; it is only
     * run inside ConsumeProcess.
     */
    private Runnable consumeProcess;
    /**
     * Maps a purchase token to the Purchase that ProcessOnPurchaseSucceeded recorded and that
     * waits to be consumed. tryConsumePurchase reads it, and a successful consume removes the
     * entry. The synchronized wrappers make each single get, put or remove atomic.
     */
    private Map<String, Purchase> pendingPurchased = Collections.synchronizedMap(new HashMap<String, Purchase>());
    /**
     * Tokens whose consume has started. A second tryConsumePurchase for the same token does
     * nothing, and AcknowledgePurchases skips these tokens. A successful consume removes the
     * token. After a failure that is not retried, the token stays here and in pendingPurchased.
     */
    private Set<String> consumingPurchased = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Tokens consumed in this process. Nothing removes them, so AcknowledgePurchases skips them
     * even if a purchase query still lists the purchase.
     */
    private Set<String> consumingFinished = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Only RequestToQueryProducts changes query_products_state. It moves from kNone to
     * kWaitToFinish before the query starts. It becomes kFinished when the query callback runs or
     * the connection fails.
     */
    public enum QueryProductsState {
        kNone,
        kWaitToFinish,
        kFinished
    }
    public QueryProductsState query_products_state = QueryProductsState.kNone;

    /**
     * Reports one purchase outcome to native code. The loop breaks after the first product id, so
     * a purchase with several products reports only the first one. A null purchase or a null
     * product list reports nothing.
     */
    private void ProcessBuyProductFinished(final Purchase purchase, final int resultCode, final String token){
        if (purchase == null) {
            Log.d(TAG, "ProcessBuyProductFinished: purchase is null");
            return;
        }

        List<String> products = purchase.getProducts();
        if (products == null) {
            Log.d(TAG, "ProcessBuyProductFinished: products is null");
            return;
        }

        for (String product_id: products) {
            BuyProductFinished( resultCode, product_id, token, purchase.getSignature(), purchase.getOriginalJson() );
            break;
        }
    }

    /**
     * The consume request is wrapped in the consumeProcess field. A retry sends a new request for
     * the same purchase, as the field may hold another purchase's request by then. On OK, the
     * field is reset to an empty runnable.
     */
    private void ConsumeProcess(final Purchase purchase) {
        // The consume is keyed by the purchase token, and the listener gets that token back to
        // clear the bookkeeping sets.
        final ConsumeParams consumeParams = ConsumeParams.newBuilder()
            .setPurchaseToken(purchase.getPurchaseToken())
            .build();

        final ConsumeResponseListener listener = (result, token)->{
            int responseCode = result.getResponseCode();
            // On OK the token leaves pendingPurchased and consumingPurchased and joins
            // consumingFinished before native code is told. ProcessBuyProductFinished then sends
            // BuyProductFinished with result OK, the first product id and the token.
            if( responseCode == BillingClient.BillingResponseCode.OK ) {
                pendingPurchased.remove(token);
                consumingPurchased.remove(token);
                consumingFinished.add(token);

                ProcessBuyProductFinished( purchase, responseCode, token );

                consumeProcess = ()->{};
            }
            else {
                // The listed codes are not retried, and no result is sent to native code for them.
                // Any other failing code, such as SERVICE_DISCONNECTED or NETWORK_ERROR, calls
                // ConsumeProcess again right away with the same purchase.
                if (responseCode == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED
                    || responseCode == BillingClient.BillingResponseCode.USER_CANCELED
                    || responseCode == BillingClient.BillingResponseCode.ITEM_NOT_OWNED
                    || responseCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE
                    || responseCode == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE
                    || responseCode == BillingClient.BillingResponseCode.DEVELOPER_ERROR ) {
                    // リトライしない
                }
                else {
                    // リトライ
                    ConsumeProcess(purchase);
                }
            }
        };

        consumeProcess = new Runnable() {
            @Override
            public void run() {
                mBillingClient.consumeAsync(consumeParams, listener);
            }
        };

        consumeProcess.run();
    }

    /**
     * Handles three cases. On OK with a list, each PURCHASED purchase is acknowledged, and an OK
     * acknowledgement passes it to ProcessOnPurchaseSucceeded. On a null list, one
     * BuyProductFinished with the code and empty strings is sent. On a failing code with a list, a
     * failure is sent for each purchase. If connecting fails, the update's own code is sent with
     * empty strings.
     */
    @Override
    public void onPurchasesUpdated(final BillingResult billingResult, final List<Purchase> purchases) {
        final int responseCode = billingResult.getResponseCode();

        runWithServiceConnectionIfNeeded(new java.lang.Runnable() { public void run() {
            // 購入完了した商品をアクノリッジする
            if( responseCode == BillingClient.BillingResponseCode.OK && purchases != null ) {
                for (Purchase purchase : purchases) {
                    // Purchases in the PENDING state are skipped here and send nothing. Once they
                    // become PURCHASED, a later AcknowledgePurchases pass finds them through its
                    // query.
                    if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                        continue;
                    }
                    AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken()).build();
                    // If the acknowledgement fails, nothing is reported here. The purchase still
                    // shows as PURCHASED to the next AcknowledgePurchases pass, which forwards it.
                    mBillingClient.acknowledgePurchase(params, (result)-> {
                        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            ProcessOnPurchaseSucceeded(purchase);
                        }
                    });
                }
            } 
            else if( purchases == null ) { 
                // A null list carries no product, so product id, token, signature and JSON are all
                // sent as empty strings along with the result code.
                BuyProductFinished( responseCode, "", "", "", "" );
            } 
            else { 
                for (Purchase purchase : purchases) {
                    ProcessBuyProductFinished( purchase, responseCode, purchase.getPurchaseToken() );
                }
            }
        }}, new java.lang.Runnable() { public void run() {
            // When the connection cannot be made, the code passed on is the one from the purchase
            // update, not the connection error.
            BuyProductFinished( responseCode, "", "", "", "" );
        }});
    }

    @Override
    public void onAcknowledgePurchaseResponse(final BillingResult billingResult) {
        Log.d(TAG, "onAcknowledgePurchaseResponse");
    }


    /**
     * Reads the int versionCode of this package and returns 0 when the package lookup throws
     * NameNotFoundException.
     */
    public int getVersionCode() {
        int version_code = 0;
        PackageManager pm = getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
            version_code = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version_code;
    }

    /**
     * Returns the display's scale factor from dp to pixels, for example 1.0 at 160 dpi and 3.0 at
     * 480 dpi.
     */
    public float getDisplayDensity() {
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        return dm.density;
    }

    /**
     * Paths starting with "assets/" are read from the app's assets with the prefix removed, so
     * "assets/img/a.png" opens asset "img/a.png". Any other path is opened as a file on the
     * filesystem. The data is read in 1024-byte chunks until read returns -1. Exceptions go up to
     * the caller.
     */
    private byte[] readFileToByte(String path_name) throws Exception {
        byte[] buffer = new byte[1024];
        InputStream stream = null;
        int len = 0;

        if (path_name.startsWith("assets/")) {
            final String asset_prefix = "assets/";
            String asset_name = path_name.substring(asset_prefix.length());
            stream = getAssets().open(asset_name);
        } else {
            stream = new FileInputStream(path_name);
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        while((len = stream.read(buffer)) >= 0){
            baos.write(buffer, 0, len);
        }
        stream.close();

        return baos.toByteArray();
    }

    /**
     * Copies the file into a "sharing" folder under the app's files directory and returns a
     * FileProvider content Uri for the copy. The copy keeps its name, so "/x/shot.png" becomes
     * "sharing/shot.png". On any exception the message is logged and null is returned.
     */
    private Uri FileToSharing(String path) {
        Uri contentUri = null;
        try {
            File data_file = new File(path);
            String filename = data_file.getName();

            File share_dir = new File(getFilesDir(), "sharing");
            if( share_dir.exists() == false ) {
                share_dir.mkdir();
            }

            // clear old sharing files
            File[] files = share_dir.listFiles();
            // Every file already in the folder is deleted first, so only the most recent shared
            // copy stays on disk.
            for (File file : files) {
                file.delete();
            }

            // make sharing file
            File share_file = new File(share_dir, filename);
            byte[] data = readFileToByte(path);
            try (FileOutputStream fos = new FileOutputStream(share_file)) {
                fos.write(data);
                fos.flush();
            }

            contentUri = FileProvider.getUriForFile(
                    this, "jp.co.belvatia.nameko.minnano.fileprovider", share_file);

        } catch (Exception e) {
            Log.e("Debug@FileToSharing", e.getMessage() );
            contentUri = null;
        }
        return contentUri;
    }

    /**
     * Request code that onActivityResult matches to know the share chooser has returned.
     */
    private static final int SHARE_REQUEST = 765765124;
    /**
     * Set to true when the chooser starts and back to false when onActivityResult sees
     * SHARE_REQUEST. It is volatile because it is set on the UI thread and read by Sharable and
     * SendScreenshot from their callers' threads.
     */
    private volatile boolean sharing_screen_shot = false;
    public boolean Sharable(){
        return sharing_screen_shot == false;
    }
    /**
     * Does nothing while a share is open. The copy and the intent are built on the UI thread. If
     * the copy fails, or no app can take the intent, the flag stays false and no chooser appears.
     */
    public void SendScreenshot(final String path) {
        if(sharing_screen_shot) return;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Uri contentUri = FileToSharing(path);
                if( contentUri == null ) return;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                shareIntent.setType("image/png");
                // setDataAndType replaces the "image/png" type set above with the type the
                // FileProvider reports for the copied file's name.
                shareIntent.setDataAndType(contentUri, getContentResolver().getType(contentUri));
                // Lets the receiving app read the content Uri without owning the file.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // The busy flag is set only when some activity can handle the intent, so a device
                // with no share target never gets stuck in the sharing state.
                if (shareIntent.resolveActivity(getPackageManager()) != null) {
                    sharing_screen_shot = true;
                    startActivityForResult(Intent.createChooser(shareIntent, "Select app to share"), SHARE_REQUEST);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SHARE_REQUEST) {
            // The flag is cleared whatever the result code is, because the chooser returns whether
            // or not the user actually shared.
            sharing_screen_shot = false;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Maps the default locale to a game language code. "ja" gives ja and "ko" gives kr. Chinese
     * gives zhtw when the script is Hant or the country is TW, HK or MO; zh_CN gives en. Every
     * other language gives en. getScript() returns an empty string when the locale has no script,
     * so zh_TW falls through to the country check.
     */
    public String GetLangCode() {
        String lang_code = "en";
        java.util.Locale locale = java.util.Locale.getDefault();
        String language = locale.getLanguage(); // 言語コード（itなど）
        if( language.equals("ja") ) {
            lang_code = "ja";
        }
        else if( language.equals("zh") ) {
            if( locale.getScript().equals("Hant") ) {
                lang_code = "zhtw";
            }
            else {
                // support台湾,香港,マカオ
                String country = locale.getCountry();
                if( country.equals("TW") || country.equals("HK") || country.equals("MO")) {
                    lang_code = "zhtw";
                }
                else {
                    lang_code = "en";
                }
            }
        }
        else if( language.equals("ko") ) {
            lang_code = "kr";
        }

        return lang_code;
    }

    public void Test(){
    }

    public void sendEvent(String key, Map parameters) {
    }

    public void sendPurchaseEvent(String key, String id, String param) {
    }


    //////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////
    // バナー広告用
    //////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////

    public AdSize getAdSize(boolean isAdaptive) {
        // Adaptive banners get an anchored adaptive size for the current width; otherwise the
        // fixed 320x50 dp BANNER size is used.
        if (isAdaptive) {
            return getAdaptiveAdSize();
        } else {
            return AdSize.BANNER;
        }
    }

    /**
     * Converts the width from pixels to dp, for example 1080 px / 2.625 = 411 dp, and asks for a
     * portrait anchored adaptive size at that width. On API 30 and above the width comes from the
     * current window bounds, so split-screen windows are measured correctly; older versions use
     * the display's widthPixels.
     */
    private AdSize getAdaptiveAdSize() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            int adWidth = (int) (getWindowManager().getCurrentWindowMetrics().getBounds().width() / getResources().getDisplayMetrics().density);
            return AdSize.getPortraitAnchoredAdaptiveBannerAdSize(this, adWidth);
        } else {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int adWidth = (int) (displayMetrics.widthPixels / displayMetrics.density);
            return AdSize.getPortraitAnchoredAdaptiveBannerAdSize(this, adWidth);
        }

    }

    /**
     * Only the first call builds the banner; later calls return at once. The size argument is
     * replaced by the size getAdSize picks from isAdaptive.
     */
    public void InitializeBannerAd(AdSize size, final String adUnitId, boolean isAdaptive){
        if (mAdView != null) return;

        mAdSize = getAdSize(isAdaptive);
        mAdView = new AdView(this);
        mAdView.setAdUnitId(adUnitId);
        mAdView.setAdSize(mAdSize);
        // Keeps the ad's child views from taking input focus away from the game view.
        mAdView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdImpression() {
                // An impression is reported to the bridge only while the banner is VISIBLE, so
                // impressions that happen after HideBannerAd are not reported.
                if ( mAdView.getVisibility() == View.VISIBLE ) {
                    jp.co.belvatia.bwglib.ads.AdsBridge.callbackBannerState(jp.co.belvatia.bwglib.ads.AdsBridge.getOnAdImpressionCode());
                }
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
            }

            @Override
            public void onAdClicked() {
                // Code to be executed when the user clicks on an ad.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });

        mAdView.setOnPaidEventListener(new OnPaidEventListener() {
            @Override
            public void onPaidEvent(AdValue value) {
                // Revenue is converted from micros to currency units: 1250 micros becomes 0.00125.
                // The network name comes from the adapter that served the loaded ad.
                AdapterResponseInfo loadedAdapterResponseInfo = mAdView.getResponseInfo().getLoadedAdapterResponseInfo();

                AdjustAdRevenue adRevenue = new AdjustAdRevenue("admob_sdk");
                adRevenue.setAdRevenuePlacement("banner");
                adRevenue.setAdRevenueUnit(adUnitId);
                adRevenue.setRevenue(value.getValueMicros()/1_000_000.0, value.getCurrencyCode());
                adRevenue.setAdRevenueNetwork(loadedAdapterResponseInfo.getAdSourceName());
                Adjust.trackAdRevenue(adRevenue);
            }
        });

        runOnUiThread(
                new Runnable(){
                    public void run(){
                        // The LineExtras bundle is attached for LineMediationAdapter with its flag
                        // set to false.
                        Bundle extras = new LineExtras(/*test*/false).build();
                        AdRequest adRequest = new AdRequest.Builder()
                            .addNetworkExtrasBundle(LineMediationAdapter.class, extras)
                            .build();
                        if( adRequest == null ) return;

                        mAdView.loadAd(adRequest);
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                        // Adds the banner at the bottom center above the game view. Margins are
                        // applied right after, because applySafeInsetsToBannerAd acts only once
                        // the banner has FrameLayout layout params. Before addContentView the
                        // banner has no layout params, so earlier inset passes skip it.
                        addContentView(mAdView, lp);
                        applySafeInsetsToBannerAd();
                    }
                }
                );

    }

    private void applySafeInsetsToBannerAd() {
        if (mAdView == null) return;

        ViewGroup.LayoutParams lp = mAdView.getLayoutParams();
        if (lp instanceof FrameLayout.LayoutParams) {
            // FrameLayout centers a child and then shifts it by leftMargin minus rightMargin.
            // Putting half the difference between the left and right bars into one margin
            // therefore centers the banner between the bars. Example: a left bar of 0 and a right
            // bar of 126 give drift -63, so rightMargin is 63 and the banner moves 63 px left.
            int drift = (mSystemBarInsets.left - mSystemBarInsets.right) / 2;
            FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) lp;
            flp.leftMargin = Math.max(0, drift);
            flp.rightMargin = Math.max(0, -drift);
            // The bottom margin lifts the banner above the navigation bar by its full height.
            flp.bottomMargin = mSystemBarInsets.bottom;
            mAdView.setLayoutParams(flp);
        }
    }

    /**
     * Sends a new request to the existing banner on the UI thread; before InitializeBannerAd it
     * does nothing.
     */
    public void loadAd(){
        if(mAdView == null) return;

        runOnUiThread(
                new Runnable(){
                    public void run() {
                        Bundle extras = new LineExtras(/*test*/false).build();
                        AdRequest adRequest = new AdRequest.Builder()
                            .addNetworkExtrasBundle(LineMediationAdapter.class, extras)
                            .build();
                        if( adRequest == null ) return;

                        mAdView.loadAd(adRequest);
                    }
                }
                );
    }

    /**
     * The outer check avoids posting when there is no banner. The inner check runs again on the UI
     * thread because onDestroy may null the field before the runnable runs.
     */
    public void ShowBannerAd(){
        if (mAdView == null) return;

        runOnUiThread(
                new Runnable(){
                    public void run(){
                        if(mAdView == null) return;
                        mAdView.setVisibility(View.VISIBLE);
                    }
                }
                );
    }

    /**
     * INVISIBLE keeps the banner's layout space and its loaded ad, so ShowBannerAd shows it again
     * without reloading.
     */
    public void HideBannerAd(){
        if (mAdView == null) return;

        runOnUiThread(
                new Runnable(){
                    public void run(){
                        if(mAdView == null) return;
                        mAdView.setVisibility(View.INVISIBLE);
                    }
                }
                );
    }

    /**
     * Reads the visibility directly, so a ShowBannerAd still waiting on the UI thread reads as
     * false until its runnable has run.
     */
    public boolean IsBannerAdShown() {
        if (mAdView == null) return false;
        else return mAdView.getVisibility() == View.VISIBLE;
    }

    /**
     * Each map entry becomes an Adjust callback parameter on an event created from the given
     * token.
     */
    public void adjustSendEventWithToken(String token, Map<String, String> parameters) {
        AdjustEvent adjust_event = new AdjustEvent(token);
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            adjust_event.addCallbackParameter(entry.getKey(), entry.getValue());
        }

        Adjust.trackEvent(adjust_event);
    }

    /**
     * The revenue amount is parsed from price, so "120" gives 120.0 in the currency named by code,
     * while the "revenue" callback parameter keeps the raw string. A price that is not a plain
     * decimal number makes Double.parseDouble throw NumberFormatException out of this method.
     */
    public void adjustSendPurchaseEventWithToken(String token, String id, String currency, String price, String code) {
            AdjustEvent adjust_event = new AdjustEvent(token);
            adjust_event.addCallbackParameter("content_id", id);
            adjust_event.addCallbackParameter("revenue", price);
            adjust_event.setRevenue(Double.parseDouble(price), code);

            Adjust.trackEvent(adjust_event);
    }

    /**
     * Like the method above, but currency is used both as a callback parameter and as the revenue
     * currency, and quantity "1" and validated "true" are added as fixed callback parameters.
     */
    public void adjustSendPurchaseEventWithTokenOld(String token, String id, String price, String currency) {
            AdjustEvent adjust_event = new AdjustEvent(token);
            adjust_event.addCallbackParameter("currency", currency);
            adjust_event.addCallbackParameter("content_id", id);
            adjust_event.addCallbackParameter("revenue", price);
            adjust_event.addCallbackParameter("quantity", "1");
            adjust_event.addCallbackParameter("validated", "true");
            adjust_event.setRevenue(Double.parseDouble(price), currency);

            Adjust.trackEvent(adjust_event);
    }

    @Override
    protected void hideVirtualButton() {
        // Of these flags only SYSTEM_UI_FLAG_FULLSCREEN hides a bar, the status bar. The LAYOUT_
        // flags only let content lay out behind the bars, so the navigation bar stays visible. If
        // a constant lookup yields null, unboxing it throws the NullPointerException caught and
        // logged below.
        try {
            // ナビゲーションバーとステータスバーを隠すレイアウトフラグ
            int flags = (Integer) Cocos2dxReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_LAYOUT_STABLE")
                    | (Integer) Cocos2dxReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION")
                    | (Integer) Cocos2dxReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN")
                    | (Integer) Cocos2dxReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_FULLSCREEN");
            Cocos2dxReflectionHelper.invokeInstanceMethod(getWindow().getDecorView(), "setSystemUiVisibility",
                    new Class[]{int.class}, new Object[]{flags});
        } catch (NullPointerException e) {
            Log.e(TAG, "hideVirtualButton", e);
        }
    }

    //////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////
    // ネットワーク接続
    //////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////
    public boolean isConnected() {
        android.net.ConnectivityManager connectMgr =
            (android.net.ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network, as in airplane mode, means not connected. Otherwise the result is
        // that network's isConnected state.
        android.net.NetworkInfo networkInfo = connectMgr.getActiveNetworkInfo();

        if( networkInfo == null ) {
            // ネットワークに未接続
            return false;
        }	
        return networkInfo.isConnected();
    }

    //////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////
    // mailer
    //////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////
    public void OpenMailer(String subject,String body)
    {
        // ACTION_SENDTO with a bare "mailto:" Uri is offered only to email apps, and no recipient
        // is filled in. If no app handles it, startActivity throws ActivityNotFoundException to
        // the caller.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT,subject);
        intent.putExtra(Intent.EXTRA_TEXT,body);
        startActivity(intent);
    }

    //////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////
    // クリップボード
    //////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////
    public void copyTextToClipboard(final String text) {
        // The clipboard is set on the UI thread, and nothing is copied if the clipboard service is
        // unavailable.
        runOnUiThread(new Runnable() {
            public void run() {
                ClipboardManager manager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (manager != null) {
                    ClipData clip = ClipData.newPlainText("", text);
                    manager.setPrimaryClip(clip);
                }
            }
        });
    }

    // ローカル通知
    private static PendingIntent getPendingIntent(String message, int notification_id) {
        // The alarm's broadcast goes to LocalNotificationReceiver with the id and message as
        // extras. FLAG_MUTABLE is the explicit mutability flag that API 31 and above requires.
        AppActivity activity = getAppActivity();
        final Intent intent = new Intent( activity.getApplicationContext(), LocalNotificationReceiver.class );
        intent.putExtra("notification_id", notification_id );
        intent.putExtra("message", message );
        // With UPDATE_CURRENT, a second schedule for the same id replaces the stored message
        // instead of keeping the old one.
        // notification_id is the request code, so each id has its own PendingIntent.
        // cancelLocalNotification rebuilds it with a null message and still matches, because
        // intent extras are not part of PendingIntent matching.
        return PendingIntent.getBroadcast(activity, notification_id, intent, PendingIntent.FLAG_MUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The caller's month is 1-based and Calendar's is 0-based, so month 12 becomes 11, which is
     * December. Calendar.set leaves seconds and milliseconds at the current time's values, so the
     * alarm fires within that minute and not exactly on it. RTC_WAKEUP wakes the device. On API 19
     * and above set() may deliver late. A time already past fires right away.
     */
    public static void setLocalNotification(int notification_id, int year, int month, int day, int hour, int minute, String message) {
        AppActivity activity = getAppActivity();
        PendingIntent pending = getPendingIntent(message, notification_id);
        AlarmManager manager = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);

        Calendar calendar = Calendar.getInstance();
        // Converts the caller's date and time to the device's time zone through
        // Calendar.getInstance().
        calendar.set(year, month - 1, day, hour, minute);

        long milliseconds = calendar.getTimeInMillis();

        // Reusing an id replaces that id's earlier alarm, because the PendingIntent matches.
        manager.set(AlarmManager.RTC_WAKEUP, milliseconds, pending);
    }

    public static void cancelLocalNotification(int notification_id) {
        AppActivity activity = getAppActivity();
        // Cancelling an id with no scheduled alarm has no effect on the alarm manager.
        PendingIntent pending = getPendingIntent(null, notification_id);
        AlarmManager manager = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);

        manager.cancel(pending);
    }

    /**
     * Asks Play for a ReviewInfo and then starts the review flow with it. No failure listeners are
     * attached, so errors are dropped. The flow's success does not tell whether the dialog was
     * shown or a review was left.
     */
    public void requestReview(){
        final AppActivity activity = this;
        final ReviewManager reviewManager = ReviewManagerFactory.create(this);
        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        request.addOnSuccessListener(new OnSuccessListener<ReviewInfo>() {
            @Override
            public void onSuccess(ReviewInfo result) {
                Task<Void> flow = reviewManager.launchReviewFlow(activity, result);
                flow.addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void result){}
                });
            }
        });
    }

    public void subscribeTopic(String topic) {
        // Subscribing runs asynchronously, and its result is not observed here.
        FirebaseMessaging.getInstance().subscribeToTopic(topic);
    }

    public void unsubscribeTopic(String topic) {
        // Like subscribeTopic, the unsubscribe result is not observed.
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
    }


    //////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////
    // 購入inapp
    //////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////
    public void InitializeBillingClient() {
        // Starts a billing connection on the UI thread and only logs the outcome. Later billing
        // calls do not depend on it, because runWithServiceConnectionIfNeeded reconnects whenever
        // the client is not ready.
        runOnUiThread(
            new Runnable(){
                public void run(){
                    mBillingClient.startConnection(new BillingClientStateListener() {
                        @Override
                        public void onBillingSetupFinished(final BillingResult billing_result) {
                            if (billing_result.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                                Log.d(TAG, "onBillingSetupFinished");
                                return;
                            }
                        }
                        @Override
                        public void onBillingServiceDisconnected() {
                            Log.d(TAG, "onBillingServiceDisconnected");
                        }
                    });
                    return;
                }
            }
            );
    }


    /**
     * If the client is ready, the success step is posted at once. Otherwise a connection is
     * started, and its result picks the success or failure step. Both steps run through
     * runOnUiThread, which runs them immediately when already on the UI thread. The disconnect
     * callback is empty; the next call finds the client not ready and reconnects.
     */
    private void runWithServiceConnectionIfNeeded(final Runnable execOnSuccess, final Runnable execOnFailure) {
        if (mBillingClient.isReady()) {
            if (execOnSuccess != null) { 
                runOnUiThread(execOnSuccess);
            }
            return;
        }

        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    if (execOnSuccess != null) { 
                        runOnUiThread(execOnSuccess);
                    }
                } else { 
                    if (execOnFailure != null) { 
                        runOnUiThread(execOnFailure);
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * One builder is reused, and build() is called once per id, giving one INAPP Product per id in
     * the same order as the input.
     */
    private static List<QueryProductDetailsParams.Product> BuildQueryProductList(final List<String> product_ids) {
        QueryProductDetailsParams.Product.Builder builder = QueryProductDetailsParams.Product.newBuilder();
        List<QueryProductDetailsParams.Product> products = new ArrayList<QueryProductDetailsParams.Product>();
        for(String product_id : product_ids) {
            products.add(builder.setProductId(product_id).setProductType(BillingClient.ProductType.INAPP).build());
        }
        return products;
    }

    /**
     * A null id list returns without changing the state or calling native code. After a successful
     * connection the state becomes kWaitToFinish until the query callback. QueryProductsFinished
     * receives null when the connection fails. It receives a list, possibly empty, when the query
     * ran, so a failed query passes an empty list and not null.
     */
    public void RequestToQueryProducts(final ArrayList<String> product_ids) {
        runWithServiceConnectionIfNeeded(new java.lang.Runnable() { public void run() {
            if( product_ids == null ) {
                Log.d(TAG, "RequestToQueryProducts execOnSuccess run: product_ids is null");
                return;
            }
            QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(BuildQueryProductList(product_ids)).build();

            query_products_state = QueryProductsState.kWaitToFinish;
            mBillingClient.queryProductDetailsAsync(
                queryProductDetailsParams, (final BillingResult query_products_result, final QueryProductDetailsResult query_products_details)->
                {
                    sku_details = new ArrayList<EntryProxy>();
                    final int responseCode = query_products_result.getResponseCode();
                    if( responseCode == BillingClient.BillingResponseCode.OK ) { 
                        for(final ProductDetails product_details : query_products_details.getProductDetailsList() ) {
                            // Only products with one-time purchase offer details are listed, and
                            // products the store could not fetch are logged.
                            if( product_details.getOneTimePurchaseOfferDetails() == null ) continue;

                            sku_details.add(new ProductOneTimePurchaseOfferDetailEntry(product_details));
                        }

                        for(final UnfetchedProduct unfetched_product : query_products_details.getUnfetchedProductList() ) {
                            Log.d(TAG, "onProductDetailsResponse unfetched: " 
                                + unfetched_product.getProductId() 
                                + " status: " + String.valueOf(unfetched_product.getStatusCode() ));
                        }
                    }
                    else {
                        Log.d(TAG, "onProductDetailsResponse NG: " 
                        + String.valueOf(responseCode) );
                    }
                    query_products_state = QueryProductsState.kFinished;
                    QueryProductsFinished(sku_details);
                });
        }},
        // 即座に応答
        new java.lang.Runnable() { public void run() {
            query_products_state = QueryProductsState.kFinished;
            QueryProductsFinished(null);
        }});
    }

    /**
     * Synchronized on the activity like ProcessOnPurchaseSucceeded, so it cannot overlap with
     * registering a token. A token must first be recorded by ProcessOnPurchaseSucceeded. An
     * unknown token, or one already being consumed, does nothing.
     */
    public synchronized void tryConsumePurchase(String token) {
        final Purchase purchase = pendingPurchased.get(token);
        if(purchase == null) return;
        if(consumingPurchased.contains(token)) return;

        consumingPurchased.add(token);

        ConsumeProcess(purchase);
    }

    /**
     * Queries details for one product and launches the purchase sheet for the first detail. The
     * final result arrives later through onPurchasesUpdated. Failures go straight to
     * BuyProductFinished: the query's own code, ITEM_UNAVAILABLE when an OK query returns nothing,
     * the launch code when the launch fails, or ERROR when connecting fails.
     */
    public void RequestBilling(final String product_id) {
        runWithServiceConnectionIfNeeded(new java.lang.Runnable() { public void run() {
            if( product_id == null ) { 
                Log.d(TAG, "RequestBilling execOnSuccess run: product_id is null");
                return;
            } 

            List<String> product_ids = new ArrayList<String>();
            product_ids.add(product_id);
            QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(BuildQueryProductList(product_ids)).build();
            mBillingClient.queryProductDetailsAsync(
                queryProductDetailsParams, (final BillingResult query_products_result, final QueryProductDetailsResult query_products_details)->{
                    final List<ProductDetails> detailsList;
                    final int responseCode = query_products_result.getResponseCode();
                    if( responseCode == BillingClient.BillingResponseCode.OK ) { 
                        detailsList = query_products_details.getProductDetailsList();
                    }
                    else {
                        detailsList = null;
                    }

                    if( detailsList == null || detailsList.isEmpty() ) {
                        // An OK response with an empty list is reported as ITEM_UNAVAILABLE, so
                        // the game never receives OK for a purchase that did not start.
                        int fail_code = (responseCode == BillingClient.BillingResponseCode.OK) ?  BillingClient.BillingResponseCode.ITEM_UNAVAILABLE : responseCode;
                        Log.d(TAG, "onProductDetailsResponse NG: " + String.valueOf(fail_code) );
                        BuyProductFinished( fail_code, product_id, "", "", "" );
                    }
                    else {
                        List<BillingFlowParams.ProductDetailsParams> product_details_params_list = new ArrayList<BillingFlowParams.ProductDetailsParams>();
                        product_details_params_list.add( BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(detailsList.get(0)) // 購入する商品の指定
                                        .build());

                        BillingFlowParams billingFlowParams = BillingFlowParams
                            .newBuilder()
                            .setProductDetailsParamsList(product_details_params_list)
                            .build();

                        BillingResult billingResult = mBillingClient.launchBillingFlow( AppActivity.this, billingFlowParams);
                        int launch_code = billingResult.getResponseCode();
                        if(launch_code != BillingClient.BillingResponseCode.OK) {
                            BuyProductFinished( launch_code, product_id, "", "", "" );
                        }
                    }
                });
        }
        },
        new java.lang.Runnable() { public void run() {
            final int fail_code = BillingClient.BillingResponseCode.ERROR;
            Log.d(TAG, "onProductDetailsResponse NG: " 
            + String.valueOf(fail_code) );
            BuyProductFinished( fail_code, product_id, "", "", "" );
        }});
    }

    /**
     * Despite its name, it makes no acknowledge call. It queries owned INAPP purchases and
     * forwards each PURCHASED one that is not being consumed or already consumed to
     * ProcessOnPurchaseSucceeded. A failed query or connection does nothing and reports nothing.
     */
    public void AcknowledgePurchases () {
        runWithServiceConnectionIfNeeded(new java.lang.Runnable() { public void run() {
            QueryPurchasesParams query_purchase_params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
            mBillingClient.queryPurchasesAsync(query_purchase_params, (final BillingResult query_purchases_result, final List<Purchase> purchases)->{
                final int responseCode = query_purchases_result.getResponseCode();
                if( responseCode != BillingClient.BillingResponseCode.OK || purchases == null ) return;

                for (final Purchase purchase : purchases) {
                    if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                        continue;
                    }
                    // 消費処理中・消費済みのものは除外する
                    if( consumingPurchased.contains(purchase.getPurchaseToken())) continue;
                    if (consumingFinished.contains(purchase.getPurchaseToken())) {
                        continue;
                    }
                    ProcessOnPurchaseSucceeded(purchase);
                }
            });
        }},
        new java.lang.Runnable() { public void run() {
        }});
    }

    /**
     * Reports the product ids of every returned purchase, whatever its state. For example,
     * purchases holding [a] and [b] give [a, b]. A failing query reports its code with null, and a
     * failed connection reports ERROR with null. An OK response with a null list returns without
     * calling native code.
     */
    public void RestorePurchasedProducts()
    {
        runWithServiceConnectionIfNeeded(new java.lang.Runnable() { public void run() {
            QueryPurchasesParams query_purchase_params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
            mBillingClient.queryPurchasesAsync(query_purchase_params, (final BillingResult query_purchases_result, final List<Purchase> purchases)->{
                final int responseCode = query_purchases_result.getResponseCode();
                if( responseCode != BillingClient.BillingResponseCode.OK ) {
                    RestoreProductsFinished( responseCode, null );
                    return;
                }
                if( purchases == null ) return;

                List<String> product_ids = new ArrayList<String>();
                for (final Purchase purchase : purchases) {
                    for( String product_id : purchase.getProducts() ) {
                        product_ids.add(product_id);
                    }
                }
                RestoreProductsFinished( responseCode, product_ids );
            });
        }},
        new java.lang.Runnable() { public void run() {
            RestoreProductsFinished( BillingClient.BillingResponseCode.ERROR, null );
        }});
    }

    /**
     * Synchronized with tryConsumePurchase. The first time a token is seen it is stored and native
     * code is told; later calls for the same token return. Because the entry stays until a consume
     * succeeds, repeated AcknowledgePurchases passes on resume do not notify again within this
     * process. Only the first product id is reported, and the boolean from OnPurchaseSucceeded is
     * not used.
     */
    private synchronized void ProcessOnPurchaseSucceeded(Purchase purchase)
    {
        // 同じトークンは一度だけ処理する
        final String token = purchase.getPurchaseToken();
        if( pendingPurchased.containsKey(token) == false ) {
            pendingPurchased.put(token, purchase);
        }
        else {
            return;
        }

        for( final String product_id : purchase.getProducts()) {
            OnPurchaseSucceeded(product_id, token);
            break;
        }
    }

    // Cocosへ非同期通知
    public native void QueryProductsFinished(final List<EntryProxy> params);
    public native void RestoreProductsFinished(final int result, final List<String> params); 
    /**
     * Empty strings stand for values that are not available, for example the token when the
     * billing flow fails to launch.
     */
    public native void BuyProductFinished(final int result, final String product_id, final String token, final String signature, final String original_json); 
    public native boolean OnPurchaseSucceeded(String product_id, String token);

    /**
     * Linear search of the last query's entries by product id. It returns null before any query
     * result exists or when no entry matches.
     */
    public EntryProxy GetQueryProduct(final String product_id) {
        if( sku_details == null ) return null;

        for( EntryProxy entry : sku_details ) {
            if( product_id.equals(entry.getSku()) ) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Returns false when the GL view does not exist yet; otherwise it enables haptic feedback on
     * that view and returns true.
     */
    public boolean InitializeHapticEngine() {
        final Cocos2dxGLSurfaceView glSurfaceView = getGLSurfaceView();
        if (glSurfaceView != null) {
            glSurfaceView.setHapticFeedbackEnabled(true);
            return true;
        }
        return false;
    }

    /**
     * The id is passed to View.performHapticFeedback as a HapticFeedbackConstants value. Before
     * the GL view exists the call does nothing.
     */
    public void FireHapticFeedback(int hapticFeedbackId) {
        final Cocos2dxGLSurfaceView glSurfaceView = getGLSurfaceView();
        if (glSurfaceView != null) {
            glSurfaceView.performHapticFeedback(hapticFeedbackId);
        }
    }

    public void exitApp() {
        // Finishes this activity only. onPause and onDestroy still run, so the banner is paused
        // and destroyed as usual.
        finish();
    }
}
