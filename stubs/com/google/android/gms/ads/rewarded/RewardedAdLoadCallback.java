// Stand-in for Google Mobile Ads (play-services-ads), which is not served at this version: no ad server here.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class RewardedAdLoadCallback extends AdLoadCallback<RewardedAd> {
}
