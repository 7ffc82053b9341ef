/*
 * Models a playable video deserialized from JSON (one field mapped by Gson's SerializedName) and
 * decides which URL and container the player should use. getPlaybackUrl asks getRawPlaybackUrl for
 * a source, which tries in order the DRM manifest, a debug test URL, a debug playlist, and then,
 * when online, a 4K manifest, a progressive mp4 or the plain videoUrl; offline it uses the plain
 * videoUrl. The chosen URL then loses any dest_url wrapper and is signed for the configured
 * network. getVideoContainerOverride repeats the online part of that choice to report the
 * container type. Live flags and times are stored as strings and parsed on read, and equality and
 * hashing use only the id.
 */
package com.prinorix.entity;

import android.os.Build;
import android.text.TextUtils;

import com.prinorix.app.Common;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.settings.DebugSettings;
import com.prinorix.utils.CodesObjectVisitor;
import com.prinorix.utils.Size;
import com.prinorix.utils.StringUtils;
import com.prinorix.web.RequestHelper;
import com.google.android.exoplayer2.C;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import java8.util.stream.RefStreams;
import java8.util.stream.Stream;
import java8.util.stream.StreamSupport;

import timber.log.Timber;

public class Video extends CODESContentObject implements RecentlyViewedItem  {
    public static final String KEY_DURATION = "duration";
    public static final String KEY_FORMAT = "format";

    private static final String VIDEO_FORMAT_STANDARD = "standard";
    private static final String VR_360_VIDEO = "monoscopic360";

    public static final String VIDEO_TYPE_LINEAR = "linear";
    public static final String VIDEO_TYPE_CLIP = "clip";
    public static final String VIDEO_TYPE_EPISODE = "episode";
    public static final String VIDEO_TYPE_FEATURE = "feature";
    public static final String VIDEO_TYPE_TRAILER = "trailer";

    private String live;
    private String videoUrl;

    @SerializedName("mpdURL")
    private String mpdURL;
    private String progressiveUrl;

    private String tvRating;
    private String mpaaRating;
    private String year;

    private String episodeNum;
    private String seasonNum;

    private String aspectRatio;
    private String liveStartTime;
    private String liveEndTime;
    private String format;
    private String downloadUrl;
    private String videoType;

    private LicenseUrls licenseUrls;
    private Double duration;
    private Meta meta;
    private List<Rendition> renditions;
    private List<CountryItem> originCountry;
    private ShowInfo showInfo;
    private ArrayList<HashMap<String, Object>> captions;
    private String linearChannelId;
    /**
     * Set once per instance from the overridden getType(), so it always holds the typename of
     * ObjectType.VIDEO.
     */
    private final String type = getType().getTypename();

    private Boolean isPostVideoRedirect = false;

    public void setIsPostVideoRedirect (Boolean isPostVideoRedirect) {
        this.isPostVideoRedirect = isPostVideoRedirect;
    }

    public Boolean getIsPostVideoRedirect () {
        return this.isPostVideoRedirect;
    }

    /**
     * This will either be LINEAR, EPISODE, CLIP, FEATURE or TRAILER
     * @return The video type
     */
    public String getVideoType() {
        return videoType;
    }

    public boolean checkVideoType(String type) {
        // Comparison ignores case; a null or empty argument gives false, and so does a null
        // videoType, because equalsIgnoreCase(null) is false.
        return !TextUtils.isEmpty(type) && type.equalsIgnoreCase(videoType);
    }

    public List<CountryItem> getOriginCountry() {
        return originCountry;
    }

    public ArrayList<HashMap<String, Object>> getCaptions() {
        return captions;
    }

    public void setYear (String year) {
        this.year = year;
    }

    public String getYear () {
        return this.year;
    }

    /**
     * @return US content rating
     */
    public String getMpaaRating() {
        return mpaaRating;
    }

    public String getTvRating() {
        return tvRating;
    }

    public void setLive (Boolean isLive) {
        // The argument is unboxed, so it must not be null; only "true" or "false" is ever written.
        if (isLive) {
            this.live = "true";
        } else {
            this.live = "false";
        }
    }

    /**
     * @return Whether or not the video is live
     */
    public Boolean isLive () {
        // Accepts "true" or "1" in any case, so serialized values in either form count as live;
        // null or any other text is false.
        return "true".equalsIgnoreCase(live) || "1".equalsIgnoreCase(live);
    }

    public void setLiveStartTime (Integer startTime) {
        this.liveStartTime = startTime.toString();
    }

