package com.prinorix.videorecording.ui;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.prinorix.manager.routing.custom.RecordObject;
import com.prinorix.storage.DownloadCompletedEvent;

import timber.log.Timber;

/**
 * Gets the camera and microphone permissions a recording needs, then asks the activity to open the
 * recording or the rendition screen.
 */
public class RecordingPrepareHelper {

    private static final int REQUEST_PERMISSIONS = 4101;
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    public interface RecordingPrepareActivity {
        void openRecordScreen();

        void openRenditionScreen(RecordObject recordObject);
    }

    private Activity activity;
    private boolean pending;
    private RecordObject pendingRecordObject;

    public <T extends Activity & RecordingPrepareActivity> RecordingPrepareHelper(T activity) {
        this.activity = activity;
    }

    public void prepareRecording() {
        prepare(null);
    }

    public void prepareRendition(RecordObject recordObject) {
        prepare(recordObject);
    }

    private void prepare(RecordObject recordObject) {
        if (activity == null) {
            return;
        }
        pending = true;
        pendingRecordObject = recordObject;
        if (hasPermissions()) {
            openPending();
        } else {
            ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_PERMISSIONS);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_PERMISSIONS || !pending) {
            return;
        }
        if (hasPermissions()) {
            openPending();
        } else {
            Timber.w("recording permissions denied");
            pending = false;
        }
    }

    public void onDownloadComplete(DownloadCompletedEvent event) {
        Timber.d("onDownloadComplete %s", event.getId());
    }

    public void onDestroy() {
        activity = null;
        pending = false;
    }

    private boolean hasPermissions() {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void openPending() {
        pending = false;
        RecordingPrepareActivity screen = (RecordingPrepareActivity) activity;
        if (pendingRecordObject != null) {
            screen.openRenditionScreen(pendingRecordObject);
        } else {
            screen.openRecordScreen();
        }
    }
}
