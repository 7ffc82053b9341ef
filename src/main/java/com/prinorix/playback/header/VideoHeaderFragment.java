package com.prinorix.playback.header;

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
import com.prinorix.entity.Video;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Section;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.utils.CODESViewUtils;
import com.prinorix.utils.Size;

import timber.log.Timber;

/**
 * The header above a section: the section's header video (or the linear video put here) as its
 * image and title with a play button, sized by the main activity per section. A linear video is
 * played here (the header's state); any other video is routed to the player.
 */
public class VideoHeaderFragment extends Fragment {

    public enum State {
        IDLE,
        PLAYING,
        PAUSED,
        STOPPED
    }

    private State state = State.IDLE;
    private Video video;
    private ImageView imageView;
    private TextView titleView;
    private View playButton;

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
        bind();
    }

    /**
     * Shows the section's header video at the size the activity gave the header; a section without
     * one stops the header.
     */
    public void updateSection(Section section, Size size) {
        Timber.d("updateSection %s %dx%d", section != null ? section.getSection() : null, size.getWidth(), size.getHeight());
        Video headerVideo = ConfigurationManager.getSectionVideoHeader(section).orElse(null);
        if (headerVideo != null) {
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
        this.video = video;
        state = State.IDLE;
        bind();
    }

    public void onClickHeaderButton() {
        if (video == null) {
            return;
        }
        if (ConfigurationManager.isLinearVideo(video)) {
            state = State.PLAYING;
            bind();
        } else {
            RoutingManager.route(video);
        }
    }

    public void stopVideo() {
        if (state != State.IDLE) {
            state = State.STOPPED;
        }
        bind();
    }

    public void pauseVideo() {
        if (state == State.PLAYING) {
            state = State.PAUSED;
            bind();
        }
    }

    public void resumeVideo() {
        if (state == State.PAUSED) {
            state = State.PLAYING;
            bind();
        }
    }

    public boolean checkState(State state) {
        return this.state == state;
    }

    public void resetState() {
        state = State.IDLE;
        bind();
    }

    private void bind() {
        if (getView() == null) {
            return;
        }
        if (video != null) {
            App.graph().imageManager().displayImage(video.getWidescreenThumbnailUrl() != null
                    ? video.getWidescreenThumbnailUrl() : video.getThumbnailUrl(), imageView);
            titleView.setText(state == State.PLAYING ? getString(R.string.rows_header_now_playing, video.getName()) : video.getName());
        }
        CODESViewUtils.setVisibility(playButton, video != null && state != State.PLAYING ? View.VISIBLE : View.GONE);
    }
}
