/*
 * Turns an ad click into an opened link, and also answers small package, screen and lock queries.
 * openAdAsync marks the open as started and runs openAd on the shared pool. openAd finds the
 * placement, takes the click link from the cached source that matches the placement's ad type, and
 * passes it to openTrackedUrl. openTrackedUrl either launches a resolvable deep link or lets
 * ClickUrlHandler resolve the URL; the resolved URL is posted to the main thread through
 * mainHandler and ends in openIntentUrl or openWebUrl. trackUrlOpenStatus records status -1 at
 * start, 1 on success and 0 on failure.
 */
package com.talvirio.sdk.net.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;

import com.talvirio.sdk.ads.configration.AdPlacementManager;
import com.talvirio.sdk.ads.entity.BannerAd;
import com.talvirio.sdk.ads.entity.InterstitialAd;
import com.talvirio.sdk.ads.entity.NativeAd;
import com.talvirio.sdk.ads.entity.NoxAd;
import com.talvirio.sdk.ads.entity.RewardedVideoAd;
import com.talvirio.sdk.ads.entity.VideoAd;
import com.talvirio.sdk.ads.entity.VideoAdEntity;
import com.talvirio.sdk.ads.listener.OnAdClickOpenListener;
import com.talvirio.sdk.ads.listener.OnAdOpenListener;
import com.talvirio.sdk.entity.KSAdEntity;
import com.talvirio.sdk.entity.PlacementEntity;
import com.talvirio.sdk.export.AiadMessage;
import com.talvirio.sdk.other.FirebaseLog;
import com.talvirio.sdk.result.ResultHolder;
import com.talvirio.sdk.log.AdapterLogger;
import com.talvirio.sdk.store.market.PlayStoreOpener;
import com.talvirio.sdk.utils.AdOpenHelper;
import com.talvirio.sdk.utils.ClickUrlHandler;

