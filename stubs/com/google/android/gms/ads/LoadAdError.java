// Stand-in for Google Mobile Ads (play-services-ads), which is not served at this version: no ad server here.
// Every load of this stand-in ends in onAdFailedToLoad with noFill(), posted to the main thread.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }

    /** Stand-in only: the answer the SDK gives when no ad is available. */
    public static LoadAdError noFill() {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads");
    }

    /** Stand-in only: runs the failure callback later on the main thread, as the SDK does. */
    public static void post(Runnable failure) {
        new Handler(Looper.getMainLooper()).post(failure);
    }
}
