/*
 * The button hands the capture to whatever app handles ACTION_VIDEO_CAPTURE. The result comes back
 * in onActivityResult, which shows the returned URI and passes its path to the TrimTimeline
 * created in onCreate. Subclasses can override getScreenTitle to change the heading.
 */
package com.prinorix.videorecording.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.prinorix.R;
import com.prinorix.videorecording.trim.TrimTimeline;

import timber.log.Timber;

/**
 * Records a video with the device's camera app and shows where it was saved and its frames on the
 * trim timeline.
 */
public class RecordingActivity extends AppCompatActivity {

    /**
     * Marks the capture request, so onActivityResult handles only its own result.
     */
    private static final int REQUEST_VIDEO_CAPTURE = 4102;

    protected TrimTimeline timeline;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, RecordingActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recording);
        ((TextView) findViewById(R.id.recording_title)).setText(getScreenTitle());
        findViewById(R.id.recording_button).setOnClickListener(v -> record());
        timeline = new TrimTimeline(this, findViewById(R.id.recording_timeline));
    }

    protected int getScreenTitle() {
        return R.string.recording_title;
    }

    private void record() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // With no app to handle the intent, startActivityForResult would throw
        // ActivityNotFoundException, so the status line shows a message instead.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_VIDEO_CAPTURE);
        } else {
            ((TextView) findViewById(R.id.recording_status)).setText(R.string.recording_no_camera);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture, or one that returns no intent, leaves the screen unchanged.
        if (requestCode == REQUEST_VIDEO_CAPTURE && resultCode == RESULT_OK && data != null) {
            Timber.d("recorded %s", data.getData());
            ((TextView) findViewById(R.id.recording_status)).setText(String.valueOf(data.getData()));
            // The URI's path component is used as the file path for frame extraction.
            timeline.load(data.getData().getPath());
        }
    }
}
