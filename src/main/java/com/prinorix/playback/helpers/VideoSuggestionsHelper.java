/*
 * Handles the end of a video: loadData counts an autoplay, asks the API client for suggestions and
 * logs the finished video. The asynchronous reply reaches onSuggestionsLoaded, which unwraps it.
 * processSuggestions then either reports completion, shows the suggestions and starts a countdown,
 * or acts at once. The countdown's ticks store the remaining time in currentTimeMillis, so pause
 * and resume can continue from it. When the countdown finishes, onTimerFinished plays the next
 * video or reports completion, then stop clears nextVideo and suggestedItems, which the getters
 * share.
 */
package com.prinorix.playback.helpers;

import android.os.CountDownTimer;

import com.prinorix.app.App;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.Video;
import com.prinorix.livedata.VideoServiceLiveData;
import com.prinorix.network.ResponseContainer;
import com.prinorix.network.content.VideoSuggestionsContent;
import com.prinorix.network.exception.DataRequestException;

import timber.log.Timber;

class VideoSuggestionsHelper {

    private CountDownTimer countDownTimer;
    /**
     * 10,000 ms; it only seeds currentTimeMillis, because startTimer overwrites that with the
     * configured countdown duration.
     */
    private static final int TIME_SCREEN = 1000 * 10;
    private SuggestionListener listener = null;
    // current time of autoplay suggestion count down timer
    private long currentTimeMillis = TIME_SCREEN;

    private CODESContentObject[] suggestedItems;
    private Video nextVideo;

    interface SuggestionListener {
        void playNextVideo(Video nextVideo, boolean userChose);
        void onSuggestedResult(Video nextVideo, CODESContentObject[] suggested);
        void onUpdateCountDownTimer(long millisUntilFinished);
        void onCompleted();
    }

    VideoSuggestionsHelper(SuggestionListener listener) {
        countDownTimer = null;
        suggestedItems = null;
        nextVideo = null;
        this.listener = listener;
    }

    /**
     * The suggestion request is sent only when video is non-null and the graph and API client
     * exist, but the finish event is logged in every case, with position and duration narrowed to
     * int.
     */
    void loadData(Video video, String deliveryFormat, String videoEncoding, long position, long duration) {
        if (video != null) {
            // increment count for down next
            VideoServiceLiveData.instance().incrementAutoPlays((int) video.getDuration());
            if (App.graph() != null && App.graph().apiClient() != null) {
                App.graph().apiClient().getSuggestionsForVideo(video, deliveryFormat, videoEncoding, (int)position, container -> onSuggestionsLoaded(container));
            }
        }

        App.graph().analyticsManager().logVideoFinished((int)position, (int)duration);
    }

    /**
     * If getData throws DataRequestException, the error is logged and the listener is told the
     * suggestions are complete, without any countdown being started.
     */
    private void onSuggestionsLoaded(ResponseContainer<VideoSuggestionsContent> result) {
        try {
            processSuggestions(result.getData());
        } catch (DataRequestException e) {
            Timber.e(e);
            if (listener != null) listener.onCompleted();
        }
    }

    /**
     * With a null listener the results are still stored in the fields, but nothing is reported and
     * no timer starts.
     */
    private void processSuggestions(VideoSuggestionsContent suggestionsContent)  {
        suggestedItems = suggestionsContent.getSuggestedContent();
        nextVideo = suggestionsContent.getNextEpisode();

        if (listener != null) {
            // Both a non-empty suggestion array and a next episode are required; missing either
            // one resets the autoplay count and ends the suggestions.
            if (suggestedItems == null || suggestedItems.length == 0 || nextVideo == null ) {
                VideoServiceLiveData.instance().resetAutoPlays();
                listener.onCompleted();
                return;
            }

            // check auto play duration
            if (VideoServiceLiveData.instance() != null && VideoServiceLiveData.instance().getAutoplayCountdownDuration() > 0) {
                listener.onSuggestedResult(nextVideo, suggestedItems);
                startTimer();
            } else {
                onTimerFinished();
            }
        }
    }

    Video getNextVideo() {
        return nextVideo;
    }

    CODESContentObject[] getSuggestedItems() {
        return suggestedItems;
    }

    /**
     * A negative or out-of-range position, or no loaded suggestions, yields null instead of
     * throwing.
     */
    CODESContentObject getSuggestedItem(int position) {
        CODESContentObject result = null;
        if (suggestedItems != null && position >= 0 && position < suggestedItems.length) {
            result = suggestedItems[position];
        }
        return result;
    }

    void stop() {
        destroyTimer();
        nextVideo = null;
        suggestedItems = null;
    }

    private void startTimer() {
        Timber.d("start timer");
        // Every new suggestion result restarts the full configured countdown.
        this.currentTimeMillis = VideoServiceLiveData.instance().getAutoplayCountdownDuration();
        // Ticks every 1000 ms; with a 10,000 ms duration, onTick reports the remaining time
        // roughly once a second until onFinish.
        countDownTimer = new TimeCounter(currentTimeMillis, 1000);
        countDownTimer.start();
    }

    /**
     * Continues from the last ticked remaining time, so a pause/resume cycle does not restart the
     * countdown from its start.
     */
    void resume() {
        countDownTimer = new TimeCounter(currentTimeMillis, 1000);
        countDownTimer.start();
    }

    void pause() {
        if (countDownTimer != null) countDownTimer.cancel();
    }

    /**
     * Reports whether a timer object has been created; pause and destroyTimer cancel the timer but
     * keep the reference.
     */
    boolean isPlaying() {
        return countDownTimer != null;
    }

    /**
     * Zeroing currentTimeMillis leaves no time for a later resume to continue from.
     */
    private void destroyTimer() {
        Timber.d("destroy Timer");
        pause();
        currentTimeMillis = 0;
    }

    /**
     * shouldAutoPlayVideo picks between playing nextVideo and ending with a reset count; stop runs
     * last in both branches, so afterwards the getters return null.
     */
    private void onTimerFinished() {
        if (VideoServiceLiveData.instance().shouldAutoPlayVideo()) {
            if (nextVideo != null && listener != null) {
                listener.playNextVideo(nextVideo, false);
            }
        } else {
            VideoServiceLiveData.instance().resetAutoPlays();
            if (listener != null) {
                listener.onCompleted();
            }
        }
        stop();
    }

    private class TimeCounter extends CountDownTimer {

        TimeCounter(long millisUntilFinished, long countDownInterval) {
            super(millisUntilFinished, countDownInterval);
        }

        @Override
        public void onFinish() {
            onTimerFinished();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Saving each tick's remaining time is what lets resume restart the countdown where it
            // left off.
            VideoSuggestionsHelper.this.currentTimeMillis = millisUntilFinished;
            if (listener != null) listener.onUpdateCountDownTimer(millisUntilFinished);
        }
    }
}
