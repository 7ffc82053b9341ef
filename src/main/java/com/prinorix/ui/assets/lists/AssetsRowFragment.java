/*
 * Row of an assets screen that loads its videos in one of two ways, chosen by its arguments. With
 * a parent id it sends a "videos" GET page by page for the children of that parent; otherwise it
 * asks the API client for suggestions for the stored video. Both paths end in onDataReceived, so
 * the base row handles results and errors the same way.
 */
package com.prinorix.ui.assets.lists;

import android.os.Bundle;

import com.prinorix.app.App;
import com.prinorix.entity.CODESObject;
import com.prinorix.entity.Video;
import com.prinorix.manager.configuration.Row;
import com.prinorix.network.ContentResponseContainer;
import com.prinorix.network.RequestExecutor.DataRequestParameters;
import com.prinorix.network.content.DataContent;
import com.prinorix.network.exception.DataRequestException;
import com.prinorix.network.request.ApiRequest;
import com.prinorix.ui.base.rows.RowFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A row of an assets screen (row section "assets"): the videos whose parent is the given object,
 * page by page, or without a parent the suggestions the server gives for the video.
 */
public class AssetsRowFragment extends RowFragment {

    private static final String PARAM_PARENT_ID = "param_parent_id";
    private static final String PARAM_VIDEO = "param_video";

    /**
     * The row is built here rather than taken from configuration: section "assets", the given
     * title, title shown; when both are set, parentId wins over video in sendRequest.
     */
    public static AssetsRowFragment newInstance(String title, String parentId, Video video) {
        Row row = new Row();
        row.setSection("assets");
        row.setTitle(title);
        AssetsRowFragment fragment = new AssetsRowFragment();
        Bundle args = new Bundle();
        args.putSerializable(PARAM_ROW, row);
        args.putBoolean(PARAM_IS_ENABLE_TITLE, true);
        args.putString(PARAM_PARENT_ID, parentId);
        args.putSerializable(PARAM_VIDEO, video);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void sendRequest(int startIndex) {
        String parentId = requireArguments().getString(PARAM_PARENT_ID);
        if (parentId != null) {
            App.graph().requestExecutor().loadDataAsync(new ApiRequest("videos", "GET"),
                    new DataRequestParameters().setStartIndex(startIndex).addParameter("parentId", parentId), this::onDataReceived);
            return;
        }
        Video video = (Video) requireArguments().getSerializable(PARAM_VIDEO);
        // The suggestions path ignores startIndex and fetches in a single call.
        App.graph().apiClient().getSuggestionsForVideo(video, null, null, 0, container -> {
            try {
                // Copied into an ArrayList so the list handed on can be changed; the count passed
                // along is its size.
                List<CODESObject> items = new ArrayList<>(Arrays.asList(container.getData().getSuggestedContent()));
                onDataReceived(new ContentResponseContainer<>(new DataContent<>(items, items.size(), 0)));
            } catch (DataRequestException e) {
                // A failure goes to the same callback, inside an error container.
                onDataReceived(new ContentResponseContainer<>(e));
            }
        });
    }
}
