package com.prinorix.videorecording.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.prinorix.R;
import com.prinorix.manager.routing.custom.RecordObject;

/**
 * Records a rendition: the recording screen started for a RecordObject, whose downloaded source
 * video shows on the trim timeline.
 */
public class RenditionActivity extends RecordingActivity {

    public static final String EXTRA_RECORD_OBJECT = "record_object";

    public static void startActivity(Context context, RecordObject recordObject) {
        context.startActivity(new Intent(context, RenditionActivity.class).putExtra(EXTRA_RECORD_OBJECT, recordObject));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        timeline.load(((RecordObject) getIntent().getSerializableExtra(EXTRA_RECORD_OBJECT)).getPath());
    }

    @Override
    protected int getScreenTitle() {
        return R.string.rendition_title;
    }
}
