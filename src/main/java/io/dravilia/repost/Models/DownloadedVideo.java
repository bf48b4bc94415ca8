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
    private String postTitle;
    private Bitmap thumbnail;

    public DownloadedVideo(String name, String postTitle, Bitmap thumbnail) {
        this.name = name;
        this.postTitle = postTitle;
        this.thumbnail = thumbnail;
    }

    public String getName() {
        return name;
    }

    public String getPostTitle() {
        return postTitle;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }
}
