/*
 * Loads a strip of thumbnail frames from a video file off the main thread, sized so that, laid
 * side by side at the given view height, they cover at least the given view width.
 * loadInBackground reads the video's size and duration, derives the thumbnail width and how many
 * thumbnails are needed, then samples frames at even time steps through one
 * MediaMetadataRetriever. It picks the scaling helper by API level, and the list is delivered
 * through the AsyncTaskLoader machinery, or null when any step fails.
 */
package com.prinorix.videorecording.trim;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class FrameExtractLoader extends AsyncTaskLoader<List<Bitmap>> {

    public static final int ID = 69485;

    private static final String TAG = "FEL";

    static final String KEY_VIDEO_PATH = "key_video_path";
    static final String KEY_VIEW_WIDTH = "key_view_width";
    static final String KEY_VIEW_HEIGHT = "key_view_height";

    private int viewWidth;
    private int viewHeight;
    private String videoPath;

    /**
     * Only stores the target strip size in pixels and the video path; no decoding happens until
     * loadInBackground runs.
     */
    FrameExtractLoader(Context context, int viewWidth, int viewHeight, String videoPath) {
        super(context);
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.videoPath = videoPath;
    }

    @Override
    public List<Bitmap> loadInBackground() {
        MediaMetadataRetriever metaRetriever = null;
        Timber.d("loader start loading in bg");
        List<Bitmap> payload = new ArrayList<>();

        try {
            int picRealWidth;
            long videoSampleDuration;

            {
                metaRetriever = new MediaMetadataRetriever();
                metaRetriever.setDataSource(videoPath);
                String picRealHeightStr = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                String picRealWidthStr = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String videoDurationStr = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                Timber.d("video resolution: " + picRealWidthStr + "x" + picRealHeightStr);
                Timber.d("video duration: " + videoDurationStr + " ms");

                picRealWidth = Integer.parseInt(picRealWidthStr);
                int picRealHeight = Integer.parseInt(picRealHeightStr);

                int videoDuration = Integer.parseInt(videoDurationStr);

                // Scale factor that maps the video height onto the view height; the width is
                // multiplied by the same factor so thumbnails keep the video's aspect ratio, and a
                // result of 0 makes the count division below throw, which the catch turns into
                // null.
                double heightDiff = viewHeight / (double) picRealHeight;
                Timber.d("diff Y: %s", heightDiff);

                picRealWidth = (int) (picRealWidth * heightDiff);
                //shrinked width
                Timber.d("req pic width: %s", picRealWidth);

                //by +1 We accounting that viewWidth not always dividable by miniPicWidth
                int requiredPictureCount = (viewWidth / picRealWidth) + 1;

                // Even time step in microseconds, the unit the retriever takes; the milliseconds
                // are divided first with integer division. Example: a 1920x1080 video of 12000 ms
                // shown at height 108 gives factor 0.1 and width 192; a 1000 px view needs
                // 1000/192+1 = 6 pictures, so the step is 2000 ms, i.e. 2,000,000 us.
                videoSampleDuration = TimeUnit.MICROSECONDS.convert(videoDuration / requiredPictureCount, TimeUnit.MILLISECONDS);
                Timber.d("Pic fit count: %s", requiredPictureCount);
                long dur = 0;


                // The bound is inclusive, so count+1 frames are taken; in the example that is 7
                // frames at 0, 2 s, and so on up to 12 s.
                for (int i = 0; i <= requiredPictureCount; i++) {
                    Timber.d("get frame at: %s", dur);
                    Bitmap frame;
                    // getScaledFrameAtTime exists only from API 27, so older devices decode a full
                    // frame and scale it here.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                        frame = createMiniFrame(metaRetriever, dur, picRealWidth, viewHeight);
                    } else {
                        frame = createMiniFramePreO_MR1(metaRetriever, dur, picRealWidth, viewHeight);

                    }
                    dur += videoSampleDuration;
                    payload.add(frame);
                }

                // Released on the success path too, once every frame has been taken.
                metaRetriever.release();
            }

            //returns the result
            return payload;

        } catch (Exception e) {
            // Any failure, such as absent metadata making parseInt throw or an unreadable path,
            // delivers null rather than a partial list, and the retriever is released.
            Timber.e(e);
            try { if (metaRetriever != null) metaRetriever.release(); } catch (Exception ignored) { }
        }
        return null;
    }

    /**
     * Called only if SDK>=O_MR1 (API 27)
     *
     * @param metaRetriever - media metadata retriever
     * @param timeUs        - time in us
     * @param scaledWidth   - required width
     * @param height        - required height
     * @return the scaled frame
     */
    private Bitmap createMiniFrame(MediaMetadataRetriever metaRetriever, long timeUs, int scaledWidth, int height) {
        // OPTION_CLOSEST_SYNC picks the sync frame nearest timeUs, and the platform scales it to
        // fit within scaledWidth by height while keeping its aspect ratio.
        return metaRetriever.getScaledFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, scaledWidth, height);
    }

    /**
     * Decodes the full-resolution frame at timeUs, stretches it to exactly scaledWidth by height
     * without filtering, then recycles the large frame so its memory is freed at once.
     */
    private Bitmap createMiniFramePreO_MR1(MediaMetadataRetriever metaRetriever, long timeUs, int scaledWidth, int height){
        Bitmap preScaledFrame = metaRetriever.getFrameAtTime(timeUs);
        Bitmap scaledFrame = Bitmap.createScaledBitmap(preScaledFrame, scaledWidth, height, false);
        preScaledFrame.recycle();
        return scaledFrame;
    }

}
