// Stand-in for the com.noxgroup.utils viewer library: ViewerManager, info on the ad now on screen.
// The stand-in watches no screen, so no ad is ever reported.
package com.noxgroup.utils.viewer;

import com.noxgroup.utils.viewer.ads.adinfo.AdInfo;

public class ViewerManager {

    public static AdInfo getShowingAdInfo() {
        return null;
    }
}
