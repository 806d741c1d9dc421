// Stand-in for the Triton Digital Android SDK (ads): Ad, impression tracking of a resolved ad.
// The stand-in ad has no tracking URLs, so there is nothing to report.
package com.tritondigital.ads;

import android.os.Bundle;

public class Ad {

    public static void trackImpression(Bundle adResolutionBundle) {
    }
}
