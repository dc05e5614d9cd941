// Stand-in for the ad service's SDK, which no registry here serves: no ad ever loads, so show()
// shows nothing, as the real one does when no ad is ready.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public void show() {
    }
}
