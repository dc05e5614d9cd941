/*
 * Shows a message screen whose title, description, button label and link come from string extras
 * on the launching intent, and loads an interstitial ad while it is created. The ad loaded in
 * onCreate is the same object shown on back press and on the button click, so both paths depend on
 * onCreate having run first. Clicking the button hands the link extra to whichever app handles
 * ACTION_VIEW for that URI.
 */
package com.selvoza.typography;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class Dialog extends Activity  {

    TextView title;
    TextView desc;
    ImageView banner;
    Button dl;
    String bannerupdate;
    String titleupdate;
    String descupdate;
    String dl_text;
    /**
     * Read from the "linkk" extra in onCreate but parsed into a Uri only when the button is
     * clicked.
     */
    String linkk;
    private InterstitialAd interstitialAd;

    @Override
    public void onBackPressed() {
        // Shows the ad instead of calling super, so the default back handling that would finish
        // this activity does not run here.
        interstitialAd.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);
        // Initialize the Mobile Ads SDK
        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

        title = (TextView) findViewById(R.id.tvTitlePush);
        desc = (TextView) findViewById(R.id.tvDescPush);
        banner = (ImageView) findViewById(R.id.ivBanerPush);
        dl = (Button) findViewById(R.id.btnClickPush);
        bannerupdate = getIntent().getStringExtra("banner");
        titleupdate = getIntent().getStringExtra("title");
        descupdate = getIntent().getStringExtra("desc");
        dl_text = getIntent().getStringExtra("text_dl");
        linkk = getIntent().getStringExtra("linkk");
        title.setText(titleupdate);
        desc.setText(descupdate);
        // Lets a long description scroll inside its own TextView.
        desc.setMovementMethod(new ScrollingMovementMethod());
        dl.setText(dl_text);
        dl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                interstitialAd.show();
                // The ad is shown both before and after the link is opened, and both calls use the
                // single InterstitialAd loaded in onCreate.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(linkk));
                startActivity(i);

                interstitialAd.show();
            }
        });
    }
}
