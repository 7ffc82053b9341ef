/*
 * Shows the screen that follows a finished video. onCreate reads the video and playback figures
 * from the intent, counts an autoplay, logs the finish, asks the API for suggestions and styles
 * views from theme and fonts. When suggestions arrive, processSuggestions fills a horizontal list,
 * shows the next episode and starts a countdown; when it ends, TimeCounter either autoplays the
 * next episode or resets the autoplay counter and closes. Rewind, continue and suggestion picks
 * hand content to RoutingManager.addRoute and finish, and every way out calls destroyTimer first,
 * so no countdown outlives the screen.
 */
package com.prinorix.ui.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.Video;
import com.prinorix.livedata.UserInfoLiveData;
import com.prinorix.livedata.VideoServiceLiveData;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.manager.thumbnail.ThumbnailFormat;
import com.prinorix.network.ResponseContainer;
import com.prinorix.network.content.VideoSuggestionsContent;
import com.prinorix.network.exception.DataRequestException;
import com.prinorix.ui.BaseAppCompatActivity;
import com.prinorix.ui.adapter.FinishVideoItemsAdapter;
import com.prinorix.ui.view.custom.RoundRectLayout;
import com.prinorix.utils.CODESViewUtils;
import com.prinorix.utils.FontManager;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import java8.util.Optional;

import timber.log.Timber;

public class VideoSuggestionActivity extends BaseAppCompatActivity {
    private static final String PARAM_EPISODE = "param_episode";
    private static final String PARAM_PARENT_ID = "param_parent_id";
    private static final String PARAM_VIDEO_ENCODING = "video_encoding";
    private static final String PARAM_DELIVERY_FORMAT = "delivery_format";
    /**
     * Ten seconds, 10000 ms, used when the service gives no positive countdown.
     */
    private static final int DEFAULT_TIME = (int) TimeUnit.SECONDS.toMillis(10);
    private FinishVideoItemsAdapter adapter;
    private Video currentVideo;
    /**
     * Stays null until suggestions name a next episode; until then continue and autoplay play
     * nothing.
     */
    private Video nextVideo = null;
    private ImageView nextImageView;
    private TextView nameView;
    private TextView descriptionView;
    private TextView timeView;
    private View continueWatchingView;
    private TimeCounter countDownTimer = null;
    protected boolean italicContentFontsEnabled;
    private FontManager.Font primaryFont;
    private FontManager.Font secondaryFont;
    private FontManager.Font primaryItalicFont;
    private FontManager.Font secondaryItalicFont;
    private Optional<Theme> theme = ConfigurationManager.getTheme();
    protected int textColor;

    /**
     * The video travels as a Serializable extra, and duration and lastWatched as strings that
     * onCreate parses with Integer.parseInt, so they must hold integers.
     */
    public static void startActivity(Activity activity, Video video, String deliveryFormat, String videoEncoding, String duration,
                                     String lastWatched, String parentId) {
        Intent intent = new Intent(activity, VideoSuggestionActivity.class);
        intent.putExtra(PARAM_EPISODE, video);
        intent.putExtra(PARAM_DELIVERY_FORMAT, deliveryFormat);
        intent.putExtra(PARAM_VIDEO_ENCODING, videoEncoding);
        // These two keys are literals that onCreate must read back with the same spelling.
        intent.putExtra("duration", duration);
        intent.putExtra("last_watched", lastWatched);
        intent.putExtra(PARAM_PARENT_ID, parentId);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_video_suggestion);
        // With no theme, text color is 0 and italics are off.
        textColor = theme.map(Theme::getTextColor).orElse(0);
        italicContentFontsEnabled = theme.map(Theme::isItalicContentFontsEnabled).orElse(false);
        primaryFont = App.graph().fontManager().getPrimaryFont();
        secondaryFont = App.graph().fontManager().getSecondaryFont();
        primaryItalicFont = App.graph().fontManager().getPrimaryItalicFont();
        secondaryItalicFont = App.graph().fontManager().getSecondaryItalicFont();