    /**
     * @return Start time of the live video if {@link #isLive()} returns true
     */
    public Integer getLiveStartTime () {
        // Returns -1 when no start time was set; a stored value that is not an integer makes
        // parseInt throw NumberFormatException.
        if (liveStartTime == null) return -1;
        else return Integer.parseInt(liveStartTime);
    }

    public void setLiveEndTime (Integer endTime) {
        this.liveEndTime = endTime.toString();
    }

    /**
     * @return End time of the live video if {@link #isLive()} returns true
     */
    public Integer getLiveEndTime () {
        // Same rule as the start time: -1 when absent, otherwise the parsed integer.
        if (liveEndTime == null) return -1;
        else return Integer.parseInt(liveEndTime);
    }

    /**
     * Identifier for the season this video belongs to
     *
     * @return Season number if available, otherwise {@code null}
     */
    public String getSeasonNum() {
        // Read from showInfo, not from the seasonNum field, so null whenever showInfo is missing.
        if (showInfo != null) {
            return showInfo.getSeasonNum();
        }
        return null;
    }

    /**
     * Identifier for the episode this video belongs to
     *
     * @return Episode number if available, otherwise {@code null}
     */
    public String getEpisodeNum() {
        return showInfo != null ? showInfo.getEpisodeNum() : null;
    }

    public UUID getDRMLicense () {
        // The DRM scheme is always Widevine, whatever licenseUrls contains.
        return C.WIDEVINE_UUID;
    }

    public String getDRMLicenseUrl () {
        if (licenseUrls != null) {
            return licenseUrls.getWidevine();
        }
        return null;
    }

    public String getDRMVideoUrl () {
        return mpdURL;
    }

    public String getVideoContainerOverride() {
        // Offline there is no override; the player is left to infer the container.
        if (RequestHelper.isOnline()) {
            String container = null;
            String drmVideoUrl = getDRMVideoUrl();
            // Same order as getRawPlaybackUrl: a Widevine license URL together with an mpd URL
            // means DASH.
            if (getDRMLicenseUrl() != null && drmVideoUrl != null) {
                container = "mpd";
            } else if (this.isSupport4K() && this.mpdURL != null && this.mpdURL.length() > 0) {
                container = "mpd";
            } else if (this.videoUrl != null && this.videoUrl.indexOf("&file=") > -1) {
                String[] parts = this.videoUrl.split("&");
                for (int i = 0; i < parts.length; i++) {
                    String req = parts[i];
                    if (req.indexOf("file=") > -1) {
                        container = req.replace("file=", "");
                        break;
                    }
                }
            }
            return container;
        } else {
            return null;
        }
    }

    public String getPlaybackUrl() {
        String videoUrl = getRawPlaybackUrl();
        // Unwraps a redirect, e.g. "a?x=1&dest_url=b" gives "b"; if nothing follows "&dest_url=",
        // split drops the trailing empty string, leaving one part, so the URL is kept as is.
        if (videoUrl != null && videoUrl.length() > 0 && videoUrl.contains("&dest_url=")) {
            String[] parts = videoUrl.split("&dest_url=");
            if (parts.length > 1) {
                videoUrl = parts[1];
            }
        }

        // A copy the lambda can capture; when ConfigurationManager has no network, the unsigned
        // URL is returned unchanged.
        String unsignedUrl = videoUrl;
        videoUrl = ConfigurationManager.getNetwork()
                .map(network -> StringUtils.getSignedMediaUrl(unsignedUrl, network))
                .orElse(unsignedUrl);


        Timber.d("getPlaybackUrl: %s", videoUrl);
        return videoUrl;
    }

