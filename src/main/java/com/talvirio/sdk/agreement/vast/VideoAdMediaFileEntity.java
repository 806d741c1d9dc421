package com.talvirio.sdk.agreement.vast;

/**
 * A VAST media file: the video URL or, once cached, its local path.
 */
public class VideoAdMediaFileEntity {
    /**
     * Passed to the player unchanged, so either form plays.
     */
    private String mediaFile;

    public String getMediaFile() {
        return mediaFile;
    }

    public void setMediaFile(String mediaFile) {
        this.mediaFile = mediaFile;
    }
}
