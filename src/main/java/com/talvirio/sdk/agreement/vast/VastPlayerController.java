/*
 * Builds and drives a full-screen video ad from a VastEntity: fillVast stacks a loading spinner, a
 * video view and a hidden end-card image in a black RelativeLayout, while playVast plays the same
 * media file through a MediaPlayerController with no views. Player callbacks send tracking events
 * through EventTracker and pass impression, click, error, finish, end-card and close notices to
 * the AgreementShowListener registered under the entity's createId. vastEntity must be set by
 * fillVast or playVast before any callback runs. Flags limit the listener's impression callback
 * and each quartile event to one delivery per controller, and resume and pause forward to
 * whichever player exists.
 */
package com.talvirio.sdk.agreement.vast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talvirio.sdk.agreement.AgreementManager;
import com.talvirio.sdk.agreement.AgreementShowListener;
import com.talvirio.sdk.agreement.utils.DensityUtils;
import com.talvirio.sdk.agreement.utils.GlideUtils;
import com.talvirio.sdk.agreement.utils.UrlHandler;
import com.talvirio.sdk.agreement.vast.media.MediaPlayerController;
import com.talvirio.sdk.agreement.vast.media.OnMediaPlayerListener;
import com.talvirio.sdk.agreement.vast.ui.CloseButton;
import com.talvirio.sdk.agreement.vast.ui.CycleProcessingView;
import com.talvirio.sdk.agreement.vast.ui.OnVideoPlayListener;
import com.talvirio.sdk.agreement.vast.ui.VastPlayerActivity;
import com.talvirio.sdk.agreement.vast.ui.VideoPlayView;
import com.talvirio.sdk.agreement.vast.ui.VideoTimeCountdownView;

import java.util.ArrayList;

public class VastPlayerController {
    private static final String TAG = "VastPlayerController";
    private MediaPlayerController mediaPlayerController = null;
    private VideoPlayView videoPlayView = null;
    private ImageView endCardImgView = null;
    private CloseButton closeButton;
    private VideoTimeCountdownView videoTimeCountdownView;
    private VastEntity vastEntity;
    /**
     * Set once onImpression has been delivered and never reset, so one controller reports at most
     * one impression to the listener.
     */
    private boolean isImpression = false;
    /**
     * Quartile flags for trackProcessEvent; each event fires once, the first time its threshold is
     * passed.
     */
    private boolean isFirstReport = false;
    private boolean isMidReport = false;
    private boolean isThirdReport = false;
    private CycleProcessingView loadingView;
    /**
     * Passed to the listener's onClick so it can tell a tap on the video from a tap on the end
     * card.
     */
    private static final String CLICK_FLAG_VIDEO = "click_video";
    private static final String CLICK_FLAG_ENDCARD = "click_endcard";
    /**
     * Read by fillVast and onVideoStart: when true the close button exists from the start; when
     * false a countdown shows during playback and the close button is added only after finish or
     * error.
     */
    private boolean isCloseBtnImmediately;

    /**
     * The createId extra carries the key under which the show listener is registered, so the
     * started activity can find the ad.
     */
    public void startPlayer(Context context,String createId) {
        Intent intent = new Intent(context, VastPlayerActivity.class);
        intent.putExtra("createId",createId);
        context.startActivity(intent);
    }

    /**
     * Must be called before fillVast to change the layout, because fillVast reads the flag only
     * once while building views.
     */
    public void setCloseBtnImmediately(boolean closeBtnImmediately) {
        isCloseBtnImmediately=closeBtnImmediately;
    }

    /**
     * Children are added in z-order, so later ones draw over earlier ones: spinner, video, hidden
     * end card, then the close button on top. Building the video view also starts loading the
     * media. Any exception makes the method return null, so callers must handle null.
     */
    public View fillVast(final Context context, VastEntity vastEntity){
        try {
            this.vastEntity=vastEntity;

            RelativeLayout relativeLayout=new RelativeLayout(context);
            relativeLayout.setBackgroundColor(Color.BLACK);
            addLoading(context,relativeLayout);
            addVideoView(context,relativeLayout);
            addEndCard(context,relativeLayout);

            if (isCloseBtnImmediately){
                addCloseBt(context,relativeLayout);
            }
            return relativeLayout;
        }catch (Exception e){
            return null;
        }
    }

