/*
 * Keeps one process-wide provider, created from the first context it is given. newEvent starts
 * every log event with the same common fields: the event name, app and device facts under the ad
 * request query keys, and a timestamp. Callers add their own fields with put and send the event
 * with copyAsImmutable.
 */
package jp.lorlevik.fluctsdk.shared.logevent;

import android.content.Context;

import jp.lorlevik.fluctsdk.shared.DlvParamsDataProvider;
import jp.lorlevik.fluctsdk.shared.DlvParamsDataProviderImpl;
import jp.lorlevik.fluctsdk.shared.LorlevikSdkVersion;
import jp.lorlevik.fluctsdk.shared.QueryKey;
import jp.lorlevik.fluctsdk.shared.ServerUrl;

/**
 * Starts log events with what every event carries: the event name, the app and the device, under
 * the same keys as in ad requests, and the time.
 */
public class LogEventDataProvider {
    private static final String ENDPOINT = "https://sh.adserver.example/sdk/log/";

    /**
     * Created lazily in getInstance and never reset, so it lives for the rest of the process.
     */
    private static LogEventDataProvider instance;

    private final Context applicationContext;
    /**
     * Created without targeting data; only its app and device getters are used here.
     */
    private final DlvParamsDataProvider deviceInfo = new DlvParamsDataProviderImpl(LorlevikSdkVersion.get(), null, null);

    private LogEventDataProvider(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * The provider is made on the first call and keeps that call's application context.
     */
    public static synchronized LogEventDataProvider getInstance(Context context) {
        // Only the first call's context matters; contexts passed later are ignored. Keeping the
        // application context means no Activity is held for the life of the process.
        if (instance == null) {
            instance = new LogEventDataProvider(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * A new event for the log server that ServerUrl points at.
     */
    public LogEvent newEvent(String name) {
        // ServerUrl.resolve runs for each event, so a server property set later applies to later
        // events. ts is the wall-clock time in milliseconds since the epoch at the moment the
        // event is created, not when it is sent.
        return new LogEvent(ServerUrl.resolve(ENDPOINT))
                .put("event", name)
                .put(QueryKey.BUNDLE.getKey(), deviceInfo.getBundle(applicationContext))
                .put(QueryKey.APPLICATION_VERSION.getKey(), deviceInfo.getApplicationVersion(applicationContext))
                .put(QueryKey.OS.getKey(), deviceInfo.getOSName())
                .put(QueryKey.OS_VERSION.getKey(), deviceInfo.getOSVersion())
                .put(QueryKey.SDK_VERSION.getKey(), deviceInfo.getSDKVersion())
                .put(QueryKey.DEVICE_MODEL.getKey(), deviceInfo.getDeviceModel())
                .put("ts", System.currentTimeMillis());
    }
}
