/*
 * Shows a full-screen layout that closes when its root RelativeLayout is tapped, and creates and
 * loads an interstitial ad during onCreate. show() is called on that one ad object right after
 * loading, again after the click listener is set, on the tap that finishes the screen, and on back
 * press.
 */
package com.selvoza.typography;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class Mili extends Activity {
    private InterstitialAd interstitialAd;

    @Override
    public void onBackPressed() {
        interstitialAd.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.mili);
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rll);
        // Initialize the Mobile Ads SDK
        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.show();
        relativeLayout.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                // finish() only schedules the activity to end, so the show() call after it still
                // runs in this handler.
                finish();
                interstitialAd.show();
            }

        });
       interstitialAd.show();
    }

}
