/*
 * Drives one ExoPlayer instance for the current Video and passes its state to a PlayerView, an
 * OnVideoListener host, a smart watch receiver, the watch-next and TV channel managers, and
 * analytics. The constructor registers listeners and builds the player. A caller then attaches a
 * view with setUpPlayerView, sets a video with setCurrentVideo and calls openVideo, which either
 * resumes playback or runs startVideo to build a media source and seek. Player callbacks, remote
 * actions and routing callbacks all act on the same player, currentVideo and progress fields.
 * Jump, next and previous share the isNewEpisodeIsLoading guard and the changingContent flag until
 * new content opens or navigation unlocks.
 */
package com.prinorix.playback.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.TextView;

import com.prinorix.FlavorStructureConfiguration;
import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.ObjectType;
import com.prinorix.entity.Video;
import com.prinorix.entity.cues.Cue;
import com.prinorix.entity.cues.Interaction;
import com.prinorix.livedata.PlayingContentLiveData;
import com.prinorix.livedata.UserInfoLiveData;
import com.prinorix.livedata.VideoSegmentsLiveData;
import com.prinorix.livedata.VideoServiceLiveData;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.ContentManager;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.manager.routing.OnLocalRoutingListener;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.network.ContentResponseContainer;
import com.prinorix.network.exception.DataRequestException;
import com.prinorix.notifications.TvChannelManager;
import com.prinorix.notifications.WatchNextManager;
import com.prinorix.playback.VideoSizeFormat;
import com.prinorix.playback.player.AbstractPlaybackControl;
import com.prinorix.utils.DialogUtils;
import com.prinorix.utils.SharedPreffUtils;
import com.prinorix.utils.StringUtils;
import com.prinorix.video.EventLogger;
import com.prinorix.video.LoadMiniCoverTask;
import com.prinorix.video.PlaybackProgressTracker;
import com.prinorix.video.PlayerView;
import com.prinorix.video.SmartWatchReceiver;
import com.prinorix.video.VRSensor;
import com.prinorix.video.VideoDebugTextHelper;
import com.prinorix.web.RequestHelper;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ts.DefaultTsPayloadReaderFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import java8.util.Optional;
import java8.util.OptionalInt;
import java8.util.stream.Collectors;
import java8.util.stream.IntStreams;
import java8.util.stream.StreamSupport;

import timber.log.Timber;

/**
 * Implements the player, view, remote, routing and preference callbacks so that one object
 * receives every event, and all handlers work on the same player and currentVideo.
 */
