// Stand-in for the com.noxgroup.utils viewer library: AdInfo, the ad now on screen.
package com.noxgroup.utils.viewer.ads.adinfo;

public class AdInfo {

    private final String pkgName;

    public AdInfo(String pkgName) {
        this.pkgName = pkgName;
    }

    /**
     * Package name of the app the ad advertises.
     */
    public String getPkgName() {
        return pkgName;
    }
}
