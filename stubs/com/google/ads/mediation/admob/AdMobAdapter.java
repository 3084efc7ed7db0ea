// Stand-in for Google Mobile Ads, which no registry serves here: the class that ad requests name
// for their network extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
