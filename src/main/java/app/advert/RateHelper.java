/*
 * Shows the in-app review flow and records the rate outcome through AdSettings and RateTracker.
 * preloadReviewInfo must run first: it creates the ReviewManager once and stores a ReviewInfo when
 * the asynchronous request succeeds. launchReview uses that pair if both are ready; otherwise it
 * takes a fallback that marks rating done. Either way ActivityHelper.onRateFinished runs, and in
 * the flow case it runs only after the flow completes.
 */
package app.advert;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import ads.RateTracker;
import util.ActivityHelper;
import util.Logger;

public class  RateHelper {

    private ReviewManager reviewManager;
    private ReviewInfo reviewInfo;

    public void launchReview(final Activity activity, final boolean forceRate) {
        ReviewManager reviewManager = this.reviewManager;
        // Without a loaded ReviewInfo no review UI is shown. With forceRate the rate flag is set
        // and rating is marked; without it, marking happens only if the flag is still set.
        if (reviewManager == null || reviewInfo == null) {
            if (forceRate) {
                AdSettings.setAdvRateEnabled(true);
                RateTracker.markRated();
            } else if (AdSettings.isAdvRateEnabled()) {
                RateTracker.markRated();
            }
            ActivityHelper.onRateFinished(activity);
            return;
        }
        // The flag is cleared before launch, and only the quick-completion path below restores it,
        // and only for forceRate.
        AdSettings.setAdvRateEnabled(false);
        final long elapsedRealtime = SystemClock.elapsedRealtime();
        Task<Void> launchReviewFlow = reviewManager.launchReviewFlow(activity, reviewInfo);
        if (Logger.enabled) {
            Log.e("GoogleRateHelper", "preloadReviewInfo launchReviewFlow:");
        }
        launchReviewFlow.addOnCompleteListener(task -> {
            if (Logger.enabled) {
                Log.e("GoogleRateHelper", "preloadReviewInfo launchReviewFlow succeed:" + task.isSuccessful());
            }
            // Flow completed within 1.5 seconds of launch
            if (SystemClock.elapsedRealtime() - elapsedRealtime < 1500) {
                if (forceRate) {
                    AdSettings.setAdvRateEnabled(true);
                    RateTracker.markRated();
                } else if (AdSettings.isAdvRateEnabled()) {
                    RateTracker.markRated();
                }
            }
            ActivityHelper.onRateFinished(activity);
        });
        // Each ReviewInfo is used once. Because preloadReviewInfo does nothing once reviewManager
        // exists, later launchReview calls take the fallback path.
        reviewInfo = null;
    }

    public void preloadReviewInfo(Context context) {
        if (reviewManager == null) {
            reviewInfo = null;
            reviewManager = ReviewManagerFactory.create(context);
            reviewManager.requestReviewFlow().addOnCompleteListener(task -> {
                if (Logger.enabled) {
                    Log.e("GoogleRateHelper", "preloadReviewInfo onComplete succeed:" + task.isSuccessful());
                }
                if (task.isSuccessful()) {
                    reviewInfo = task.getResult();
                }
            });
        }
    }
}