        currentVideo = (Video) getIntent().getSerializableExtra(PARAM_EPISODE);
        String deliveryFormat = getIntent().getStringExtra(PARAM_DELIVERY_FORMAT);
        String videoEncoding = getIntent().getStringExtra(PARAM_VIDEO_ENCODING);
        String duration = "0";
        String lastWatched = "0";
        // Without extras both figures stay "0", so parsing and logging still get integers.
        if (getIntent().getExtras() != null) {
            duration = getIntent().getExtras().getString("duration", "0");
            lastWatched = getIntent().getExtras().getString("last_watched", "0");
        }
        if (currentVideo != null) {
            // Each arrival on this screen adds to the autoplay count, which shouldAutoPlayVideo
            // consults when the countdown ends.
            VideoServiceLiveData.instance().incrementAutoPlays((int)currentVideo.getDuration());
            if (App.graph() != null && App.graph().apiClient() != null && currentVideo != null)
                App.graph().apiClient().getSuggestionsForVideo(currentVideo, deliveryFormat, videoEncoding, Integer.parseInt(lastWatched), c -> {
                    onSuggestionsLoaded(c);
                });
        }
        // Runs even when no video arrived; a non-integer string here throws NumberFormatException.
        App.graph().analyticsManager().logVideoFinished(Integer.parseInt(lastWatched), Integer.parseInt(duration));
        if (currentVideo != null) {
            String thumbnailUrl = currentVideo.getThumbnailUrl();
            // A non-empty widescreen thumbnail is preferred for the blurred background.
            if (!TextUtils.isEmpty(currentVideo.getWidescreenThumbnailUrl())) {
                thumbnailUrl = currentVideo.getWidescreenThumbnailUrl();
            }
            App.graph().imageManager().displayBlurImageWithPlaceholder(thumbnailUrl, findViewById(R.id.blurBackground), R.drawable.empty);
        }
        TextView tvAlsoBar = findViewById(R.id.tvAlsoBar);
        setUpTextView(tvAlsoBar);
        tvAlsoBar.setTextColor(Color.WHITE);
        nextImageView = findViewById(R.id.imageView1);
        nameView = findViewById(R.id.tvNameEpisode);
        setUpTitleView(nameView);
        descriptionView = findViewById(R.id.tvDescriptionEpisode);
        setUpSubtitleView(descriptionView);
        timeView = findViewById(R.id.view_time);
        setUpTextView(timeView);
        continueWatchingView = findViewById(R.id.view_continue_watching);


