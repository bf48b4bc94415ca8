package io.dravilia.repost.Models;

import android.graphics.Bitmap;

/*
This is a model class for a video file in the download folder
 */

public class DownloadedVideo {

    private String name;
    /**
     * The title of the post made from this file, "" when there is none.
     */
    private String numOfSongs;
    private Bitmap thumbnail;

    public DownloadedVideo(String name, String numOfSongs, Bitmap thumbnail) {
        this.name = name;
        this.numOfSongs = numOfSongs;
        this.thumbnail = thumbnail;
    }

    public String getName() {
        return name;
    }

    public String getNumOfSongs() {
        return numOfSongs;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }
}
