/*
 * Downloads one URL to a cache file on an AsyncTask, taking the URL as params[0] and the file name
 * as params[1]. doInBackground streams bytes into a temp file under the videotemp cache directory,
 * then moves a complete file into the video directory and returns its absolute path. The listener
 * gets onPreExecute, then onStartDownload from an empty progress call, then downloaded and total
 * counts for each buffer, then onPostExecute with a path, a status constant or null. The copy loop
 * checks isDownloading, which onPreExecute sets true; clearing it ends the loop early.
 */
package com.prinorix.ui.utils.adapter;

import android.os.AsyncTask;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.ui.utils.StorageManager;
import com.prinorix.web.RequestHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

public class DownloadFileAsync extends AsyncTask<String, Integer, String> {
    /**
     * Returned instead of a path when the reported size exceeds free space in the temp directory.
     */
    public static final String DOWNLOAD_NOT_AVAIL_SPACE = "NOT_AVAIL_SPACE";
    /**
     * Returned instead of a path when the server reports a length of zero.
     */
    public static final String DOWNLOAD_NOT_AVAIL_DOWNLOAD = "NOT_AVAIL_DOWNLOAD";
    boolean isDownloading;
    private DownloadFileAsyncListner downloadFileAsyncListner;
    private File tempFile;
    /**
     * Stays -1 until the connection is read, and getContentLength also gives -1 when the length is
     * unknown.
     */
    private int totalFileSize = -1;
    private int downloadedFileSize = 0;
    private FileOutputStream fileOutput;
    private InputStream inputStream;

    public DownloadFileAsync(DownloadFileAsyncListner downloadFileAsyncListner) {
        super();
        if (downloadFileAsyncListner == null) {
            throw new NullPointerException("DownloadFileAsyncListner should not be NULL");
        }
        this.downloadFileAsyncListner = downloadFileAsyncListner;
    }

    @Override
    protected void onPreExecute() {
        downloadFileAsyncListner.onPreExecute();
        isDownloading = true;
    }

    @Override
    protected String doInBackground(String... params) {
        // Offline, the task ends with null and reports no error event.
        if (!RequestHelper.isOnline()) {
            return null;
        }
        String fileName = null;
        try {
            String url = params[0];
            fileName = params[1];

            URL downloadURL = new URL(url);

            //Open a connection to that URL.
            URLConnection ucon = downloadURL.openConnection();
            ucon.connect();

            totalFileSize = ucon.getContentLength();
            //create a temp file to download the file
            File pathTemp = StorageManager.getIndividualCacheDirectory("videotemp");
            long availableSpace = StorageManager.freeMemory(pathTemp.getAbsolutePath());
            // Example: a 50,000,000-byte file against 40,000,000 free bytes returns the space
            // status before any file is created.
            if (totalFileSize == 0) {
                return DOWNLOAD_NOT_AVAIL_DOWNLOAD;
            } else if (totalFileSize > availableSpace) {
                return DOWNLOAD_NOT_AVAIL_SPACE;
            }
            // An empty progress call tells onProgressUpdate to fire onStartDownload rather than a
            // count update.
            publishProgress();
            tempFile = new File(pathTemp, fileName);
            fileOutput = new FileOutputStream(tempFile);

            inputStream = ucon.getInputStream();
            // Read bytes to the Buffer until there is nothing more to read.
            byte[] buffer = new byte[1024];
            int read = 0;
            // Stops at end of stream or when isDownloading is cleared; each buffer's running total
            // goes to the listener.
            while (isDownloading && (read = inputStream.read(buffer)) > 0) {
                fileOutput.write(buffer, 0, read);
                downloadedFileSize += read;
                publishProgress(downloadedFileSize, totalFileSize);
            }
            fileOutput.flush();
        } catch (Exception e) {
            HashMap<String, String> errorParams = new HashMap<>();
            errorParams.put("error", e.getMessage() != null ? e.getMessage() : "Unknown");
            App.graph().analyticsManager().logEvent(R.string.event_download_failure, errorParams);
        }
        try {
            if (fileOutput != null)
                fileOutput.close();
        } catch (IOException e) {
        }

        try {
            if (inputStream != null)
                inputStream.close();
        } catch (IOException e) {
        }
        // Only a byte count equal to the reported length counts as complete; 2048 of 2048 moves
        // the file, anything short deletes the temp file and returns null.
        if (downloadedFileSize == totalFileSize) {
            File pathSave = StorageManager.getIndividualCacheDirectory("video");
            //create a new file, specifying the path, and the filename
            //which we want to save the file as.
            File file = new File(pathSave, fileName);
            tempFile.renameTo(file);
            return file.getAbsolutePath();

        } else {
            if (tempFile != null && tempFile.exists()) {
                tempFile.delete();
            }
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        // An empty array is the start signal sent before the copy loop.
        if (progress.length == 0) {//starting progress bar
            downloadFileAsyncListner.onStartDownload(totalFileSize);
        } else {
            downloadFileAsyncListner.onProgressUpdate(progress);
        }
    }

    @Override
    protected void onPostExecute(String message) {
        // Cleared here so that isDownloading is false once the result has been delivered.
        isDownloading = false;
        downloadFileAsyncListner.onPostExecute(message);
    }

    public interface DownloadFileAsyncListner {
        void onPreExecute();

        void onProgressUpdate(Integer... progress);

        void onStartDownload(int totalFileSize);

        void onPostExecute(String message);
    }
}
