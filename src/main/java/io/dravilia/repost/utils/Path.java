/*
 * Gives the video folder on external storage, creating it when absent.
 */
package io.dravilia.repost.utils;

import android.os.Environment;

import java.io.File;

public class Path {

    /*

       Folder to keep the video files
        */
    public static String getVideoDir() {
        File directory = new File(Environment.getExternalStorageDirectory() + "/KPSD/Repost_Plus/");
        // The mkdirs result is not checked; the same path, with its trailing slash, is returned
        // either way.
        if (!directory.exists())
            directory.mkdirs();
        return Environment.getExternalStorageDirectory() + "/KPSD/Repost_Plus/";
    }
}
