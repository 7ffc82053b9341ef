package com.prinorix.app;

/**
 * Where the app keeps its video files.
 */
public class VideoFileUtils {

    /**
     * The app's files directory (external when mounted, else internal), set by AppInitializer;
     * null before that or when neither is available.
     */
    public static String sAppDir;
}
