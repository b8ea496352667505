// Stand-in for the LINE mediation adapter's extras (not served here): the test-mode flag as a bundle.
package com.google.ads.mediation.line;

import android.os.Bundle;

public class LineExtras {
    private final boolean testMode;

    public LineExtras(boolean testMode) {
        this.testMode = testMode;
    }

    public Bundle build() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("test", testMode);
        return bundle;
    }
}
