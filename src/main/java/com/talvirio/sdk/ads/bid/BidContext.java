package com.talvirio.sdk.ads.bid;

import android.content.Context;

import com.talvirio.sdk.ads.MainContext;
import com.talvirio.sdk.ads.listener.OnBidResponseListener;
import com.talvirio.sdk.agreement.network.RequestCallback;
import com.talvirio.sdk.common.context.BaseContext;
import com.talvirio.sdk.entity.SDKBidResponseEntity;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.net.util.AdTypeConverter;
import com.talvirio.sdk.setting.server.ServerUrls;

import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks the bid server for a placement's DSP bid (ServerUrls.bidUrl) or offline ad
 * (ServerUrls.offlineUrl). The request body is {"placementId", "requestId" (bids only), "width",
 * "height", "fixedSize" (when a size is given), "appkey", "token"}; the answer is an
 * SDKBidResponseEntity as JSON ({"requestId": ..., "adDatas": [OfflineAd fields]}). Each request
 * answers its listener once, on the main thread.
 */
public class BidContext extends BaseContext {

    public BidContext(MainContext parent, Context context) {
        super(parent, context, parent.getAppInfo());
    }

    public void getBidResponse(boolean flag, String placementId, AdSize adSize, String requestId, OnBidResponseListener listener) {
        request(ServerUrls.bidUrl, placementId, adSize, requestId, listener);
    }

    public void getOfflineResponse(String placementId, AdSize adSize, OnBidResponseListener listener) {
        request(ServerUrls.offlineUrl, placementId, adSize, null, listener);
    }

    private void request(String setting, String placementId, AdSize adSize, String requestId, final OnBidResponseListener listener) {
        Map<String, Object> body = new HashMap<>();
        body.put("placementId", placementId);
        if (requestId != null) {
            body.put("requestId", requestId);
        }
        if (adSize != null) {
            body.put("width", adSize.getWidth());
            body.put("height", adSize.getHeight());
            body.put("fixedSize", adSize.getFixedSize());
        }
        body.put("appkey", getAppInfo().getAppkey());
        body.put("token", getAppInfo().getToken());
        ServerUrls.request(setting, new JSONObject(body).toString(), new RequestCallback() {
            @Override
            public void onSuccess(Response response, String result) {
                SDKBidResponseEntity entity;
                try {
                    entity = AdTypeConverter.convert(result, SDKBidResponseEntity.class);
                } catch (Exception e) {
                    listener.onFailed(null, -1, "parse failed: " + e.getMessage());
                    return;
                }
                listener.onSuccess(entity);
            }

            @Override
            public void onFailed(Request request, IOException e) {
                listener.onFailed(null, -1, e != null ? e.getMessage() : "server error");
            }
        });
    }
}
