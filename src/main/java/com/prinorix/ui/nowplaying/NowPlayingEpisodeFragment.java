/*
 * Drives a phone-side remote screen for one video episode played on a TV through the shared stream
 * manager in RadioHolder, which onCreate forces to be a TVManager before any of the later casts
 * run. When the TV app is playing, it sends commands and re-polls state every second, and
 * setRemoteContent renders the JSON replies. Otherwise it starts the stream itself and follows the
 * TVStateObserver callbacks. If the episode has cues and ads are enabled, ContentManager's cue
 * callbacks pause or stop the stream, run AdsActivity and resume or finish playback. The fields
 * episode, isPlaying, hasCues and videoCompleted carry state between these callbacks.
 */
package com.prinorix.ui.nowplaying;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.app.Common;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.Video;
import com.prinorix.entity.cues.Cue;
import com.prinorix.livedata.PlayingContentLiveData;
import com.prinorix.livedata.VideoServiceLiveData;
import com.prinorix.manager.ContentManager;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.network.ContentResponseContainer;
import com.prinorix.network.exception.DataRequestException;
import com.prinorix.radio.RadioHolder;
import com.prinorix.radio.TVStateObserver;
import com.prinorix.tv.TVManager;
import com.prinorix.ui.video.AdsActivity;
import com.prinorix.ui.video.VideoSuggestionActivity;
import com.prinorix.utils.CODESViewUtils;
import com.prinorix.utils.DialogUtils;
import com.prinorix.utils.DrawableUtils;
import com.prinorix.video.PlaybackProgressTracker;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class NowPlayingEpisodeFragment extends BaseNowPlayingFragment implements TVStateObserver, View.OnClickListener, ContentManager.OnCuesListener {

    /**
     * Argument key under which newInstance(Video) stores the serialized episode that onViewCreated
     * reads back.
     */
    private static final String PARAM_EPISODE = "param_episode";

    private Video episode;
    /**
     * Parent id given to setUpNewEpisode, kept only so that the next or previous episode loaded in
     * onNextContentLoaded gets the same value.
     */
    private String parentId;

    /**
     * Progress shown on the bar by updateInfoUI; it is set back to 0 only when playback completes.
     */
    private long currentProgress;
    /**
     * Set from state callbacks and from remote replies; the ad callbacks read it to choose between
     * pausing with toggleStream and stopping the stream.
     */
    private boolean isPlaying;

    private SeekBar volumeBar;
    /**
     * True while the user drags the progress bar, so that onPositionChanged does not move the
     * thumb under the finger.
     */
    private boolean isUserSeeking = false;

    private boolean hasCues = false;
    /**
     * Set only when a mid-roll paused a playing video, so that onResume knows to restart it after
     * AdsActivity returns.
     */
    private Boolean videoPausedForAds = false;

    /**
     * Counts one per position callback while playing and is reported as watched seconds in
     * incrementViews.
     */
    private float elapsedTimeSeconds = 0;
    /**
     * Marks that the cue chain now running belongs to the post-roll, so onAllCuesCompleted
     * finishes the episode instead of resuming it.
     */
    private boolean videoCompleted;
    /**
     * Starts at -1 so that the first rounded position, which is never negative, always triggers a
     * cue check.
     */
    private long lastPositionMs = -1L;

    /**
     * Bound to the main looper so the polling runnable, and the view updates its replies lead to,
     * run on the UI thread.
     */
    Handler stateTimer = new Handler(Looper.getMainLooper());

    // Polls the TV app for its state every second
    private Runnable stateRunnable = new Runnable() {
        @Override
        public void run() {
            // Asks the TV app for its current state on every tick.
            sendTVStateCommand("retrieve");
            // The runnable re-posts itself every 1000 ms until clear() or onDestroy removes it.
            stateTimer.postDelayed(stateRunnable, 1000L);
        }
    };

    /**
     * Publishes the episode to PlayingContentLiveData before the fragment exists and stores it in
     * the arguments, so onViewCreated starts it as a new episode.
     */
    public static Fragment newInstance(Video episode) {
        PlayingContentLiveData.instance().setCurrentItem(episode);
        Timber.d("newInstance");
        Fragment fragment = new NowPlayingEpisodeFragment();
        Bundle args = new Bundle();
        args.putSerializable(PARAM_EPISODE, episode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates the fragment without arguments, so onViewCreated can only reopen the episode already
     * held by RadioHolder, if there is one.
     */
    public static NowPlayingEpisodeFragment newInstance() {
        return new NowPlayingEpisodeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoCompleted = false;

        // Ensures the shared stream manager is a TVManager. Any other manager is disposed first.
        // Every cast to TVManager in this class relies on this.
        if (RadioHolder.getStreamManager() == null) {
            RadioHolder.setStreamManager(new TVManager(getContext()));
        } else if (!(RadioHolder.getStreamManager() instanceof TVManager)) {
            RadioHolder.getStreamManager().dispose(true);
            RadioHolder.setStreamManager(new TVManager(getContext()));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the self-reposting poll; without this the runnable would keep running and holding
        // the fragment after it is gone.
        stateTimer.removeCallbacks(stateRunnable);
        PlayingContentLiveData.instance().setCurrentItem(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Playback is resumed only if a mid-roll paused a playing video and the cues did not resume
        // it already. The flag is cleared in every case, so an ordinary resume never toggles the stream.
        if (videoPausedForAds && episode != null && RadioHolder.getStreamManager() != null
                && !RadioHolder.getStreamManager().isPlaying()) {
            RadioHolder.getStreamManager().toggleStream();
        }

        videoPausedForAds = false;
    }

    /**
     * Method for layout inflating
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_tv_remote, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setUpProgressBar();
        setUpVolumeBar();
        // Setting rewind/previous/next buttons
        setUpButton(view.findViewById(R.id.ui_media_controller_rewind), R.drawable.rewind_button);
        setUpButton(view.findViewById(R.id.ui_media_controller_backward), R.drawable.previous_button);
        setUpButton(view.findViewById(R.id.ui_media_controller_forward), R.drawable.next_button);

        // Arguments win over a held episode; a new episode from arguments starts with no parent
        // id.
        if (getArguments() != null)
            setUpNewEpisode((Video) getArguments().getSerializable(PARAM_EPISODE), null);
        else if (RadioHolder.getCurrentEpisode() != null)
            reopenEpisode();
    }

    @Override
    protected void setUpButton(ImageView btn, int resID) {
        if (btn == null)
            return;

        Activity activity = getActivity();
        boolean isAdded = isAdded();

        if (activity != null && isAdded) {
            btn.setImageResource(resID);
            btn.setOnClickListener(this);
            CODESViewUtils.applyPressedEffect(btn);
        }
    }

    /**
     * Copies the episode name into the inherited title and redraws the toolbar if the view exists.
     */
    private void updateTitle() {
        if (episode != null) {
            Timber.d("updateTitle %s", episode.getName());
            title = episode.getName();
            final View view = getView();
            if (view != null)
                updateToolBar(view);
        }
    }

    private void setUpProgressBar() {
        ((SeekBar) progressBar).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isUserSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isUserSeeking = false;
                ((TVManager)RadioHolder.getStreamManager()).seekTo(seekBar.getProgress());
            }
        });
    }

    @Override
    protected Drawable getProgressDrawable(Theme theme) {
        return DrawableUtils.generateProgressDrawable(theme.getAppColor(), theme.getAppSecondaryColor());
    }

    /**
     * Setting up the volume bar
     */
    public void setUpVolumeBar() {
        View view = getView();
        if (view == null)
            return;

        // Volume bar values 0 to 100 map to the TV's 0.0 to 1.0 scale, e.g. 75 becomes 0.75; the
        // bar starts at 50 until onVolumeChanged reports the real level.
        if (((TVManager)RadioHolder.getStreamManager()).hasVolumeCapability()) {
            volumeBar = view.findViewById(R.id.volume_progress_bar);
            volumeBar.setMax(100);
            volumeBar.setProgress(50);
            volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        ((TVManager)RadioHolder.getStreamManager()).setVolume(volumeBar.getProgress() / 100.0f);
                    }
                }
                @Override public void onStartTrackingTouch(SeekBar seekBar) { }
                @Override public void onStopTrackingTouch(SeekBar seekBar) { }
            });
        } else {
            // INVISIBLE rather than GONE keeps the surrounding layout in place.
            view.findViewById(R.id.volume_container).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Resumes control of the episode RadioHolder already holds, without counting a new video start
     * or loading cues again.
     */
    private void reopenEpisode() {
        Timber.d("reopenEpisode");
        episode = RadioHolder.getCurrentEpisode();
        updateTitle();
        updateInfoUI(false);

        if (App.graph().connectSDKManager().isPlayingOnTVApp()) {
            Timber.d("playing on tv");
            // Resets the count of inactive replies so that a fresh poll run does not close the
            // screen early.
            inactiveCount = 0;
            sendTVVideoCommand(RadioHolder.getCurrentEpisode().getId());
            stateTimer.post(stateRunnable);
        } else {
            ((TVManager) RadioHolder.getStreamManager()).reconnectToStream(this);
        }
    }

    /**
     * A null episode is ignored. Otherwise it records the episode globally and counts a start,
     * then either hands off to the TV app or plays locally, with pre-roll cues first when present.
     */
    public void setUpNewEpisode(Video episode, String parentId) {
        Timber.d("setEpisode: %s", episode);
        if (episode != null) {
            this.episode = episode;
            updateTitle();
            this.parentId = parentId;
            updateInfoUI(false);
            RadioHolder.setCurrentEpisode(episode);
            PlayingContentLiveData.instance().setCurrentItem(episode);
            if (App.graph().apiClient() != null && episode != null)
                App.graph().apiClient().incrementVideoStart(episode);
            if (App.graph().connectSDKManager().isPlayingOnTVApp()) {
                inactiveCount = 0;
                sendTVVideoCommand(RadioHolder.getCurrentEpisode().getId());
                stateTimer.post(stateRunnable);
            } else {
                //handle cues
                hasCues = episode.hasCues();
                if (hasCues && !Common.DISABLE_ADS) {
                    // The stream is not started here; onPreRollCompleted or onPositionChanged
                    // starts it once the cues allow.
                    ContentManager.getInstance().loadCues(this, true);
                } else {
                    startStream(episode);
                }
            }
        }
    }

    /**
     * Prefers the widescreen thumbnail and picks the MIME type by substring: "clip.mp4?x=1" gives
     * MP4, "show.mp3" gives MP3, anything else HLS. With a null URL nothing is started.
     */
    private void startStream(Video episode) {
        String thumbImage = episode.getThumbnailUrl();
        if (!TextUtils.isEmpty(episode.getWidescreenThumbnailUrl()))
            thumbImage = episode.getWidescreenThumbnailUrl();

        String playbackUrl = episode.getPlaybackUrl();
        String playbackMimeType;

        playbackMimeType = playbackUrl != null && playbackUrl.indexOf(".mp4") > -1 ? MIME_TYPE_MP4 : playbackUrl != null && playbackUrl.indexOf(".mp3") > -1 ? MIME_TYPE_MP3 : MIME_TYPE_M3U8;

        if (playbackUrl != null) {
            ((TVManager) RadioHolder.getStreamManager()).startStream(episode.getPlaybackUrl(), playbackMimeType, episode.getName(), episode.getDescription(), thumbImage, this);
        }
    }

    @Override
    public void setRemoteContent(JSONObject response) {
        Timber.d("setRemoteContent %s", response);
        try {
            boolean inactive = true;
            if (response.has("ad")) {
                JSONObject adInfo = (JSONObject) response.get("ad");
                if (adInfo.has("state") && adInfo.get("state") != null) {
                    String state = adInfo.get("state").toString();
                    if (state.equalsIgnoreCase("active")) {
                        inactive = false;
                        setControlsVisible(false);
                        tvSongArtistName.setText(R.string.ad_playing_please_wait);
                        drawArtPlaceholder();
                    }
                }
            }
            if (response.has("video")) {
                JSONObject videoInfo = (JSONObject) response.get("video");
                if (videoInfo.has("state") && videoInfo.get("state") != null) {
                    String state = videoInfo.get("state").toString();
                    if (state.equalsIgnoreCase("active")) {
                        inactive = false;

                        setControlsVisible(true);

                        // A missing key makes get throw JSONException, which skips the rest of
                        // this reply and its inactive counting.
                        String thumbnailUrl = (videoInfo.get("thumbnail_url")).toString();
                        imageManager.displayImageWithBorder(thumbnailUrl, stationImage, R.drawable.square_placeholder);
                        if (stationImage.getLayoutParams() != null) {
                            int stationImageSize = (int) getActivity().getResources().getDimension(R.dimen.radio_image_size);
                            stationImage.getLayoutParams().width = stationImageSize;
                            // 0.5625 is 9/16, giving a 16:9 frame, e.g. a 200 px width gives a
                            // height of 112 px after truncation.
                            stationImage.getLayoutParams().height = (int) (stationImageSize * 0.5625);
                            stationImage.requestLayout();
                        }
                        tvSongName.setText(videoInfo.getString("name"));
                        tvSongArtistName.setText(videoInfo.getString("parent_name"));
                        tvSongName.setVisibility(View.VISIBLE);
                        tvSongAlbumName.setVisibility(View.GONE);
                        //update progress bar
                        progressBar.setVisibility(View.VISIBLE);
                        tvProgressTime.setVisibility(View.VISIBLE);
                        tvTotalTime.setVisibility(View.VISIBLE);
                        String durationString = videoInfo.get("duration").toString();
                        // Non-numeric durations fall back to 7200 seconds, so the bar still gets a
                        // usable max.
                        if (durationString.equalsIgnoreCase("nan") || durationString.equalsIgnoreCase("infinity") || durationString.equalsIgnoreCase("false"))
                            durationString = "7200";

                        String progressString = videoInfo.get("progress").toString();
                        if (progressString.equalsIgnoreCase("nan") || progressString.equalsIgnoreCase("infinity") || progressString.equalsIgnoreCase("false"))
                            progressString = "0";


                        // Values are parsed as doubles and truncated to whole seconds, e.g.
                        // "123.9" becomes 123.
                        int duration = (int) Double.parseDouble(durationString);
                        int progress = (int) Double.parseDouble(progressString);
                        progressBar.setMax(duration);
                        tvProgressTime.setText(this.getDurationString(progress));
                        tvTotalTime.setText(this.getDurationString(duration));
                        progressBar.setProgress(progress);

                        String stateString = videoInfo.get("is_playing").toString();
                        if (stateString.equalsIgnoreCase("true")) {
                            setUpButton(playBtn, R.drawable.pause_button);
                            isPlaying = true;
                        } else {
                            setUpButton(playBtn, R.drawable.play_button);
                            isPlaying = false;
                        }
                    }
                }
            }

            // A reply with neither an active ad nor an active video counts as inactive; the
            // eleventh such reply in a row closes the screen, and any active reply resets the
            // count.
            if (inactive) {
                inactiveCount++;
                tvSongArtistName.setText(R.string.loading);
                drawArtPlaceholder();
                if (inactiveCount > 10) {
                    closeNowPlaying();
                }
            } else {
                inactiveCount = 0;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateInfoUI(boolean isLiveInfo) {
        Timber.d("updateInfoUI");
        if (App.graph().connectSDKManager().isPlayingOnTVApp()) {
            setControlsVisible(false);
            tvSongArtistName.setText(R.string.loading);
            drawArtPlaceholder();
        } else if (episode != null) {
            setControlsVisible(true);

            String thumbImage = episode.getThumbnailUrl();
            if (!TextUtils.isEmpty(episode.getWidescreenThumbnailUrl()))
                thumbImage = episode.getWidescreenThumbnailUrl();
            imageManager.displayImageWithBorder(thumbImage, stationImage, R.drawable.square_placeholder);

            if (stationImage.getLayoutParams() != null) {
                int stationImageSize = (int) getActivity().getResources().getDimension(R.dimen.radio_image_size);
                stationImage.getLayoutParams().width = stationImageSize;
                stationImage.getLayoutParams().height = (int) (stationImageSize * 0.5625);
                stationImage.requestLayout();
            }

            tvSongName.setText(episode.getName());
            tvSongArtistName.setText(episode.getParentName());
            tvSongName.setVisibility(View.VISIBLE);

            //update progress bar
            progressBar.setVisibility(View.VISIBLE);
            tvProgressTime.setVisibility(View.VISIBLE);
            tvTotalTime.setVisibility(View.VISIBLE);

            int episodeDuration = (int) episode.getDuration();  // in secs

            // A zero duration uses a max of 100 so the bar is not zero-length, while the total
            // label shows zero time.
            progressBar.setMax((episodeDuration != 0) ? episodeDuration : 100);
            tvProgressTime.setText(getDurationString(0));
            tvTotalTime.setText(getDurationString(episodeDuration));
            progressBar.setProgress((int) currentProgress);

        } else {
            setControlsVisible(false);
            tvSongArtistName.setText(R.string.loading);
            drawArtPlaceholder();
        }
    }

    @Override
    protected void onToggleStream() {
        // Does nothing after clear() has dropped the episode, unless something is still marked as
        // playing.
        if (episode != null || isPlaying)
            RadioHolder.getStreamManager().toggleStream();
    }


    private void setControlsVisible(boolean visible) {
        // INVISIBLE keeps the controls' space so the layout does not jump when they return.
        final int visibility = visible ? View.VISIBLE : View.INVISIBLE;

        CODESViewUtils.setVisibility(playBtn, visibility);
        CODESViewUtils.setVisibility(progressBar, visibility);
        CODESViewUtils.setVisibility(tvProgressTime, visibility);
        CODESViewUtils.setVisibility(tvTotalTime, visibility);
        CODESViewUtils.setVisibility(tvSongName, visibility);
        CODESViewUtils.setVisibility(tvSongAlbumName, visibility);
    }

    @Override
    public void onRadioStateChanged(int newState) {
        // Maps TV player states to the play button and isPlaying; buffering counts as playing so
        // the pause icon stays shown.
        Timber.d("onRadioStateChanged: %s", newState);
        switch (newState) {
            case TVStateObserver.STATE_PLAYING:
                if (episode != null) {
                    isPlaying = true;
                    setUpButton(playBtn, R.drawable.pause_button);
                }
                break;
            case TVStateObserver.STATE_PAUSED:
            case TVStateObserver.STATE_STOPPED:
            case TVStateObserver.STATE_UNKNOWN:
                isPlaying = false;
                setUpButton(playBtn, R.drawable.play_button);
                break;
            case TVStateObserver.STATE_COMPLETED:
                // playback completed
                setUpButton(playBtn, R.drawable.play_button);
                currentProgress = 0;
                videoCompleted = true;
                // With cues, the post-roll check takes over and the finish happens in
                // onAllCuesCompleted because videoCompleted is now true.
                if (hasCues && !Common.DISABLE_ADS) {
                    //check if there are post-roll ads to check, and show them
                    ContentManager.getInstance().checkCues(ContentManager.CHECK_END);
                } else {
                    if (isAdded())
                        openVideoSuggestionScreen();

                    updateEpisodeState();
                    closeNowPlaying();
                }
                isPlaying = false;
                setUpButton(playBtn, R.drawable.play_button);
                break;
            case TVStateObserver.STATE_BUFFERING:
                isPlaying = true;
                setUpButton(playBtn, R.drawable.pause_button);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPositionChanged(long milliseconds) {
        Timber.d("onPositionChanged %s", milliseconds);
        // While the TV plays, its position comes every second.
        if (isPlaying) elapsedTimeSeconds++;
        if (!isUserSeeking) {
            // Converts to whole seconds to match the bar's units, e.g. 61500 ms gives 61.
            final int currentPositionSec = (int) TimeUnit.MILLISECONDS.toSeconds(milliseconds);
            progressBar.setProgress(currentPositionSec);
            tvProgressTime.setText(getDurationString(currentPositionSec));
            if (RadioHolder.getStreamManager() != null && !RadioHolder.getStreamManager().isSessionLaunched()) {
                //need to start playing video because ads were just played
                Timber.d("Ads Start stream");
                if (episode != null) {
                    startStream(episode);
                }
            }

            //check if show any middle roll cues
            if (hasCues && !Common.DISABLE_ADS) {
                //tries to prevent grabbing the same millisecond twice by rounding to near .02 sec
                long roundedMilliseconds = (long) (Math.round(50.0f * (milliseconds / 1000.0f)) / 50.0f * 1000.0f);

                //don't check cues twice with same timestamp
                if (roundedMilliseconds >= 0L && lastPositionMs != roundedMilliseconds) {
                    lastPositionMs = roundedMilliseconds;
                    ContentManager.getInstance().checkCues(roundedMilliseconds);
                }
            }
        }
    }

    @Override
    public void onVolumeChanged(float volume) {
        if (volumeBar != null) {
            volumeBar.setProgress((int)(100.0f * volume));
        }
    }

    @Override
    public void clear() {
        Timber.d("clear");
        if (stateTimer != null && stateRunnable != null)
            stateTimer.removeCallbacks(stateRunnable);

        tvProgressTime.setText(getDurationString(0));
        progressBar.setProgress(0);
        setUpButton(playBtn, R.drawable.play_button);

        setControlsVisible(false);
        tvSongArtistName.setText(R.string.loading);
        drawArtPlaceholder();

        RadioHolder.setCurrentEpisode(null);
        episode = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ui_media_controller_forward:
                if (!sendTVStateCommand("next"))
                    loadNextEpisode();
                break;
            case R.id.radio_play_btn:
                if(!sendTVStateCommand("playpause"))
                    onToggleStream();
                break;
            case R.id.ui_media_controller_backward:
                if(!sendTVStateCommand("previous"))
                    loadPreviousEpisode();
                break;
            case R.id.ui_media_controller_rewind:
                if(!sendTVStateCommand("rewind"))
                    ((TVManager) RadioHolder.getStreamManager()).seekTo(0);
                break;
        }
    }

    /**
     * Saves progress and reports the view before requesting the next content with the current
     * position in seconds; the reply is handled by onNextContentLoaded.
     */
    private void loadNextEpisode() {
        Timber.d("loadNextEpisode");
        if (episode == null) {
            return;
        }

        VideoServiceLiveData.instance().resetAutoPlays();
        updateEpisodeState();
        incrementViews();
        DialogUtils.showShortToast(getContext(), R.string.toast_next_episode);

        App.graph().apiClient().getNextContent(episode, String.valueOf(progressBar.getProgress()),
                "hls", "h264", container -> onNextContentLoaded(container));

        App.graph().analyticsManager().logEvent(R.string.event_selected_next_video);
    }

    private void incrementViews() {
        // Reports the bar position in seconds and the count of playing position callbacks as
        // elapsed time.
        App.graph().apiClient().incrementViews(episode, progressBar.getProgress(), (int)  elapsedTimeSeconds,
                "hls", "h264");

        App.graph().analyticsManager().logVideoFinished(progressBar.getProgress(), progressBar.getMax());
    }

    private void loadPreviousEpisode() {
        Timber.d("loadPreviousEpisode");
        if (episode == null) {
            return;
        }

        VideoServiceLiveData.instance().resetAutoPlays();
        updateEpisodeState();
        incrementViews();
        DialogUtils.showShortToast(getContext(), R.string.toast_previous_episode);

        App.graph().apiClient().getPreviousContent(episode, String.valueOf(progressBar.getProgress()),
                "hls", "h264", container -> onNextContentLoaded(container));

        App.graph().analyticsManager().logEvent(R.string.event_selected_previous_video);
    }

    /**
     * Plays the first returned object as a Video. An empty list, or an episode cleared while the
     * request ran, leaves the screen unchanged. A DataRequestException from getData is only
     * logged.
     */
    private void onNextContentLoaded(final ContentResponseContainer<CODESContentObject> container) {
        try {
            List<CODESContentObject> objects = container.getData().getObjects();
            if (episode != null && !objects.isEmpty()) {
                setUpNewEpisode((Video) objects.get(0), parentId);
                App.graph().analyticsManager().logEvent(R.string.event_playing_video);
            }
        } catch (DataRequestException e) {
            Timber.e(e);
        }
    }

    /**
     * MIME types sent with the playback URL; startStream chooses among them by the URL's
     * extension.
     */
    private static final String MIME_TYPE_MP4 = "video/mp4";
    private static final String MIME_TYPE_MP3 = "audio/mp3";
    private static final String MIME_TYPE_M3U8 = "application/x-mpegurl";

    private void openVideoSuggestionScreen() {
        Timber.d("openVideoSuggestionScreen");
        // Passes the duration and position in seconds, as strings, to the suggestion screen.
        VideoSuggestionActivity.startActivity(getActivity(), episode, "hls", "h264",
                Integer.toString(progressBar.getMax()), Integer.toString(progressBar.getProgress()), null);
    }

    private void updateEpisodeState() {
        // The bar holds seconds, so they are stored as milliseconds, e.g. 95 becomes 95000.
        PlaybackProgressTracker.storePlaybackProgress(episode, progressBar.getProgress() * 1000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // AdsActivity is started for a result from this fragment; the result is handed to
        // ContentManager, which reports back through the cue callbacks below.
        ContentManager.getInstance().onCuesResult(requestCode, resultCode, data);
    }

    ////////////////
    //   CUES
    ////////////////


    @Override
    public void onPreRollCompleted() {
        Timber.d("adsDidCompletePreRoll");
        //called when pre-roll ads are complete
        startStream(episode);
    }

    @Override
    public void onShowPreRoll(boolean autoPlays, List<Cue> cues) {
        // Pauses a playing stream so it can resume after the ads; anything else is stopped
        // outright.
        if (isPlaying) {
            RadioHolder.getStreamManager().toggleStream();
        } else {
            RadioHolder.getStreamManager().stopStream();
        }
        startCues(cues);
    }

    @Override
    public void onShowMidRoll(List<Cue> cues) {
        if (isPlaying) {
            // Records the pause so onResume can restart playback if the cue callbacks have not
            // already done so.
            videoPausedForAds = true;
            RadioHolder.getStreamManager().toggleStream();
        } else {
            RadioHolder.getStreamManager().stopStream();
        }
        startCues(cues);
    }

    @Override
    public void onMidRollSkipped() {
        // Restarts playback only if the stream is not already marked as playing.
        if (!isPlaying) {
            RadioHolder.getStreamManager().toggleStream();
        }
    }

    @Override
    public void onShowPostRoll(List<Cue> cues) {
        startCues(cues);
    }

    private void startCues(List<Cue> cues) {
        // Launches the ad screen with this fragment as the result target and ContentManager's
        // request code, so onActivityResult can route the result.
        AdsActivity.startWith(this, ContentManager.REQUEST_CODE_ADS, episode, cues);
    }

    @Override
    public void onAdClicked(Intent intent) {
        // Routes to the ad's click URL and leaves the now-playing screen.
        RoutingManager.route(intent.getStringExtra("click_url"));
        closeNowPlaying();
    }

    @Override
    public void onAdShowingCompleted() {
        if (isAdded()) {
            //continue to the other cues
            ContentManager.getInstance().checkCues(ContentManager.CHECK_CONTINUE);
        }
    }

    @Override
    public void onAdShowingCanceled() {
        closeNowPlaying();
    }

    @Override
    public void onAllCuesCompleted() {
        if (videoCompleted) {
            if (isAdded())
                openVideoSuggestionScreen();
            updateEpisodeState();
            closeNowPlaying();
        } else {
            if (!RadioHolder.getStreamManager().isPlaying()) {
                RadioHolder.getStreamManager().toggleStream();
            }
        }
    }
}
