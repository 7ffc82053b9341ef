/*
 * Shows one episode from the Video passed in the fragment arguments: its picture, title,
 * description, a play button, and a nested row fragment. The video is read in onCreate and the
 * views are filled in onViewCreated. The row lists the parent's episodes when the video has a
 * parent id, and suggestions for the video otherwise.
 */
package com.prinorix.ui.assets.episode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.entity.Video;
import com.prinorix.ui.CODESMainActivity;
import com.prinorix.ui.assets.lists.AssetsRowFragment;

/**
 * The detail screen of an episode: its picture, title, description, a play button that opens it
 * through the main screen, and a row of the parent's episodes, or else of the suggestions for it.
 */
public abstract class BaseEpisodeAssetsFragment extends Fragment {

    protected static final String ARG_VIDEO = "video";

    protected Video video;

    /**
     * Video is stored as a Serializable, so the fragment can rebuild it from its arguments after
     * being recreated.
     */
    protected static <T extends BaseEpisodeAssetsFragment> T withVideo(T fragment, Video video) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_VIDEO, video);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the video stays null, and onViewCreated then leaves the inflated
        // layout unfilled.
        video = getArguments() != null ? (Video) getArguments().getSerializable(ARG_VIDEO) : null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_assets, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (video == null) {
            return;
        }
        // Only a null wide-screen URL falls back to the regular thumbnail; an empty wide URL is
        // still used as is.
        App.graph().imageManager().displayImage(video.getWidescreenThumbnailUrl() != null
                ? video.getWidescreenThumbnailUrl() : video.getThumbnailUrl(), view.findViewById(R.id.assets_image));
        ((TextView) view.findViewById(R.id.assets_title)).setText(video.getName());
        ((TextView) view.findViewById(R.id.assets_description)).setText(video.getDescription());
        View play = view.findViewById(R.id.assets_play);
        play.setVisibility(View.VISIBLE);
        // The cast requires the host activity to be CODESMainActivity. Any other host throws
        // ClassCastException when play is tapped.
        play.setOnClickListener(v -> ((CODESMainActivity) requireActivity()).openEpisode(video));
        // After recreation the child manager restores the row fragment on its own, so adding one
        // unconditionally would stack a second row in the container.
        if (getChildFragmentManager().findFragmentById(R.id.assets_rows) == null) {
            getChildFragmentManager().beginTransaction().add(R.id.assets_rows, video.getParentId() != null
                    ? AssetsRowFragment.newInstance(getString(R.string.rows_episodes_title), video.getParentId(), null)
                    : AssetsRowFragment.newInstance(getString(R.string.assets_suggestions), null, video)).commit();
        }
    }
}
