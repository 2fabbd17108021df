/*
 * Stand-in for the Google Mobile Ads SDK's AdRequest (play-services-ads is not served). A request
 * carries nothing: the stand-in InterstitialAd fetches no ad.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
