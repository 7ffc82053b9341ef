/*
 * Base activity that gates push notification start-up on a stored parent email and runs an in-app
 * update flow. onCreate reads the email requirement from configuration and creates the
 * notification manager, which setupNotifications or requestParentsEmail later start. checkUpdate
 * asks the update manager whether an update exists and shows an alert. Its accept button downloads
 * the package while a horizontal progress dialog, built by onCreateDialog for IDD_PROGRESS, tracks
 * the download. installUpdate runs the same download with the activity itself as listener, so both
 * paths share the progressDialog field.
 */
package com.prinorix.ui.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;

import com.prinorix.R;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Constants;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.notifications.PushNotificationManager;
import com.prinorix.ui.BaseAppCompatActivity;
import com.prinorix.ui.utils.update.DownloadFileListener;
import com.prinorix.ui.utils.update.UpdateAvailable;
import com.prinorix.ui.utils.update.UpdateManager;
import com.prinorix.utils.DialogUtils;
import com.prinorix.utils.SharedPreffUtils;
import com.prinorix.web.RequestHelper;

import java8.util.Optional;

public abstract class CODESBaseRootActivity extends BaseAppCompatActivity implements CODESIRootActivity, DownloadFileListener {
    /**
     * The id passed to showDialog and dismissDialog; onCreateDialog builds a dialog only for this
     * value and returns null for any other.
     */
    public static final int IDD_PROGRESS = 0;

    /**
     * Assigned only in onCreateDialog, so it stays null until showDialog(IDD_PROGRESS) first runs;
     * both progress listeners check it for null before use.
     */
    private ProgressDialog progressDialog;