    String getRawPlaybackUrl() {
        Timber.d("Model %s", Build.MODEL);
        String videoUrl = null;

        String drmVideoUrl = getDRMVideoUrl();
        // DRM playback wins over every debug override and does not depend on connectivity.
        if (getDRMLicenseUrl() != null && drmVideoUrl != null) {
            videoUrl = drmVideoUrl;
        } else {
            // A debug test URL replaces every non-DRM source, online or offline.
            String debugVideoUrl = DebugSettings.get().getTestVideoUrl();
            if (!TextUtils.isEmpty(debugVideoUrl)) {
                videoUrl = debugVideoUrl;
            } else if (Common.DEBUG_SUBTITLES == 1 || Common.DEBUG_MULTIAUDIO == 1) {
                videoUrl = "https://bitmovin-a.akamaihd.net/content/sintel/hls/playlist.m3u8";
            } else {
                if (RequestHelper.isOnline()) {
                    // A 4K-capable video with a non-empty mpd URL plays the DASH manifest.
                    if (this.isSupport4K() && this.mpdURL != null && this.mpdURL.length() > 0) {
                        videoUrl = this.mpdURL;
                    } else {
                        // On device models whose name contains "SIII", "S3" or "SGH", the
                        // progressive URL is used with "/a.mp4?novar=0" appended unless it is
                        // already there, so repeated calls never append it twice.
                        if (progressiveUrl != null && (Build.MODEL.contains("SIII") || Build.MODEL.contains("S3") || Build.MODEL.contains("SGH"))) {
                            if (progressiveUrl.contains("/a.mp4?novar=0"))
                                videoUrl = progressiveUrl;
                            else
                                videoUrl = progressiveUrl + "/a.mp4?novar=0";
                        } else // short "boomgoggles" videos play from the progressive mp4 url
                            if (progressiveUrl != null && getCategory().equals("boomgoggles") && getDuration() < 60) {
                                if (progressiveUrl.contains("/a.mp4?novar=0"))
                                    videoUrl = progressiveUrl;
                                else
                                    videoUrl = progressiveUrl + "/a.mp4?novar=0";

                            } else {
                                // Default online source when no earlier rule matched.
                                videoUrl = this.videoUrl;
                            }
                        }
                    } else {
                        // This else belongs to the isOnline check despite its indentation:
                        // offline, the plain videoUrl is used, which may be a device path (see
                        // playsFromFile).
                        videoUrl = this.videoUrl;
                    }

                    return videoUrl;
                }
            }

        return videoUrl;
    }

    @Override
    public boolean equals (Object o) {
        // Identity is the id alone, so two instances with different URLs but the same id are
        // equal; getId() must not be null here or in hashCode.
        return o instanceof Video && getId().equals(((Video) o).getId());
    }

    @Override
    public int hashCode () {
        return getId().hashCode();
    }

    @Override
    public String toString() {
        return "Video.id: " + getId() + "\n    parentId: " + getParentId() + "\n    name: " + getName() + "\n    parent name: " + getParentName() + "\n    description: " + getDescription() +
                "\n    videoUrl=" + videoUrl + "\n    progressiveUrl=" +  progressiveUrl + "\n    duration=" + duration + "\n   premium: " + isPremium() +
                "\n   lastAccessed: " + getLastWatchedSec() +"\n   index: " + getContentIndex() +  "\n hasCues: " + hasCues() + "\n approved: " + isApproved() +
                "\n format: "+ format;
    }

    @Override
    public ObjectType getType() {
        return ObjectType.VIDEO;
    }

    @Override
    public void accept(CodesObjectVisitor visitor) {
        visitor.visit(this);
    }

    public String getFormat() {
        // The debug 360 flag makes every video report the 360 format, which also makes is360Video
        // true.
        if (DebugSettings.get().isEnable360Video()) {
            return VR_360_VIDEO;
        }

        // A missing format falls back to "standard".
        return format == null ? VIDEO_FORMAT_STANDARD : format;
    }

    public boolean is360Video() {
        return getFormat().equalsIgnoreCase(VR_360_VIDEO);
    }

    /**
     * @return Duration of the video in <em>seconds</em>
     */
    public double getDuration() {
        // A null duration counts as 0 seconds, so the under-60-second rule in getRawPlaybackUrl
        // treats it as short.
        return duration != null ? duration : 0.0;
    }

    /**
     * @return Duration of the video in <em>milliseconds</em>
     */
    public long getDurationMillis() {
        // Fractional seconds are cut off before converting, e.g. 90.7 s becomes 90 s and then
        // 90000 ms.
        return TimeUnit.SECONDS.toMillis((long)getDuration());
    }

    public Meta getMeta() {
        return meta;
    }

    public float getAspectRatio() {
        // Width divided by height, e.g. a 1920 by 1080 size gives about 1.778; null or unparseable
        // text falls back to 16/9.
        Size size = Size.parseSizeIgnoreError(aspectRatio);

        return size != null
                ? ( size.getWidth() / (float)size.getHeight() )
                : 16 / 9f; // Assume 16:9 if we cannot determine aspect ratio
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setVideoUrl(String url) {
        videoUrl = url;
    }

    /**
     * @return Whether it plays from a file on the device, a download, rather than from the network.
     */
    public boolean playsFromFile() {
        // Only a videoUrl starting with "/" counts as a file on the device; null gives false.
        return videoUrl != null && videoUrl.startsWith("/");
    }

    public String getLinearChannelId() {
        return linearChannelId;
    }

    public Stream<Rendition> getRenditions() {
        // An empty stream replaces a null list, so callers need no null check.
        return renditions != null ? StreamSupport.stream(renditions) : RefStreams.empty();
    }
}
