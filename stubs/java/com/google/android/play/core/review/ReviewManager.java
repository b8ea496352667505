// Stand-in for Play In-App Review's manager (the Play Store is absent here): the request and the
// launch complete with real Tasks, and each launch is counted.
package com.google.android.play.core.review;

import android.app.Activity;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ReviewManager {
    public static int launchedFlows;

    /**
     * Succeeds at once here, whereas Play's review request is asynchronous and can fail.
     */
    public Task<ReviewInfo> requestReviewFlow() {
        return Tasks.forResult(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        launchedFlows++;
        return Tasks.forResult(null);
    }
}