    /**
     * Path without views: playback runs through MediaPlayerController, and on completion close is
     * reported at once, with no end card.
     */
    public void playVast(Context context,VastEntity vastEntity) {
        this.vastEntity=vastEntity;
        playMedia(context);
    }

    private void addLoading(Context context,RelativeLayout relativeLayout) {
        loadingView = new CycleProcessingView(context);
        RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        relativeLayout.addView(loadingView, layoutParams);
        loadingView.start();
    }

    private void hideLoading() {
        if (loadingView!=null){
            loadingView.stop();
            loadingView.setVisibility(View.GONE);
        }
    }

    private void playMedia(Context context) {
        // getCurrentMediaFile must return non-null; playVast catches nothing, so a missing media
        // file throws to the caller.
        String mediaFile = vastEntity.getCurrentMediaFile().getMediaFile();
        mediaPlayerController=new MediaPlayerController();
        mediaPlayerController.create(context,mediaFile,null);
        mediaPlayerController.setMediaPlayerListener(new OnMediaPlayerListener() {
            @Override
            public void onMediaStart() {
                // Same start and impression sequence as the VideoPlayView path;
                // deliveryImpression's flag keeps the listener call single.
                EventTracker.getInstance().trackTrackingEvent("start",vastEntity);
                EventTracker.getInstance().trackImpTracking(vastEntity);
                deliveryImpression();
            }

            @Override
            public void onMediaPlaying() {

            }

            @Override
            public void onMediaPaused(String videoUrl, float pauseTime) {
                EventTracker.getInstance().trackTrackingEvent("pause",vastEntity);
            }

            @Override
            public void onMediaFinished(String videoUrl, float duration) {
                // Reports complete, then media finish, then close, since this path has no end card
                // or close button to wait for.
                EventTracker.getInstance().trackTrackingEvent("complete",vastEntity);
                deliveryMediaFinish();
                deliveryClose();
            }

            @Override
            public void onMediaError(int what, String extra) {
                deliveryShowError(what,extra);
            }

            @Override
            public void onMediaProgressChanged(float progress, float duration) {
                // Only the ratio of progress to duration is used, so both just need the same unit.
                trackProcessEvent(progress, duration);
            }

            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

            }

            @Override
            public void onError(MediaPlayer mp, int what, int extra) {

            }
        });
    }

    /**
     * Only the first companion ad is used. The method returns without adding anything when the
     * list is null or empty, the first entry is null, or its image URL is empty; endCardImgView
     * then stays null and showEndCard does nothing.
     */
    private void addEndCard(Context context,RelativeLayout relativeLayout){

        RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        if (vastEntity.getCompanionads()==null || vastEntity.getCompanionads().size()<=0){
            return;
        }
        if (vastEntity.getCompanionads().get(0)==null){
            return;
        }
        String endCardUrl = vastEntity.getCompanionads().get(0).getImgUrl();
        if (TextUtils.isEmpty(endCardUrl)) {
            return;
        }
        endCardImgView = new ImageView(context);
        // Kept hidden until playback finishes or fails; loading the image now lets it be ready
        // when shown.
        endCardImgView.setVisibility(View.GONE);
        endCardImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "click end card");
                openUrl(context);
                deliveryClick(CLICK_FLAG_ENDCARD);
            }
        });
        GlideUtils.with(context).load(endCardUrl).into(endCardImgView);
        relativeLayout.addView(endCardImgView, layoutParams);

    }

    /**
     * Reports the end-card show to the listener just before making it visible; does nothing when
     * no end card was built.
     */
    private void showEndCard(){
        if (endCardImgView!=null){
            deliveryEndcardShow();
            endCardImgView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The entity's click-through URL comes first, then the first companion's click-through as a
     * fallback; if both are empty nothing opens. Any exception, such as a null first companion, is
     * caught and printed.
     */
    private void openUrl(Context context) {
        try{
            if (vastEntity==null){
                return;
            }
            String clickThroughUrl = vastEntity.getClickThrough();

            if (TextUtils.isEmpty(clickThroughUrl)){
                ArrayList<VideoAdCompanionAdEntity> companionads = vastEntity.getCompanionads();
                if (companionads!=null && companionads.size()>0){
                    clickThroughUrl = companionads.get(0).getCompanionClickThrough();
                }
            }

            if (TextUtils.isEmpty(clickThroughUrl)){
                return;
            }

            UrlHandler.doOpenUrl(context, new OnClickOpenListener() {
                @Override
                public void onOpenSuccess() {
                    Log.e(TAG,"do open url success");
                }

                @Override
                public void onOpenFailed(int reason, String message) {
                    Log.e(TAG,"do open url failed code:"+ reason+",message:"+message);
                }
            }, 10,clickThroughUrl);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Closing casts the context to Activity, so fillVast must get an Activity context or the tap
     * throws ClassCastException. Each call creates a new button and replaces the field.
     */
    private void addCloseBt(final Context context,RelativeLayout relativeLayout){
        closeButton = new CloseButton(context);
        RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // Uses the same top-right spot as the countdown, which is why callers hide the countdown
        // before adding this button after playback.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.setMargins(10,10,10,10);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity)context).finish();
            }
        });
        relativeLayout.addView(closeButton, layoutParams);
    }

    /**
     * The radius is 19dp converted to pixels for the screen density, and the countdown starts from
     * the ad's declared length in seconds.
     */
    private void addCountDownBt(Context context, RelativeLayout relativeLayout, long durationSeconds){
        videoTimeCountdownView = new VideoTimeCountdownView(context);
        videoTimeCountdownView.setRadius((int) DensityUtils.dip2px(context, 19.0));
        videoTimeCountdownView.setCountdownMode(1);
        RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.setMargins(10,10,10,10);
        relativeLayout.addView(videoTimeCountdownView, layoutParams);
        videoTimeCountdownView.startCountDownTime(durationSeconds);
    }

    /**
     * Only hides the countdown; the view stays in the layout.
     */
    private void hideCountDownBt(){
        if (videoTimeCountdownView!=null && videoTimeCountdownView.getVisibility()==View.VISIBLE){
            videoTimeCountdownView.setVisibility(View.GONE);
        }
    }

    private void addVideoView(Context context, RelativeLayout relativeLayout){
        RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        relativeLayout.addView(playVideo(context), layoutParams);
    }

    /**
     * Both listeners are attached before setupVideoView, so any callback raised during setup
     * already finds them. A tap on the video opens the click-through URL and reports a video click
     * each time, without deduplication.
     */
    private VideoPlayView playVideo(final Context context) {
        String mediaFile = vastEntity.getCurrentMediaFile().getMediaFile();
        videoPlayView = new VideoPlayView(context);
        videoPlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "click video");
                openUrl(context);
                deliveryClick(CLICK_FLAG_VIDEO);
            }
        });
        videoPlayView.setOnVideoPlayListener(new OnVideoPlayListener() {
            @Override
            public void onVideoStart() {
                Log.e(TAG, "onVideoStart");
                hideLoading();
                // With no close button yet, a countdown shows the declared length; for "00:00:30"
                // it starts from 30. If the duration can't be parsed, no countdown appears and
                // there is no close control until playback finishes or fails.
                if (!isCloseBtnImmediately){
                    // duration is formatted as HH:MM:SS
                    long durationSeconds = parseDurationSeconds(vastEntity.getDuration());
                    Log.e("vast_debug","判断线程："+Thread.currentThread().getName());
                    if (durationSeconds >= 0) {
                        // The parent is the RelativeLayout from fillVast, so this cast holds as
                        // long as addVideoView is the only place the view is added.
                        RelativeLayout relativeLayout = (RelativeLayout) videoPlayView.getParent();
                        addCountDownBt(context, relativeLayout, durationSeconds);
                    } else {
                        Log.e(TAG, "invalid duration:" + vastEntity.getDuration());
                    }
                }
                // Start and impression tracking are sent again if onVideoStart repeats; only the
                // listener's onImpression is held to one call.
                EventTracker.getInstance().trackTrackingEvent("start",vastEntity);
                EventTracker.getInstance().trackImpTracking(vastEntity);
                deliveryImpression();
            }

            @Override
            public void onVideoPlaying() {
                Log.e(TAG, "onVideoPlaying");
            }

            @Override
            public void onVideoPaused(String videoUrl, float pauseTime) {
                Log.e(TAG, "onVideoPaused videoUrl:" + videoUrl+",position:"+pauseTime);
            }

            @Override
            public void onVideoFinished(String videoUrl, float duration, Bitmap lastVideoFrame) {
                Log.e(TAG, "onVideoFinished videoUrl:" + videoUrl+",duration:"+duration);
                EventTracker.getInstance().trackTrackingEvent("complete",vastEntity);
                deliveryMediaFinish();
                showEndCard();
                // A close button is added only when none is visible, which means the layout was
                // built with isCloseBtnImmediately false; the countdown is hidden first because it
                // sits in the same corner.
                if (closeButton==null || closeButton.getVisibility()!=View.VISIBLE){
                    RelativeLayout relativeLayout = (RelativeLayout) videoPlayView.getParent();
                    hideCountDownBt();
                    addCloseBt(context,relativeLayout);
                }
            }

            @Override
            public void onVideoError(int what, String extra) {
                Log.e(TAG, "onVideoError code:" + what+",message:"+extra);
                deliveryShowError(what,extra);
                // The video view is released before the end card appears over it, and the error
                // path then ends with the same close-button step as a normal finish.
                videoPlayView.releaseVideoView();
                showEndCard();

                if (closeButton==null || closeButton.getVisibility()!=View.VISIBLE){
                    RelativeLayout relativeLayout = (RelativeLayout) videoPlayView.getParent();
                    hideCountDownBt();
                    addCloseBt(context,relativeLayout);
                }
            }

            @Override
            public void onVideoSkip() {
                Log.e(TAG, "onVideoSkip");
            }

            @Override
            public void onVideoClose() {
                Log.e(TAG, "onVideoClose");
            }

            @Override
            public void onVideoProgressChanged(float progress, float duration) {
                Log.e(TAG, "onVideoProcessChanged position:" + progress+",duration:"+duration);
                // Progress events both log and drive the quartile tracking.
                trackProcessEvent(progress,duration);
            }
        });
        videoPlayView.setupVideoView(mediaFile);
        return videoPlayView;
    }

    /**
     * Expects "HH:MM:SS" in the first eight characters and ignores the rest, so "00:01:30.000"
     * gives 90. Example: "01:02:03" gives 3 + 2*60 + 1*3600 = 3723. Returns -1 for null, short
     * strings, misplaced colons or non-digit fields. Values of 60 or more are not rejected, so
     * "00:75:00" gives 4500.
     */
    private long parseDurationSeconds(String durationStr) {
        if (durationStr == null || durationStr.length() < 8
                || durationStr.charAt(2) != ':' || durationStr.charAt(5) != ':') {
            return -1;
        }
        String hoursStr = durationStr.substring(0, 2);
        String minutesStr = durationStr.substring(3, 5);
        String secondsStr = durationStr.substring(6, 8);
        if (!TextUtils.isDigitsOnly(hoursStr) || !TextUtils.isDigitsOnly(minutesStr)
                || !TextUtils.isDigitsOnly(secondsStr)) {
            return -1;
        }
        long seconds = Long.parseLong(secondsStr);
        long minutes = Long.parseLong(minutesStr);
        long hours = Long.parseLong(hoursStr);
        return seconds + minutes * 60 + hours * 3600;
    }

    /**
     * The flag is set only after the createId check passes, so an entity with an empty createId
     * doesn't use up the single impression.
     */
    private void deliveryImpression(){
        if (vastEntity != null) {
            if (!isImpression) {
                String createId = vastEntity.getCreateId();
                if (TextUtils.isEmpty(createId)) {
                    return;
                }
                isImpression = true;
                AgreementShowListener showListener = AgreementManager.getInstance().getShowListener(createId);
                if (showListener != null) {
                    showListener.onImpression();
                }
            }
        }
    }

    /**
     * Like the other delivery methods, this looks up the listener by createId and returns silently
     * if the entity is null, the createId is empty or no listener is registered.
     */
    private void deliveryClick(String clickFlag) {
        if (vastEntity == null) {
            return;
        }
        String createId = vastEntity.getCreateId();
        if (TextUtils.isEmpty(createId)) {
            return;
        }
        AgreementShowListener showListener = AgreementManager.getInstance().getShowListener(createId);
        if (showListener != null) {
            showListener.onClick(clickFlag);
        }
    }

    private void deliveryShowError(int code, String message) {
        if (vastEntity == null) {
            return;
        }
        String createId = vastEntity.getCreateId();
        if (TextUtils.isEmpty(createId)) {
            return;
        }
        AgreementShowListener showListener = AgreementManager.getInstance().getShowListener(createId);
        if (showListener != null) {
            showListener.onShowError(code,message);
        }
    }

    private void deliveryMediaFinish() {
        if (vastEntity == null) {
            return;
        }
        String createId = vastEntity.getCreateId();
        if (TextUtils.isEmpty(createId)) {
            return;
        }
        AgreementShowListener showListener = AgreementManager.getInstance().getShowListener(createId);
        if (showListener != null) {
            showListener.onMediaFinish();
        }
    }

    private void deliveryEndcardShow() {
        if (vastEntity == null) {
            return;
        }
        String createId = vastEntity.getCreateId();
        if (TextUtils.isEmpty(createId)) {
            return;
        }
        AgreementShowListener showListener = AgreementManager.getInstance().getShowListener(createId);
        if (showListener != null) {
            showListener.onEndCardShow();
        }
    }

    /**
     * No flag guards this, so each call tracks "close" and notifies the listener again; in the
     * playVast path both completion and release call it. The "close" tracking is skipped when
     * createId is empty.
     */
    private void deliveryClose() {
        if (vastEntity == null) {
            return;
        }
        String createId = vastEntity.getCreateId();
        if (TextUtils.isEmpty(createId)) {
            return;
        }
        EventTracker.getInstance().trackTrackingEvent("close", vastEntity);
        AgreementShowListener showListener = AgreementManager.getInstance().getShowListener(createId);
        if (showListener != null) {
            showListener.onClose();
        }
    }

    /**
     * Thresholds are strict, so exactly 0.25 does not fire. 8/30 = 0.267 fires only firstQuartile,
     * while a jump straight to 24/30 = 0.8 fires all three in order. If duration is 0, then 0/0 is
     * NaN and nothing fires, but a positive progress gives Infinity and fires all three.
     */
    private void trackProcessEvent(float progress, float duration) {
        double playedFraction = progress / duration;
        if (playedFraction > 0.25 && !isFirstReport) {
            //report first quartile
            EventTracker.getInstance().trackTrackingEvent("firstQuartile", vastEntity);
            isFirstReport = true;
        }
        if (playedFraction > 0.5 && !isMidReport) {
            //report  midpoint
            EventTracker.getInstance().trackTrackingEvent("midpoint", vastEntity);
            isMidReport = true;
        }
        if (playedFraction > 0.75 && !isThirdReport) {
            //report  third quartile
            EventTracker.getInstance().trackTrackingEvent("thirdQuartile", vastEntity);
            isThirdReport = true;
        }
    }

    /**
     * Forwards to whichever of the two players has been created; with fillVast that is the video
     * view, with playVast the media controller.
     */
    public void resume(){
        if (videoPlayView!=null){
            videoPlayView.resumeVideo();
        }

        if (mediaPlayerController!=null){
            mediaPlayerController.resumeVideo();
        }
    }


    public void pause(){
        if (videoPlayView!=null){
            videoPlayView.pauseVideo();
        }

        if (mediaPlayerController!=null){
            mediaPlayerController.pauseVideo();
        }
    }

    /**
     * Only reports close through deliveryClose; neither player is stopped or freed here.
     */
    public void release(){
        Log.e(TAG,"release video player activity");
        deliveryClose();
    }
}
