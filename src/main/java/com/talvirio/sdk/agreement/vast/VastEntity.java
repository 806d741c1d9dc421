package com.talvirio.sdk.agreement.vast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A parsed VAST ad. The current media file and companion are the ones chosen for the requested
 * size; their URLs may be rewritten to cached local paths.
 */
public class VastEntity {
    /**
     * Key under which AgreementManager stores this entity and its controller; VastPlayerActivity
     * receives it as the "createId" extra.
     */
    private String createId;
    private String clickThrough;
    /**
     * Kept as text, so it must be parsed before any arithmetic.
     */
    private String duration;
    /**
     * Starts empty and is never reassigned, so it is never null.
     */
    private ArrayList<VideoAdCompanionAdEntity> companionads = new ArrayList<>();
    private VideoAdMediaFileEntity currentMediaFile;
    private VideoAdCompanionAdEntity currentCompanionAd;
    /**
     * Null until set; EventTracker iterates it as is.
     */
    private List<String> impressions;
    private Map<String, List<String>> trackingEvents;

    public String getCreateId() {
        return createId;
    }

    public String getClickThrough() {
        return clickThrough;
    }

    /**
     * "HH:MM:SS" text, optionally followed by more characters.
     */
    public String getDuration() {
        return duration;
    }

    /**
     * Returns the live list, so changes made through it change this entity.
     */
    public ArrayList<VideoAdCompanionAdEntity> getCompanionads() {
        return companionads;
    }

    public VideoAdMediaFileEntity getCurrentMediaFile() {
        return currentMediaFile;
    }

    public VideoAdCompanionAdEntity getCurrentCompanionAd() {
        return currentCompanionAd;
    }

    public void setCreateId(String createId) {
        this.createId = createId;
    }

    public void setClickThrough(String clickThrough) {
        this.clickThrough = clickThrough;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setCurrentMediaFile(VideoAdMediaFileEntity currentMediaFile) {
        this.currentMediaFile = currentMediaFile;
    }

    public void setCurrentCompanionAd(VideoAdCompanionAdEntity currentCompanionAd) {
        this.currentCompanionAd = currentCompanionAd;
    }

    public List<String> getImpressions() {
        return impressions;
    }

    public void setImpressions(List<String> impressions) {
        this.impressions = impressions;
    }

    /**
     * Tracking URLs by VAST event name (start, firstQuartile, ..., complete).
     */
    public Map<String, List<String>> getTrackingEvents() {
        return trackingEvents;
    }

    public void setTrackingEvents(Map<String, List<String>> trackingEvents) {
        this.trackingEvents = trackingEvents;
    }
}
