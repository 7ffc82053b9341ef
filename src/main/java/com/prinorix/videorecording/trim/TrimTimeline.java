package com.prinorix.videorecording.trim;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Loader;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

/**
 * The trim timeline of a recording screen: the frames of a video, loaded by FrameExtractLoader at
 * the timeline's height, side by side across its width. A video that cannot be read shows none.
 */
public class TrimTimeline implements LoaderManager.LoaderCallbacks<List<Bitmap>> {
    private final Activity activity;
    private final LinearLayout timeline;

    public TrimTimeline(Activity activity, LinearLayout timeline) {
        this.activity = activity;
        this.timeline = timeline;
    }

    /**
     * Loads the frames once the timeline is laid out; they replace those of an earlier video.
     */
    public void load(String videoPath) {
        timeline.post(() -> {
            Bundle args = new Bundle();
            args.putString(FrameExtractLoader.KEY_VIDEO_PATH, videoPath);
            args.putInt(FrameExtractLoader.KEY_VIEW_WIDTH, timeline.getWidth());
            args.putInt(FrameExtractLoader.KEY_VIEW_HEIGHT, timeline.getHeight());
            activity.getLoaderManager().restartLoader(FrameExtractLoader.ID, args, this).forceLoad();
        });
    }

    @Override
    public Loader<List<Bitmap>> onCreateLoader(int id, Bundle args) {
        return new FrameExtractLoader(activity, args.getInt(FrameExtractLoader.KEY_VIEW_WIDTH),
                args.getInt(FrameExtractLoader.KEY_VIEW_HEIGHT), args.getString(FrameExtractLoader.KEY_VIDEO_PATH));
    }

    @Override
    public void onLoadFinished(Loader<List<Bitmap>> loader, List<Bitmap> frames) {
        timeline.removeAllViews();
        if (frames == null) {
            return;
        }
        for (Bitmap frame : frames) {
            ImageView view = new ImageView(activity);
            view.setImageBitmap(frame);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            timeline.addView(view);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<Bitmap>> loader) {
        timeline.removeAllViews();
    }
}
