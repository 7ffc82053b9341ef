package com.prinorix.playback;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.prinorix.R;
import com.prinorix.entity.Video;
import com.prinorix.entity.cues.Cue;
import com.prinorix.manager.ContentManager;
import com.prinorix.playback.helpers.PlaybackHelper;
import com.prinorix.ui.video.AdsActivity;

import java.util.List;

/**
 * Plays a video full size from a start position (seconds) through PlaybackHelper: ads at its cues, then the
 * up-next countdown to the next video. It closes when playback is done and on cancel().
 */
public class PlaybackFragment extends Fragment implements PlaybackHelper.Host {

    private static final String ARG_VIDEO = "video";
    private static final String ARG_START_SECONDS = "start_seconds";

    private PlaybackHelper playbackHelper;
    private TextView upNextView;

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
        upNextView = view.findViewById(R.id.playback_up_next);
        if (video == null || video.getPlaybackUrl() == null) {
            cancel();
            return;
        }
        video.setLastWatchedMillis(requireArguments().getInt(ARG_START_SECONDS) * 1000L);
        playbackHelper = new PlaybackHelper(requireContext(), view.findViewById(R.id.playback_player), this);
        playbackHelper.play(video);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (playbackHelper != null) playbackHelper.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (playbackHelper != null) playbackHelper.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (playbackHelper != null) playbackHelper.release();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ContentManager.getInstance().onCuesResult(requestCode, resultCode, data);
    }

    /**
     * Stops playback and closes the player.
     */
    public void cancel() {
        if (playbackHelper != null) playbackHelper.release();
        if (getActivity() instanceof PlaybackActivity) {
            getActivity().finish();
        } else if (isAdded()) {
            requireFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Override
    public void closePlayer() {
        cancel();
    }

    @Override
    public void showAds(Video content, List<Cue> cues) {
        AdsActivity.startWith(this, ContentManager.REQUEST_CODE_ADS, content, cues);
    }

    @Override
    public void showUpNext(Video next, long secondsLeft) {
        upNextView.setVisibility(next == null ? View.GONE : View.VISIBLE);
        if (next != null) upNextView.setText(getString(R.string.suggestion_up_next) + ": " + next.getName() + " (" + secondsLeft + ")");
    }
}
