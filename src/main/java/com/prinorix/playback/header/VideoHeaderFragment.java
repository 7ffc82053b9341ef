/*
 * Keeps one header video and a State; updateSection, updateVideo, the play button and the
 * activity's stop, pause, resume and reset calls change them, and each path ends in bind(), which
 * redraws image, title, play button and player from those two values. Only a linear video plays in
 * place, through a PlaybackHelper built on the header's own player view; any other video is routed
 * to its screen. The helper reports back through Host, where closePlayer marks the header stopped,
 * and ad results return through onActivityResult to ContentManager.
 */
package com.prinorix.playback.header;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.Video;
import com.prinorix.entity.cues.Cue;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.ContentManager;
import com.prinorix.manager.configuration.Section;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.playback.helpers.PlaybackHelper;
import com.prinorix.ui.video.AdsActivity;
import com.prinorix.utils.CODESViewUtils;
import com.prinorix.utils.Size;
import com.prinorix.video.PlayerView;

import java.util.List;

import timber.log.Timber;

/**
 * The header above a section: the section's header video (or the linear video put here) as its
 * image and title with a play button, sized by the main activity per section. A linear video is
 * played here, through PlaybackHelper, as the main activity drives the header's state; any other
 * video is routed to the player.
 */
public class VideoHeaderFragment extends Fragment implements PlaybackHelper.Host {

    /**
     * PLAYING and PAUSED show the player; IDLE and STOPPED show only image, title and, when a
     * video is set, the play button.
     */
    public enum State {
        IDLE,
        PLAYING,
        PAUSED,
        STOPPED
    }

    /**
     * Starts idle; bind() reads this together with video on every redraw.
     */
    private State state = State.IDLE;
    private Video video;
    private ImageView imageView;
    private TextView titleView;
    private View playButton;
    private PlayerView playerView;
    private PlaybackHelper playbackHelper;

    public static VideoHeaderFragment newInstance() {
        return new VideoHeaderFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_header, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        imageView = view.findViewById(R.id.headerImage);
        titleView = view.findViewById(R.id.headerTitle);
        playButton = view.findViewById(R.id.headerPlayButton);
        playButton.setOnClickListener(v -> onClickHeaderButton());
        CODESViewUtils.applyPressedEffect(playButton);
        playerView = view.findViewById(R.id.headerPlayer);
        // A new helper each time the view is made, released and dropped in onDestroyView, so calls
        // arriving between views skip it through the null checks.
        playbackHelper = new PlaybackHelper(requireContext(), playerView, this);
        // Draws at once so a video or state set before the view existed shows up.
        bind();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        playbackHelper.release();
        // Cleared so later stop, pause and resume calls from the activity, which check for null,
        // leave the released helper alone.
        playbackHelper = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ContentManager.getInstance().onCuesResult(requestCode, resultCode, data);
    }

    /**
     * Shows the section's header video at the size the activity gave the header; a section without
     * one stops the header.
     */
    public void updateSection(Section section, Size size) {
        // The section may be null in the log, but size is read without a check, so it must be
        // given.
        Timber.d("updateSection %s %dx%d", section != null ? section.getSection() : null, size.getWidth(), size.getHeight());
        Video headerVideo = ConfigurationManager.getSectionVideoHeader(section).orElse(null);
        if (headerVideo != null) {
            // A linear video put in the header keeps its place across sections; any other current
            // video is replaced by the section's header video and the state returns to IDLE.
            if (video == null || !ConfigurationManager.isLinearVideo(video)) {
                video = headerVideo;
                state = State.IDLE;
            }
        } else if (size.getHeight() <= 0) {
            stopVideo();
        }
        bind();
    }

    public void updateVideo(Video video) {
        // Replaces whatever is shown, even a playing video, and goes back to idle.
        this.video = video;
        state = State.IDLE;
        bind();
    }

    public void onClickHeaderButton() {
        if (video == null) {
            return;
        }
        // A linear video plays inline: PLAYING is set before bind so the player shows and the play
        // button hides.
        if (ConfigurationManager.isLinearVideo(video)) {
            state = State.PLAYING;
            if (playbackHelper != null) playbackHelper.play(video);
            bind();
        } else {
            // Other videos open through routing; the header's state stays as it was.
            RoutingManager.route(video);
        }
    }

    public void stopVideo() {
        // An idle header stays idle rather than becoming STOPPED; the helper is released in every
        // case.
        if (state != State.IDLE) {
            state = State.STOPPED;
        }
        if (playbackHelper != null) playbackHelper.release();
        bind();
    }

    public void pauseVideo() {
        // Only a playing header pauses; in any other state nothing happens, not even a redraw.
        if (state == State.PLAYING) {
            state = State.PAUSED;
            if (playbackHelper != null) playbackHelper.onPause();
            bind();
        }
    }

    public void resumeVideo() {
        if (state == State.PAUSED) {
            // Only a paused header resumes, so a stopped or idle one cannot start playing here.
            state = State.PLAYING;
            if (playbackHelper != null) playbackHelper.onResume();
            bind();
        }
    }

    public boolean checkState(State state) {
        // Lets the activity test the state without being handed it.
        return this.state == state;
    }

    /**
     * A playing header keeps playing; any other state goes back to idle.
     */
    public void resetState() {
        if (state != State.PLAYING) state = State.IDLE;
        bind();
    }

    @Override
    public void closePlayer() {
        // The helper has already released itself in close(), so marking it STOPPED hides the
        // player and brings back the play button.
        state = State.STOPPED;
        bind();
    }

    @Override
    public void showAds(Video content, List<Cue> cues) {
        // Started from this fragment so the result comes back to its onActivityResult.
        AdsActivity.startWith(this, ContentManager.REQUEST_CODE_ADS, content, cues);
    }

    /** The header shows no up next: the next video plays in it after the countdown. */
    @Override
    public void showUpNext(Video next, CODESContentObject[] suggested) {
    }

    @Override
    public void showCountdown(long secondsLeft) {
    }

    private void bind() {
        // Without a view nothing is drawn; video and state are kept and drawn in onViewCreated.
        if (getView() == null) {
            return;
        }
        if (video != null) {
            // The widescreen thumbnail is used when there is one, otherwise the ordinary
            // thumbnail.
            App.graph().imageManager().displayImage(video.getWidescreenThumbnailUrl() != null
                    ? video.getWidescreenThumbnailUrl() : video.getThumbnailUrl(), imageView);
            // While playing the title is formatted into the now-playing string; in any other state
            // it is the plain name.
            titleView.setText(state == State.PLAYING ? getString(R.string.rows_header_now_playing, video.getName()) : video.getName());
        }
        // The play button shows for a set video in every state but PLAYING, so a paused or stopped
        // header can be started again.
        CODESViewUtils.setVisibility(playButton, video != null && state != State.PLAYING ? View.VISIBLE : View.GONE);
        // The player stays visible while paused so the stopped frame remains on screen.
        CODESViewUtils.setVisibility(playerView, state == State.PLAYING || state == State.PAUSED ? View.VISIBLE : View.GONE);
    }
}
