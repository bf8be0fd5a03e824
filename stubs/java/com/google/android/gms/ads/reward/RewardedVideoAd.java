// Stand-in for AdMob's RewardedVideoAd: every load succeeds, unless a test's own call (failLoadsForTest) makes loads
// fail, and every shown ad plays through to its reward; the listener is called on the main looper until destroy.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private static Integer loadError;

    private RewardedVideoAdListener listener;
    private boolean loaded;

    /** Makes the loads that follow fail with this error code; null lets them succeed again. */
    public static void failLoadsForTest(Integer errorCode) {
        loadError = errorCode;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        Integer error = loadError;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (error != null) {
                listener.onRewardedVideoAdFailedToLoad(error);
                return;
            }
            loaded = true;
            listener.onRewardedVideoAdLoaded();
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Does nothing unless loaded; a shown ad is used up until the next load. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoStarted();
            listener.onRewardedVideoCompleted();
            listener.onRewarded(new RewardItem());
            listener.onRewardedVideoAdClosed();
        });
    }

    /** Drops the listener and any loaded ad: nothing is called after this. */
    public void destroy(Context context) {
        listener = null;
        loaded = false;
    }
}
