/*
 * Receives the outcome of one image load: the loaded bitmap or the failure.
 */
package com.prinorix.ui.manager;

import android.graphics.Bitmap;

public interface ImageLoadingListener {

    void onLoadingComplete(Bitmap loadedImage);

    void onLoadingFailed(Throwable t);
}