        // This runs after the view fields are assigned, because
        // the recycler setup and processSuggestions both use them.
        setUpNextContainer();
        setUpRecyclerView();
        setUpTextView(findViewById(R.id.view_title));
        // Rewind replays the current video; the home button behaves like back.
        setUpImageButton(R.id.view_rewind, R.drawable.rewind_button, v -> onClickRewindBtn());
        setUpImageButton(R.id.btnHome, R.drawable.exit_button_left, v -> onBackPressed());
        setUpRecyclerView();

    }

    private void setUpNextContainer() {
        RoundRectLayout nextImViewContainer = findViewById(R.id.nextImViewContainer);
        // Gives the next-episode container the default thumbnail shape before the image is loaded
        // into it.
        nextImViewContainer.setAspectRatio(ThumbnailFormat.getDefaultAspectRatio());
        boolean isRoundCorners = theme.map(Theme::isRoundCorners).orElse(false);
        int cornerRadius = theme.map(Theme::getContentThumbRadius).orElse(0);
        boolean addBorder = theme.map(Theme::isContentBorderEnabled).orElse(false);
        if (isRoundCorners) {
            nextImViewContainer.setCornerRadius(cornerRadius);
        }
        if (addBorder) {
            int color = theme.map(Theme::getContentBorderColor).orElse(0);
            int strokeWidth = theme.map(Theme::getContentBorderThicknessPx).orElse(0);
            // The border is drawn only if both color and thickness are nonzero; the thickness is
            // doubled, so 2 px becomes 4 px.
            if (color != 0 && strokeWidth != 0)
                nextImViewContainer.setBorderPx(color, strokeWidth * 2);
        }
    }

    private void setUpRecyclerView() {
        RecyclerView rvSuggested = findViewById(R.id.rvSuggested);
        rvSuggested.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvSuggested.setItemAnimator(new DefaultItemAnimator());
        rvSuggested.setHasFixedSize(true);
        rvSuggested.setDrawingCacheEnabled(true);
        // Tapping a suggestion routes to it and closes this screen.
        adapter = new FinishVideoItemsAdapter(object -> goToSuggest(object));
        rvSuggested.setAdapter(adapter);
    }

    private void setUpImageButton(int reference, @DrawableRes int resource, View.OnClickListener onClickListener) {
        ImageView imageButton = findViewById(reference);
        imageButton.setImageResource(resource);
        imageButton.setOnClickListener(onClickListener);
        CODESViewUtils.applyPressedEffect(imageButton);
    }

    private void setUpTextView(TextView textView) {
        textView.setTypeface(primaryFont.getTypeFace());
        // Sizes are applied in dip, taken from the font's own size.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, primaryFont.getSize());
        CODESViewUtils.setDefaultShadowLayer(textView);
    }

    private void setUpTitleView(TextView textView) {
        // Titles switch to the italic face when the theme turns italic content fonts on; size
        // still comes from the primary font.
        textView.setTypeface(italicContentFontsEnabled ? primaryItalicFont.getTypeFace() : primaryFont.getTypeFace());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, primaryFont.getSize());
        CODESViewUtils.setDefaultShadowLayer(textView);
    }

    protected void setUpSubtitleView(TextView textView) {
        // Subtitles use the secondary font's size and, when the theme enables italics, its italic
        // face.
        textView.setTypeface(italicContentFontsEnabled ? secondaryItalicFont.getTypeFace() : secondaryFont.getTypeFace());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, secondaryFont.getSize());
        CODESViewUtils.setDefaultShadowLayer(textView);
    }

    protected final void onClickRewindBtn() {
        Timber.d("onClickRewind");
        // Rewind routes back to the video that just ended.
        RoutingManager.addRoute(currentVideo);
        destroyTimer();
        finish();
    }

    protected final void startTimer() {
        Timber.d("start timer");
        Integer countdownTime = DEFAULT_TIME;
        // A positive service value replaces the default and is passed on as milliseconds for
        // TimeCounter.
        if (VideoServiceLiveData.instance() != null && VideoServiceLiveData.instance().getAutoplayCountdownDuration() > 0) {
            countdownTime = VideoServiceLiveData.instance().getAutoplayCountdownDuration();
        }
        // Ticks every 1000 ms to update the seconds label.
        countDownTimer = new TimeCounter(countdownTime, TimeUnit.SECONDS.toMillis(1));
        countDownTimer.start();
    }

    /**
     * The null check makes repeat calls no-ops, since onFinish, rewind, continue, a suggestion, back
     * and destroy all call this.
     */
    protected final void destroyTimer() {
        Timber.d("destroy Timer");

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    protected void onStart() {
        // Session start is logged before super.onStart, and session end after super.onStop.
        App.graph().analyticsManager().onStartSession();
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        App.graph().analyticsManager().onEndSession();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops onFinish from routing or finishing after the activity is gone.
        destroyTimer();
    }

    private void onSuggestionsLoaded(ResponseContainer<VideoSuggestionsContent> response) {
        try {
            // If getData throws, the error is logged and the list stays empty, so the countdown
            // never starts.
            processSuggestions(response.getData());
        } catch (DataRequestException e) {
            Timber.e(e);
        }
    }

    protected void processSuggestions(VideoSuggestionsContent content) {
        CODESContentObject[] items = content.getSuggestedContent();
        // Replaces the adapter's data with the full suggested list on each load.
        adapter.updateData(Arrays.asList(items));

        nextVideo = content.getNextEpisode();
        if (nextVideo != null) {
            String thumbnailUrl = nextVideo.getThumbnailUrl();
            if (!TextUtils.isEmpty(nextVideo.getWidescreenThumbnailUrl())) {
                thumbnailUrl = nextVideo.getWidescreenThumbnailUrl();
            }
            App.graph().imageManager().displayImage(thumbnailUrl, nextImageView);
            nameView.setText(nextVideo.getName());
            descriptionView.setText(nextVideo.getDescription());
        }
        // The countdown starts after each load even without a next episode, in which case it just
        // runs out.
        startTimer();
        continueWatchingView.setOnClickListener(v -> {
            // Continue stops the countdown first, so it cannot fire a second route.
            destroyTimer();
            if (nextVideo != null) {
                playVideo(nextVideo, true);
            }
        });
    }

    private void goToSuggest(CODESContentObject data) {
        // Routes to the picked suggestion as is, without the post-video flag that playVideo sets.
        RoutingManager.addRoute(data);
        destroyTimer();
        finish();
    }

    public void playVideo(Video video, boolean userChose) {
        if (video == null)
            return;

        // The premium check applies only to autoplay (userChose false). A non-premium user autoplaying
        // premium content just closes the screen.
        if (userChose) { // the user chose to continue, so reset the autoplay counter
            VideoServiceLiveData.instance().resetAutoPlays();
        } else if (video.isPremium() && !UserInfoLiveData.isPremiumUser()) {
            this.finish();
            return;
        }

        // The video is flagged as a post-video redirect before it is routed.
        video.setIsPostVideoRedirect(true);
        RoutingManager.addRoute(video);
        finish();
    }

    @Override
    public void onBackPressed() {
        destroyTimer();
        super.onBackPressed();
    }

    private class TimeCounter extends CountDownTimer {

        TimeCounter(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Clears the timer reference so later destroyTimer calls do nothing.
            destroyTimer();
            timeView.setText("0");
            // When autoplay is allowed but no next episode exists, the screen stays open at 0.
            if (VideoServiceLiveData.instance().shouldAutoPlayVideo()) {
                if (nextVideo != null) {
                    playVideo(nextVideo, false);
                }
            } else {
                // When autoplay is not allowed, the count is reset and the screen closes.
                VideoServiceLiveData.instance().resetAutoPlays();
                finish();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division rounds down, so 9500 ms left shows 9.
            int time = (int) (millisUntilFinished / 1000);
            timeView.setText(String.valueOf(time));
        }
    }
}
