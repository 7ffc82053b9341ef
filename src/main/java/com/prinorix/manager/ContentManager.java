package com.prinorix.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.prinorix.app.App;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.VAST;
import com.prinorix.entity.cues.Cue;
import com.prinorix.entity.cues.ad.Ad;
import com.prinorix.entity.cues.ad.AdVast;
import com.prinorix.entity.cues.ad.VastPackage;
import com.prinorix.livedata.PlayingContentLiveData;
import com.prinorix.livedata.UserInfoLiveData;
import com.prinorix.ui.video.AdsActivity;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import java8.util.stream.Stream;
import java8.util.stream.StreamSupport;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import timber.log.Timber;

/**
 * Holds the content state of the playing object: its cues, the VAST of its VAST cues and their
 * tracking. One shared instance, the graph's.
 */
public class ContentManager {

    /** Request code of the ads screen; its result comes back through onCuesResult. */
    public static final int REQUEST_CODE_ADS = 101;
    /** checkCues argument: an ads showing ended, go on with the other cues. */
    public static final long CHECK_CONTINUE = -1L;
    /** checkCues argument: the content ended. */
    public static final long CHECK_END = -2L;

    /** Fetches VAST answers and sends tracking pings, in order, off the main thread. */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final List<Cue> cues = new ArrayList<>();
    private final Set<Cue> shownCues = new HashSet<>();
    private OnCuesListener cuesListener;
    private boolean inPreRoll;
    private volatile VAST currentVAST;
    private WeakReference<OnVASTListener> vastListener = new WeakReference<>(null);
    /** The answer given to a poll of an interactive cue. */
    private String pollSubmission;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Counts the loadCues calls, so that only the latest one goes on. */
    private int loads;

    public static ContentManager getInstance() {
        return App.graph().contentManager();
    }

    /**
     * Takes the cues of the playing item, fetches the VAST of its VAST cues in the background, then
     * starts with its pre-rolls on the main thread: onShowPreRoll, or onPreRollCompleted when there is none.
     */
    public void loadCues(OnCuesListener listener, boolean autoPlays) {
        cuesListener = listener;
        cues.clear();
        shownCues.clear();
        final int load = ++loads;
        final List<Cue> itemCues = PlayingContentLiveData.instance().getItem().map(CODESContentObject::getCues).orElse(new ArrayList<>());
        EXECUTOR.execute(() -> {
            for (Cue cue : itemCues) {
                if ("vast".equals(cue.getChildType())) cue.setVastAds(loadVAST(cue));
            }
            mainHandler.post(() -> {
                if (load != loads) return;
                cues.addAll(itemCues);
                Timber.d("loadCues %d", cues.size());
                List<Cue> preRolls = takeDue(Cue.ROLL_PRE, Long.MAX_VALUE);
                inPreRoll = !preRolls.isEmpty();
                if (inPreRoll) {
                    listener.onShowPreRoll(autoPlays, preRolls);
                } else {
                    listener.onPreRollCompleted();
                }
            });
        });
    }

    /**
     * @param positionMs A playback position: the interactive cues due there are shown, and the
     *                   mid-rolls (skipped for premium users); CHECK_CONTINUE after an ads showing;
     *                   CHECK_END when the content ended.
     */
    public void checkCues(long positionMs) {
        OnCuesListener listener = cuesListener;
        if (listener == null) return;
        if (positionMs == CHECK_CONTINUE) {
            if (inPreRoll) {
                inPreRoll = false;
                listener.onPreRollCompleted();
            } else {
                listener.onAllCuesCompleted();
            }
        } else if (positionMs == CHECK_END) {
            List<Cue> postRolls = takeDue(Cue.ROLL_POST, Long.MAX_VALUE);
            if (postRolls.isEmpty()) {
                listener.onAllCuesCompleted();
            } else {
                listener.onShowPostRoll(postRolls);
            }
        } else if (positionMs >= 0) {
            for (Cue cue : takeDue(Cue.ROLL_LOOP, positionMs)) listener.onShowInteraction(cue);
            List<Cue> midRolls = takeDue(Cue.ROLL_MID, positionMs);
            if (midRolls.isEmpty()) return;
            if (UserInfoLiveData.isPremiumUser()) {
                listener.onMidRollSkipped();
            } else {
                listener.onShowMidRoll(midRolls);
            }
        }
    }

    /**
     * The result of the ads screen (AdsActivity) started with REQUEST_CODE_ADS.
     */
    public void onCuesResult(int requestCode, int resultCode, Intent data) {
        OnCuesListener listener = cuesListener;
        if (requestCode != REQUEST_CODE_ADS || listener == null) return;
        if (resultCode == Activity.RESULT_OK) {
            listener.onAdShowingCompleted();
        } else if (resultCode == AdsActivity.RESULT_CLICKED) {
            listener.onAdClicked(data);
        } else {
            listener.onAdShowingCanceled();
        }
    }

    /**
     * @return Whether a mid-roll is due at this position, so the player should pause for it
     */
    public boolean isNeedPausePlayer(long positionMs) {
        if (UserInfoLiveData.isPremiumUser()) return false;
        for (Cue cue : cues) {
            if (Cue.ROLL_MID.equals(cue.getRollType()) && !shownCues.contains(cue) && cue.getTimeMillis() <= positionMs) return true;
        }
        return false;
    }

    /**
     * @return The interactive cues that show over the whole content
     */
    public Stream<Cue> getLoopCuesStream() {
        return StreamSupport.stream(new ArrayList<>(cues)).filter(cue -> Cue.ROLL_LOOP.equals(cue.getRollType()));
    }

    public void clearPollSubmission() {
        pollSubmission = null;
    }

