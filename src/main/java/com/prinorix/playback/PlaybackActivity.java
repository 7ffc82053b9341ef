/*
 * Opens full-screen playback: the video travels as a serializable intent extra and is handed to a
 * PlaybackFragment with 0 start seconds, so it resumes where it was left.
 */
package com.prinorix.playback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.prinorix.entity.Video;

/**
 * The full-screen player: a PlaybackFragment for the video given at start.
 */
public class PlaybackActivity extends AppCompatActivity {

    private static final String EXTRA_VIDEO = "video";

    public static void startWith(Context context, Video video) {
        context.startActivity(new Intent(context, PlaybackActivity.class).putExtra(EXTRA_VIDEO, video));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start; after recreation the fragment manager restores the existing
        // fragment, and replacing it here would start playback over.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, PlaybackFragment.newInstance((Video) getIntent().getSerializableExtra(EXTRA_VIDEO), 0))
                    .commit();
        }
    }
}
