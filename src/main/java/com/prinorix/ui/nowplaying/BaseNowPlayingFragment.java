package com.prinorix.ui.nowplaying;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.radio.TVStateObserver;
import com.prinorix.tv.ConnectSDKManager;
import com.prinorix.ui.manager.ImageManager;

import java.util.Locale;

/**
 * A "now playing" remote screen: art, title, subtitle, progress with times and a play button
 * (ids of layout_tv_remote), plus the commands to the app's TV app, whose replies it gets while it lives.
 */
public abstract class BaseNowPlayingFragment extends Fragment implements TVStateObserver {

    protected String title = "";
    protected ProgressBar progressBar;
    protected ImageManager imageManager = App.graph().imageManager();
    protected ImageView stationImage;
    protected TextView tvSongName;
    protected TextView tvSongArtistName;
    protected TextView tvSongAlbumName;
    protected TextView tvProgressTime;
    protected TextView tvTotalTime;
    protected ImageView playBtn;
    /** Replies of the TV app in a row that showed nothing playing. */
    protected int inactiveCount;

    /** Sets the button's image and makes it call this screen on click. */
    protected abstract void setUpButton(ImageView btn, int resID);

    protected abstract Drawable getProgressDrawable(Theme theme);

    /** Plays or pauses the stream. */
    protected abstract void onToggleStream();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = view.findViewById(R.id.now_playing_progress);
        stationImage = view.findViewById(R.id.now_playing_image);
        tvSongName = view.findViewById(R.id.now_playing_name);
        tvSongArtistName = view.findViewById(R.id.now_playing_subtitle);
        tvSongAlbumName = view.findViewById(R.id.now_playing_album);
        tvProgressTime = view.findViewById(R.id.now_playing_progress_time);
        tvTotalTime = view.findViewById(R.id.now_playing_total_time);
        playBtn = view.findViewById(R.id.radio_play_btn);
        ConfigurationManager.getTheme().ifPresent(theme -> progressBar.setProgressDrawable(getProgressDrawable(theme)));
        setUpButton(playBtn, R.drawable.play_button);
        updateToolBar(view);
        drawArtPlaceholder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        App.graph().connectSDKManager().removeTVStateObserver(this);
    }

    /** Shows the title in the screen's title bar. */
    protected void updateToolBar(View view) {
        TextView titleView = view.findViewById(R.id.now_playing_title);
        if (titleView != null) titleView.setText(title);
    }

    /** "m:ss", or "h:mm:ss" from an hour: 95 gives "1:35". */
    protected String getDurationString(int seconds) {
        int hours = seconds / 3600;
        int minutes = seconds / 60 % 60;
        int secs = seconds % 60;
        return hours > 0 ? String.format(Locale.ROOT, "%d:%02d:%02d", hours, minutes, secs)
                : String.format(Locale.ROOT, "%d:%02d", minutes, secs);
    }

    protected void drawArtPlaceholder() {
        if (stationImage != null) stationImage.setImageResource(R.drawable.square_placeholder);
    }

    /** Leaves this screen (it was added to the back stack); nothing when detached. */
    protected void closeNowPlaying() {
        FragmentManager fragmentManager = isAdded() ? getFragmentManager() : null;
        if (fragmentManager != null && !fragmentManager.isStateSaved()) fragmentManager.popBackStack();
    }

    /**
     * Sends "state://&lt;command&gt;" to the app's TV app.
     *
     * @return false when the TV app does not run, so the command was not sent
     */
    protected boolean sendTVStateCommand(String command) {
        ConnectSDKManager manager = App.graph().connectSDKManager();
        if (!manager.isPlayingOnTVApp()) return false;
        manager.sendTVCommand("state://" + command);
        return true;
    }

    /** Tells the app's TV app to play the video: "video://&lt;id&gt;". */
    protected void sendTVVideoCommand(String videoId) {
        App.graph().connectSDKManager().setTVStateObserver(this);
        App.graph().connectSDKManager().sendTVCommand("video://" + videoId);
    }
}
