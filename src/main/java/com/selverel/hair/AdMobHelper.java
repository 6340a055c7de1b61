/*
 * Adds a banner AdView to an existing ViewGroup in the given activity and loads an ad, with a
 * fixed list of device ids registered as test devices.
 */
package com.selverel.hair;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class AdMobHelper {
    public static void addAdView(Activity activity, int layout_id){
        // The view found under layout_id must be a ViewGroup, because it is cast to one before
        // addView.
        ViewGroup layout = (ViewGroup)activity.findViewById(layout_id);
        AdView adView = new AdView(activity, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
        layout.addView(adView);
        // The ids added below are passed to the ad request unchanged before loadAd is called.
        AdRequest request = new AdRequest();
        request.addTestDevice("19D98008999A31EABFC9908C6D06E03C");
        request.addTestDevice("B0E11D3CAB6E9A5E43D79F67B55C3F44");
        request.addTestDevice("E6597B122B51975163C9F4741C3263E7");
        request.addTestDevice("EB2FC06496A19E66FF7299FDF6D1119E");
        request.addTestDevice("CF950D73EE7D05BD640A5CF2A971D4F6");
        request.addTestDevice("AA6296EF5B5DC8A38AB2C5A66BB72F44");
        request.addTestDevice("8A63DC6437621149BF8805E777A1E9B9");
        adView.loadAd(request);        
    }
}
