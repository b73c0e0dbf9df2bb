// Stand-in for the ad service (play-services-ads), which no reachable registry serves.
// A load completes at once; show() logs a line instead of drawing, uses the ad up and reports
// it closed, as a closed ad would.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Logs and reports closed even when nothing is loaded, unlike the real class, whose show()
     * displays nothing then.
     */
    public void show() {
        Log.i("InterstitialAd", "shown: " + adUnitId);
        loaded = false;
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