    public VAST getCurrentVAST() {
        return currentVAST;
    }

    public void setCurrentVAST(VAST vast) {
        currentVAST = vast;
    }

    /** Held weakly: the listener is not unregistered. */
    public void setOnVASTListener(OnVASTListener listener) {
        vastListener = new WeakReference<>(listener);
    }

    /**
     * Pings each tracking URL (GET) in the background; callable from any thread.
     */
    public void adsSendVASTTrackingEventsForURLs(List<String> urls, String event) {
        final List<String> copy = new ArrayList<>(urls);
        EXECUTOR.execute(() -> {
            for (String url : copy) {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    Timber.d("VAST %s tracking %s: %d", event, url, connection.getResponseCode());
                    connection.disconnect();
                } catch (IOException | ClassCastException e) {
                    Timber.w(e, "VAST %s tracking failed: %s", event, url);
                }
            }
        });
    }

    /**
     * The VAST answer served for the cue's VAST package (its service is the VAST URL); none when it
     * cannot be had, so the ad ends at once.
     */
    private static List<VAST> loadVAST(Cue cue) {
        List<VAST> vastAds = new ArrayList<>();
        try {
            VastPackage vastPackage = ((AdVast) cue.getPackages().get(0)).getFirstPackage();
            HttpURLConnection connection = (HttpURLConnection) new URL(vastPackage.getService()).openConnection();
            try (InputStream in = connection.getInputStream()) {
                vastAds.add(parseVAST(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in), vastPackage));
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            Timber.w(e, "VAST not loaded");
        }
        return vastAds;
    }

    /**
     * The linear ad of a VAST document: its first media file, its duration (HH:MM:SS.mmm) as seconds,
     * the click-through page, and the URLs of the impression, the click and the tracking events.
     */
    private static VAST parseVAST(Document document, VastPackage vastPackage) {
        VAST vast = new VAST();
        vast.mImpressionURLs = texts(document, "Impression", null);
        vast.mCreativeViewURLs = texts(document, "Tracking", "creativeView");
        vast.mStartURLs = texts(document, "Tracking", "start");
        vast.mFirstQuartileURLs = texts(document, "Tracking", "firstQuartile");
        vast.mMidpointURLs = texts(document, "Tracking", "midpoint");
        vast.mThirdQuartileURLs = texts(document, "Tracking", "thirdQuartile");
        vast.mClickThroughURLs = texts(document, "ClickTracking", null);
        Element media = (Element) document.getElementsByTagName("MediaFile").item(0);
        List<String> duration = texts(document, "Duration", null);
        if (media == null || duration.isEmpty()) return vast;
        double seconds = 0;
        for (String part : duration.get(0).split(":")) seconds = seconds * 60 + Double.parseDouble(part);
        vast.mProgressEvents = new HashMap<>();
        vast.mProgressEvents.put("firstQuartile", String.valueOf(seconds / 4));
        vast.mProgressEvents.put("midpoint", String.valueOf(seconds / 2));
        vast.mProgressEvents.put("thirdQuartile", String.valueOf(seconds * 3 / 4));
        List<String> clickThrough = texts(document, "ClickThrough", null);
        vast.mParsedAd = new AdVast(media.getTextContent().trim(), media.getAttribute("width"), media.getAttribute("height"),
                String.valueOf(seconds), clickThrough.isEmpty() ? null : clickThrough.get(0), vastPackage);
        return vast;
    }

    /** The texts of the elements with this tag (and this event attribute, unless null). */
    private static List<String> texts(Document document, String tag, String event) {
        List<String> texts = new ArrayList<>();
        NodeList nodes = document.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            Element element = (Element) nodes.item(i);
            if (event == null || event.equals(element.getAttribute("event"))) texts.add(element.getTextContent().trim());
        }
        return texts;
    }

    /** The not yet shown cues of the roll type due at the position; they count as shown from now on. */
    private List<Cue> takeDue(String rollType, long positionMs) {
        List<Cue> due = new ArrayList<>();
        for (Cue cue : cues) {
            if (rollType.equals(cue.getRollType()) && !shownCues.contains(cue) && cue.getTimeMillis() <= positionMs) due.add(cue);
        }
        shownCues.addAll(due);
        return due;
    }

    /**
     * Steps of showing the cues of the playing content; all on the main thread.
     */
    public interface OnCuesListener {
        void onPreRollCompleted();

        void onShowPreRoll(boolean autoPlays, List<Cue> cues);

        void onShowMidRoll(List<Cue> cues);

        void onMidRollSkipped();

        void onShowPostRoll(List<Cue> cues);

        void onAdClicked(Intent intent);

        void onAdShowingCompleted();

        void onAdShowingCanceled();

        void onAllCuesCompleted();

        /** An interactive cue is due: its overlay shows over the content. */
        default void onShowInteraction(Cue cue) {
        }
    }

    public interface OnVASTListener {
        void onVastShowAd(Ad ad);
    }

    /**
     * Puts the icon over a video's thumbnail: locked for premium content a non-premium user cannot
     * play, live for a live video, else play; hidden when hide is true.
     */
    public static void updatePlayIcon(com.prinorix.entity.Video video, android.widget.ImageView play, boolean forceWideScreen, boolean hide) {
        if (play == null || video == null) return;
        play.setVisibility(hide ? android.view.View.GONE : android.view.View.VISIBLE);
        if (video.isPremium() && !UserInfoLiveData.isPremiumUser()) {
            play.setImageResource(com.prinorix.R.drawable.play_locked);
        } else if (Boolean.TRUE.equals(video.isLive())) {
            play.setImageResource(com.prinorix.R.drawable.play_live);
        } else {
            play.setImageResource(com.prinorix.R.drawable.button_play);
        }
    }
}
