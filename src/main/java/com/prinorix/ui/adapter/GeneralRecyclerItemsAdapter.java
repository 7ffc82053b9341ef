/*
 * Chooses one of four holder types for each item from its class and the AdapterParameters, then
 * creates the matching holder with Arguments built from those parameters. Binding runs the base
 * adapter's update first, and then sizes the cell to the thumbnail width that the holder has just
 * set.
 */
package com.prinorix.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.prinorix.R;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.Video;
import com.prinorix.entity.social.Comment;
import com.prinorix.ui.adapter.holder.Arguments;
import com.prinorix.ui.adapter.holder.BaseItemViewHolder;
import com.prinorix.ui.adapter.holder.CommentViewHolder;
import com.prinorix.ui.adapter.holder.EpisodeViewHolder;
import com.prinorix.ui.adapter.holder.VideoDetailsViewHolder;
import com.prinorix.ui.adapter.holder.VideoWithProgressViewHolder;

/**
 * The items of a row: videos as detail cells or with their progress below when the parameters ask
 * for it, comments as comment rows, everything else as a thumbnail with its title.
 */
public class GeneralRecyclerItemsAdapter extends BaseItemsAdapter {

    /**
     * View type ids. They only need to be distinct, because getItemViewType and onCreateViewHolder
     * are the only code that reads them.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_VIDEO_DETAILS = 1;
    private static final int TYPE_VIDEO_PROGRESS = 2;
    private static final int TYPE_COMMENT = 3;

    protected final AdapterParameters parameters;

    protected GeneralRecyclerItemsAdapter(Listener listener, AdapterParameters parameters) {
        super(listener);
        this.parameters = parameters;
    }

    public static GeneralRecyclerItemsAdapter newInstance(Listener listener, AdapterParameters parameters) {
        return new GeneralRecyclerItemsAdapter(listener, parameters);
    }

    @Override
    public int getItemViewType(int position) {
        // Checks run in order: comments win over everything else, and when both video flags are
        // set, the detail cell wins over the progress cell. A video with neither flag set gets the
        // plain TYPE_ITEM cell.
        CODESContentObject item = getItem(position);
        if (item instanceof Comment) {
            return TYPE_COMMENT;
        } else if (item instanceof Video && parameters.isShowVideoDetails()) {
            return TYPE_VIDEO_DETAILS;
        } else if (item instanceof Video && parameters.isShowDetailsBellow()) {
            return TYPE_VIDEO_PROGRESS;
        }
        return TYPE_ITEM;
    }

    @NonNull
    @Override
    public BaseItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_COMMENT:
                return new CommentViewHolder(arguments(inflater.inflate(R.layout.item_comment, parent, false)));
            case TYPE_VIDEO_DETAILS:
                return new VideoDetailsViewHolder(arguments(inflater.inflate(R.layout.item_video_details, parent, false)));
            // The progress holder and the default holder inflate the same item_episode layout.
            // Only the holder class differs.
            case TYPE_VIDEO_PROGRESS:
                return new VideoWithProgressViewHolder(arguments(inflater.inflate(R.layout.item_episode, parent, false)));
            default:
                return new EpisodeViewHolder(arguments(inflater.inflate(R.layout.item_episode, parent, false)));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseItemViewHolder holder, int position) {
        // super must run first, because holder.update (in EpisodeViewHolder) sets the item_layout
        // width that the lines below copy.
        super.onBindViewHolder(holder, position);
        // A cell is as wide as its thumbnail, so titles and details wrap under it.
        View thumbnail = holder.itemView.findViewById(R.id.item_layout);
        // Only a real pixel width is copied. MATCH_PARENT (-1) and WRAP_CONTENT (-2) are not
        // positive, so the cell keeps its own width in those cases.
        if (thumbnail != null && thumbnail.getLayoutParams().width > 0) {
            holder.itemView.getLayoutParams().width = thumbnail.getLayoutParams().width;
        }
    }

    /**
     * Each holder receives a fresh Arguments, while all of them share this adapter's listener and
     * parameter values. The holder's type is left at its default for the holder's constructor to
     * set.
     */
    private Arguments arguments(View view) {
        return new Arguments(view, listener)
                .setScaleFactor(parameters.getScaleFactor())
                .setAssets(parameters.isInAssets())
                .setForceWideScreen(parameters.isWideScreenMode())
                .setInCollection(parameters.isInCollection());
    }
}
