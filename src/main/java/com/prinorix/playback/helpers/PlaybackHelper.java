package com.prinorix.playback.helpers;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.prinorix.R;
import com.prinorix.app.Common;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.Video;
import com.prinorix.entity.cues.Cue;
import com.prinorix.event.ConnectivityTypeChangedEvent;
import com.prinorix.livedata.PlayingContentLiveData;
import com.prinorix.livedata.UserInfoLiveData;
import com.prinorix.livedata.VideoServiceLiveData;
import com.prinorix.manager.ContentManager;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.network.connection.ConnectionType;
import com.prinorix.playback.VideoSizeFormat;
import com.prinorix.utils.DialogUtils;
import com.prinorix.video.PlayerView;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import timber.log.Timber;

/**
 * Plays videos in a PlayerView with one VideoHelper per video: ads at the video's cues, and after the
 * end the up-next countdown that plays the next video or closes the player. Going offline stops it.
 */
public class PlaybackHelper implements VideoHelper.OnVideoListener, VideoSuggestionsHelper.SuggestionListener,
        ContentManager.OnCuesListener {

    public interface Host {
        /** The player is done. */
        void closePlayer();

        /** Shows the ads of the cues of the content; their result goes to ContentManager.onCuesResult. */
        void showAds(Video content, List<Cue> cues);

        /** The video that plays after the countdown and the suggestions to pick from; null hides them. */
        void showUpNext(Video next, CODESContentObject[] suggested);

        void showCountdown(long secondsLeft);
    }

    private final Context context;
    private final PlayerView playerView;
    private final Host host;
    private VideoHelper videoHelper;
    private VideoSuggestionsHelper suggestions;
    private boolean started;
    private boolean upNextShowing;
    private long lastCueCheckMs = -1;

    public PlaybackHelper(Context context, PlayerView playerView, Host host) {
        this.context = context;
        this.playerView = playerView;
        this.host = host;
    }

    /** Plays the video with a fresh VideoHelper, after its pre-rolls. */
    public void play(Video video) {
        release();
        started = false;
        lastCueCheckMs = -1;
        videoHelper = new VideoHelper(context, this);
        videoHelper.setUpPlayerView(playerView, playerView.getVideoSizeFormat());
        videoHelper.setCurrentVideo(video);
        playerView.setUpInteractionLayout(Collections.emptyList(), null);
        EventBus.getDefault().register(this);
        if (hasCues(video)) {
            // the cues are taken from the playing item
            PlayingContentLiveData.instance().setCurrentItem(video);
            ContentManager.getInstance().loadCues(this, true);
        } else {
            onPreRollCompleted();
        }
    }

    public void onResume() {
        if (upNextShowing) {
            suggestions.resume();
        } else if (started && !videoHelper.isVideoCompleted()) {
            videoHelper.openVideo();
        }
    }

    public void onPause() {
        if (upNextShowing) suggestions.pause();
        if (videoHelper != null) {
            videoHelper.pausePlayer();
            videoHelper.saveStates();
        }
    }

    /** Stops the countdown and releases the player. */
    public void release() {
        EventBus.getDefault().unregister(this);
        if (suggestions != null) suggestions.stop();
        suggestions = null;
        upNextShowing = false;
        if (videoHelper != null) {
            videoHelper.pausePlayer();
            videoHelper.destroy();
            videoHelper = null;
        }
    }

    private static boolean hasCues(Video video) {
        return video.hasCues() && !Common.DISABLE_ADS;
    }

    public void close() {
        release();
        host.closePlayer();
    }

    /** Up next: the user plays the next video now. */
    public void playNext() {
        if (suggestions != null && suggestions.getNextVideo() != null) playNextVideo(suggestions.getNextVideo(), true);
    }

    /** Up next: a picked suggestion plays; other content opens its screen. */
    public void pick(CODESContentObject item) {
        if (item instanceof Video) {
            playNextVideo((Video) item, true);
        } else {
            RoutingManager.route(item);
            close();
        }
    }

    /** Up next: the video plays again from its start. */
    public void replay() {
        Video video = videoHelper.getCurrentVideo();
        host.showUpNext(null, null);
        play(video);
    }

    /**
     * The one place where going offline stops playback, unless the video plays from its file. It
     * runs before the main screen hears of it (priority 1), which then, with nothing playing, shows
     * the offline screen.
     */
    @Subscribe(priority = 1)
    public void onConnectivityChanged(ConnectivityTypeChangedEvent event) {
        if (event.getCurrentConnection() == ConnectionType.OFFLINE && !videoHelper.getCurrentVideo().playsFromFile()) close();
    }

    private void showSuggestions() {
        suggestions = new VideoSuggestionsHelper(this);
        suggestions.loadData(videoHelper.getCurrentVideo(), videoHelper.getDeliveryFormat(), videoHelper.getVideoEncoding(),
                videoHelper.getLastAccessedSec(), videoHelper.getLastDurationSec());
    }

    // VideoHelper.OnVideoListener

    @Override
    public void onZoomPressed() {
        videoHelper.updateVideoSizeFormat(VideoSizeFormat.fullScreenMode(playerView.getVideoSizeFormat())
                ? VideoSizeFormat.INLINE : VideoSizeFormat.FULL_SCREEN);
    }

    @Override
    public void showAudioAdsBackgroundToast() {
        DialogUtils.showShortToast(context, R.string.ad_playing_please_wait);
    }

    @Override
    public void onTimeLineChanged(long playerPositionMillis) {
        if (!hasCues(videoHelper.getCurrentVideo())) return;
        // rounded to 20 ms so one position is not checked twice
        long roundedMs = (long) (Math.round(50.0f * (playerPositionMillis / 1000.0f)) / 50.0f * 1000.0f);
        if (roundedMs >= 0L && roundedMs != lastCueCheckMs) {
            lastCueCheckMs = roundedMs;
            ContentManager.getInstance().checkCues(roundedMs);
        }
    }

    @Override
    public void onUpdatedVideoState(boolean isPlaying) {
        playerView.setKeepScreenOn(isPlaying);
    }

    @Override
    public void onMinimizeButtonPressed() {
        close();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void requestAudioFocus() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    @Override
    public void onHomePressed() {
        close();
    }

    @Override
    public void openByJump(Video episode) {
        play(episode);
    }

    @Override
    public void onVideoComplete() {
        Timber.d("onVideoComplete");
        if (hasCues(videoHelper.getCurrentVideo())) {
            ContentManager.getInstance().checkCues(ContentManager.CHECK_END);
        } else {
            showSuggestions();
        }
    }

    // VideoSuggestionsHelper.SuggestionListener

    /** userChose: false when the countdown ended (VideoSuggestionsHelper passes false for autoplay). */
    @Override
    public void playNextVideo(Video nextVideo, boolean userChose) {
        if (!userChose && nextVideo.isPremium() && !UserInfoLiveData.isPremiumUser()) {
            close();
            return;
        }
        if (userChose) VideoServiceLiveData.instance().resetAutoPlays();
        host.showUpNext(null, null);
        play(nextVideo);
    }

    @Override
    public void onSuggestedResult(Video nextVideo, CODESContentObject[] suggested) {
        upNextShowing = true;
        host.showUpNext(nextVideo, suggested);
        host.showCountdown(VideoServiceLiveData.instance().getAutoplayCountdownDuration() / 1000);
    }

    @Override
    public void onUpdateCountDownTimer(long millisUntilFinished) {
        host.showCountdown((millisUntilFinished + 999) / 1000);
    }

    @Override
    public void onCompleted() {
        close();
    }

    // ContentManager.OnCuesListener

    @Override
    public void onPreRollCompleted() {
        started = true;
        videoHelper.openVideo();
    }

    @Override
    public void onShowPreRoll(boolean autoPlays, List<Cue> cues) {
        host.showAds(videoHelper.getCurrentVideo(), cues);
    }

    @Override
    public void onShowMidRoll(List<Cue> cues) {
        videoHelper.pausePlayer();
        host.showAds(videoHelper.getCurrentVideo(), cues);
    }

    @Override
    public void onMidRollSkipped() {
        if (!videoHelper.isPlaying()) videoHelper.resumePlayer();
    }

    @Override
    public void onShowPostRoll(List<Cue> cues) {
        host.showAds(videoHelper.getCurrentVideo(), cues);
    }

    /** The ad screen has routed its link already (AdFragment), so the player only closes. */
    @Override
    public void onAdClicked(Intent intent) {
        close();
    }

    @Override
    public void onAdShowingCompleted() {
        ContentManager.getInstance().checkCues(ContentManager.CHECK_CONTINUE);
    }

    /** A closed ad ends its showing: playback goes on. */
    @Override
    public void onAdShowingCanceled() {
        ContentManager.getInstance().checkCues(ContentManager.CHECK_CONTINUE);
    }

    @Override
    public void onAllCuesCompleted() {
        if (videoHelper.isVideoCompleted()) {
            showSuggestions();
        } else {
            videoHelper.resumePlayer();
        }
    }

    @Override
    public void onShowInteraction(Cue cue) {
        videoHelper.setUpInteractionLayout(cue);
    }
}
