package com.prinorix.storage;

/**
 * A download finished; the file is complete at its path.
 */
public class DownloadCompletedEvent {
    private final String id;
    private final String path;

    public DownloadCompletedEvent(String id, String path) {
        this.id = id;
        this.path = path;
    }

    public String getId() {
        return id;
    }

    public String getPath() {
        return path;
    }
}
