// Stand-in for Google Mobile Ads' rewarded video, which no registry here serves: a load is at once
// loaded, and show() puts up a plain dialog that says it is a rewarded video, reporting the events
// as the user watches it to the end and closes it. A shown ad is used up until it is loaded again.
package com.google.android.gms.ads.reward;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private final Context context;
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public RewardedVideoAd(Context context) {
        this.context = context;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        loaded = true;
        listener.onRewardedVideoAdLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        new AlertDialog.Builder(context)
                .setTitle("Rewarded video")
                .setMessage("A stand-in for a rewarded video ad.")
                .setPositiveButton("Close", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        listener.onRewardedVideoCompleted();
                        listener.onRewarded(new RewardItem() {
                        });
                        listener.onRewardedVideoAdClosed();
                    }
                })
                .show();
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoStarted();
    }
}
