/*
 * Shows one advertisement in a fragment and reports the outcome to a listener, which is the parent
 * fragment or else the hosting context. onCreate reads the arguments built by newInstance, and the
 * cue's child type picks the path in onViewCreated. A static image is timed by a CountDownTimer
 * once it loads. A video is timed by a background polling thread. A VAST ad is played from the
 * cue's first parsed entry. An option screen offers two teasers and plays the default video when
 * its countdown runs out. Both timers share mCurrentTime and end in adFinished, while clicks go
 * through goLink to returnClickResult.
 */
package com.prinorix.ui.video;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.app.Common;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.VAST;
import com.prinorix.entity.cues.Cue;
import com.prinorix.entity.cues.ad.Ad;
import com.prinorix.entity.cues.ad.AdOpVideo;
import com.prinorix.entity.cues.ad.AdPackage;
import com.prinorix.entity.cues.ad.AdVast;
import com.prinorix.entity.cues.ad.StaticPackage;
import com.prinorix.entity.cues.ad.VastPackage;
import com.prinorix.entity.cues.ad.VideoPackage;
import com.prinorix.livedata.VideoServiceLiveData;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.ContentManager;
import com.prinorix.manager.configuration.Constants;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.ui.dialog.DialogFactory;
import com.prinorix.ui.manager.ImageLoadingListener;
import com.prinorix.ui.manager.ImageManager;
import com.prinorix.ui.view.adsvideo.AdsVideoView;
import com.prinorix.ui.view.custom.AspectFrameLayout;
import com.prinorix.utils.CODESViewUtils;
import com.prinorix.utils.FontManager;
import com.prinorix.utils.IntentUtils;
import com.prinorix.utils.SharedPreffUtils;
import com.prinorix.utils.Utils;

import java8.util.Optional;

public class AdFragment extends Fragment implements View.OnClickListener, ImageLoadingListener, DialogFactory.DialogListener, ContentManager.OnVASTListener {
    private static final String KEY_CUE = "cue";
    private static final String KEY_CONTENT = "content";
    private static final String KEY_FROM_GAME = "fromGame";
    private static final String KEY_AD_INDEX = "adIndex";
    private static final String KEY_AD_COUNT = "adCount";
    private static final String KEY_MESSAGE_AD = "messageAd";
    private static final String KEY_ASPECT = "aspect";
    /**
     * Seconds the option screen waits for a choice; startTimer multiplies it by 1000 for the
     * CountDownTimer.
     */
    private static final int TIME_OPTION_SCREEN = 11;
    private float aspect = 0f;
    private AdsVideoView videoView;
    private ImageView mainImageView;
    private String url;
    private int width;
    private int height;
    /**
     * Replaced in onCreate by the cue's child type; the switch in onViewCreated knows only
     * "static", "vast", "vid" and "op_vid", so any other value sets up no ad.
     */
    private String type = "static";
    private String clickUrl;
    /**
     * Seconds, parsed from the ad package; the polling thread replaces it with the player's real
     * duration once that is known.
     */
    private double duration;
    private TextView timerView;
    private View choiceLayout;
    private Button btnLearnMore, btnWhyAds;
    private RelativeLayout loadingLayout;
    /**
     * Written by the polling thread and from the UI thread (onPrepared, cancel, onDestroy), so it
     * is volatile and the loop sees a false written elsewhere.
     */
    private volatile boolean isCount;
    /**
     * Sent with every registerAdEvent call; setCurrentAd or onVastShowAd fill it from the chosen
     * package.
     */
    private String pingbackKey;
    private CODESContentObject content;
    /**
     * "game" or "show", taken from the fromGame argument and passed as the event type of each ad
     * event.
     */
    private String eventType = "game";
    private String currentId;
    private ImageView btnCancel;
    private boolean isOptionScreen = false;
    private View loadingRingView;
    private Cue currentCue = null;

    /**
     * Stays empty until onAttach finds a listener; every outcome goes through ifPresent, so with
     * no listener it is dropped.
     */
    private Optional<AdFragmentListener> parentListener = Optional.empty();
    private boolean isMessagesAd;
    /**
     * 1-based position of this ad in a run of adCount ads, used only for the title text.
     */
    private Integer adIndex = 1;
    private Integer adCount = 1;
    private boolean premiumEnabled;
    private int appColor;
    private int appSecondaryColor;
    private boolean ageRestrictionsEnabled;
    private Optional<Theme> theme = ConfigurationManager.getTheme();
    private Optional<Constants> constants = ConfigurationManager.getConstants();
    private FontManager.Font primaryFont;
    private int textColor;
    private boolean showAdCount;
    private ImageManager imageManager = App.graph().imageManager();
    private String service;

