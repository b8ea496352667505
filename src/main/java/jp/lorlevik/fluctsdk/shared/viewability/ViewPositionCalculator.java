/*
 * Estimates what fraction of a target view lies on screen. calcViewability takes the on-screen
 * frame of the activity's content view, clips it to the real display size from DisplayResolver,
 * clips the target's on-screen rectangle to that, and divides the clipped area by the target's
 * full area. The content view is reached through activity, window, decor view and
 * android.R.id.content; each step yields null when the step before it did.
 */
package jp.lorlevik.fluctsdk.shared.viewability;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public class ViewPositionCalculator {

    private final DisplayResolver displayResolver;
    private final View target;

    public ViewPositionCalculator(View target, DisplayResolver displayResolver) {
        this.target = target;
        this.displayResolver = displayResolver;
    }

    private Activity getActivity() {
        return ViewUtils.getActivity(target);
    }

    private ViewGroup getContentView() {
        final View decorView = getDecorView();

        if (decorView != null) {
            return decorView.findViewById(android.R.id.content);
        }

        return null;
    }

    private View getDecorView() {
        final Window window = getWindow();

        if (window != null) {
            return window.getDecorView();
        }

        return null;
    }

    private Window getWindow() {
        final Activity activity = getActivity();

        if (activity != null) {
            return activity.getWindow();
        }

        return null;
    }

    public float calcViewability() {
        DisplayDimension displayDimension = getDisplayDimension();
        View contentView = getContentView();

        if (displayDimension == null || contentView == null) {
            // With no display or no content view, for example when the target has no activity,
            // viewability is reported as 0.
            return 0;
        }

        // content view position
        int[] contentViewPosition = new int[2];
        contentView.getLocationOnScreen(contentViewPosition);
        Rect contentViewFrame = new Rect(
                contentViewPosition[0],
                contentViewPosition[1],
                contentViewPosition[0] + contentView.getMeasuredWidth(),
                contentViewPosition[1] + contentView.getMeasuredHeight());

        // Clamps the content frame to the display: a frame from x -50 to 1130 on a 1080 px wide
        // screen becomes 0 to 1080.
        Rect contentViewInDisplay = new Rect(
                contentViewFrame.left < 0 ? 0 : contentViewFrame.left,
                contentViewFrame.top < 0 ? 0 : contentViewFrame.top,
                contentViewFrame.right > displayDimension.widthPixels ? displayDimension.widthPixels : contentViewFrame.right,
                contentViewFrame.bottom > displayDimension.heightPixels ? displayDimension.heightPixels : contentViewFrame.bottom
        );

        Rectangle targetRect = getTargetInDisplay();

        // Intersects the target with the visible content. If the target lies wholly outside, left
        // exceeds right or top exceeds bottom and the rect is empty, which the check below turns
        // into 0.
        Rect overlayRect = new Rect(
                targetRect.left < contentViewInDisplay.left ? contentViewInDisplay.left : targetRect.left,
                targetRect.top < contentViewInDisplay.top ? contentViewInDisplay.top : targetRect.top,
                targetRect.right > contentViewInDisplay.right ? contentViewInDisplay.right : targetRect.right,
                targetRect.bottom > contentViewInDisplay.bottom ? contentViewInDisplay.bottom : targetRect.bottom
        );

        // Example: a 100x200 target whose top 50 rows sit above the content top gives an overlay
        // of 100x150, so 15000 / 20000 = 0.75.
        float totalArea = targetRect.width() * targetRect.height();
        float overlayArea = overlayRect.width() * overlayRect.height();

        float viewablePercentage = overlayArea / totalArea;

        // An empty overlap (the target outside the visible content on either axis) or a target
        // with no area gives 0.
        if (viewablePercentage < 0 || overlayRect.isEmpty() || totalArea == 0) {
            viewablePercentage = 0;
        }

        return viewablePercentage;
    }

    public DisplayDimension getDisplayDimension() {
        return displayResolver.getDisplayDimension();
    }

    /**
     * Uses the measured size, so before the first measure pass the rectangle has zero width and
     * height.
     */
    public Rectangle getTargetInDisplay() {
        int[] targetViewPosition = new int[2];
        target.getLocationOnScreen(targetViewPosition);
        return new Rectangle(targetViewPosition[0], targetViewPosition[1],
                targetViewPosition[0] + target.getMeasuredWidth(),
                targetViewPosition[1] + target.getMeasuredHeight());
    }
}
