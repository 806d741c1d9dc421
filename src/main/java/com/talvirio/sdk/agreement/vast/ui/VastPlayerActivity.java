package com.talvirio.sdk.agreement.vast.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.talvirio.sdk.agreement.AgreementManager;
import com.talvirio.sdk.agreement.AgreementShowListener;
import com.talvirio.sdk.agreement.vast.VastEntity;
import com.talvirio.sdk.agreement.vast.VastPlayerController;

/**
 * Full-screen VAST player started by VastPlayerController.startPlayer with the "createId" extra.
 * It shows the view the controller builds for the stored entity, pauses and resumes the video
 * with the activity, and on close releases the controller (which reports onClose) and removes
 * the AgreementManager entries of its id.
 */
public class VastPlayerActivity extends Activity {

    private String createId;
    private VastEntity vastEntity;
    private VastPlayerController controller;
    private View adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every AgreementManager lookup and cleanup below uses this id.
        createId = getIntent().getStringExtra("createId");
        vastEntity = AgreementManager.getInstance().getVastEntity(createId);
        controller = AgreementManager.getInstance().getController(createId);

        // Both the entity and the controller are needed to build the view.
        if (vastEntity != null && controller != null) {
            adView = controller.fillVast(this, vastEntity);
        }
        // Null here covers a missing entity, a missing controller and fillVast returning null.
        if (adView == null) {
            AgreementShowListener showListener = AgreementManager.getInstance().getShowListener(createId);
            if (showListener != null) {
                showListener.onShowError(-1, "vast player view error");
            }
            finish();
            // Return so setContentView is never reached with a null view.
            return;
        }
        setContentView(adView);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (vastEntity != null) {
            AgreementManager.getInstance().pause(vastEntity);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (vastEntity != null) {
            AgreementManager.getInstance().resume(vastEntity);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A view that was never shown has nothing to close; its failure went out as onShowError.
        if (adView != null) {
            // adView is set only when controller was non-null, so controller is non-null here.
            controller.release();
        }
        // Runs whether or not the ad was shown, so no entry for this id outlives the activity.
        AgreementManager.getInstance().removeController(createId);
        AgreementManager.getInstance().clearShowListener(createId);
        AgreementManager.getInstance().setVastEntity(createId, null);
    }
}