    /**
     * Packs everything into the arguments Bundle so the system can recreate the fragment; onCreate
     * reads the same keys back. Content is stored only when non-null, and the id goes under the
     * literal key "id".
     */
    public static AdFragment newInstance(CODESContentObject content, boolean fromGame, Cue currentCue, String currentId, boolean isMessagesAd, float aspect, Integer adIndex, Integer adCount) {
        AdFragment fragment = new AdFragment();
        Bundle args = new Bundle();
        if (content != null) {
            args.putSerializable(KEY_CONTENT, content);
        }
        args.putBoolean(KEY_FROM_GAME, fromGame);
        args.putSerializable(KEY_CUE, currentCue);
        args.putString("id", currentId);
        args.putBoolean(KEY_MESSAGE_AD, isMessagesAd);
        args.putFloat(KEY_ASPECT, aspect);
        args.putInt(KEY_AD_INDEX, adIndex);
        args.putInt(KEY_AD_COUNT, adCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing theme or constants object falls back to colour 0 and false flags, so the
        // why-ads button and the ad count stay hidden.
        appColor = theme.map(Theme::getAppColor).orElse(0);
        textColor = Color.WHITE;
        appSecondaryColor = theme.map(Theme::getAppSecondaryColor).orElse(0);
        ageRestrictionsEnabled = constants.map(Constants::isAgeRestrictionsEnabled).orElse(false);
        premiumEnabled = constants.map(Constants::isPremiumEnabled).orElse(false);
        showAdCount = theme.map(Theme::isShowAdCount).orElse(false);
        primaryFont = App.graph().fontManager().getPrimaryFont();
        Bundle arguments = getArguments();
        if (arguments != null) {
            // The fromGame flag defaults to false, which makes eventType "show".
            eventType = arguments.getBoolean(KEY_FROM_GAME, false) ? "game" : "show";
            currentCue = (Cue) arguments.getSerializable(KEY_CUE);
            currentId = arguments.getString("id");
            isMessagesAd = arguments.getBoolean(KEY_MESSAGE_AD);
            this.content = (CODESContentObject) arguments.getSerializable(KEY_CONTENT);
            adIndex = arguments.getInt(KEY_AD_INDEX);
            adCount = arguments.getInt(KEY_AD_COUNT);
            aspect = arguments.getFloat(KEY_ASPECT);
        }
        // The child type is read even when there are no arguments, so a fragment needs its cue
        // argument to start.
        type = currentCue.getChildType();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A listener parent fragment wins over the hosting context, so an ad nested in another
        // fragment reports to that fragment.
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof AdFragmentListener) {
            parentListener = Optional.ofNullable((AdFragmentListener) parentFragment);
        } else if (context instanceof AdFragmentListener) {
            parentListener = Optional.ofNullable((AdFragmentListener) context);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Message ads use their own layout, which holds an AspectFrameLayout and has no pause
        // checkbox handling below.
        return inflater.inflate(isMessagesAd ? R.layout.fragment_new_ads : R.layout.fragment_ads, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // For static and plain video ads the fields come from the first package at once; op_vid
        // waits for a choice, and vast fills them in onVastShowAd.
        if (!type.equalsIgnoreCase("op_vid") && !type.equalsIgnoreCase("vast")) {
            setCurrentAd((Ad) currentCue.getPackages().get(0));
        }
        mainImageView = view.findViewById(R.id.imageView1);
        timerView = view.findViewById(R.id.txtTimeAds);
        choiceLayout = view.findViewById(R.id.ui_choice_layout);
        btnLearnMore = view.findViewById(R.id.btnLearnMore);
        btnLearnMore.setVisibility(View.GONE);
        btnLearnMore.setOnClickListener(this);
        CODESViewUtils.applyPressedEffect(btnLearnMore);
        btnWhyAds = view.findViewById(R.id.btnWhyAds);
        btnWhyAds.setOnClickListener(this);
        CODESViewUtils.applyPressedEffect(btnWhyAds);
        videoView = view.findViewById(R.id.adsVideoView);
        loadingLayout = view.findViewById(R.id.shadow_layout);
        loadingRingView = view.findViewById(R.id.loading_ring);
        btnCancel = view.findViewById(R.id.btnDone);
        btnCancel.setImageResource(R.drawable.exit_button_left);
        // Cancelling only tells the listener; the owner is expected to call cancel() to log the
        // impression and end the polling.
        btnCancel.setOnClickListener(v -> parentListener.ifPresent(AdFragmentListener::adCanceled));
        CODESViewUtils.applyPressedEffect(btnCancel);
        TextView txtTitleAds = view.findViewById(R.id.txtTitleAds);
        if (txtTitleAds != null) {
            // With adCount 3, adIndex 2 and showAdCount on, the title reads the advertisement
            // string followed by " 2 of 3"; a single ad shows the string alone; adCount 0 or less
            // clears the title and finishes at once.
            if (adCount > 1 && adIndex <= adCount && showAdCount) {
                txtTitleAds.setText(getString(R.string.advertisement) + " " + adIndex.toString() + " of " + adCount.toString());
            } else if (adCount > 0) {
                txtTitleAds.setText(getString(R.string.advertisement));
            } else {
                txtTitleAds.setText("");
                parentListener.ifPresent(AdFragmentListener::adFinished);
            }
        }
        setUpTopView(timerView, primaryFont, textColor);
        setUpTopView(txtTitleAds, primaryFont, textColor);
        setUpTopView(btnLearnMore, primaryFont, appColor);
        setUpTopView(btnWhyAds, primaryFont, appSecondaryColor);
        if (!isMessagesAd) {
            // btnDone is the same view as btnCancel; here it gets the same cancel action through
            // CODESViewUtils.
            CODESViewUtils.setOnClickListener(view.findViewById(R.id.btnDone), v -> parentListener.ifPresent(AdFragmentListener::adCanceled));
            final CheckBox btnPause = view.findViewById(R.id.btnPause);
            if (Common.isTV()) {
                btnPause.setVisibility(View.GONE);
            } else {
                // The pause checkbox exists only for plain video ads on non-TV devices. Checking
                // it while playing pauses and shows the play icon; any other change shows the
                // pause icon and starts playback.
                if (type.equalsIgnoreCase("vid")) {
                    CODESViewUtils.applyPressedEffect(btnPause);
                    btnPause.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        if (videoView == null) {
                            return;
                        }
                        if (isChecked && videoView.isPlaying()) {
                            buttonView.setBackgroundResource(R.drawable.play_button);
                            videoView.pause();
                        } else {
                            buttonView.setBackgroundResource(R.drawable.pause_button);
                            videoView.start();
                        }
                    });
                    btnPause.setVisibility(View.VISIBLE);
                } else {
                    btnPause.setVisibility(View.GONE);
                }
            }
        }
        if (isMessagesAd) {
            ((AspectFrameLayout) view.findViewById(R.id.rlAdvertiseBody)).setAspectRatio(aspect);
        }
        // The current VAST is cleared first so that VAST tracking in countDown and
        // returnClickResult fires only when the vast branch sets it again.
        ContentManager.getInstance().setCurrentVAST(null);
        switch (type) {
            case "static":
                setUpStaticAdView();
                break;
            case "vast":
                // Plays only when the cue's VAST list has a first entry with a parsed ad;
                // otherwise the ad ends at once.
                if (currentCue.getVastAds() != null && currentCue.getVastAds().size() > 0 && currentCue.getVastAds().get(0) != null && currentCue.getVastAds().get(0).mParsedAd != null) {
                    ContentManager.getInstance().setCurrentVAST(currentCue.getVastAds().get(0));
                    onVastShowAd(currentCue.getVastAds().get(0).mParsedAd);
                } else {
                    parentListener.ifPresent(AdFragmentListener::adFinished);
                }
                break;
            case "vid":
                startChoiceVideo();
                break;
            case "op_vid":
                setUpOpVideoAdView(view);
                break;
        }
        if (Common.isTV()) {
            btnCancel.setVisibility(View.GONE);
            btnLearnMore.setVisibility(View.GONE);
            btnWhyAds.setVisibility(View.GONE);
        }
        // The why-ads button leads to premium, so it shows only when premium is enabled and
        // subscriptions are on.
        if (!premiumEnabled || !VideoServiceLiveData.instance().subscriptionEnabled()) {
            btnWhyAds.setVisibility(View.GONE);
        }
    }

