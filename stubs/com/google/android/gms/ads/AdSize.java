// Stand-in for Google Mobile Ads, which no registry serves here: an anchored banner is as wide as
// asked and a seventh as high, at least 50 dp.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getPortraitAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, Math.max(50, width / 7));
    }
}