    private PushNotificationManager pushNotificationManager;
    /**
     * Read from ConfigurationManager when the instance is constructed; an empty Optional makes the
     * mapped settings below fall back to their defaults.
     */
    protected Optional<Theme> theme = ConfigurationManager.getTheme();
    protected Optional<Constants> constants = ConfigurationManager.getConstants();
    protected boolean pushRequireEmailEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no constants configured, the email requirement is off.
        pushRequireEmailEnabled  = constants.map(Constants::isPushRequireEmailEnabled).orElse(false);
        pushNotificationManager = new PushNotificationManager();
    }

    /**
     * The stored parent email has three states: null means not yet asked, empty means declined,
     * and any other text lets notifications start. When email is required, the first launch only
     * records itself, and the dialog appears from the second call on.
     */
    protected void setupNotifications() {
        if (pushRequireEmailEnabled) {
            if (!SharedPreffUtils.isFirstLaunch()) {
                if (SharedPreffUtils.getParentEmailAddress() == null) {
                    // The first button stores an empty address so the question is not repeated,
                    // the middle one asks for the address, and the third stores null so the dialog
                    // returns on the next call.
                    DialogUtils.showNotificationDialog(this,
                            (dialog, which) -> {
                                SharedPreffUtils.setParentEmailAddress("");
                            },
                            (dialog, which) -> requestParentsEmail(),
                            (dialog, which) -> {
                                SharedPreffUtils.setParentEmailAddress(null);
                            });
                } else if (!TextUtils.isEmpty(SharedPreffUtils.getParentEmailAddress())) {
                    pushNotificationManager.start(this);
                }
            } else {
                SharedPreffUtils.firstLaunch();
            }
        } else {
            // Without the email requirement a fixed marker is stored, the first launch is
            // recorded, and notifications start at once.
            SharedPreffUtils.setParentEmailAddress("device_id");
            SharedPreffUtils.firstLaunch();
            pushNotificationManager.start(this);
        }
    }

    /**
     * Invalid input shows a toast and reopens this same dialog, so the loop ends only on a valid
     * address or a cancel. Cancel stores nothing, which leaves the address null and the question
     * pending.
     */
    private void requestParentsEmail() {
        DialogUtils.showAlertWithEditText(this, R.string.enter_parents_email, R.string._continue,
                R.string.cancel, new DialogUtils.OnETDialogClickListener() {
                    @Override
                    public void onClickOk(String input) {
                        if (!Patterns.EMAIL_ADDRESS.matcher(input).matches()) {
                            DialogUtils.showShortToast(CODESBaseRootActivity.this,
                                    R.string.register_valid_email);
                            requestParentsEmail();
                        } else {
                            SharedPreffUtils.setParentEmailAddress(input);
                            pushNotificationManager.start(CODESBaseRootActivity.this);
                        }
                    }

                    @Override
                    public void onClickCancel() {

                    }
                });
    }

    public void checkUpdate() {
        if (RequestHelper.isOnline()) {
            // Read before setupNotifications records the first launch, which is before the answer.
            final boolean firstLaunch = SharedPreffUtils.isFirstLaunch();
            UpdateManager.getInstance().checkUpdate(updateAvailable -> {
                if (updateAvailable) {
                    // Type 2 passes needUpdate true, so choosing not now shows no follow-up hint.
                    // Type 1 shows a second message and is skipped on the first launch. Any other
                    // type shows nothing.
                    switch (UpdateAvailable.getInstance().getUpdateType()) {
                        case 2:
                            showUpdateAlert(R.string.alert_update_cu, true);
                            break;
                        case 1:
                            if (!firstLaunch) {
                                showUpdateAlert(R.string.alert_update_ru, false);
                            }
                            break;
                    }
                }
            });
        }
    }

    /**
     * The message is the resource text followed by the pending version in parentheses. Accepting
     * starts the download before the progress dialog is shown.
     */
    public void showUpdateAlert(int resourceMessage, boolean needUpdate) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.title_alert_update)
                .setMessage(getResources().getString(resourceMessage)
                        + " (version "
                        + UpdateAvailable.getInstance().getVersionUpdate()
                        + ")")
                .setPositiveButton(R.string.alert_update_yes,
                        (dialog, which) -> {
                            onUpdateAccepted();
                            dialog.dismiss();
                            showDialog(IDD_PROGRESS);
                        })
                .setNeutralButton(R.string.alert_update_not_now,
                        (dialog, which) -> {
                            dialog.dismiss();
                            if (!needUpdate) {
                                onUpdateCanceled();
                            }
                        });

        try {
            if (!isFinishing()) {
                // The alert cannot be cancelled, so one of its two buttons must close it. It is
                // skipped while the activity is finishing, and any exception from showing it is
                // swallowed, so no alert appears then.
                builder.setCancelable(false);
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        } catch (Exception e) {
            // No op.
        }
    }

    /**
     * Listener for the download started from the alert. At 100 it resets and dismisses the
     * progress bar. Afterwards a result of 1 installs the package, and the activity finishes
     * whatever the result.
     */
    private void onUpdateAccepted() {
        UpdateAvailable.getInstance().download(new DownloadFileListener() {
            @Override
            public void onProgressUpdate(int value) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.setProgress(value);
                    if (value >= 100) {
                        progressDialog.setProgress(0);
                        dismissDialog(IDD_PROGRESS);
                    }
                }
            }

            @Override
            public void onPostExecute(int resultUpdate) {
                if (resultUpdate == 1) {
                    UpdateAvailable.getInstance().install(CODESBaseRootActivity.this);
                }
                CODESBaseRootActivity.this.finish();
            }
        });
    }

    /**
     * Reached only when the user puts off an update shown with needUpdate false.
     */
    private void onUpdateCanceled() {
        DialogUtils.showAlert(this, R.string.can_upgrade);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case IDD_PROGRESS:
                progressDialog = new ProgressDialog(this);
                progressDialog.setCancelable(false);
                // Horizontal style so the setProgress values from the listeners show as a bar; it
                // cannot be cancelled, so only reaching 100 dismisses it.
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setMessage(getString(R.string.loading));
                return progressDialog;
            default:
                return null;
        }
    }

    @Override
    public void onProgressUpdate(int value) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setProgress(value);
            if (value >= 100) {
                // Unlike the listener in onUpdateAccepted, this one does not reset progress.
                // onPostExecute then installs only a result of 1 and does not finish the activity.
                dismissDialog(IDD_PROGRESS);
            }
        }
    }

    @Override
    public void onPostExecute(int resultUpdate) {
        if (resultUpdate == 1) {
            UpdateAvailable.getInstance().install(this);
        }
    }

    /**
     * The dialog is shown first so that progressDialog exists when the download callbacks arrive;
     * this activity's own onProgressUpdate and onPostExecute receive them.
     */
    public void installUpdate() {
        showDialog(IDD_PROGRESS);
        UpdateAvailable.getInstance().download(this);
    }
}