    /**
     * Sets up the two-choice screen and an 11-second countdown; if it expires,
     * TimeCounter.onFinish plays the package's default ad. Each teaser is a square a quarter of
     * the screen wide, 270 px on a 1080 px screen.
     */
    private void setUpOpVideoAdView(View view) {
        isOptionScreen = true;
        CODESViewUtils.setVisibility(choiceLayout, View.VISIBLE);
        CODESViewUtils.setVisibility(view.findViewById(R.id.btnLearnMore), View.GONE);
        CODESViewUtils.setVisibility(view.findViewById(R.id.btnWhyAds), View.GONE);
        TextView topView = view.findViewById(R.id.choice_top_text);
        setUpTopView(topView, primaryFont, Color.WHITE);
        AdOpVideo adOpVideo = (AdOpVideo) currentCue.getPackages().get(0);
        if (adOpVideo != null) {
            int widthPixels = Resources.getSystem().getDisplayMetrics().widthPixels / 4;
            setUpTeaser(adOpVideo.getFirstPackage(), view.findViewById(R.id.button_choice1), view.findViewById(R.id.choice_left_text), 0, widthPixels);
            setUpTeaser(adOpVideo.getSecondPackage(), view.findViewById(R.id.button_choice2), view.findViewById(R.id.choice_right_text), 1, widthPixels);
        }
        startTimer(TIME_OPTION_SCREEN);
    }

