// Stand-in for the Google Mobile Ads SDK, which no registry here serves: a banner size.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    /** The full-width banner, 50 dp high. */
    public static final AdSize SMART_BANNER = new AdSize();

    /**
     * Fixed at 50 dp here; the SDK sizes a smart banner by screen height.
     */
    public int getHeightInPixels(Context context) {
        return Math.round(50 * context.getResources().getDisplayMetrics().density);
    }
}
