// Stand-in for the com.noxgroup.utils viewer library: AdInfo, the ad now on screen.
package com.noxgroup.utils.viewer.ads.adinfo;

public class AdInfo {

    /**
     * Package name of the app the ad advertises. The stand-in ViewerManager reports no ad, so
     * there is none.
     */
    public String getPkgName() {
        return null;
    }
}
