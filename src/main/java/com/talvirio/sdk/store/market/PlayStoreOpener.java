package com.talvirio.sdk.store.market;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.talvirio.sdk.ads.listener.OnAdOpenListener;
import com.talvirio.sdk.entity.KSAdEntity;
import com.talvirio.sdk.result.ResultHolder;

/**
 * Opens app store links ("market://details?id=...") with a VIEW intent.
 */
public class PlayStoreOpener {

    private static final PlayStoreOpener instance = new PlayStoreOpener();

    public static PlayStoreOpener getInstance() {
        return instance;
    }

    /**
     * Answers the listener with status 2031 when the link was opened, 2032 when no activity could
     * open it.
     */
    public void open(Context context, String marketUrl, OnAdOpenListener listener) {
        ResultHolder<KSAdEntity> result = new ResultHolder<>();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
            // NEW_TASK lets a context that is not an Activity, such as the application context,
            // start the store.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            result.setStatus(2031);
        } catch (Exception e) {
            e.printStackTrace();
            result.setStatus(2032);
        }
        // The listener is always answered exactly once, on the caller's thread.
        listener.finish(result);
    }
}
