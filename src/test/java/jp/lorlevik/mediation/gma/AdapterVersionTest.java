/*
 * Checks that each of the three adapter classes reports 9.15.5 as both its SDK version and its
 * adapter version, and that initialize completes at once.
 */
package jp.lorlevik.mediation.gma;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.ads.mediation.Adapter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;

/** Each adapter reports the SDK's version and initializes. */
public class AdapterVersionTest {
    @Test
    public void adaptersReportVersionsAndInitialize() {
        List<String> initialized = new ArrayList<>();
        for (Adapter adapter : new Adapter[] {new LorlevikMediationAdapter(), new LorlevikMediationAdapterStarter(),
                new LorlevikMediationAdapterOptimizer()}) {
            assertEquals("9.15.5", adapter.getSDKVersionInfo().toString());
            assertEquals("9.15.5", adapter.getVersionInfo().toString());
            // The completion callback records the class name; since the list is checked right
            // after the loop without any waiting, each initialize must complete before it returns,
            // in this order.
            adapter.initialize(null, () -> initialized.add(adapter.getClass().getSimpleName()), Collections.emptyList());
        }
        assertEquals("[LorlevikMediationAdapter, LorlevikMediationAdapterStarter, LorlevikMediationAdapterOptimizer]",
                initialized.toString());
    }
}
