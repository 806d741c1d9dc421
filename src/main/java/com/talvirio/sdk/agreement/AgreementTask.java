/*
 * Reads a VAST XML string in one pull-parser pass. It gathers impressions, the linear duration,
 * tracking events and click-through, every video media file and every companion that carries an
 * image. It then keeps the media file and the companion whose declared sizes lie nearest the
 * requested AgreementAdSize. execute runs parse on the shared thread pool, and a thrown exception
 * or a document without a video media file both end in onParseFailed. onParseCanceled is never
 * called from this class.
 */
package com.talvirio.sdk.agreement;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Xml;

import com.talvirio.sdk.agreement.vast.VastEntity;
import com.talvirio.sdk.agreement.vast.VideoAdCompanionAdEntity;
import com.talvirio.sdk.agreement.vast.VideoAdMediaFileEntity;
import com.talvirio.sdk.net.util.ThreadPools;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses one VAST document (inline ads) into a VastEntity on a pool thread. onStartParse is called
 * on the calling thread, the result on the main thread.
 */
public class AgreementTask {

    /**
     * Bound to the main looper, so results reach the main thread whichever thread created or
     * called the task.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void execute(final AgreementAdSize adSize, final String vastData, final AgreementParseListener listener) {
        // Called before the pool task is queued; listener must be non-null, here and again in the
        // posted callback.
        listener.onStartParse();
        ThreadPools.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // Stays null when parse throws, for example on malformed XML or on an element read
                // with nextText that has child tags, so those cases report onParseFailed.
                VastEntity entity = null;
                try {
                    entity = parse(adSize, vastData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final VastEntity result = entity;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            listener.onParseSuccess(result);
                        } else {
                            listener.onParseFailed();
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns null when the document has no playable (video/*) media file. The create id is the
     * linear creative's id, or the ad's id when the creative has none.
     */
    private VastEntity parse(AgreementAdSize adSize, String vastData) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(vastData));

        String adId = null;
        String creativeId = null;
        String linearCreativeId = null;
        String duration = null;
        String clickThrough = null;
        List<String> impressions = new ArrayList<>();
        Map<String, List<String>> trackingEvents = new HashMap<>();
        List<VideoAdMediaFileEntity> mediaFiles = new ArrayList<>();
        // Parallel to mediaFiles: entry i holds the width and height of media file i, so an index
        // from closestIndex is valid in both lists.
        List<int[]> mediaSizes = new ArrayList<>();
        List<VideoAdCompanionAdEntity> companions = new ArrayList<>();
        List<int[]> companionSizes = new ArrayList<>();

        boolean inLinear = false;
        VideoAdCompanionAdEntity companion = null;
        int[] companionSize = null;

        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if ("Ad".equals(name)) {
                    // Impressions, tracking URLs and media files are collected across every Ad
                    // element, while adId keeps only the first Ad's id.
                    if (adId == null) {
                        adId = parser.getAttributeValue(null, "id");
                    }
                } else if ("Creative".equals(name)) {
                    creativeId = parser.getAttributeValue(null, "id");
                } else if ("Linear".equals(name)) {
                    inLinear = true;
                    // Takes the id of the Creative around the first Linear whose Creative had an
                    // id; a null id leaves room for a later Linear.
                    if (linearCreativeId == null) {
                        linearCreativeId = creativeId;
                    }
                } else if ("Impression".equals(name)) {
                    String url = parser.nextText().trim();
                    if (!TextUtils.isEmpty(url)) {
                        impressions.add(url);
                    }
                } else if ("Duration".equals(name) && inLinear) {
                    duration = parser.nextText().trim();
                } else if ("Tracking".equals(name) && inLinear) {
                    // Attributes are read before nextText, which moves the parser to the end tag,
                    // where they are no longer available.
                    String event = parser.getAttributeValue(null, "event");
                    String url = parser.nextText().trim();
                    if (!TextUtils.isEmpty(event) && !TextUtils.isEmpty(url)) {
                        List<String> urls = trackingEvents.get(event);
                        if (urls == null) {
                            urls = new ArrayList<>();
                            trackingEvents.put(event, urls);
                        }
                        urls.add(url);
                    }
                } else if ("ClickThrough".equals(name) && inLinear) {
                    clickThrough = parser.nextText().trim();
                } else if ("MediaFile".equals(name)) {
                    String type = parser.getAttributeValue(null, "type");
                    int[] size = {parseInt(parser.getAttributeValue(null, "width")),
                            parseInt(parser.getAttributeValue(null, "height"))};
                    String url = parser.nextText().trim();
                    if (type != null && type.startsWith("video/") && !TextUtils.isEmpty(url)) {
                        VideoAdMediaFileEntity mediaFile = new VideoAdMediaFileEntity();
                        mediaFile.setMediaFile(url);
                        mediaFiles.add(mediaFile);
                        mediaSizes.add(size);
                    }
                } else if ("Companion".equals(name)) {
                    // A new Companion replaces any unfinished one, and its size is taken now
                    // because the end tag carries no attributes.
                    companion = new VideoAdCompanionAdEntity();
                    companionSize = new int[]{parseInt(parser.getAttributeValue(null, "width")),
                            parseInt(parser.getAttributeValue(null, "height"))};
                } else if ("StaticResource".equals(name) && companion != null) {
                    companion.setImgUrl(parser.nextText().trim());
                } else if ("CompanionClickThrough".equals(name) && companion != null) {
                    companion.setCompanionClickThrough(parser.nextText().trim());
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                String name = parser.getName();
                if ("Linear".equals(name)) {
                    inLinear = false;
                } else if ("Companion".equals(name)) {
                    // Only companions with an image can serve as the end card.
                    if (companion != null && !TextUtils.isEmpty(companion.getImgUrl())) {
                        companions.add(companion);
                        companionSizes.add(companionSize);
                    }
                    companion = null;
                }
            }
            // After nextText the parser sits on that element's end tag, so the END_TAG branch sees
            // only the closings of elements not read as text, such as Linear and Companion.
            eventType = parser.next();
        }

        int mediaIndex = closestIndex(mediaSizes, adSize);
        if (mediaIndex < 0) {
            return null;
        }

        VastEntity entity = new VastEntity();
        // An empty or null linear creative id falls back to the first Ad id, which may itself be
        // null.
        entity.setCreateId(!TextUtils.isEmpty(linearCreativeId) ? linearCreativeId : adId);
        entity.setDuration(duration);
        entity.setClickThrough(clickThrough);
        entity.setImpressions(impressions);
        entity.setTrackingEvents(trackingEvents);
        entity.setCurrentMediaFile(mediaFiles.get(mediaIndex));

        // Only the first companion of the list is read (the end card), so the list holds just the
        // chosen one: the companion whose image the offline cache replaces.
        int companionIndex = closestIndex(companionSizes, adSize);
        // A missing companion is not an error; the entity is still returned without an end card.
        if (companionIndex >= 0) {
            VideoAdCompanionAdEntity current = companions.get(companionIndex);
            entity.setCurrentCompanionAd(current);
            entity.getCompanionads().add(current);
        }
        return entity;
    }

    /**
     * Index of the size nearest to the requested one (sum of width and height differences), or -1
     * for an empty list.
     */
    private int closestIndex(List<int[]> sizes, AgreementAdSize adSize) {
        // Ties keep the earliest index, because only a strictly smaller distance replaces best.
        // Example for 320x480: sizes 640x360, 480x320 and 360x640 give distances 440, 320 and 200,
        // so index 2 wins.
        int best = -1;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < sizes.size(); i++) {
            int[] size = sizes.get(i);
            int distance = Math.abs(size[0] - adSize.getWidth()) + Math.abs(size[1] - adSize.getHeight());
            if (distance < bestDistance) {
                best = i;
                bestDistance = distance;
            }
        }
        return best;
    }

    private int parseInt(String value) {
        try {
            // A missing attribute (null, so trim throws) or a non-integer such as 12.5 gives 0,
            // which still competes in closestIndex at a distance of the target's width plus
            // height.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