    /**
     * index is 0 for the left teaser and 1 for the right one, and is later handed to choiceAd.
     */
    private void setUpTeaser(VideoPackage videoPackage, ImageView button, TextView textView, int index, int size) {
        textView.setText(videoPackage.getTeaser().getTitle());
        setUpTopView(textView, primaryFont, Color.WHITE);
        textView.getLayoutParams().width = size;
        String imageUrl = videoPackage.getTeaser().getImageUrl();
        if (!TextUtils.isEmpty(imageUrl)) {
            // With no image URL the button keeps its current drawable but still accepts the click.
            imageManager.displayImageWithBorder(imageUrl, button, R.drawable.empty);
        }
        button.setOnClickListener(v -> onClickChoice(index));
        button.getLayoutParams().width = size;
        button.getLayoutParams().height = size;
        CODESViewUtils.applyPressedEffect(button);
    }

    /**
     * Stops the option countdown first so its onFinish cannot also start the default video.
     * choiceAd records the choice on the AdOpVideo before setCurrentAd reads its first package.
     */
    private void onClickChoice(int which) {
        stopTimer();
        if (getView() != null) {
            View choiceLayout = getView().findViewById(R.id.ui_choice_layout);
            choiceLayout.setVisibility(View.GONE);
        }
        AdOpVideo adOpVideo = (AdOpVideo) currentCue.getPackages().get(0);
        adOpVideo.choiceAd(which);
        setCurrentAd(adOpVideo);
        startChoiceVideo();
    }

    /**
     * Fits the static image inside the screen minus a 120 px margin while keeping its ratio. With
     * a 1080x1920 screen and a 1200x600 image the bounds are 960x1800, so width clamps to 960 and
     * height becomes 480. A 400x3000 image instead clamps height to 1800, giving width 240. The
     * countdown starts only when the loader reports completion to this fragment.
     */
    private void setUpStaticAdView() {
        updateLearnMoreButton();
        mainImageView.setVisibility(View.VISIBLE);
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        float screenWidth = displayMetrics.widthPixels - 120;
        float screenHeight = displayMetrics.heightPixels - 120;
        float whRatio = (float) width / height;
        float tempWidth = width;
        float tempHeight = height;
        if (width > screenWidth) {
            tempWidth = screenWidth;
            tempHeight = tempWidth / whRatio;
        }
        if (tempHeight > screenHeight) {
            tempHeight = screenHeight;
            tempWidth = tempHeight * whRatio;
        }
        width = (int) tempWidth;
        height = (int) tempHeight;
        // The message layout sizes the image through its aspect frame, so the computed pixels are
        // applied only to the full-screen layout.
        if (!isMessagesAd) {
            ViewGroup.LayoutParams params = mainImageView.getLayoutParams();
            params.width = width;
            params.height = height;
            mainImageView.setLayoutParams(params);
        }
        imageManager.displayImageWithBorder(url, mainImageView, R.drawable.empty, this);
    }

    private void setUpTopView(TextView view, FontManager.Font font, int color) {
        Utils.applyFont(view, font, color);
        CODESViewUtils.setDefaultShadowLayer(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onEndSession in onStop, so one analytics session spans each visible period.
        App.graph().analyticsManager().onStartSession();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on every resume so VAST results reach the fragment now in the foreground.
        ContentManager.getInstance().setOnVASTListener(this);
        if (videoView != null)
            videoView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null)
            videoView.suspend();
    }

