/*
 * Watches a target view and tells a listener when its viewability fraction, its activity's paused
 * state, its shown flag or its detached flag changes. start hooks a draw listener on the decor
 * view's ViewTreeObserver and registers activity lifecycle callbacks on the Application. Every
 * draw, resume and pause funnels into onLayoutChanged, which recomputes all four values and
 * notifies only when one differs from the last values seen. stop removes both hooks, and it is
 * called automatically when the target's activity is destroyed. requestViewabilityCheck clears the
 * remembered values so the next check reports regardless.
 */
package jp.lorlevik.fluctsdk.shared.viewability;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

import androidx.core.util.ObjectsCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import jp.lorlevik.fluctsdk.shared.LogWriter;

public class ViewabilityObserver {
    private static final String TAG = "ViewabilityObserver";

    public interface IListener {
        void onChangesDetected(float viewability, boolean isPaused, boolean isShown, boolean isDetached);
    }

    private final View target;

    private final ViewPositionCalculator calc;
    private final LogWriter log;

    /**
     * Null until setListener is called; changes are still computed, remembered and logged while it
     * is null.
     */
    private IListener listener;
    /**
     * These four fields hold the last values seen. Null means nothing has been recorded yet, so
     * the first onLayoutChanged always counts as a change.
     */
    private Boolean lastIsPaused;
    private Float lastViewability;
    private Boolean lastIsShown;
    private Boolean lastIsDetached;

    private final ViewTreeObserver.OnDrawListener drawListener = new ViewTreeObserver.OnDrawListener() {
        @Override
        public void onDraw() {
            // A draw pass carries no pause information, so null makes onLayoutChanged read it from
            // the activity lifecycle.
            onLayoutChanged(null);
        }
    };

    private final Application.ActivityLifecycleCallbacks appCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // noop
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // noop
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // These callbacks fire for every activity in the app; only the target's own activity
            // is acted on, and here the paused state is passed directly instead of being read from
            // the lifecycle.
            if (getActivity() == activity) {
                onLayoutChanged(false);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (getActivity() == activity) {
                onLayoutChanged(true);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // noop
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            // noop
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (getActivity() == activity) {
                // Unhooks the draw listener and these callbacks once the target's activity is
                // gone.
                stop();
            }
        }
    };

    public ViewabilityObserver(View target, LogWriter log) {
        this(target, new DisplayResolver(target), log);
    }

    public ViewabilityObserver(View target, DisplayResolver displayResolver, LogWriter log) {
        this.target = target;
        this.log = log;
        calc = new ViewPositionCalculator(target, displayResolver);
    }

    private Activity getActivity() {
        return ViewUtils.getActivity(target);
    }

    private Application getApplication() {
        final Activity activity = getActivity();

        return (activity != null) ? activity.getApplication() : null;
    }

    private View getDecorView() {
        final Window window = getWindow();

        return (window != null) ? window.getDecorView() : null;
    }

    private ViewTreeObserver getViewTreeObserver() {
        final View decorView = getDecorView();

        return (decorView != null) ? decorView.getViewTreeObserver() : null;
    }
    private Window getWindow() {
        final Activity activity = getActivity();

        return (activity != null) ? activity.getWindow() : null;
    }
    private boolean isDetached() {
        return ViewUtils.isDetached(target);
    }

    /**
     * Only a FragmentActivity exposes a Lifecycle here; any other activity, or none, counts as not
     * paused.
     */
    private boolean isPaused() {
        final Activity activity = getActivity();

        if (activity instanceof FragmentActivity) {
            return !((FragmentActivity) activity)
                    .getLifecycle()
                    .getCurrentState()
                    .isAtLeast(Lifecycle.State.RESUMED);
        }

        return false;
    }

    private boolean isShown() {
        return target.isShown();
    }

    private void onLayoutChanged(Boolean isPaused) {
        if (isPaused == null) {
            // A null argument means the caller had no pause information; the lifecycle and resume
            // callbacks pass it explicitly.
            isPaused = isPaused();
        }

        float viewability = calc.calcViewability();
        boolean isShown = isShown();
        boolean isDetached = isDetached();
        try {
            // viewability is boxed for the comparison, so a repeat of the same value, such as 0.5
            // after 0.5, matches and no notification is sent.
            if (ObjectsCompat.equals(lastViewability, viewability)
                    && ObjectsCompat.equals(lastIsPaused, isPaused)
                    && ObjectsCompat.equals(lastIsShown, isShown)
                    && ObjectsCompat.equals(lastIsDetached, isDetached)) {
                return;
            }

            log.debug(TAG, "Viewability changed: viewability=" + viewability + ", paused=" + isPaused + ", shown=" + isShown + ", detached=" + isDetached);

            IListener listener = this.listener;
            if (listener != null) {
                listener.onChangesDetected(viewability, isPaused, isShown, isDetached);
            }
        } finally {
            // Set in finally so the values are recorded even if the listener throws, and the same
            // state is then not reported again.
            this.lastViewability = viewability;
            this.lastIsPaused = isPaused;
            this.lastIsShown = isShown;
            this.lastIsDetached = isDetached;
        }
    }

    public DisplayDimension getDisplayDimension() {
        return calc.getDisplayDimension();
    }

    public Rectangle getTargetInDisplay() {
        return calc.getTargetInDisplay();
    }

    /**
     * Check viewability state immediately.
     */
    public void requestViewabilityCheck() {
        // Nulling the remembered values makes every comparison fail, so the current state is sent
        // even if it has not changed.
        this.lastViewability = null;
        this.lastIsPaused = null;
        this.lastIsShown = null;
        this.lastIsDetached = null;
        onLayoutChanged(null);
    }

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    /**
     * Returns false and registers nothing when the target cannot reach an activity window. The
     * draw listener sits on the decor view's tree, so any draw in that window triggers a check.
     */
    public boolean start() {
        final ViewTreeObserver viewTreeObserver = getViewTreeObserver();
        final Application application = getApplication();

        if (viewTreeObserver == null || application == null) {
            return false;
        }

        viewTreeObserver.addOnDrawListener(drawListener);

        application.registerActivityLifecycleCallbacks(appCallbacks);

        return true;
    }

    /**
     * Looks up the observer and Application again from the target, and returns false without
     * removing anything if the activity can no longer be reached.
     */
    public boolean stop() {
        final ViewTreeObserver viewTreeObserver = getViewTreeObserver();
        final Application application = getApplication();

        if (viewTreeObserver == null || application == null) {
            return false;
        }

        viewTreeObserver.removeOnDrawListener(drawListener);

        application.unregisterActivityLifecycleCallbacks(appCallbacks);

        return true;
    }
}