public class AppUtils {
    /**
     * Returns null when the package manager throws NameNotFoundException, so callers must check
     * the result; flags go straight to getPackageInfo.
     */
    public static PackageInfo getPackageInfo(Context context, int flags) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = pm.getPackageInfo(context.getPackageName(),
                    flags);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info;

    }

    /**
     * Any failure, including the NullPointerException from a null PackageInfo, is swallowed and
     * leaves the empty string as the result.
     */
    public static String getAppName(Context context) {
        String appName = "";
        try {
            PackageInfo info = getPackageInfo(context, 0);
            appName = info.applicationInfo.loadLabel(context.getPackageManager())
                    .toString();
        } catch (Exception ex) {
        }
        return appName;
    }

    /**
     * Main-thread handler created on first use by OpenUrlCallback and then shared by every later
     * callback; it is package-private so that class can set it.
     */
    static Handler mainHandler;

    private static String getMarketUrl(Intent targetIntent) {
        return "market://details?id=" + targetIntent.getPackage();
    }

    /**
     * Calls AdOpenHelper.onOpenStart on the caller's thread before queuing, then returns at once;
     * openAd runs later on a pool thread with a timeout of 10, which openTrackedUrl passes to
     * ClickUrlHandler.resolveUrl.
     */
    public static void openAdAsync(final Context context, final NoxAd ad, final OnAdClickOpenListener listener) {
        AdOpenHelper.onOpenStart(context);

        Runnable task = new Runnable() {
            @Override
            public void run() {
                openAd(context, ad, listener, 10);
            }
        };
        ThreadPools.getThreadPool().submit(task);
    }


    /**
     * Picks the click link for the ad and hands it to openTrackedUrl. Each early failure first
     * calls AdOpenHelper.onOpenEnd and then reports to the listener, which may be null. A missing
     * ad or placement id fails with -1; an unknown placement, or a missing ad id for native and
     * interstitial ads, fails with 2002.
     */
    public static void openAd(Context context, NoxAd ad, OnAdClickOpenListener listener, int timeOut) {
        if (ad == null || TextUtils.isEmpty(ad.getPlacementId())) {
            AdOpenHelper.onOpenEnd();
            if (listener != null) {
                listener.openFailed(-1, "placement info error");
            }
            return;
        }
        String placeCode = ad.getPlacementId();

        String linkUrl = null;

        PlacementEntity placementEntity = AdPlacementManager.getInstance().getPlacement(placeCode);

        if (placementEntity == null) {
            AdOpenHelper.onOpenEnd();
            if (listener != null) {
                listener.openFailed(2002, AiadMessage.getMsg(context, 2002));
            }
            return;
        }

        // Ad types map to cached sources: 3 is looked up as a rewarded video by ad id, 1 as a
        // video and 4 as a banner by placement id, and 2 as a native ad and 5 as an interstitial
        // by ad id. Any other type, or a source that isn't found, leaves linkUrl null, which still
        // reaches openTrackedUrl.
        if (placementEntity.getAdType() == 3) {

            RewardedVideoAd videoAd = AdPlacementManager.getInstance()
                    .getCurrentRewardVideoPlacementSource(ad.getAdId());

            if (videoAd != null && videoAd.getEntity() != null) {
                VideoAdEntity entity = videoAd.getEntity();
                linkUrl = entity.getClickThrough();
            }


        } else if (placementEntity.getAdType() == 1) {
            VideoAd videoAd = AdPlacementManager.getInstance()
                    .getCurrentVideoPlacementSource(placeCode);
            if (videoAd != null && videoAd.getEntity() != null) {
                VideoAdEntity entity = videoAd.getEntity();
                linkUrl = entity.getClickThrough();
            }

        } else if (placementEntity.getAdType() == 2) {
            // Native lookups key on the ad id, so an empty id fails here instead of reaching the
            // placement cache.
            if (TextUtils.isEmpty(ad.getAdId())) {
                AdOpenHelper.onOpenEnd();
                if (listener != null) {
                    listener.openFailed(2002, AiadMessage.getMsg(context, 2002));
                }
                return;
            }
            NativeAd nativeAd = AdPlacementManager.getInstance()
                    .getCurrentNativePlacementSource(ad.getAdId());
            if (nativeAd != null) {
                linkUrl = nativeAd.getLinkUrl();
            }
        } else if (placementEntity.getAdType() == 4) {
            BannerAd bannerAd = AdPlacementManager.getInstance()
                    .getCurrentBannerPlacementSource(placeCode);
            if (bannerAd != null) {
                linkUrl = bannerAd.getClickThrough();
            }
        } else if (placementEntity.getAdType() == 5) {
            if (TextUtils.isEmpty(ad.getAdId())) {
                AdOpenHelper.onOpenEnd();
                if (listener != null) {
                    listener.openFailed(2002, AiadMessage.getMsg(context, 2002));
                }
                return;
            }
            InterstitialAd interstitialAd = AdPlacementManager.getInstance()
                    .getCurrentInterstitialPlacementSource(ad.getAdId());
            // An interstitial prefers its video source's click-through and falls back to its
            // native source's link.
            if (interstitialAd == null) {
                // no source: the link stays null
            } else if (interstitialAd.getVideoSource() != null) {
                VideoAdEntity entity = interstitialAd.getVideoSource();
                linkUrl = entity.getClickThrough();

            } else {
                NativeAd nativeAd = interstitialAd.getNativeSource();
                linkUrl = nativeAd.getLinkUrl();
            }
        }

        // The ad id is passed as null, so status records from this path carry only the placement
        // id.
        openTrackedUrl(context, null, placeCode, listener, timeOut, linkUrl);
    }



    /**
     * Makes the same checks as openWebUrl but records no status: error pages fail with 2003, store
     * links go to openMarket, and anything else opens with a VIEW intent and reports success or
     * 2022. Each branch ends the open, either directly or in openMarket's callback.
     */
    public static void openUrl(final Context context, String url, final OnAdClickOpenListener listener) {
        if (isErrorPage(url)) {
            AdOpenHelper.onOpenEnd();
            if (listener != null) {
                listener.openFailed(2003, AiadMessage.getMsg(context, 2003));
            }
            return;
        }

        if (ClickUrlHandler.isMarketUrl(url)) {
            openMarket(context, url, listener);
        } else {
            boolean open = openWithViewIntent(context, url);
            AdOpenHelper.onOpenEnd();
            if (open) {
                if (listener != null) {
                    listener.openSuccess();
                }
            } else {
                if (listener != null) {
                    listener.openFailed(2022, AiadMessage.getMsg(context, 2022));
                }
            }

        }
    }

    /**
     * Records status -1 before trying. A deep link that is not a store link and resolves to an
     * activity is launched directly. Any other URL, including a deep link that nothing can handle,
     * goes to ClickUrlHandler.resolveUrl, which answers later through OpenUrlCallback. Any
     * exception, such as a URISyntaxException from parseUri, ends the open, fails with 2022 and
     * records status 0 with the exception text.
     */
    public static void openTrackedUrl(final Context context, final String adId, final String placementId, final OnAdClickOpenListener listener, int timeOut, String trackedUrl) {
        // Network state is sampled once here and carried into every later status record for this
        // click.
        boolean networkAvailable = NetworkUtils.isNetworkAvailable(context);
        try {
            LogUtils.debug("BannerContext", "Start Tracker Link : " + trackedUrl);
            FirebaseLog.getInstance().trackUrlOpenStatus(networkAvailable, placementId, adId, -1, trackedUrl, "unknown", "");

            if (ClickUrlHandler.isDeepLink(trackedUrl) && !ClickUrlHandler.isMarketUrl(trackedUrl)) {
                Uri deeplinkUri = Uri.parse(trackedUrl);
                Intent intent;

                // From API 22 the URI is parsed under the android-app scheme rules into a full
                // intent; older releases wrap it in a plain VIEW intent.
                if (Build.VERSION.SDK_INT >= 22) {
                    intent = Intent.parseUri(deeplinkUri.toString(), Intent.URI_ANDROID_APP_SCHEME);
                } else {
                    intent = new Intent(Intent.ACTION_VIEW, deeplinkUri);
                }
                // The intent is restricted before the resolve check, so the check sees exactly
                // what startDeepLink will launch.
                restrictToBrowsable(intent);
                if (canResolveIntent(context, intent)) {
                    startDeepLink(context, networkAvailable, placementId, adId, trackedUrl, intent, listener);
                    return;
                }
            }
            ClickUrlHandler.resolveUrl(trackedUrl, adId, placementId, networkAvailable, timeOut, new OpenUrlCallback(context, networkAvailable, placementId, adId, listener, trackedUrl));
        } catch (Exception ex) {
            ex.printStackTrace();

            AdOpenHelper.onOpenEnd();
            if (listener != null) {
                listener.openFailed(2022, AiadMessage.getMsg(context, 2022));
            }
            FirebaseLog.getInstance().trackUrlOpenStatus(networkAvailable, placementId, adId, 0, trackedUrl, "unknown", ex.toString());
        }
    }

    /**
     * Needs FLAG_ACTIVITY_NEW_TASK because the context may not be an Activity. Failure reports -1
     * "activity not found". Either way the open ends here.
     */
    private static void startDeepLink(Context context, boolean isNetworkAvailable, String placementGroupId, String adTemplateId,
                                      String deeplinkUrl, Intent deeplinkIntent, OnAdClickOpenListener listener) {
        try {
            deeplinkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(deeplinkIntent);
            AdOpenHelper.onOpenEnd();
            // Status 1 with kind deeplink is recorded only after startActivity returns without
            // throwing.
            FirebaseLog.getInstance().trackUrlOpenStatus(isNetworkAvailable, placementGroupId, adTemplateId, 1, deeplinkUrl, "deeplink", "");
            if (listener != null) {
                listener.openSuccess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AdOpenHelper.onOpenEnd();
            FirebaseLog.getInstance().trackUrlOpenStatus(isNetworkAvailable, placementGroupId, adTemplateId, 0, deeplinkUrl, "deeplink", e.toString());
            if (listener != null) {
                listener.openFailed(-1, "activity not found");
            }
        }
    }

    public static void openIntentUrl(final Context context, boolean isNetworkAvailable, String placementGroupId, String adTemplateId,
                                     String url, OnAdClickOpenListener listener) {
        try {
            String uri = Uri.parse(url).toString();
            Intent intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
            restrictToBrowsable(intent);
            if (canResolveIntent(context, intent)) {
                startDeepLink(context, isNetworkAvailable, placementGroupId, adTemplateId, url, intent, listener);
            } else {
                String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                if (TextUtils.isEmpty(fallbackUrl)) {
                    // Status 1 with reason market is recorded before the store opener reports its
                    // own result.
                    FirebaseLog.getInstance().trackUrlOpenStatus(isNetworkAvailable, placementGroupId, adTemplateId, 1, url, "http", "market");
                    openMarket(context, getMarketUrl(intent), listener);
                } else {
                    openWebUrl(context, isNetworkAvailable, placementGroupId, adTemplateId, fallbackUrl, listener);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseLog.getInstance().trackUrlOpenStatus(isNetworkAvailable, placementGroupId, adTemplateId, 0, url, "deeplink", e.toString());
            if (listener != null) {
                listener.openFailed(-1, "uri syntax exception");
            }
        }
    }

    /**
     * Narrows an intent built from a URL. BROWSABLE limits matches to activities that accept links
     * from browsers. Clearing the component and selector stops the URL from naming an exact
     * target. Masking the four grant flags keeps the launched activity from getting read, write,
     * persistable or prefix access to this app's content URIs. setSelector needs API 15.
     */
    private static void restrictToBrowsable(Intent intent) {
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        if (Build.VERSION.SDK_INT >= 15) {
            intent.setSelector(null);
        }
        intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
    }

    /**
     * True when at least one activity matches; an exception counts as no match.
     */
    private static boolean canResolveIntent(Context context, Intent intent) {
        try {
            return context.getPackageManager().queryIntentActivities(intent, 0).isEmpty() ? false : true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Any exception, including NameNotFoundException, gives false; the flag also lets the lookup
     * find packages the system still records after uninstall.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean isErrorPage(String url) {
        if (TextUtils.isEmpty(url))
            return true;
        int endIndex = url.indexOf("?");
        if (endIndex > 0)
            url = url.substring(0, endIndex);
        if (url.trim().contains("404.html") || url.trim().contains("505.html"))
            return true;
        else
            return false;
    }

    /**
     * Null if getPackageName throws.
     */
    public static String getPackageName(Context context) {
        String packageName = null;
        try {
            packageName = context.getPackageName();
        } catch (Exception e) {
        }
        return packageName;
    }

    /**
     * The store opener answers asynchronously. Its finish callback ends the open, turns status
     * 2031 into openSuccess, and reports every other status, 2032 included, as 2022.
     */
    private static void openMarket(final Context context, String marketUrl, OnAdClickOpenListener listener) {
        LogUtils.error("AppUtils", "doOpenMarket");

        PlayStoreOpener.getInstance().open(context, marketUrl, new OnAdOpenListener() {
            @Override
            public void finish(ResultHolder<KSAdEntity> result) {
                AdOpenHelper.onOpenEnd();
                if (result.getStatus() == 2031) {
                    if (listener != null) {
                        listener.openSuccess();
                    }
                } else if (result.getStatus() == 2032) {
                    if (listener == null) {
                        return;
                    }
                    listener.openFailed(2022, AiadMessage.getMsg(context, 2022));
                } else {
                    if (listener == null) {
                        return;
                    }
                    listener.openFailed(2022, AiadMessage.getMsg(context, 2022));
                }
            }
        });
    }

    /**
     * Works like openUrl but records each outcome: status 0 with bad url for error pages, status 1
     * with market before handing off to openMarket, and status 1 browser or 0 open browser failed
     * after the VIEW intent.
     */
    public static void openWebUrl(Context context, boolean isNetworkAvailable, String placementGroupId, String adTemplateId, String webUrl, OnAdClickOpenListener listener) {
        if (isErrorPage(webUrl)) {
            AdOpenHelper.onOpenEnd();
            if (listener != null) {
                listener.openFailed(2003, AiadMessage.getMsg(context, 2003));
            }
            FirebaseLog.getInstance().trackUrlOpenStatus(isNetworkAvailable, placementGroupId, adTemplateId, 0, webUrl, "http", "bad url");
            return;
        }

        if (ClickUrlHandler.isMarketUrl(webUrl)) {
            FirebaseLog.getInstance().trackUrlOpenStatus(isNetworkAvailable, placementGroupId, adTemplateId, 1, webUrl, "unknown", "market");

            openMarket(context, webUrl, listener);
        } else {
            boolean open = openWithViewIntent(context, webUrl);
            AdOpenHelper.onOpenEnd();
            if (open) {
                FirebaseLog.getInstance().trackUrlOpenStatus(isNetworkAvailable, placementGroupId, adTemplateId, 1, webUrl, "unknown", "browser");

                if (listener != null) {
                    listener.openSuccess();
                }
            } else {
                FirebaseLog.getInstance().trackUrlOpenStatus(isNetworkAvailable, placementGroupId, adTemplateId, 0, webUrl, "unknown", "open browser failed");
                if (listener != null) {
                    listener.openFailed(2022, AiadMessage.getMsg(context, 2022));
                }
            }
        }
    }

    /**
     * Opens any URL with a VIEW intent and returns false if startActivity throws.
     */
    public static boolean openWithViewIntent(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            AdapterLogger.logSdk("open google play url:" + url);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Null when the package is not found.
     */
    public static String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A failed lookup reports false, as if the device were unlocked.
     */
    public static boolean isKeyguardLocked(Context context) {
        try {
            KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            return keyguardManager.inKeyguardRestrictedInputMode();
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * A failed lookup reports true, so together with isKeyguardLocked a failure reads as an awake,
     * unlocked device.
     */
    public static boolean isScreenOn(Context context) {
        try {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            return pm.isScreenOn();
        } catch (Exception ex) {
            return true;
        }
    }
}
