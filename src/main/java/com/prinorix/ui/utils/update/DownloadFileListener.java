package com.prinorix.ui.utils.update;

/**
 * Progress (percent, 100 when done) and result (1 when the file is ready to install) of an update download.
 */
public interface DownloadFileListener {

    void onProgressUpdate(int value);

    void onPostExecute(int resultUpdate);
}
