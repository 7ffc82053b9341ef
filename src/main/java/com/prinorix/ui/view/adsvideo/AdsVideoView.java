package com.prinorix.ui.view.adsvideo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The platform video view that plays video ads.
 */
public class AdsVideoView extends VideoView {

    public AdsVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
