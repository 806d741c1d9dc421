// Stand-in for the AppLovin MAX SDK: MaxAdViewAdListener, the callbacks of a MAX banner view.
package com.applovin.mediation;

public interface MaxAdViewAdListener extends MaxAdListener {

    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
