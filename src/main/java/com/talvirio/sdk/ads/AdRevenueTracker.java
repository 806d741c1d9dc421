/*
 * Tracks paid ad impressions. trackAdRevenue cleans up the ad's currency and revenue, sends it to
 * the FirebaseLog reporters, may report an eCPM through EcpmReporter, and then feeds two revenue
 * totals stored with SpHelper. One total, under revenueCache, lives in a time window set by remote
 * config and fires a percentile event whenever it climbs past one of the configured thresholds.
 * The other, under revenueCache3, is reported and set back to zero when it reaches a single
 * configured threshold. The shared instance holds the optional listener, which hears about each ad
 * last.
 */
package com.talvirio.sdk.ads;

import android.content.Context;
import android.text.TextUtils;

import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.ads.entity.NoxAd;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.export.listener.OnAdRevenueListener;
import com.talvirio.sdk.log.AdapterLogger;
import com.talvirio.sdk.other.FirebaseLog;
import com.talvirio.sdk.rcconfig.RCConfigManager;
import com.talvirio.sdk.utils.SpHelper;

public class AdRevenueTracker {

    private static AdRevenueTracker instance;

    /**
     * Optional callback that trackAdRevenue hands each ad after all reporting; while it is null
     * nothing is called.
     */
    private OnAdRevenueListener revenueListener;

    public static AdRevenueTracker getInstance() {
        if (instance == null) {
            instance = new AdRevenueTracker();
        }
        return instance;
    }

    /**
     * Fires an event for every threshold the running total crossed in this step, meaning each
     * index i where cacheRevenue is below the threshold and currentRevenue is at or above it.
     * Example: thresholds 0.1, 0.2, 0.3 with cacheRevenue 0.15 and currentRevenue 0.35 fire
     * indexes 1 and 2 (Top40Percent and Top30Percent). Index 0 is skipped because its threshold
     * was already passed in an earlier step.
     */
    private void trackRevenueTopPercent(float cacheRevenue, float currentRevenue) {
        AdapterLogger.logWarning("FirebaseLog", "cacheRevenue:" + cacheRevenue + ",currentRevenue:" + currentRevenue);
        double[] revenueThresholdList = RCConfigManager.getInstance().getRevenueTopThreshold();
        if (revenueThresholdList == null) {
            return;
        }
        String eventName = null;
        String[] topPercentAdjustToken = Telnono.getInstance().getTelnonoOptions().getTopPercentAdjustToken();
        for (int i = 0; i < revenueThresholdList.length; i++) {
            double revenueThreshold = revenueThresholdList[i];
            if (cacheRevenue < revenueThreshold) {
                double value = currentRevenue;
                if (value >= revenueThreshold) {
                    AdapterLogger.logWarning("FirebaseLog", "log cacheRevenue:" + cacheRevenue + ",currentRevenue:" + currentRevenue + ",revenueThreshold:" + revenueThreshold);
                    // The index picks the event name: index 0 is Top50Percent, stepping down to
                    // Top10Percent at index 4.
                    switch (i) {
                        case 0:
                            eventName = "AdLTV_OneDay_Top50Percent";
                            break;
                        case 1:
                            eventName = "AdLTV_OneDay_Top40Percent";
                            break;
                        case 2:
                            eventName = "AdLTV_OneDay_Top30Percent";
                            break;
                        case 3:
                            eventName = "AdLTV_OneDay_Top20Percent";
                            break;
                        case 4:
                            eventName = "AdLTV_OneDay_Top10Percent";
                            break;
                    }
                    // The adjust token at the same index is sent only when the configured token
                    // array is long enough to have one.
                    if (topPercentAdjustToken != null && topPercentAdjustToken.length > i) {
                        FirebaseLog.getInstance().adjustTrack(topPercentAdjustToken[i]);
                    }
                    FirebaseLog.getInstance().trackUserRevenuePercent(eventName, value, revenueThreshold);
                }
            }
        }
    }

    /**
     * Starts a new window when no start time was ever stored (it reads as 0) or when now has
     * reached the window end; otherwise the total is kept.
     */
    private void resetRevenueCacheIfExpired(Context context) {
        long revenueCacheStartTime = SpHelper.getLong(context, "revenueCacheStartTime", 0L);
        if (revenueCacheStartTime == 0) {
            resetRevenueCache(context);
            return;
        }
        // The summary time is counted in days and turned into milliseconds; for example, 2 days
        // gives 2 * 86,400,000 = 172,800,000 ms.
        long revenueSummaryTime = RCConfigManager.getInstance().getRevenueSummaryTime() * 24 * 60 * 60 * 1000L;
        long windowEndTime = revenueCacheStartTime + revenueSummaryTime;
        long timePastWindowEnd = System.currentTimeMillis() - windowEndTime;
        if (timePastWindowEnd < 0) {
            return;
        }
        AdapterLogger.logWarning("FirebaseLog", "is over time");
        resetRevenueCache(context);
    }

