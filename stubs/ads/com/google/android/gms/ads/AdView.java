// Stand-in for the ad SDK's AdView: the ad service is not rebuilt here. It is a plain view that
// takes the space the layout gives it and loads nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        // No ad is fetched.
    }

    public void destroy() {
        // No ad was fetched, so there is nothing to free.
    }
}
