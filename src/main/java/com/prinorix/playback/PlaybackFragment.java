/*
 * Hosts a full-screen PlaybackHelper: onViewCreated reads the video and start seconds from the
 * arguments, builds the helper on the player view, wires the up-next buttons and suggestion list
 * to it, and starts playback. The helper calls back through the Host methods to show ads, the
 * up-next panel and its countdown, and to close. The lifecycle callbacks pause, resume and release
 * the helper, and ad results come back through onActivityResult to ContentManager. Closing
 * finishes PlaybackActivity, or removes only this fragment when another activity holds it.
 */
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.Video;
import com.prinorix.entity.cues.Cue;
import com.prinorix.manager.ContentManager;
import com.prinorix.manager.thumbnail.ThumbnailFormat;
import com.prinorix.playback.helpers.PlaybackHelper;
import com.prinorix.ui.adapter.FinishVideoItemsAdapter;
import com.prinorix.ui.view.custom.RoundRectLayout;
import com.prinorix.ui.video.AdsActivity;
import com.prinorix.video.PlayerView;

import java.util.Arrays;
import java.util.List;

/**
 * Plays a video full size through PlaybackHelper, from a start position in seconds (0: where it was left):
 * ads at its cues, then up next: the next video with the countdown to it and the suggestions to pick from,
 * rewind and home. It closes when playback is done and on cancel().
 */
public class PlaybackFragment extends Fragment implements PlaybackHelper.Host {

    private static final String ARG_VIDEO = "video";
    private static final String ARG_START_SECONDS = "start_seconds";

    private PlaybackHelper playbackHelper;
    private View upNextView;
    private FinishVideoItemsAdapter suggestionsAdapter;

    /**
     * A start above 0 seconds overrides the video's saved position; 0 or less keeps the saved one.
     */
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
        // A missing video or one without a playback URL closes at once, before playbackHelper
        // exists; it stays null, which is why the lifecycle methods below check it.
        if (video == null || video.getPlaybackUrl() == null) {
            cancel();
            return;
        }
        int startSeconds = requireArguments().getInt(ARG_START_SECONDS);
        // For example 90 seconds becomes 90000 ms; the long multiplication keeps large values from
        // overflowing int.
        if (startSeconds > 0) video.setLastWatchedMillis(startSeconds * 1000L);
        PlayerView playerView = view.findViewById(R.id.playback_player);
        // Set before the helper is built, since PlaybackHelper.play reads the view's format when
        // it sets up its VideoHelper.
        playerView.updateVideoSizeFormat(VideoSizeFormat.FULL_SCREEN);
        playbackHelper = new PlaybackHelper(requireContext(), playerView, this);
        RecyclerView suggested = view.findViewById(R.id.rvSuggested);
        suggested.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false));
        // A tapped suggestion goes to pick: a video plays in this player, other content is routed
        // and the player closes.
        suggestionsAdapter = new FinishVideoItemsAdapter(playbackHelper::pick);
        suggested.setAdapter(suggestionsAdapter);
        ((RoundRectLayout) view.findViewById(R.id.nextImViewContainer)).setAspectRatio(ThumbnailFormat.getDefaultAspectRatio());
        view.findViewById(R.id.view_continue_watching).setOnClickListener(v -> playbackHelper.playNext());
        view.findViewById(R.id.view_rewind).setOnClickListener(v -> playbackHelper.replay());
        view.findViewById(R.id.btnHome).setOnClickListener(v -> playbackHelper.close());
        // Last, after every button and the adapter are wired, because play starts the cue loading
        // or the video, whose callbacks reach this fragment's Host methods.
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
        // AdsActivity was started with REQUEST_CODE_ADS in showAds, so its result returns here and
        // is passed on to ContentManager, as the Host contract requires.
        ContentManager.getInstance().onCuesResult(requestCode, resultCode, data);
    }

    /**
     * Stops playback and closes the player.
     */
    public void cancel() {
        // Released before leaving so the player and the up-next countdown stop even while the
        // activity is still finishing.
        if (playbackHelper != null) playbackHelper.release();
        // In PlaybackActivity the whole activity closes; elsewhere only this fragment is removed,
        // and only while it is still added, with state loss allowed so removal works after state
        // was saved.
        if (getActivity() instanceof PlaybackActivity) {
            getActivity().finish();
        } else if (isAdded()) {
            requireFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Override
    public void closePlayer() {
        // The helper reports it is done (end, home, offline, an ad click), so the screen closes
        // the same way as cancel().
        cancel();
    }

    @Override
    public void showAds(Video content, List<Cue> cues) {
        // Started from this fragment so the result lands in its onActivityResult.
        AdsActivity.startWith(this, ContentManager.REQUEST_CODE_ADS, content, cues);
    }

    @Override
    public void showUpNext(Video next, CODESContentObject[] suggested) {
        // A null next hides the panel; the helper sends null before it plays another video or
        // replays this one.
        upNextView.setVisibility(next == null ? View.GONE : View.VISIBLE);
        if (next == null) return;
        ((TextView) upNextView.findViewById(R.id.tvNameEpisode)).setText(next.getName());
        ((TextView) upNextView.findViewById(R.id.tvDescriptionEpisode)).setText(next.getDescription());
        App.graph().imageManager().displayImage(next.getThumbnailUrl(), upNextView.findViewById(R.id.imageView1));
        // The helper sends null suggestions only together with a null next video, which returned
        // above, so asList gets an array here.
        suggestionsAdapter.updateData(Arrays.asList(suggested));
    }

    @Override
    public void showCountdown(long secondsLeft) {
        ((TextView) upNextView.findViewById(R.id.view_time)).setText(String.valueOf(secondsLeft));
    }
}
