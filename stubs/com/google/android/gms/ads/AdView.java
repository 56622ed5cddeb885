// Stand-in for Google Mobile Ads' banner, which no registry here serves: a plain strip that says it is an
// ad. It reports loaded once laid out, and a tap stands for the user following the ad out of the app.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class AdView extends TextView {
    private AdListener listener = new AdListener() {
    };

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Ad (stand-in banner)");
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(255, 224, 130));
        setTextColor(Color.BLACK);
        setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                listener.onAdLeftApplication();
            }
        });
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        // Runs once the banner is attached and laid out.
        post(new Runnable() {
            public void run() {
                listener.onAdLoaded();
            }
        });
    }
}
