// Stand-in for the Google Mobile Ads SDK, which no registry here serves: the listener of a load.
package com.google.android.gms.ads;

public abstract class AdListener {
    /** Loaded. */
    public void a() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    /** Closed. */
    public void b() {
    }
}
