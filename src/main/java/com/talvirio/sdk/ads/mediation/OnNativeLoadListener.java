/*
 * Ends a native load with either a list of NativeAd, since one load can return several, or an
 * error code and message.
 */
package com.talvirio.sdk.ads.mediation;

import com.talvirio.sdk.ads.entity.NativeAd;

import java.util.List;

/**
 * Adapter-level native load result.
 */
public interface OnNativeLoadListener {

    void onNativeLoadSuccess(List<NativeAd> list);

    void onNativeLoadFailed(int errorCode, String msg);
}