    private void recordRevenue(NoxAd ad) {
        if (ad == null) {
            return;
        }
        MainContext mainContext = (MainContext) ContextProxy.getDefaultContext();
        if (mainContext == null) {
            return;
        }
        Context context = mainContext.getContext();
        if (context == null) {
            return;
        }
        double newRevenue = ad.getRevenue();
        AdapterLogger.logWarning("FirebaseLog", "record revenue :" + newRevenue);
        if (newRevenue <= 0) {
            return;
        }
        // Expiry is checked before the read, so an old total is zeroed first and this revenue
        // opens the fresh window.
        resetRevenueCacheIfExpired(context);
        float cacheRevenue = SpHelper.getFloat(context, "revenueCache", 0.0F);
        float currentRevenue = (float) (newRevenue + cacheRevenue);
        SpHelper.putFloat(context, "revenueCache", currentRevenue);
        // Both the old and the new total are passed, so a threshold fires at the step that crosses
        // it and not again while the total stays above it.
        trackRevenueTopPercent(cacheRevenue, currentRevenue);
    }

    /**
     * Adds revenue under revenueCache3 with no time window. Once the sum reaches the threshold it
     * is reported and the stored sum goes back to 0, dropping any excess. Example: with threshold
     * 0.05, a stored 0.03 and new revenue 0.025 make 0.055, which is reported, and then 0 is
     * stored.
     */
    private void recordTotalRevenue(NoxAd ad) {
        if (ad == null) {
            return;
        }
        MainContext mainContext = (MainContext) ContextProxy.getDefaultContext();
        if (mainContext == null) {
            return;
        }
        Context context = mainContext.getContext();
        if (context == null) {
            return;
        }
        double newRevenue = ad.getRevenue();
        AdapterLogger.logWarning("FirebaseLog", "record revenue3 :" + newRevenue);
        float cacheRevenue = (float) (newRevenue + SpHelper.getFloat(context, "revenueCache3", 0.0F));
        double revenueCache3Max = RCConfigManager.getInstance().getRevenueThreshold();
        // A configured threshold of zero or below is replaced with 0.01.
        if (revenueCache3Max <= 0) {
            revenueCache3Max = 0.01;
        }
        if (cacheRevenue >= revenueCache3Max) {
            SpHelper.putFloat(context, "revenueCache3", 0.0F);
            FirebaseLog.getInstance().trackTotalRevenue(cacheRevenue, revenueCache3Max);
        } else {
            SpHelper.putFloat(context, "revenueCache3", cacheRevenue);
        }
    }

    private void resetRevenueCache(Context context) {
        SpHelper.putFloat(context, "revenueCache", 0.0F);
        SpHelper.putLong(context, "revenueCacheStartTime", System.currentTimeMillis());
    }

    public void setRevenueListener(OnAdRevenueListener listener) {
        this.revenueListener = listener;
    }

    /**
     * Entry point for each paid impression. The ad object itself is changed before any reporting:
     * an empty currency becomes USD and a negative revenue becomes 0.
     */
    public void trackAdRevenue(NoxAd ad) {
        if (ad == null) {
            return;
        }

        if (TextUtils.isEmpty(ad.getCurrency())) {
            ad.setCurrency("USD");
        }
        double newRevenue = ad.getRevenue();
        if (newRevenue < 0) {
            ad.setRevenue(0.0);
        }

        // These per-impression reports run before the early returns below, so they are sent even
        // when no main context is available.
        FirebaseLog.getInstance().trackImpressionRevenue(ad);
        FirebaseLog.getInstance().adjustTrackImpressionRevenue(ad);

        String placementId = ad.getPlacementId();
        if (!TextUtils.isEmpty(placementId)) {
            boolean isThirdPartyEcpmReport = RCConfigManager.getInstance().isUserLayerEnable(placementId);
            if (isThirdPartyEcpmReport && ad.getNetworkSourceName().equals("AppLovinMediation")) {
                MainContext mainContext = (MainContext) ContextProxy.getDefaultContext();
                // Without a main context or Android context the method returns here, which skips
                // both totals and the listener.
                if (mainContext == null) {
                    return;
                }
                Context context = mainContext.getContext();
                if (context == null) {
                    return;
                }
                double revenue = ad.getRevenue();
                if (revenue < 0) {
                    revenue = 0;
                }
                if (placementId != null) {
                    double ecpm;
                    EcpmReporter reporter;
                    // A test-mode eCPM from remote config, when set, replaces the measured one.
                    // Otherwise revenue per impression is scaled to revenue per thousand, so 0.002
                    // becomes 2.0.
                    if (!TextUtils.isEmpty(RCConfigManager.getInstance().getTestModeThirdEcpm(placementId))) {
                        ecpm = Double.parseDouble(RCConfigManager.getInstance().getTestModeThirdEcpm(placementId));
                        reporter = EcpmReporter.getInstance();
                    } else {
                        reporter = EcpmReporter.getInstance();
                        ecpm = revenue * 1000;
                    }
                    reporter.report(context, placementId, ecpm);
                }
            }
        }

        // Both totals run on each call that gets this far. recordRevenue ignores revenue that is
        // zero or below, while recordTotalRevenue adds it as it is.
        recordRevenue(ad);
        recordTotalRevenue(ad);
        if (revenueListener != null) {
            revenueListener.onPaid(ad);
        }
    }
}
