// Stand-in for Google Mobile Ads' RewardItem, which no registry here serves.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
