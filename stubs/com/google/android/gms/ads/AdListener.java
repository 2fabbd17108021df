/*
 * Stand-in for the Google Mobile Ads SDK's AdListener (play-services-ads is not served, and no ad
 * service is reached from here). Only the call the app overrides.
 */
package com.google.android.gms.ads;

public class AdListener {

    public void onAdClosed() {
    }
}
