package com.prinorix.manager;

import android.app.Activity;
import android.content.Intent;

import com.prinorix.entity.VAST;
import com.prinorix.entity.cues.Cue;
import com.prinorix.entity.cues.ad.Ad;
import com.prinorix.livedata.PlayingContentLiveData;
import com.prinorix.livedata.UserInfoLiveData;
import com.prinorix.ui.video.AdsActivity;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import java8.util.stream.Stream;
import java8.util.stream.StreamSupport;

import timber.log.Timber;

/**
 * Holds the content state of the playing object. One shared instance: the graph's and getInstance() are the same.
 */
public class ContentManager {

    /** Request code of the ads screen; its result comes back through onCuesResult. */
    public static final int REQUEST_CODE_ADS = 101;
    /** checkCues argument: an ads showing ended, go on with the other cues. */
    public static final long CHECK_CONTINUE = -1L;
    /** checkCues argument: the content ended. */
    public static final long CHECK_END = -2L;

    private static ContentManager instance;

    private final List<Cue> cues = new ArrayList<>();
    private final Set<Cue> shownCues = new HashSet<>();
    private OnCuesListener cuesListener;
    private boolean inPreRoll;
    private volatile VAST currentVAST;
    private WeakReference<OnVASTListener> vastListener = new WeakReference<>(null);
    /** The answer given to a poll of an interactive cue. */
    private String pollSubmission;
    private final ExecutorService trackingExecutor = Executors.newSingleThreadExecutor();

    public ContentManager() {
        if (instance == null) instance = this;
    }

    public static synchronized ContentManager getInstance() {
        if (instance == null) instance = new ContentManager();
        return instance;
    }

    /**
     * Takes the cues of the playing item and starts with its pre-rolls: onShowPreRoll, or
     * onPreRollCompleted when there is none (or the user is premium).
     */
    public void loadCues(OnCuesListener listener, boolean autoPlays) {
        cuesListener = listener;
        cues.clear();
        shownCues.clear();
        PlayingContentLiveData.instance().getItem().ifPresent(item -> cues.addAll(item.getCues()));
        Timber.d("loadCues %d", cues.size());
        List<Cue> preRolls = takeDue(Cue.ROLL_PRE, Long.MAX_VALUE);
        inPreRoll = !preRolls.isEmpty();
        if (inPreRoll) {
            listener.onShowPreRoll(autoPlays, preRolls);
        } else {
            listener.onPreRollCompleted();
        }
    }

    /**
     * @param positionMs A playback position: the mid-rolls due there are shown (skipped for premium
     *                   users); CHECK_CONTINUE after an ads showing; CHECK_END when the content ended.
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
        trackingExecutor.execute(() -> {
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
