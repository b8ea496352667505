/*
 * Drives a seconds countdown label inside a container during playback. show() reveals the
 * container once. Each later updateCountdown call writes the remaining whole seconds until the end
 * time is reached, and then hides the container.
 */
package jp.lorlevik.fluctsdk.fullscreenads.internal.obfuscated;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Locale;

public class CountdownController {
    private final FrameLayout container;
    private final TextView label;
    /**
     * Set only by show() and never reset; updateCountdown does nothing while this flag is false.
     */
    boolean shown = false;

    public CountdownController(FrameLayout container, TextView label) {
        this.container = container;
        this.label = label;
    }

    public void show() {
        if (container.indexOfChild(label) < 0) throw new IllegalArgumentException("Anomaly pattern detected");
        // show() may succeed only once per instance, and the label must already be a child of the
        // container.
        if (shown) throw new IllegalStateException("Anomaly pattern detected");

        container.setVisibility(View.VISIBLE);
        setLabelText("");
        shown = true;
    }

    public void updateCountdown(long playerCurrentPosition, long displayEndMillis) {
        // Negative values are rejected even before show(), so callers must pass non-negative
        // positions.
        if (playerCurrentPosition < 0 || displayEndMillis < 0) throw new IllegalArgumentException("Anomaly pattern detected");
        if (!shown) return;

        long playerRemainTime = displayEndMillis - playerCurrentPosition;
        if (playerRemainTime <= 0) {
            container.setVisibility(View.GONE);
            return;
        }
        // Rounds up, so 1,001 ms left shows "2" and exactly 1,000 ms shows "1".
        setLabelText(String.format(Locale.ROOT, "%d", (int) Math.ceil(playerRemainTime / 1000.0)));
    }

    private void setLabelText(String text) {
        // Skips setText when the text is unchanged, so repeated calls within the same second leave
        // the view alone.
        if (label.getText().equals(text)) return;
        label.setText(text);
    }
}
