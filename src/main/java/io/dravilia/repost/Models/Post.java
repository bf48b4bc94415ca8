/*
 * Models one scheduled post as a row of the posts table. The constructor takes every column value,
 * and only status can change afterwards. DatabaseHandler builds Posts from cursor columns and
 * writes their getter values back; id comes from the table's autoincrement key.
 */
package io.dravilia.repost.Models;

/*
This is a model class for modeling a Post which is scheduled by user
 */

public class Post {

    // Member attributes of the class

    private int id;
    /**
     * getDownloadingVideos selects rows with status 0, and checkDateStatus writes 3 into rows
     * whose publish time has passed.
     */
    private int status; //  0-downloading
    private String page_name;
    private String video_title;
    private String video_description;
    private String video_tag;
    private String filename;
    /**
     * Kept as a string; checkDateStatus compares the stored text with the current epoch
     * milliseconds as text.
     */
    private String publish_time;
    private String video_link;
    private boolean isPublished;
    private boolean isDownloaded;

    /**
     * The argument order is not the table's column order: status is second and the two flags are
     * last.
     */
    public Post(int id, int status, String page_name, String video_title, String video_description, String video_tag, String filename, String publish_time, String video_link, boolean isPublished, boolean isDownloaded) {

        this.id = id;
        this.status = status;
        this.page_name = page_name;
        this.video_title = video_title;
        this.video_description = video_description;
        this.video_tag = video_tag;
        this.filename = filename;
        this.publish_time = publish_time;
        this.video_link = video_link;
        this.isPublished = isPublished;
        this.isDownloaded = isDownloaded;
    }

    public int getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Changes only this object; the row keeps its old status until updatePost or updatePostStatus
     * writes it.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public String getPage_name() {
        return page_name;
    }

    public String getVideo_title() {
        return video_title;
    }

    public String getVideo_description() {
        return video_description;
    }

    public String getVideo_tag() {
        return video_tag;
    }

    public String getFilename() {
        return filename;
    }

    public String getPublish_time() {
        return publish_time;
    }

    public String getVideo_link() {
        return video_link;
    }

    public boolean isPublished() {
        return isPublished;
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }
}