    @Override
    public void onStop() {
        super.onStop();
        App.graph().analyticsManager().onEndSession();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A screen closed without cancel(), e.g. by a click, ends the polling loop too.
        isCount = false;
    }

    /**
     * Copies url, size, duration and click URL from the first package of the ad. Integer.parseInt
     * and Double.parseDouble throw on null or non-numeric strings. A VAST package sets only
     * service and leaves the other fields as they were. pingbackKey is read for every package
     * type.
     */
    private void setCurrentAd(Ad ad) {
        AdPackage adPackage = ad.getFirstPackage();
        if (adPackage instanceof StaticPackage) {
            StaticPackage staticAd = (StaticPackage) adPackage;
            url = staticAd.getUrl();
            width = Integer.parseInt(staticAd.getWidth());
            height = Integer.parseInt(staticAd.getHeight());
            duration = Double.parseDouble(staticAd.getDuration());
            clickUrl = staticAd.getClickUrl();
        } else if (adPackage instanceof VideoPackage) {
            VideoPackage videoPackage = (VideoPackage) adPackage;
            url = videoPackage.getUrl();
            width = Integer.parseInt(videoPackage.getWidth());
            height = Integer.parseInt(videoPackage.getHeight());
            duration = Double.parseDouble(videoPackage.getDuration());
            clickUrl = videoPackage.getClickUrl();
        } else if (adPackage instanceof VastPackage) {
            VastPackage vastPackage = (VastPackage) adPackage;
            service = vastPackage.getService();
        }
        pingbackKey = adPackage.getPingBackKey();
    }

    private void updateLearnMoreButton() {
        if (isMessagesAd) {
            btnLearnMore.setVisibility(View.GONE);
        } else if (clickUrl != null && !clickUrl.equalsIgnoreCase("")) {
            btnLearnMore.setVisibility(View.VISIBLE);
            int text = R.string.learn_more;
            if (clickUrl.startsWith("show://")) {
                text = R.string.watch_now;
            } else if (clickUrl.startsWith("game://")) {
                text = R.string.play_now;
            }
            btnLearnMore.setText(text);
        } else {
            btnLearnMore.setVisibility(View.GONE);
        }
    }

