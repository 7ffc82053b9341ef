package com.prinorix.ui.assets.show;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.Video;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.network.ContentResponseContainer;
import com.prinorix.network.RequestExecutor.DataRequestParameters;
import com.prinorix.network.content.DataContent;
import com.prinorix.network.exception.DataRequestException;
import com.prinorix.network.request.ApiRequest;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * The detail screen of a show, collection or playlist: its header (picture, title, description) and the
 * list of its videos, loaded page by page from the server ("videos" whose parentId is the object's id).
 * A video tapped in the list is routed.
 */
public abstract class BaseShowAssetsFragment extends Fragment {

    protected static final String ARG_OBJECT = "object";
    protected static final String ARG_SHOW_HEADER = "show_header";
    protected static final String ARG_PLAY_FIRST = "play_first";

    protected CODESContentObject contentObject;
    private final List<Video> videos = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    protected static <T extends BaseShowAssetsFragment> T withArguments(T fragment, CODESContentObject object,
                                                                       boolean showHeader, boolean playFirst) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_OBJECT, object);
        args.putBoolean(ARG_SHOW_HEADER, showHeader);
        args.putBoolean(ARG_PLAY_FIRST, playFirst);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentObject = (CODESContentObject) requireArguments().getSerializable(ARG_OBJECT);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_assets, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (contentObject == null) {
            return;
        }
        if (requireArguments().getBoolean(ARG_SHOW_HEADER)) {
            App.graph().imageManager().displayImage(contentObject.getThumbnailUrl(), (ImageView) view.findViewById(R.id.assets_image));
            ((TextView) view.findViewById(R.id.assets_description)).setText(contentObject.getDescription());
        } else {
            view.findViewById(R.id.assets_image).setVisibility(View.GONE);
        }
        ((TextView) view.findViewById(R.id.assets_title)).setText(contentObject.getName());
        ListView list = view.findViewById(R.id.assets_list);
        list.setVisibility(View.VISIBLE);
        adapter = new ArrayAdapter<>(view.getContext(), R.layout.item_misc_text, R.id.misc_item_text);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, v, position, id) -> RoutingManager.route(videos.get(position)));
        if (videos.isEmpty()) {
            loadPage(0);
        } else {
            showVideos();
        }
    }

    protected String getItemText(Video video) {
        return video.getName();
    }

    private void loadPage(int start) {
        DataRequestParameters parameters = new DataRequestParameters()
                .setStartIndex(start)
                .addParameter("parentId", contentObject.getId());
        App.graph().requestExecutor().<Video>loadDataAsync(new ApiRequest("videos", "GET"), parameters, Video.class,
                this::onPageLoaded);
    }

    private void onPageLoaded(ContentResponseContainer<Video> container) {
        try {
            DataContent<Video> data = container.getData();
            videos.addAll(data.getObjects());
            if (!isAdded()) {
                return;
            }
            showVideos();
            if (videos.size() < data.getTotalResults() && !data.getObjects().isEmpty()) {
                loadPage(videos.size());
            } else if (requireArguments().getBoolean(ARG_PLAY_FIRST) && !videos.isEmpty()) {
                RoutingManager.route(videos.get(0));
            }
        } catch (DataRequestException e) {
            Timber.w("videos of %s not loaded: %s", contentObject.getId(), e.getMessage());
        }
    }

    private void showVideos() {
        if (adapter != null) {
            adapter.clear();
            for (Video video : videos) {
                adapter.add(getItemText(video));
            }
        }
    }
}