@SuppressWarnings("WeakerAccess")
class VideoHelper implements
	Player.EventListener,
	PlayerView.PlayerTimelineListener,
	AbstractPlaybackControl.PlaybackControlsListener,
	PlayerView.PlaybackHomeActionListener,
	SmartWatchReceiver.ActionListener,
	LoadMiniCoverTask.LoadCoverCallback,
	OnLocalRoutingListener,
	SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Source errors restart playback through startVideo at most this many times before the error
	 * is reported and the video completes; releasePlayer and the final error branch set the
	 * counter back to zero.
	 */
	private static final int MAX_COUNT_PLAYBACK_RETRIES = 3;
	/**
	 * Fixed renderer indices passed straight to the track selector for audio and text groups;
	 * unlike the video renderer, these are not looked up by track type.
	 */
	private static final int TRACK_AUDIO = 1;
	private static final int TRACK_TEXT = 2;

	/**
	 * Static, so every instance and every rebuilt player feeds the same estimator, both for
	 * adaptive track selection and for metered data source factories.
	 */
	private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
	private static final TrackSelection.Factory ADAPTIVE_FACTORY = new AdaptiveTrackSelection.Factory(BANDWIDTH_METER);

	/**
	 * Cookie store installed as the default CookieHandler in the constructor;
	 * ACCEPT_ORIGINAL_SERVER keeps only cookies set by the host that served the response.
	 */
	private static final CookieManager DEFAULT_COOKIE_MANAGER;

	static {
		DEFAULT_COOKIE_MANAGER = new CookieManager();
		DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
	}

	private Context context;
	private OnVideoListener onVideoListener;
	private DataSource.Factory mediaDataSourceFactory;
	private SimpleExoPlayer player;
	private EventLogger eventLogger;
	private DefaultTrackSelector trackSelector;
	private VideoDebugTextHelper debugViewHelper;
	/**
	 * Set in onTimelineChanged; startVideo reads it to choose between keeping player state to
	 * restore a saved position and resetting to a fresh start.
	 */
	private boolean isTimelineStatic;
	private PlayerView playerView;
	/**
	 * True only while the state is READY and playWhenReady is set; buffering or a ready but paused
	 * player counts as not playing.
	 */
	private boolean isPlaying = false;
	/**
	 * Set by the pause control and cleared by play; while set, openVideo does not resume playback
	 * for the same video.
	 */
	private boolean pausedByClick = false;
	/**
	 * Total playing time in half-second steps, grown by incrementElapsedTime from elapsedTimeStamp
	 * and sent along with view counts.
	 */
	private float elapsedTimeSeconds;
	private boolean videoCompleted;
	private boolean videoClosed;
	/**
	 * Overwritten by buildMediaSource from the inferred content type and passed to view counting
	 * and to the jump, next and previous requests.
	 */
	private String deliveryFormat = "hls";
	private String videoEncoding = "h264";
	/**
	 * True after setCurrentVideo; openVideo clears it and starts the video once, and otherwise
	 * only resumes playback.
	 */
	private boolean needToRestartPlayer = true;
	/**
	 * Reused by getWindow calls in releasePlayer and onTimelineChanged instead of allocating a new
	 * window each time.
	 */
	private Timeline.Window window;
	/**
	 * Captured in onActionVideoComplete for the host to read after completion; 30 and 0 when no
	 * player exists.
	 */
	private long lastDurationSec;
	private long lastAccessedSec;
	/**
	 * Snapshots written by releasePlayer: play intent, window index and the seekable position, or
	 * C.TIME_UNSET when the window could not be seeked; startVideo reads them back.
	 */
	private boolean shouldAutoPlay;
	private int playerWindow;
	private long playerPositionMillis;
	private WatchNextManager watchNextManager;
	private TvChannelManager tvChannelManager;
	/**
	 * Set by setCurrentVideo; startVideo and videoComplete need it to be non-null.
	 */
	private Video currentVideo;
	private SmartWatchReceiver smartWatchReceiver;
	/**
	 * Null until the cover task returns; it is sent to the watch as it stands, so early updates
	 * carry no cover.
	 */
	private Bitmap miniVideoCover;
	private int playbackRetries = 0;
	/**
	 * Bound to the constructing thread's looper; media source and DRM events and posted pauses run
	 * on it.
	 */
	private Handler mainHandler;
	/**
	 * Guards jump, next and previous so a second request is ignored until the first one opens
	 * content or unlocks navigation.
	 */
	private boolean isNewEpisodeIsLoading;
	/**
	 * While true, releasePlayer and saveStates skip incrementing views, so leaving for other
	 * content does not report a view.
	 */
	private Boolean changingContent = false;

	/**
	 * Kept across startVideo calls; when false, startVideo disables the text renderer and clears
	 * its overrides.
	 */
	private boolean captionsEnabled = false;

	/**
	 * Wall-clock milliseconds when playing last began; 0 means no open interval, which
	 * incrementElapsedTime checks before adding anything.
	 */
	long elapsedTimeStamp = 0;

	/**
	 * Enabled per video from is360Video in startVideo, stopped on pause and started again on
	 * resume.
	 */
	private final VRSensor vrSensor = new VRSensor();

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Only the sound toggle is handled here; the stored value means sound on, so it is
		// inverted into a mute flag, and a missing value means unmuted.
		if ("soundEnabled".equals(key)) {
			mutePlayer(!sharedPreferences.getBoolean(key, true));
		}
	}

	/**
	 * Callbacks to the hosting screen; most call sites check for null because destroy clears the
	 * listener.
	 */
	interface OnVideoListener {
		void onZoomPressed();

		void showAudioAdsBackgroundToast();

		void onTimeLineChanged(long playerPositionMillis);

		void onUpdatedVideoState(boolean isPlaying);

		void onMinimizeButtonPressed();

		void requestAudioFocus();

		void onHomePressed();

		void openByJump(Video episode);

		void onVideoComplete();
	}

	/**
	 * Wires the managers, the cookie handler, the smart watch receiver and the preference
	 * listener, then builds a player without DRM; the view and the video arrive later through
	 * setUpPlayerView and setCurrentVideo.
	 */
	VideoHelper(Context context, OnVideoListener onVideoListener) {
		Timber.d(" VideoHelper");
		this.context = context;
		this.onVideoListener = onVideoListener;

		watchNextManager = FlavorStructureConfiguration.getWatchNextUtils(context);
		tvChannelManager = FlavorStructureConfiguration.getTVChannelManager(context);

		elapsedTimeSeconds = 0;
		videoCompleted = false;
		mainHandler = new Handler();
		window = new Timeline.Window();
		shouldAutoPlay = true;

		// Metered with the shared bandwidth meter, so media and chunk loads feed the adaptive
		// selection estimate.
		mediaDataSourceFactory = buildDataSourceFactory(true);

		// Installs the shared cookie manager only when another handler is the default, so repeated
		// construction keeps using one store.
		if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
			CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
		}

		smartWatchReceiver = new SmartWatchReceiver();

		SharedPreffUtils.registerMenuListener(this);
		// Starts the analytics session and registers the smart watch receiver; onUiStop in destroy
		// undoes both.
		onUiStart();

		// No DRM session manager yet; initDRMSessionManager can rebuild the player with one.
		initPlayer(null);
	}

	/**
	 * A video not closed yet closes as on Home. Listeners are removed and the player released before
	 * context and the listener are cleared.
	 */
	void destroy() {
		Timber.d(" destroy");
		if (!videoClosed) onVideoClosed();

		RoutingManager.setLocalRoutingListener(null);
		onUiStop();
		SharedPreffUtils.unRegisterMenuListener(this);
		releasePlayer();
		// Cleared only after onUiStop, which still needs context to unregister the receiver.
		context = null;
		onVideoListener = null;

		PlayingContentLiveData.instance().setCurrentItem(null);
	}

	/**
	 * Re-registers the routing listener on every call but builds the player, track selector and
	 * event logger only when no player exists; the DRM session manager, which may be null, goes to
	 * the renderers factory.
	 */
	void initPlayer(DrmSessionManager<FrameworkMediaCrypto> drmSessionManager) {
		Timber.i("initialize player %b", player == null);
		RoutingManager.setLocalRoutingListener(this);

		if (player == null) {
			trackSelector = new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(BANDWIDTH_METER));

			DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context, drmSessionManager);
			player = ExoPlayerFactory.newSimpleInstance(context, renderersFactory, trackSelector, new DefaultLoadControl());

			// This helper receives state, timeline and track events, while the event logger is
			// added separately for diagnostics.
			player.addListener(this);

			eventLogger = new EventLogger(trackSelector);
			player.addListener(eventLogger);
			player.addAudioDebugListener(eventLogger);
			player.addVideoDebugListener(eventLogger);
			player.addMetadataOutput(eventLogger);

		}
	}

	/**
	 * Requires currentVideo, playerView and player to be set. Clears completion, refreshes
	 * watch-next and VR state, binds the view, decides autoplay, prepares the media source and
	 * seeks, then restores caption state and starts the cover download.
	 */
	void startVideo() {
		Timber.d(" startVideo");

		videoCompleted = false;
		watchNextManager.updateWatchNext(context, currentVideo);

		vrSensor.setEnabled(currentVideo.is360Video());
		vrSensor.start(playerView.getContext(), playerView);

		PlaybackProgressTracker.applyWatchedStateForObject(currentVideo);

		PlayingContentLiveData.instance().setCurrentItem(currentVideo);
		playerView.setPlayer(player, currentVideo);
		playerView.showPauseOverlayOnLoad();
		playerView.showLoadingLayout();

		// Autoplay is held back while a loop-cues help overlay may still be shown: with a theme
		// count of 3 and 1 view so far, 1 < 3, so playback waits; with no theme the limit is 0 and
		// never blocks. Once cleared, shouldAutoPlay stays false until releasePlayer reads it from
		// the player again.
		long countCuesShowOverlaysViewed = SharedPreffUtils.getCuesHelpOverlayCountViewed();
		int showsCuesHelpOverlay = ConfigurationManager.getTheme()
			.map(Theme::getCuesHelpOverlayShowCount)
			.orElse(0);
		boolean couldShowCuesHelpOverlay = ContentManager.getInstance().getLoopCuesStream().count() > 0 && countCuesShowOverlaysViewed < showsCuesHelpOverlay;
		shouldAutoPlay = shouldAutoPlay && !couldShowCuesHelpOverlay;
		player.setPlayWhenReady(shouldAutoPlay);

		mutePlayer(!SharedPreffUtils.getMenuPrefs("soundEnabled", true));

		// Live and linear videos skip the resume position and start at the default position.
		boolean isLiveOrLinearVideo = currentVideo != null && (currentVideo.isLive() || isLinearVideo(currentVideo));

		MediaSource mediaSource = buildMediaSource(Uri.parse(currentVideo.getPlaybackUrl()), currentVideo.getVideoContainerOverride());
		// Both reset flags are the inverse of isTimelineStatic, which comes from the previous
		// timeline; when that was static, state is kept so the saved window and position can be
		// restored below.
		player.prepare(mediaSource, !isTimelineStatic, !isTimelineStatic);

		if (isTimelineStatic) {
			// TIME_UNSET is what releasePlayer stores when the window was not seekable.
			if (playerPositionMillis == C.TIME_UNSET) {
				Timber.d("Seek player to default position");
				player.seekToDefaultPosition(playerWindow);
			} else {
				Timber.d("Seek player to last position");
				player.seekTo(playerWindow, playerPositionMillis);
			}
		} else {
			if (!isLiveOrLinearVideo) {
				// Resumes from the video's last watched position and logs a resume event.
				player.seekTo(playerWindow, currentVideo.getLastWatchedMillis());
				App.graph().analyticsManager().logEvent(R.string.event_resumed_video);
			} else {
				Timber.d("Seek player to default position");
				player.seekToDefaultPosition(playerWindow);
			}
		}

		// Captions stay off unless onClosedCaptionsChanged has enabled a track earlier.
		if (!captionsEnabled) {
			trackSelector.setRendererDisabled(TRACK_TEXT, true);
			trackSelector.clearSelectionOverrides(TRACK_TEXT);
		}

		if (onVideoListener != null)
			onVideoListener.onUpdatedVideoState(isPlaying());

		// Only the reported encoding string changes here; it goes to view counting and content
		// requests.
		if (currentVideo.isSupport4K()) {
			videoEncoding = "h265";
		}

		String thumbnailUrl = currentVideo.getThumbnailUrl();
		// Loaded asynchronously; the bitmap arrives in onEpisodeMiniCoverLoaded and is then pushed
		// to the watch.
		if (thumbnailUrl != null) {
			final LoadMiniCoverTask loadMiniCoverTask = new LoadMiniCoverTask(thumbnailUrl, this);
			loadMiniCoverTask.execute();
		}
	}

	/**
	 * Marks the video closed so destroy does not close it again, clears any poll submission and
	 * resets free-to-play when the service asks for it.
	 */
	private void onVideoClosed() {
		Timber.d(" onVideoClosed");
		videoClosed = true;
		ContentManager.getInstance().clearPollSubmission();
		tryResetFreeToPlay();
	}

	void setVideoCompleted(boolean videoCompleted) {
		Timber.d(" setVideoCompleted %s", videoCompleted);
		this.videoCompleted = videoCompleted;
	}

	boolean isVideoCompleted() {
		return videoCompleted;
	}

	/**
	 * Attaches only when a player exists; stopDebugTextView stops it, and releasePlayer calls
	 * that.
	 */
	void setUpDebugTextView(TextView debugTextView, String title) {
		if (player != null) {
			debugViewHelper = new VideoDebugTextHelper(player, debugTextView, title);
			debugViewHelper.start();
		}
	}

	/**
	 * Stops playback, turns off the video renderer and VR sensor, and records the position on the
	 * video for watch next; openVideo and onRouteLocalToPlay turn the renderer back on.
	 */
	void pausePlayer() {
		Timber.d("pause");
		if (player != null) {
			player.setPlayWhenReady(false);
			player.getPlaybackState();
			enableVideoTrackRenderer(false);
			vrSensor.stop();
			if (currentVideo != null) {
				currentVideo.setLastWatchedMillis(player.getCurrentPosition());
				watchNextManager.updateWatchNext(context, currentVideo);
			}
		}
	}

	/**
	 * Finds the video renderer by type rather than by a fixed index and toggles it through rebuilt
	 * parameters; does nothing without a selector or a video renderer.
	 */
	private void enableVideoTrackRenderer(boolean enable) {
		Timber.d("Enable video renderer %s", enable);

		DefaultTrackSelector trackSelector = getTrackSelector();
		if (trackSelector == null) return;

		getVideoRendererIndex().ifPresent(
			rendererIndex -> trackSelector.setParameters(
				trackSelector.buildUponParameters()
					.setRendererDisabled(rendererIndex, !enable)
					.build()));
	}

	/**
	 * Copies the field into a local so the lambda reads one player; returns the first renderer of
	 * video type, e.g. index 0 when renderer 0 reports video.
	 */
	private OptionalInt getVideoRendererIndex() {
		SimpleExoPlayer player = this.player;
		if (player == null) return OptionalInt.empty();

		int count = player.getRendererCount();
		return IntStreams.range(0, count)
			.filter(i -> player.getRendererType(i) == C.TRACK_TYPE_VIDEO)
			.findFirst();
	}

	/**
	 * For audio content with cues and a non-premium user, the host is asked to show a toast first.
	 * When a player exists, playerView must be set, since the VR sensor restarts on it.
	 */
	void resumePlayer() {
		Timber.d("resume");
		if (isCurrentAudioContent()) {
			if (currentVideo != null && currentVideo.hasCues() && !UserInfoLiveData.isPremiumUser()) {
				onVideoListener.showAudioAdsBackgroundToast();
			}
		}
		if (player != null) {
			player.setPlayWhenReady(true);
			player.getPlaybackState();
			vrSensor.start(playerView.getContext(), playerView);
		}
	}

	boolean isCurrentAudioContent() {
		return ObjectType.AUDIO.isTypeFor(currentVideo);
	}

	/**
	 * An override container wins over the URL: override "m3u8" is inferred from ".m3u8" as HLS
	 * even when the path ends in ".mp4". Each branch also records deliveryFormat. DASH and
	 * SmoothStreaming load manifests unmetered but chunks through the metered factory.
	 */
	private MediaSource buildMediaSource(Uri uri, String overrideExtension) {
		int type = !TextUtils.isEmpty(overrideExtension)
			? Util.inferContentType("." + overrideExtension)
			: Util.inferContentType(uri.getLastPathSegment());

		switch (type) {
			case C.TYPE_DASH:
				deliveryFormat = "mpd";
				return new DashMediaSource(uri, buildDataSourceFactory(false),
					new DefaultDashChunkSource.Factory(mediaDataSourceFactory), mainHandler, eventLogger);
			case C.TYPE_SS:
				deliveryFormat = "sl";
				return new SsMediaSource(uri, buildDataSourceFactory(false),
					new DefaultSsChunkSource.Factory(mediaDataSourceFactory), mainHandler, eventLogger);
			case C.TYPE_HLS:
				deliveryFormat = "hls";
				return createHlsMediaSource(uri);
			case C.TYPE_OTHER:
				deliveryFormat = "mp4";
				return new ExtractorMediaSource(uri, mediaDataSourceFactory, new DefaultExtractorsFactory(),
					mainHandler, eventLogger);
			default:
				throw new IllegalStateException("Unsupported type: " + type);
		}
	}

	/**
	 * Allows non-IDR keyframes in transport streams when extracting, and reports source events to
	 * the event logger on the main handler.
	 */
	private HlsMediaSource createHlsMediaSource(Uri uri) {
		HlsMediaSource mediaSource = new HlsMediaSource.Factory(mediaDataSourceFactory)
			.setExtractorFactory(new DefaultHlsExtractorFactory(DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES))
			.createMediaSource(uri);

		mediaSource.addEventListener(mainHandler, eventLogger);
		return mediaSource;
	}

	/**
	 * Passing false leaves the factory without bandwidth metering.
	 */
	private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
		return App.getInstance().buildDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
	}

	/**
	 * Stores progress, reports views, and saves play intent, window and seekable position for a
	 * later startVideo before releasing; the selector and logger are dropped with the player, and
	 * the view's pending messages are cleared even without a player.
	 */
	private void releasePlayer() {
		Timber.d("releasePlayer");
		playbackRetries = 0;

		if (player != null) {
			//noinspection deprecation
			// A video watched to its end starts again from the start.
			PlaybackProgressTracker.storePlaybackProgress(currentVideo, videoCompleted ? 0 : player.getContentPosition());
			// Views are reported unless a content change is under way.
			updateGlobalEpisodeViews(!changingContent);
			stopDebugTextView();
			shouldAutoPlay = player.getPlayWhenReady();
			playerWindow = player.getCurrentWindowIndex();
			playerPositionMillis = C.TIME_UNSET;
			Timeline timeline = player.getCurrentTimeline();

			// Only a seekable window keeps a position; an unseekable or empty timeline leaves
			// TIME_UNSET, so startVideo seeks to the default position.
			if (!timeline.isEmpty() && timeline.getWindow(playerWindow, window).isSeekable) {
				playerPositionMillis = player.getCurrentPosition();
			}

			player.release();
			player = null;
			trackSelector = null;
			eventLogger = null;
		}
		if (playerView != null)
			playerView.removeMessages();
	}

	void stopDebugTextView() {
		if (debugViewHelper != null) {
			debugViewHelper.stop();
			debugViewHelper = null;
		}
	}

	/**
	 * Sends readiness, play intent, title, cover, duration and position to the watch; silently
	 * skipped until player, video, view and receiver all exist.
	 */
	private void updateSmartWatchState() {
		Timber.d("updateSmartWatchState");
		if (player != null && currentVideo != null && playerView != null && smartWatchReceiver != null) {
			boolean isVideoReady = playerView.isPlayerPrepared();
			boolean isPlaying = player.getPlayWhenReady();
			String title = currentVideo.getName();
			long duration = player.getDuration();
			long currentProgress = player.getCurrentPosition();

			smartWatchReceiver.sendUpdateState(context, isVideoReady, isPlaying, title, miniVideoCover, duration,
				currentProgress);
		}
	}

	/**
	 * Callback for the jump, next and previous requests. A Video result pauses and closes the
	 * current video and asks the host to open the new one; any other type, an empty result or a
	 * request error unlocks navigation instead.
	 */
	private void onNextContentLoaded(ContentResponseContainer<CODESContentObject> container) {
		Timber.d("onNextContentLoaded");
		try {
			container.getData().getFirstItem()
				.ifPresentOrElse(
					newVideo -> {
						if (newVideo instanceof Video) {
							pausePlayer();
							onVideoClosed();
							if (this.onVideoListener != null)
								this.onVideoListener.openByJump((Video) newVideo);

							isNewEpisodeIsLoading = false;
						} else {
							Timber.w("wrong type for change content");
							unlockNavigation();
						}
					},
					() -> {
						Timber.w("couldn't obtain next episode to watch");
						unlockNavigation();
					}
				);
		} catch (DataRequestException e) {
			Timber.e(e, "Failed to load next episode");
			unlockNavigation();
		}
	}

	/**
	 * Without new content, navigation is unlocked, views are counted again and the timeline listener
	 * is restored so playback goes on.
	 */
	private void unlockNavigation() {
		isNewEpisodeIsLoading = false;
		changingContent = false;
		setTimeLineListener(this);
	}

	/**
	 * Used when the segments data already holds the neighbour, so no request is made; closes the
	 * current video the same way a loaded result does.
	 */
	private void onNextContentPreLoaded(Video next) {
		Timber.d("onNextContentPreLoaded");
		pausePlayer();
		onVideoClosed();

		if (onVideoListener != null)
			onVideoListener.openByJump(next);

		isNewEpisodeIsLoading = false;
	}

	/**
	 * Linear only when the video has the linear type and the linear player is enabled; a null
	 * video is not linear.
	 */
	private static boolean isLinearVideo(Video video) {
		return video != null && video.checkVideoType("linear") && VideoServiceLiveData.instance().isLinearPlayerEnabled();
	}

	Video getCurrentVideo() {
		Timber.d("getCurrentVideo %s", currentVideo);
		return currentVideo;
	}

	private void onUiStart() {
		Timber.d("onUIStart");
		App.graph().analyticsManager().onStartSession();
		smartWatchReceiver.register(context, this);
	}

	private void onUiStop() {
		Timber.d("onUIStop");
		App.graph().analyticsManager().onEndSession();
		smartWatchReceiver.unregister(context);
	}

	/**
	 * Ignores the view it already has; otherwise moves the player from the old view to the new one
	 * and wires the new view's listeners and size format.
	 */
	void setUpPlayerView(PlayerView playerView, int videoSizeFormat) {
		Timber.d("setUpPlayerView");

		if (playerView == this.playerView) return;

		this.switchTargetView(player, this.playerView, playerView);
		initPlayerView(playerView, videoSizeFormat);
	}

	void updateVideoSizeFormat(int videoSizeFormat) {
		Timber.d("updateVideoSizeFormat %s", videoSizeFormat);
		if (playerView != null) {
			playerView.updateVideoSizeFormat(videoSizeFormat);
		}
	}

	/**
	 * Only stores the video; the next openVideo starts it from the beginning of startVideo.
	 */
	void setCurrentVideo(Video video) {
		Timber.d("setCurrentVideo %s", video);
		currentVideo = video;
		needToRestartPlayer = true;
	}

	/**
	 * The video renderer is turned back on first, even without a video, because pausePlayer turns
	 * it off. For the same video, playback resumes unless the user paused it; a new video goes
	 * through startVideo once.
	 */
	void openVideo() {
		Timber.d("openVideo %s", currentVideo);

		enableVideoTrackRenderer(true);

		if (currentVideo == null) {
			return;
		}

		if (!needToRestartPlayer) {
			if (!pausedByClick)
				resumePlayer();
			return;
		}

		needToRestartPlayer = false;
		startVideo();
	}

	/**
	 * Stores the view and makes this helper its controls, home and timeline listener; a null view
	 * changes nothing here.
	 */
	private void initPlayerView(PlayerView playerView, int videoSizeFormat) {
		Timber.d("initPlayerView");
		if (playerView != null) {
			this.playerView = playerView;
			this.playerView.requestFocus();
			this.playerView.setControlsListener(this);
			this.playerView.setHomeActionListener(this);
			setTimeLineListener(this);
			this.playerView.updateVideoSizeFormat(videoSizeFormat);
		}
	}

	long getLastDurationSec() {
		Timber.d("getLastDurationSec %s", lastDurationSec);
		return lastDurationSec;
	}

	long getLastAccessedSec() {
		Timber.d("getLastAccessedSec %s", lastAccessedSec);
		return lastAccessedSec;
	}

	boolean isPlaying() {
		Timber.d("isPlaying %s", isPlaying);
		return isPlaying;
	}

	/**
	 * Detaches the player from the old view before attaching it to the new one, so only one view
	 * holds it.
	 */
	private void switchTargetView(SimpleExoPlayer player, PlayerView oldTarget,
								  PlayerView newTarget) {
		if (oldTarget == newTarget) {
			return;
		}

		if (oldTarget != null)
			oldTarget.setPlayer(null, null);

		if (newTarget != null)
			newTarget.setPlayer(player, currentVideo);

	}

	/**
	 * Writes the current position both to the progress tracker and to the playing-content live
	 * data.
	 */
	private void updateGlobalEpisodeState() {
		Timber.d("updateGlobalEpisodeState");
		if (player != null && currentVideo != null) {
			long currentPosition = player.getCurrentPosition();
			PlaybackProgressTracker.storePlaybackProgress(currentVideo, currentPosition);
			PlayingContentLiveData.instance().updateLastWatchedMillis(currentPosition);
		}
	}

	private void tryResetFreeToPlay() {
		Timber.d("tryResetFreeToPlay");
		if (VideoServiceLiveData.instance().isShouldResetFreeToPlay()) {
			VideoServiceLiveData.instance().resetFreeToPlay(context);
		}
	}

	/**
	 * Does nothing once the player is released; otherwise refreshes the watch, stores progress and
	 * reports views.
	 */
	void saveStates() {
		if (player != null) {
			Timber.i("saveStates");

			updateSmartWatchState();
			updateGlobalEpisodeState();
			updateGlobalEpisodeViews(!changingContent);
		}
	}

	/**
	 * Closes the open elapsed interval, then reports only when more than one second remains:
	 * duration 600 s and position 598 s gives 2 > 1 and reports, while 599 s gives 1 and does not.
	 * Live videos use fixed values 0 and 120, so they always report. Analytics is logged even when
	 * views are not incremented.
	 */
	private void updateGlobalEpisodeViews(Boolean shouldIncrementViews) {
		Timber.d("updateGlobalEpisodeViews");
		if (player != null) {
			int currentPositionInSeconds = (int) TimeUnit.MILLISECONDS.toSeconds(player.getCurrentPosition());
			int durationInSeconds = (int) TimeUnit.MILLISECONDS.toSeconds(player.getDuration());

			if (currentVideo != null && currentVideo.isLive()) {
				currentPositionInSeconds = 0;
				durationInSeconds = 120;
			}

			incrementElapsedTime();

			if (durationInSeconds - currentPositionInSeconds > 1) {
				if (shouldIncrementViews && App.graph().apiClient() != null && currentVideo != null)
					App.graph().apiClient().incrementViews(currentVideo, currentPositionInSeconds, (int) elapsedTimeSeconds, deliveryFormat, videoEncoding);

				App.graph().analyticsManager().logVideoFinished(currentPositionInSeconds, durationInSeconds);
			}
		}
	}

	String getDeliveryFormat() {
		return deliveryFormat;
	}

	String getVideoEncoding() {
		return videoEncoding;
	}

	/**
	 * Returns -1 within the last second to mean the end: duration 60000 with position 59500 gives
	 * -1, while 58000 is returned. After release the saved position is used instead, with
	 * TIME_UNSET read as 0.
	 */
	long getPlayerPositionMillis() {
		if (player != null) {
			long playerPosition = player.getCurrentPosition();
			long duration = player.getDuration();
			return playerPosition < duration - 1000L ? playerPosition : -1L;
		} else {
			Timber.d("playerPosition: %d", playerPositionMillis);
			return playerPositionMillis == C.TIME_UNSET ? 0L : playerPositionMillis;
		}
	}

	/**
	 * Does nothing without a scheme. Otherwise the current player is released and a new one built
	 * around the DRM session manager; an unsupported scheme is only logged.
	 */
	void initDRMSessionManager(UUID drmScheme, String licenseUrl, String[] drmKeyRequestProperties,
							   String url) {
		if (drmScheme != null) {
			Timber.d("DRM: video url: %s", url);
			Timber.d("DRM: licence uuid: %s", drmScheme.toString());
			Timber.d("DRM: licence url: %s", licenseUrl);
			Timber.d("DRM: licence request properties is null: %b", drmKeyRequestProperties == null);

			HashMap<String, String> keyRequestProperties = null;
			// Properties come as flat key and value pairs: {"a","1","b"} gives a map of a to 1,
			// and the unpaired last entry is skipped.
			if (drmKeyRequestProperties != null && drmKeyRequestProperties.length >= 2) {
				keyRequestProperties = new HashMap<>();
				for (int i = 0; i < drmKeyRequestProperties.length - 1; i += 2) {
					keyRequestProperties.put(drmKeyRequestProperties[i], drmKeyRequestProperties[i + 1]);
				}
			}

			try {
				DrmSessionManager<FrameworkMediaCrypto> drmSessionManager = buildDrmSessionManager(drmScheme, licenseUrl, keyRequestProperties);

				// reinitialize player
				if (player != null) {
					player.release();
					player = null;
				}

				initPlayer(drmSessionManager);
			} catch (UnsupportedDrmException e) {
				Timber.e(e, "DRM Unsupported for file: %s", url);
			}
		}
	}

	/**
	 * License requests go over HTTP without bandwidth metering, and each given property is set on
	 * the callback; throws UnsupportedDrmException when the platform lacks the scheme.
	 */
	private DrmSessionManager<FrameworkMediaCrypto> buildDrmSessionManager(UUID uuid,
																		   String licenseUrl, Map<String, String> keyRequestProperties) throws UnsupportedDrmException {
		HttpMediaDrmCallback drmCallback = new HttpMediaDrmCallback(licenseUrl, false,
			buildHttpDataSourceFactory(false));

		if (keyRequestProperties != null)
			for (Map.Entry<String, String> entry : keyRequestProperties.entrySet()) {
				drmCallback.setKeyRequestProperty(entry.getKey(), entry.getValue());
			}

		return new DefaultDrmSessionManager<>(uuid, FrameworkMediaDrm.newInstance(uuid), drmCallback, null,
			mainHandler, eventLogger);
	}

	private HttpDataSource.Factory buildHttpDataSourceFactory(boolean useBandwidthMeter) {
		return App.getInstance().buildHttpDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
	}

	/**
	 * Adds the time since elapsedTimeStamp and clears the stamp so an interval is counted once:
	 * 2340 ms gives 23 tenths, 2.3 s, doubled 4.6, rounded 5, halved 2.5 s.
	 */
	private void incrementElapsedTime() {
		if (elapsedTimeStamp != 0) {
			long elapsedTime = System.currentTimeMillis() - elapsedTimeStamp;
			// rounded to the nearest half second
			elapsedTimeSeconds += Math.round((int) (elapsedTime / 100) / 10f * 2) / 2.0;
			elapsedTimeStamp = 0;
		}
	}

	@Override
	public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
		Timber.d("onPlayerStateChanged %s, %s", playWhenReady, playbackState);
		isPlaying = playbackState == Player.STATE_READY && playWhenReady;

		// A start opens the elapsed interval and any stop closes it, so only playing time is
		// counted.
		if (isPlaying) {
			elapsedTimeStamp = System.currentTimeMillis();
		} else {
			incrementElapsedTime();
		}

		if (onVideoListener != null)
			onVideoListener.onUpdatedVideoState(isPlaying());
	}

	@Override
	public void onRepeatModeChanged(int repeatMode) {

	}

	@Override
	public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

	}

	@Override
	public void onPlayerError(ExoPlaybackException e) {
		Timber.w(e, "onPlayerError");
	}

	@Override
	public void onPositionDiscontinuity(int reason) {

	}

	@Override
	public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

	}

	@Override
	public void onSeekProcessed() {

	}

	@Override
	public void onLoadingChanged(boolean isLoading) {

	}

	@Override
	public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
		// Uses the last window: the timeline is static when it is non-empty and that window is not
		// dynamic, as with a fixed on-demand stream.
		isTimelineStatic = !timeline.isEmpty() && !timeline.getWindow(timeline.getWindowCount() - 1, window).isDynamic;
	}

	@Override
	public void onTracksChanged(TrackGroupArray ignored, TrackSelectionArray trackSelections) {
		// Warns on each track change when renderers exist for video or audio but none of the
		// offered tracks of that type is supported.
		MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
		if (mappedTrackInfo != null) {
			if (mappedTrackInfo.getTrackTypeRendererSupport(C.TRACK_TYPE_VIDEO) == MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
				DialogUtils.showLongToast(context, R.string.unsupported_video);
			}
			if (mappedTrackInfo.getTrackTypeRendererSupport(C.TRACK_TYPE_AUDIO) == MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
				DialogUtils.showLongToast(context, R.string.unsupported_audio);
			}
		}
	}

	@Override
	public void onPlayerTimelineChanged(long position) {
		// When the content manager asks for a pause at this position and playback is ready or
		// buffering with intent to play, a pause is posted to the main handler; audio content
		// pauses only for non-premium users.
		if (ContentManager.getInstance().isNeedPausePlayer(position)) {
			if ((player.getPlaybackState() == Player.STATE_READY || player.getPlaybackState() == Player.STATE_BUFFERING) && player.getPlayWhenReady()) {
				if (isCurrentAudioContent()) {
					if (!UserInfoLiveData.isPremiumUser()) {
						mainHandler.post(this::pausePlayer);
					}
				} else {
					mainHandler.post(this::pausePlayer);
				}
			}
		}

		if (onVideoListener != null)
			onVideoListener.onTimeLineChanged(position);

		if (playerView == null || currentVideo == null) {
			return;
		}

		// Takes effect once the current epoch second is past a non-negative live end time, and
		// then completes the video.
		if (currentVideo.isLive()) {
			int currentTime = (int) (System.currentTimeMillis() / 1000);

			if ((currentTime < currentVideo.getLiveStartTime() || currentTime > currentVideo.getLiveEndTime() && currentVideo.getLiveEndTime() >= 0) && currentTime > currentVideo.getLiveEndTime() && currentVideo.getLiveEndTime() >= 0) {
				videoComplete();
			}
		}
	}

	@Override
	public void onActionVideoReady() {
		Timber.i("SMART_WATCH: onActionVideoReady");
		updateSmartWatchState();
	}

	@Override
	public DefaultTrackSelector getTrackSelector() {
		return trackSelector;
	}

	@Override
	public Context getListenerContext() {
		return context;
	}

	/**
	 * Picks the first text group whose first format's language matches, ignoring case, and enables
	 * the text renderer on it; a null or unmatched language turns captions off. Either way the
	 * player seeks to its current position so the selection applies from there.
	 */
	@Override
	public void onClosedCaptionsChanged(String language) {
		if (language != null) {
			MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
			if (mappedTrackInfo == null) {
				return;
			}
			TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(TRACK_TEXT);
			int closedCaptionIndex = -1;
			for (int i = 0; i < trackGroups.length; i++) {
				if (trackGroups.get(i) != null && trackGroups.get(i).getFormat(0) != null &&
					trackGroups.get(i).getFormat(0).language != null &&
					language.equalsIgnoreCase(trackGroups.get(i).getFormat(0).language)) {
					closedCaptionIndex = i;
					break;
				}
			}

			if (closedCaptionIndex > -1) {
				trackSelector.setRendererDisabled(TRACK_TEXT, false);
				DefaultTrackSelector.SelectionOverride override =
					new DefaultTrackSelector.SelectionOverride(closedCaptionIndex, 0);
				trackSelector.setSelectionOverride(TRACK_TEXT, trackGroups, override);

				DialogUtils.showLongToast(context, StringUtils.getLanguageName(language) + " " +
					context.getString(R.string.closed_captions_enabled));

				captionsEnabled = true;

				player.seekTo(player.getCurrentPosition());
				return;
			}
		}

		captionsEnabled = false;
		trackSelector.setRendererDisabled(TRACK_TEXT, true);
		trackSelector.clearSelectionOverrides(TRACK_TEXT);

		DialogUtils.showLongToast(context, R.string.closed_captions_disabled);

		player.seekTo(player.getCurrentPosition());
	}

	/**
	 * Matches audio groups the same way, but no match leaves the selection unchanged. The seek
	 * lands one second past the current position.
	 */
	@Override
	public void onAudioTrackChanged(String language) {
		if (language == null) {
			return;
		}
		MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
		if (mappedTrackInfo == null) {
			return;
		}
		TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(TRACK_AUDIO);
		int audioIndex = -1;
		for (int i = 0; i < trackGroups.length; i++) {
			if (trackGroups.get(i) != null && trackGroups.get(i).getFormat(0) != null &&
				trackGroups.get(i).getFormat(0).language != null &&
				language.equalsIgnoreCase(trackGroups.get(i).getFormat(0).language)) {
				audioIndex = i;
				break;
			}
		}

		if (audioIndex > -1) {
			trackSelector.setRendererDisabled(TRACK_AUDIO, false);
			DefaultTrackSelector.SelectionOverride override =
				new DefaultTrackSelector.SelectionOverride(audioIndex, 0);
			trackSelector.setSelectionOverride(TRACK_AUDIO, trackGroups, override);

			DialogUtils.showLongToast(context,
				StringUtils.getLanguageName(language) + " " + context.getString(R.string.audio_track_enabled));

			player.seekTo(player.getCurrentPosition() + 1000);
		}
	}

	@Override
	public void onActionJump() {
		jump();
	}

	@Override
	public void onActionPreviousVideo() {
		previous();
	}

	@Override
	public void onActionNextVideo() {
		next();
	}

	@Override
	public void onActionPause() {
		pausedByClick = true;
		Timber.i("SMART_WATCH: onActionPause");
		updateSmartWatchState();
	}

	@Override
	public void onActionPlay() {
		pausedByClick = false;
		Timber.i("SMART_WATCH: onActionPlay");
		updateSmartWatchState();
		if (onVideoListener != null)
			onVideoListener.requestAudioFocus();
	}

	/**
	 * Logs the error, then handles it in order: offline routing, a pause for renderer or
	 * unexpected errors, restarts for source errors, and otherwise analytics, clearing the stored
	 * error details and completing the video.
	 */
	@Override
	public void onActionError(ExoPlaybackException e) {
		Timber.e("onActionError: %s", e.type);
		Timber.d("PlaybackState: %s, playWhenReady %s", player.getPlaybackState(), player.getPlayWhenReady());
		checkExoplayerError(e);

		// Checked first, so an offline error neither retries nor counts against the retry limit;
		// a video playing from its file is not offline.
		if (!RequestHelper.isOnline() && !currentVideo.playsFromFile()) {
			RoutingManager.routeToNav("offline");
			DialogUtils.showLongToast(context, context.getString(R.string.whoops_offline) + context.getString(R.string.check_connection));
		} else if (e.type == ExoPlaybackException.TYPE_RENDERER || e.type == ExoPlaybackException.TYPE_UNEXPECTED) {
			pausePlayer();
		} else if (playbackRetries < MAX_COUNT_PLAYBACK_RETRIES && e.type == ExoPlaybackException.TYPE_SOURCE) {
			++playbackRetries;
			if (player != null) {
				startVideo();
			}
		} else {

			App.graph().analyticsManager().logEvent(
				R.string.event_player_error_on_video,
				"url",
				App.getInstance().getPlayerErrorUrl());

			if (App.getInstance().getPlayerErrorPlaybackException() != null) {
				Timber.e(App.getInstance().getPlayerErrorPlaybackException(), "Player error on file: %s", App.getInstance().getPlayerErrorUrl());
				Timber.e(App.getInstance().getPlayerErrorPlaybackException(), "playerFailed [" + App.getInstance().getPlayerErrorTimingString() + "]");
			}
			// Cleared so a later failure does not report these details again.
			App.getInstance().setPlayerErrorPlaybackException(null);
			App.getInstance().setPlayerErrorUrl(null);
			App.getInstance().setPlayerErrorTimingString(null);

			DialogUtils.showShortToast(context, R.string.error_opening_video);
			videoComplete();
			playbackRetries = 0;
		}
	}

	/**
	 * True when the audio renderer maps more than one track group.
	 */
	@Override
	public boolean getHasMultiAudio() {
		boolean hasMultiAudio = false;
		if (trackSelector != null) {
			MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
			if (mappedTrackInfo != null && mappedTrackInfo.getTrackGroups(TRACK_AUDIO).length > 1) {
				hasMultiAudio = true;
			}
		}
		return hasMultiAudio;
	}

	/**
	 * Only a text group whose first format is English, "en" in any case, counts here.
	 */
	@Override
	public boolean getHasClosedCaptions() {
		if (trackSelector != null) {
			MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
			if (mappedTrackInfo != null) {
				TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(TRACK_TEXT);
				for (int i = 0; i < trackGroups.length; i++) {
					if (trackGroups.get(i) != null && trackGroups.get(i).getFormat(0) != null &&
						trackGroups.get(i).getFormat(0).language != null &&
						trackGroups.get(i).getFormat(0).language.equalsIgnoreCase("en")) {
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	public void onZoomPressed() {
		if (onVideoListener != null)
			onVideoListener.onZoomPressed();
	}

	@Override
	public void onMinimizeButtonPressed() {
		if (onVideoListener != null)
			onVideoListener.onMinimizeButtonPressed();
	}

	/**
	 * Captures duration and position in seconds before completing; without a player the values
	 * fall back to 30 and 0.
	 */
	@Override
	public void onActionVideoComplete() {
		Timber.d("onActionVideoComplete");

		Timber.i("SMART_WATCH: onActionVideoComplete");
		updateSmartWatchState();

		if (this.player != null) {
			this.lastDurationSec = TimeUnit.MILLISECONDS.toSeconds(this.player.getDuration());
			this.lastAccessedSec = TimeUnit.MILLISECONDS.toSeconds(this.player.getCurrentPosition());
		} else {
			this.lastDurationSec = 30;
			this.lastAccessedSec = 0;
		}

		videoComplete();
	}

	/**
	 * Closes any open interval first, so time played up to this call is included, then truncates:
	 * 12.5 becomes 12.
	 */
	int getElapsedTimeSeconds() {
		incrementElapsedTime();
		return (int) elapsedTimeSeconds;
	}

	/**
	 * Closes the video and notifies the host only once until videoCompleted is cleared again, then
	 * removes the video from watch next and, unless linear, from the TV channel; currentVideo must
	 * be set.
	 */
	private void videoComplete() {
		Timber.d("videoComplete");

		onVideoClosed();

		if (onVideoListener != null && !videoCompleted) {
			videoCompleted = true;
			onVideoListener.onVideoComplete();
		}

		watchNextManager.removeFromWatchNext(context, currentVideo);
		if (currentVideo.getPrimaryId() != null) {
			if (!isLinearVideo(currentVideo))
				tvChannelManager.removeVideo(currentVideo.getPrimaryId());
		}
	}

	/**
	 * Volume 0 mutes and 1 restores; without a player nothing changes, and startVideo applies the
	 * stored preference later.
	 */
	private void mutePlayer(boolean isMute) {
		if (player != null)
			player.setVolume(isMute ? 0 : 1);
	}

	@Override
	public void onActionHome() {
		Timber.d("onActionHome");
		home();
	}

	@Override
	public void onUpdateWatchVideoState() {
		Timber.i("SMART_WATCH: onUpdateWatchVideoState");
		updateSmartWatchState();
	}

	@Override
	public void onWatchActionPlay() {
		// Requires playerView to be set.
		playerView.play();
		Timber.i("SMART_WATCH: onWatchActionPlay");
		updateSmartWatchState();
	}

	@Override
	public void onWatchActionPause() {
		playerView.pause();
		Timber.i("SMART_WATCH: onWatchActionPause");
		updateSmartWatchState();
	}

	@Override
	public void onWatchActionExit() {
		onActionHome();
	}

	@Override
	public void onWatchActionForward() {
		next();
	}

	@Override
	public void onWatchActionBackward() {
		previous();
	}

	@Override
	public void onWatchActionRewind() {
		playerView.rewind();
		Timber.i("SMART_WATCH: onWatchActionRewind");
		updateSmartWatchState();
	}

	@Override
	public void onWatchActionJump() {
		jump();
	}

	@Override
	public void onEpisodeMiniCoverLoaded(Bitmap coverMiniBitmap) {
		miniVideoCover = coverMiniBitmap;
		Timber.i("SMART_WATCH: onEpisodeMiniCoverLoaded");
		updateSmartWatchState();
	}

	/**
	 * Ignored while another change is loading. Otherwise locks navigation, detaches the timeline
	 * listener so onPlayerTimelineChanged stops, resets auto plays, stores progress and marks a
	 * content change before asking the API for jump content.
	 */
	private void jump() {
		Timber.d("jump");
		if (isNewEpisodeIsLoading)
			return;

		isNewEpisodeIsLoading = true;
		setTimeLineListener(null);
		VideoServiceLiveData.instance().resetAutoPlays();
		updateGlobalEpisodeState();
		changingContent = true;

		if (context != null) {
			DialogUtils.showShortToast(context, R.string.toast_jump_episode);
		}

		if (currentVideo != null) {
			// Without a player the position falls back to the video's duration value; both go to
			// the request as strings.
			String durationInSeconds = String.valueOf(currentVideo.getDuration());
			String currentPositionInSeconds = durationInSeconds;
			if (player != null) {
				currentPositionInSeconds = String.valueOf(TimeUnit.MILLISECONDS.toSeconds(player.getCurrentPosition()));
			}

			if (App.graph() != null && App.graph().apiClient() != null)
				App.graph().apiClient().getContentForJump(currentVideo, currentPositionInSeconds, deliveryFormat, videoEncoding, this::onNextContentLoaded);
		}
	}

	/**
	 * Locks like jump, and a linear single-channel setup ignores it. A linear video with a known
	 * previous segment opens it directly; otherwise the API is asked.
	 */
	private void previous() {
		Timber.d("previous");

		if (isNewEpisodeIsLoading)
			return;

		if (isLinearVideo(currentVideo) && VideoServiceLiveData.instance().isLinearPlayerSingleChannelEnabled()) {
			return;
		}

		isNewEpisodeIsLoading = true;
		setTimeLineListener(null);
		VideoServiceLiveData.instance().resetAutoPlays();
		updateGlobalEpisodeState();
		changingContent = true;

		// The toast appears only in full-screen mode, naming a channel for linear video and an
		// episode otherwise.
		if (playerView != null && VideoSizeFormat.fullScreenMode(playerView.getVideoSizeFormat())) {
			DialogUtils.showShortToast(
				context,
				isLinearVideo(currentVideo) ? R.string.toast_previous_channel : R.string.toast_previous_episode);
		}

		Video previous = Optional.ofNullable(VideoSegmentsLiveData.instance().getValue())
			.map(VideoSegmentsLiveData.SegmentsData::getPrevious)
			.orElse(null);

		if (isLinearVideo(currentVideo) && previous != null) {
			onNextContentPreLoaded(previous);
		} else if (currentVideo != null) {
			String duration = String.valueOf(currentVideo.getDuration());
			String currentPosition = duration;
			if (player != null) {
				currentPosition = String.valueOf(TimeUnit.MILLISECONDS.toSeconds(player.getCurrentPosition()));
			}

			if (App.graph() != null && App.graph().apiClient() != null)
				App.graph().apiClient().getPreviousContent(currentVideo, currentPosition, deliveryFormat, videoEncoding, this::onNextContentLoaded);
		}
	}

	/**
	 * Mirrors previous, using the next segment and the next-content request.
	 */
	private void next() {
		Timber.d("next");
		if (isNewEpisodeIsLoading)
			return;

		if (isLinearVideo(currentVideo) && VideoServiceLiveData.instance().isLinearPlayerSingleChannelEnabled()) {
			return;
		}

		isNewEpisodeIsLoading = true;
		setTimeLineListener(null);
		VideoServiceLiveData.instance().resetAutoPlays();
		updateGlobalEpisodeState();
		changingContent = true;

		if (playerView != null && VideoSizeFormat.fullScreenMode(playerView.getVideoSizeFormat())) {
			DialogUtils.showShortToast(
				context,
				isLinearVideo(currentVideo) ? R.string.toast_next_channel : R.string.toast_next_episode);
		}

		Video next = Optional.ofNullable(VideoSegmentsLiveData.instance().getValue())
			.map(VideoSegmentsLiveData.SegmentsData::getNext)
			.orElse(null);

		if (isLinearVideo(currentVideo) && next != null) {
			onNextContentPreLoaded(next);
		} else if (currentVideo != null) {
			String duration = String.valueOf(currentVideo.getDuration());
			String currentPosition = duration;
			if (player != null) {
				currentPosition = String.valueOf(TimeUnit.MILLISECONDS.toSeconds(player.getCurrentPosition()));
			}

			if (App.graph() != null && App.graph().apiClient() != null)
				App.graph().apiClient().getNextContent(currentVideo, currentPosition, deliveryFormat, videoEncoding, this::onNextContentLoaded);
		}
	}

	/**
	 * The view calls onPlayerTimelineChanged only while a listener is set; null detaches it during
	 * content changes.
	 */
	private void setTimeLineListener(PlayerView.PlayerTimelineListener timelineListener) {
		if (playerView != null)
			playerView.setPlayerTimelineListener(timelineListener);
	}

	/**
	 * Saves state before closing so progress and views are recorded, then hands control to the
	 * host.
	 */
	private void home() {
		Timber.d("home");
		saveStates();
		onVideoClosed();

		if (onVideoListener != null)
			onVideoListener.onHomePressed();
	}

	/**
	 * Casts each cue package to Interaction and routes its action when chosen; without a view
	 * nothing is shown.
	 */
	public void setUpInteractionLayout(
		Cue cue) {
		if (this.playerView != null)
			this.playerView.setUpInteractionLayout(
				StreamSupport.stream(cue.getPackages())
					.map(p -> (Interaction) p)
					.collect(Collectors.toList()), interactivePackage -> RoutingManager.route(interactivePackage.getAction()));
	}

	/**
	 * Negative values seek backwards. The target must lie strictly inside the video: position 5000
	 * with -6000 gives -1000 and is ignored, as is any target at or past the duration.
	 */
	void seekForward(long milliseconds) {
		Timber.d("seekForward %s", milliseconds);
		if (player != null) {
			long position = player.getCurrentPosition() + milliseconds;
			if (position > 0 && position < player.getDuration()) {
				player.seekTo(position);
			}
		}
	}

	/**
	 * Seeks to an absolute position, unlike seekForward, with no range check.
	 */
	@Override
	public void onRouteLocalToSeek(long milliseconds) {
		Timber.d("onRouteLocalToSeek %s", milliseconds);
		if (player != null) {
			player.seekTo(milliseconds);
		}
	}

	@Override
	public void onRouteLocalToClose() {
		Timber.d("onRouteLocalToClose");
		home();
	}

	/**
	 * Pauses first so the position is saved on the video before completion removes it from watch
	 * next.
	 */
	@Override
	public void onRouteLocalToFinish() {
		Timber.d("onRouteLocalToFinish");
		pausePlayer();
		videoComplete();
	}

	/**
	 * The renderer is turned on here because resumePlayer does not undo the renderer change made
	 * by pausePlayer.
	 */
	@Override
	public void onRouteLocalToPlay() {
		Timber.d("onRouteLocalToPlay");
		enableVideoTrackRenderer(true);
		resumePlayer();
	}

	@Override
	public void onRouteLocalToPause() {
		Timber.d("onRouteLocalToPause");
		pausePlayer();
	}

	@Override
	public void onRouteLocalToJump() {
		jump();
	}

	@Override
	public void onRouteLocalToNext() {
		next();
	}

	@Override
	public void onRouteLocalToPrevious() {
		previous();
	}

	@Override
	public void onRouteLocalToRewind() {
		if (playerView != null) {
			playerView.rewind();
		}
	}

	/**
	 * Logs the message of the exception that matches the error type; each getter is called only in
	 * its own case.
	 */
	private static void checkExoplayerError(ExoPlaybackException error) {
		switch (error.type) {
			case ExoPlaybackException.TYPE_SOURCE:
				Timber.e("Exoplayer source error %s", error.getSourceException()
					.getMessage());
				break;
			case ExoPlaybackException.TYPE_RENDERER:
				Timber.e("Exoplayer renderer error %s", error.getRendererException()
					.getMessage());
				break;
			case ExoPlaybackException.TYPE_UNEXPECTED:
				Timber.e("Exoplayer unexpected error %s", error.getUnexpectedException()
					.getMessage());
				break;
			default:
				Timber.e("Exoplayer unknown error");
				error.printStackTrace();
				break;
		}
	}
}
