/*
 * Wires a video's download checkbox to the downloads manager. Setup hides the box when
 * configuration turns downloads off, sets its starting state, then installs a listener that checks
 * login, the download cap and premium status before starting or removing downloads. For a video
 * with associations, chooseDownloadOption shows a choice dialog whose callback starts, removes or
 * opens downloads; otherwise it starts the main video directly and offers to open the downloads
 * screen. The disableCheckListener flag, shared by setup and the listener, keeps setup's own
 * setChecked call from running download logic.
 */
package com.prinorix.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.Video;
import com.prinorix.entity.defines.AssociationType;
import com.prinorix.livedata.UserInfoLiveData;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Constants;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.utils.ChoiceItem;
import com.prinorix.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;

import java8.util.Optional;
import java8.util.function.Consumer;

public class DownloadButtonDelegate {

    /**
     * Read once when the delegate is built; an empty Optional makes every lookup below fall back
     * to its default.
     */
    protected Optional<Constants> constants = ConfigurationManager.getConstants();
    /**
     * Refreshed on every setup; with the default 0 the cap check always fails, so every download
     * attempt gets the max-reached alert.
     */
    private float downloadsMax;
    /**
     * True only around setup's own setChecked call, so that call does not run the listener.
     */
    private boolean disableCheckListener = false;

    public void setUpDownloadsBtn(Context context, Video item, CheckBox checkBox) {
        if (checkBox == null) return;
        // Read before the enabled check, so the cap is current even when the box is then hidden.
        downloadsMax = constants.map(Constants::getDownloadMax).orElse(0f);
        if (!constants.map(Constants::isDownloadsEnabled).orElse(false)) {
            checkBox.setVisibility(View.GONE);
            return;
        }
        // A null item leaves the box visible but with no new listener.
        if (item == null) return;
        boolean downloaded = App.graph().downloadsManager().isEpisodeDownloadedOrLoading(item.getPrimaryId());
        disableCheckListener = true;
        // A video with associations always starts unchecked, because its parts are picked one by
        // one in the choice dialog.
        checkBox.setChecked(downloaded && item.getAssociations().isEmpty());
        disableCheckListener = false;
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (disableCheckListener) return;

            App.graph().analyticsManager().logEventWithUserState(R.string.event_selected_download);
            if (TextUtils.isEmpty(App.getInstance().getToken())) {
                // Without a token the box is restored to the state it showed before the tap, ahead
                // of the login prompt.
                buttonView.setChecked(!isChecked);
                showLoginAlert(context, R.string.download_notloggedin_description, R.string.event_download);
            } else {
                // isChecked here is the new state, so true means the user just asked to download.
                if (buttonView.isChecked()) {
                    // Example: with a cap of 5, three downloaded episodes pass and five fail.
                    if (downloadsMax > App.graph().downloadsManager().getDownloadedEpisodes().size()) {
                        if (UserInfoLiveData.isPremiumUser()) {
                            // The box is unchecked whenever a dialog opened or the start failed,
                            // so it stays checked only after a direct start of the main video.
                            if (chooseDownloadOption(context, item, video -> {
                                // A null value comes from the open-downloads row that
                                // chooseDownloadOption adds.
                                if (video == null) {
                                    RoutingManager.routeToNav("downloads");
                                } else {
                                    // Each row toggles its video: remove it if already downloaded
                                    // or loading, else start it.
                                    if (App.graph().downloadsManager().isEpisodeDownloadedOrLoading(video.getPrimaryId())) {
                                        App.graph().downloadsManager().removeDownload(video, () -> {
                                        });
                                    } else {
                                        // On a failed start the confirmation dialog is skipped.
                                        if (!App.graph().downloadsManager().startEpisodeDownload(video)) return;
                                        App.graph().analyticsManager().logEvent(R.string.event_download_alert, "Alert", "Ok");
                                        showOpenDownloadsDialog(context);
                                    }
                                }
                            }))
                                buttonView.setChecked(false);
                        } else {
                            buttonView.setChecked(false);
                            DialogUtils.showAlert(context, R.string.not_premium_title, R.string.download_premiumonly_description);
                        }
                    } else {
                        buttonView.setChecked(false);
                        App.graph().analyticsManager().logEvent(R.string.event_download_alert, "Alert", "Max Video Reached");
                        DialogUtils.showAlert(context, R.string.download_maxtoons_title, R.string.download_maxtoons_description);
                    }
                } else {
                    // Unchecking removes this item's download; the completion callback does
                    // nothing.
                    App.graph().downloadsManager().removeDownload(item, () -> {
                    });
                }
            }
        });
    }

    /**
     * Builds one row per video and association. Returns true when a dialog is shown or the video
     * cannot be downloaded, false when the main video's download was started directly.
     */
    private boolean chooseDownloadOption(Context context, Video video, Consumer<Video> callback) {
        List<ChoiceItem<Video>> items = new ArrayList<>();
        List<CODESContentObject> videos = new ArrayList<>();
        videos.add(video);
        videos.addAll(video.getAssociations());
        for (CODESContentObject con : videos) {
            // The label shows what picking the row will do: remove when present or loading,
            // download otherwise.
            String downloadTitle = App.graph().downloadsManager().isEpisodeDownloadedOrLoading(con.getPrimaryId()) ? context.getString(R.string.remove) : context.getString(R.string.download);
            String type = con.getAssociationType();
            String title = null;
            // An association type whose suffix lookup gives -1 gets no title and so no row; only a
            // null type gets the plain video label.
            if (type != null) {
                int suffixRes = AssociationType.getDownloadSuffix(type);
                if (suffixRes != -1) title = context.getString(suffixRes);
            } else {
                title = context.getString(R.string.video);
            }
            if (title != null) {
                items.add(new ChoiceItem<>(String.format("%s %s", downloadTitle, title), (Video) con));
            }
        }
        // Example: a main video plus one association with a known suffix gives two rows, so an
        // open-downloads row is added and the dialog shows three.
        if (items.size() > 1) {
            items.add(new ChoiceItem<>(context.getString(R.string.open_downloads), null));
            DialogUtils.showChoiceDialog(context, items, item -> callback.accept(item.getValue()));
            return true;
        } else {
            // A failed start returns true so the caller unchecks the box.
            if (!App.graph().downloadsManager().startEpisodeDownload(video)) return true;
            App.graph().analyticsManager().logEvent(R.string.event_download_alert, "Alert", "Ok");
            showOpenDownloadsDialog(context);
            return false;
        }
    }

    private void showOpenDownloadsDialog(Context context) {
        // The context is cast to Activity, so callers must pass an Activity; only the
        // open-downloads button routes anywhere.
        DialogUtils.showAlert((Activity) context, R.string.download_adding_title, R.string.download_adding_description, R.string.ok, null, R.string.open_downloads, (d, w) -> {
            RoutingManager.routeToNav("downloads");
        });
    }

    private void showLoginAlert(Context context, int message, int eventId) {
        // Pressing the login button logs the event id passed in, then routes to the login screen.
        DialogUtils.showLoginAlert(context, message, eventId, (d, w) -> {
            App.graph().analyticsManager().logEvent(eventId, "Alert", "Login/Register");
            RoutingManager.routeToNav("loginregister");
        });
    }

}
