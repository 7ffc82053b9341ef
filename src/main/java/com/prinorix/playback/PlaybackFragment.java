package com.prinorix.playback;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.prinorix.R;
import com.prinorix.entity.Video;
import com.prinorix.livedata.PlayingContentLiveData;

import timber.log.Timber;

/**
 * Plays a video full size from a start position (seconds) with the platform video view; while it plays the
 * video is the playing item. It closes at the end, on an error and on cancel().
 */
public class PlaybackFragment extends Fragment {

    private static final String ARG_VIDEO = "video";
    private static final String ARG_START_SECONDS = "start_seconds";

    private VideoView videoView;

    public static Fragment newInstance(Video video, int startSeconds) {
        PlaybackFragment fragment = new PlaybackFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_VIDEO, video);
        args.putInt(ARG_START_SECONDS, startSeconds);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_playback, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Video video = (Video) requireArguments().getSerializable(ARG_VIDEO);
        videoView = view.findViewById(R.id.playback_video);
        if (video == null || video.getPlaybackUrl() == null) {
            cancel();
            return;
        }
        videoView.setMediaController(new MediaController(view.getContext()));
        videoView.setOnCompletionListener(mp -> cancel());
        videoView.setOnErrorListener((mp, what, extra) -> {
            Timber.w("playback error %d %d", what, extra);
            cancel();
            return true;
        });
        videoView.setVideoURI(Uri.parse(video.getPlaybackUrl()));
        videoView.seekTo(requireArguments().getInt(ARG_START_SECONDS) * 1000);
        videoView.start();
        PlayingContentLiveData.instance().setCurrentItem(video);
    }

    @Override
    public void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        videoView.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        videoView.stopPlayback();
        PlayingContentLiveData.instance().setCurrentItem(null);
    }

    /**
     * Stops playback and closes the player.
     */
    public void cancel() {
        if (getActivity() instanceof PlaybackActivity) {
            getActivity().finish();
        } else if (isAdded()) {
            requireFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
