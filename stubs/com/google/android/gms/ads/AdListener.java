// Stand-in for Google Mobile Ads' AdListener, which no registry here serves: the banner events that a listener may override.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdLeftApplication() {
    }
}