    /**
     * Shared by plain video, the option screen's two outcomes and VAST ads. The loading overlay
     * stays until the player is prepared, and the prepared callback starts the polling thread that
     * times the ad.
     */
    private void startChoiceVideo() {
        // Shown first so updateLearnMoreButton can hide it again when there is no click URL.
        CODESViewUtils.setVisibility(btnLearnMore, View.VISIBLE);
        if (!isMessagesAd) {
            CODESViewUtils.setVisibility(btnWhyAds, View.VISIBLE);
        }
        updateLearnMoreButton();
        CODESViewUtils.setBackgroundColor(getView(), R.id.rlAdvertiseBody, Color.BLACK);
        loadingLayout.setVisibility(View.VISIBLE);
        mainImageView.setVisibility(View.GONE);
        if (getActivity() != null && this.isAdded()) {
            Animation rotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.loading_anim);
            loadingRingView.startAnimation(rotateAnimation);
        }
        videoView.setVisibility(View.VISIBLE);
        videoView.setOnPreparedListener(mp -> {
            loadingLayout.setVisibility(View.GONE);
            // isCount guards against a second polling thread if the player prepares again. The
            // time left starts from the ad's duration, not from an earlier countdown.
            if (!isCount) {
                mCurrentTime = duration;
                new Thread(countDown).start();
            }
        });
        videoView.setOnErrorListener((mp, what, extra) -> {
            // A playback error ends the ad; returning true marks the error as handled by this
            // listener.
            parentListener.ifPresent(AdFragmentListener::adFinished);
            return true;
        });
        if (isMessagesAd) {
            // Tapping a message ad toggles playback; returning false leaves the touch to other
            // handlers.
            videoView.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (videoView.isPlaying()) {
                        videoView.pause();
                    } else {
                        videoView.start();
                    }
                }
                return false;
            });
        } else {
            videoView.setMediaController(null);
        }
        if (Common.isTV()) {
            btnWhyAds.setVisibility(View.GONE);
            btnLearnMore.setVisibility(View.GONE);
        }
        if (!premiumEnabled || !VideoServiceLiveData.instance().subscriptionEnabled()) {
            btnWhyAds.setVisibility(View.GONE);
        }
        // A missing URL closes the whole activity rather than showing an empty player.
        if (url != null) {
            videoView.requestFocus();
            videoView.setVideoURI(Uri.parse(url));
            videoView.start();
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Seconds left, shared by the CountDownTimer on the main thread and the polling thread; the
     * default 30 is replaced before any timer reads it.
     */
    private double mCurrentTime = 30;
    TimeCounter mCountDownTimer = null;

    /**
     * Builds a fresh counter ticking every 250 ms; a 5.5-second value gives 5500 ms.
     */
    private void startTimer(double time) {
        mCurrentTime = time;
        mCountDownTimer = new TimeCounter((int) (mCurrentTime * 1000), 250);
        mCountDownTimer.start();
    }

    /**
     * Clears mCurrentTime only when a counter existed; a cancelled CountDownTimer never calls
     * onFinish.
     */
    private void stopTimer() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
            mCurrentTime = 0;
        }
    }

    /**
     * Kept once and reused so stopLeavingTimer can remove the same Runnable with removeCallbacks.
     */
    private Runnable mLeavingRunnable = null;
    private boolean shouldLeave = false;

    /**
     * If the warning dialog is still unanswered after five seconds, the click goes ahead as if
     * accepted. shouldLeave stops a posted run from acting after stopLeavingTimer. With no timer
     * view nothing is posted.
     */
    private void startLeavingTimer() {
        shouldLeave = true;
        if (timerView != null) {
            if (mLeavingRunnable == null) {
                mLeavingRunnable = () -> {
                    if (shouldLeave) {
                        shouldLeave = false;
                        returnClickResult();
                    }
                };
            }
            timerView.postDelayed(mLeavingRunnable, 5000);
        }
    }

    private void stopLeavingTimer() {
        shouldLeave = false;
        if (timerView != null) {
            timerView.removeCallbacks(mLeavingRunnable);
        }
    }

    /**
     * Cancels without clearing the counter or mCurrentTime, so resumeTimer can rebuild from the
     * time left, e.g. 3.25 s left gives a new 3250 ms counter.
     */
    private void pauseTimer(){
        if(mCountDownTimer != null){
            mCountDownTimer.cancel();
        }
    }

    /**
     * Builds a new counter from mCurrentTime only where a countdown was paused; a video ad's time is
     * kept by its polling thread.
     */
    private void resumeTimer(){
        if(mCountDownTimer != null){
            mCountDownTimer.cancel();
            mCountDownTimer = new TimeCounter((int) (mCurrentTime * 1000), 250);
            mCountDownTimer.start();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnLearnMore) {
            goLink();
        } else if (id == R.id.btnWhyAds) {
            // Playback position in whole seconds, or 0 when there is no video or it has not
            // started.
            int currentTime = videoView != null && videoView.getCurrentPosition() > 0 ? (videoView.getCurrentPosition() / 1000) : 0;
            // The premium route is registered before its link is generated and handed to the
            // listener.
            RoutingManager.addNavRoute("premium");
            App.graph().apiClient().registerAdEvent(content, eventType, "click", pingbackKey, currentTime);
            stopTimer();
            parentListener.ifPresent(listener -> listener.adClicked(RoutingManager.generateNavLink("premium")));
        }
    }

    /**
     * Internal links act at once. With external links disabled, only a notice is shown. With age
     * restrictions on, the countdown pauses behind a warning dialog that the leaving timer
     * confirms after five seconds. Otherwise the click acts at once.
     */
    private void goLink() {
        if (!RoutingManager.isExternalLink(clickUrl)) {
            returnClickResult();
        } else if (SharedPreffUtils.isDisabledExternalLink()) {
            DialogFactory.createDialogExternalLinkNotAvailable(getActivity());
        } else if (ageRestrictionsEnabled) {
            pauseTimer();
            DialogFactory.createDialogExternalLinkWarning(getActivity(), this);
            startLeavingTimer();
        } else {
            returnClickResult();
        }
    }

    /**
     * Links that are not network URLs go to RoutingManager first, and the activity is finished if
     * routing fails. The click is then logged with the seconds watched and the countdown stopped.
     * Non-network links go to the listener; network links send any VAST click-through tracking and
     * open in a browser.
     */
    private void returnClickResult() {
        if (!URLUtil.isNetworkUrl(clickUrl) && !RoutingManager.route(clickUrl) && getActivity() != null) {
            getActivity().finish();
        }
        int currentTime = videoView != null && videoView.getCurrentPosition() > 0 ? (videoView.getCurrentPosition() / 1000) : 0;
        if (App.graph() != null && App.graph().apiClient() != null) {
            App.graph().apiClient().registerAdEvent(content, eventType, "click", pingbackKey, currentTime);
        }
        stopTimer();
        if (!URLUtil.isNetworkUrl(clickUrl)) {
            parentListener.ifPresent(listener -> listener.adClicked(clickUrl));
        } else {
            VAST currentVAST = ContentManager.getInstance().getCurrentVAST();
            if (currentVAST != null)
                if (currentVAST.mClickThroughURLs != null && currentVAST.mClickThroughURLs.size() > 0) {
                    ContentManager.getInstance().adsSendVASTTrackingEventsForURLs(currentVAST.mClickThroughURLs, "Click");
                }
            IntentUtils.openUrl(getActivity(), clickUrl);
        }
    }

    // Polls video playback to update the remaining time and fire VAST progress events.
    private Runnable countDown = new Runnable() {
        public void run() {
            // Set here and not before the thread starts, so onPrepared can see it still false if a
            // second prepare comes before this line runs.
            isCount = true;
            while (isCount) {
                try {
                    if (videoView != null && videoView.isPlaying()) {
                        if (videoView.getDuration() > 0) {
                            // The player reports milliseconds; a value of 0 or less keeps the
                            // parsed duration.
                            duration = videoView.getDuration() / 1000.0;
                        }
                        // With a 15 s duration at 14.4 s played, 0.6 s is left; anything at or
                        // below 0.749 counts as the end.
                        mCurrentTime = duration - videoView.getCurrentPosition() / 1000.0;
                        getActivity().runOnUiThread(() -> {
                            if (timerView != null) {
                                timerView.setText(String.valueOf((int) mCurrentTime));
                            }
                        });
                        if (mCurrentTime <= 0.749) {
                            isCount = false;
                        }
                    } else {
                        // A stopped player with under 1.499 s left is treated as finished.
                        // Completion reported at 14.0 of 15 s leaves 1.0 and sets the time to 0.
                        if (videoView != null && !videoView.isPlaying() && mCurrentTime < 1.499) {
                            mCurrentTime = 0;
                            isCount = false;
                        }
                    }
                    // Each quartile time is a string of seconds in mProgressEvents. Its key is
                    // removed after the URLs are sent, so every event fires at most once per VAST
                    // object.
                    VAST cVast = ContentManager.getInstance().getCurrentVAST();
                    if (cVast != null && cVast.mProgressEvents != null) {
                        double currentDuration = videoView.getCurrentPosition() / 1000.0;
                        if (cVast.mFirstQuartileURLs != null && cVast.mFirstQuartileURLs.size() > 0
                                && cVast.mProgressEvents.get("firstQuartile") != null
                                && currentDuration > Double.parseDouble(cVast.mProgressEvents.get("firstQuartile"))) {
                            cVast.mProgressEvents.remove("firstQuartile");
                            ContentManager.getInstance().adsSendVASTTrackingEventsForURLs(cVast.mFirstQuartileURLs, "First Quartile");
                        }
                        if (cVast.mMidpointURLs != null && cVast.mMidpointURLs.size() > 0
                                && cVast.mProgressEvents.get("midpoint") != null
                                && currentDuration > Double.parseDouble(cVast.mProgressEvents.get("midpoint"))) {
                            cVast.mProgressEvents.remove("midpoint");
                            ContentManager.getInstance().adsSendVASTTrackingEventsForURLs(cVast.mMidpointURLs, "Midpoint");
                        }
                        if (cVast.mThirdQuartileURLs != null && cVast.mThirdQuartileURLs.size() > 0
                                && cVast.mProgressEvents.get("thirdQuartile") != null
                                && currentDuration > Double.parseDouble(cVast.mProgressEvents.get("thirdQuartile"))) {
                            cVast.mProgressEvents.remove("thirdQuartile");
                            ContentManager.getInstance().adsSendVASTTrackingEventsForURLs(cVast.mThirdQuartileURLs, "Third Quartile");
                        }
                    }
                    // Polls at 250 ms, the same interval as TimeCounter's ticks.
                    Thread.sleep(250);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
            // Only a run that reached the end logs watched_full; when cancel or onDestroy clears
            // isCount with time left, only adFinished is posted.
            if (mCurrentTime <= 0.749) {
                if (App.graph() != null && App.graph().apiClient() != null) {
                    App.graph().apiClient().registerAdEvent(content, eventType, "watched_full", pingbackKey, (int) duration);
                }
            }
            // Posted to the main looper because the listener changes UI and this runs on the
            // polling thread.
            new Handler(Looper.getMainLooper()).post(() -> parentListener.ifPresent(AdFragmentListener::adFinished));
        }
    };

    @Override
    public void onLoadingComplete(Bitmap loadedImage) {
        // The extra half second keeps the counter on the full duration for its first ticks, so a 5
        // s ad runs 5500 ms and starts by showing 5.
        startTimer(duration + .5f);
    }

    @Override
    public void onLoadingFailed(Throwable t) {
    }

    @Override
    public void onDialogPositiveButtonClick(DialogInterface dialog, int which) {
        // Accepting the warning cancels the automatic leave and carries out the click at once.
        stopLeavingTimer();
        returnClickResult();
    }

    @Override
    public void onDialogNegativeButtonClick(DialogInterface dialog, int which) {
        stopLeavingTimer();
        // Declining the warning cancels the leave and rebuilds the countdown paused by goLink.
        resumeTimer();
    }

    /**
     * Runs on the main thread; it times static ads and the option screen, while videos use the
     * polling thread.
     */
    private class TimeCounter extends CountDownTimer {

        TimeCounter(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Ticks come every 250 ms, and the text shows whole seconds rounded down.
            mCurrentTime = millisUntilFinished / 1000.0;
            if (timerView != null) {
                timerView.setText(String.valueOf((int) mCurrentTime));
            }
        }

        @Override
        public void onFinish() {
            if (timerView != null) {
                timerView.setText("0");
            }
            // On the option screen the counter is cleared before the default ad starts, so
            // stopTimer, pauseTimer and resumeTimer see no static countdown during the video.
            if (isOptionScreen) {
                CODESViewUtils.setVisibility(choiceLayout, View.GONE);
                final Ad ad = (Ad) currentCue.getPackages().get(0);
                mCountDownTimer = null;
                setCurrentAd(ad);
                startChoiceVideo();
                isOptionScreen = false;
            } else {
                // Like the polling thread, it logs watched_full only when the time left is at or
                // below 0.749 s.
                if (mCurrentTime <= 0.749) {
                    App.graph().apiClient().registerAdEvent(content, eventType, "watched_full", pingbackKey, (int) duration);
                }
                parentListener.ifPresent(AdFragmentListener::adFinished);
            }
        }
    }

    /**
     * Called by the owner when the ad is dismissed early. It logs an impression with the seconds
     * watched and ends both the countdown and the polling loop, which then posts adFinished.
     */
    public void cancel() {
        stopTimer();
        int currentTime = videoView != null && videoView.getCurrentPosition() > 0 ? (videoView.getCurrentPosition() / 1000) : 0;
        if (App.graph() != null && App.graph().apiClient() != null) {
            App.graph().apiClient().registerAdEvent(content, eventType, "impression", pingbackKey, currentTime);
        }
        isCount = false;
    }

    @Override
    public void onVastShowAd(Ad ad) {
        if (ad == null) {
            parentListener.ifPresent(AdFragmentListener::adFinished);
            return;
        }
        url = ad.getUrl();
        width = Integer.parseInt(ad.getWidth());
        height = Integer.parseInt(ad.getHeight());
        duration = Double.parseDouble(ad.getDuration());
        clickUrl = ad.getClickUrl();
        if (ad instanceof AdVast) {
            AdVast vastAd = (AdVast) ad;
            service = vastAd.getFirstPackage().getService();
            pingbackKey = vastAd.getFirstPackage().getPingBackKey();
        }
        VAST currentVAST = ContentManager.getInstance().getCurrentVAST();
        if (currentVAST != null) {
            if (currentVAST.mImpressionURLs != null && currentVAST.mImpressionURLs.size() > 0) {
                ContentManager.getInstance().adsSendVASTTrackingEventsForURLs(currentVAST.mImpressionURLs, "Impression");
            }
            if (currentVAST.mStartURLs != null && currentVAST.mStartURLs.size() > 0) {
                ContentManager.getInstance().adsSendVASTTrackingEventsForURLs(currentVAST.mStartURLs, "Start");
            }
            if (currentVAST.mCreativeViewURLs != null && currentVAST.mCreativeViewURLs.size() > 0) {
                ContentManager.getInstance().adsSendVASTTrackingEventsForURLs(currentVAST.mCreativeViewURLs, "Creative View");
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> startChoiceVideo());
    }

    /**
     * The three outcomes an owner receives: the user closed the ad, the ad ended or failed, or a
     * click produced a link to follow.
     */
    public interface AdFragmentListener {
        void adCanceled();
        void adFinished();
        void adClicked(String clickUrl);
    }
}
