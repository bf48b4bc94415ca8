/*
 * Keeps scheduled posts in one SQLite table and converts rows to and from Post objects. addPost
 * and updatePost write every column from a Post. getAllPosts and getDownloadingVideos read rows
 * back by fixed column position. updatePostStatus, checkDateStatus and the two delete methods
 * change rows matched by filename, by publish time, or all rows. After updatePostStatus writes a
 * change, it passes the new status to a SchedulesActivity registered through setActivity.
 */
package io.dravilia.repost.DataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import io.dravilia.repost.Activities.SchedulesActivity;
import io.dravilia.repost.Fragments.DownloadsFragment;
import io.dravilia.repost.Models.Post;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper{
    /**
     * When this number rises on an existing install, onUpgrade runs and drops the table, so every
     * stored post is lost.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "RePost";
    private static final String TABLE_POSTS = "posts";
    private static final String KEY_POST_ID = "id";
    private static final String KEY_POST_PAGE_NAME = "page_name";
    private static final String KEY_POST_TITLE = "title";
    private static final String KEY_POST_DESCRIPTION = "descr";
    private static final String KEY_POST_TAG = "tag";
    private static final String KEY_POST_PUBLISHED = "published";
    private static final String KEY_POST_PUBLISH_TIME = "publish_time";
    private static final String KEY_FILENAME = "filename";
    private static final String KEY_POST_VIDEO_LINK = "Video_link";
    private static final String KEY_POST_VIDEO_DOWNLOADED = "Video_downloaded";
    private static final String KEY_POST_VIDEO_STATUS = "Video_status";

    /**
     * Null until setActivity(SchedulesActivity) is called; while set, updatePostStatus forwards
     * each status change to it.
     */
    private SchedulesActivity schedulesActivity;
    private DownloadsFragment downloadsFragment;

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        // This column order fixes the positions the readers use: 0 id, 1 page_name, 2 published, 3
        // publish_time, 4 title, 5 descr, 6 tag, 7 filename, 8 Video_link, 9 Video_downloaded, 10
        // Video_status. Adding or reordering a column shifts those indexes in getAllPosts and
        // getDownloadingVideos.
        String CREATE_POSTS_TABLE = "CREATE TABLE " + TABLE_POSTS + "("
                + KEY_POST_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + KEY_POST_PAGE_NAME + " TEXT,"
                + KEY_POST_PUBLISHED + " INTEGER,"
                + KEY_POST_PUBLISH_TIME + " TEXT,"
                + KEY_POST_TITLE + " TEXT,"
                + KEY_POST_DESCRIPTION + " TEXT,"
                + KEY_POST_TAG + " TEXT,"
                + KEY_FILENAME + " TEXT,"
                + KEY_POST_VIDEO_LINK + " TEXT,"
                + KEY_POST_VIDEO_DOWNLOADED + " INTEGER,"
                + KEY_POST_VIDEO_STATUS + " INTEGER )"+ ";";
        db.execSQL(CREATE_POSTS_TABLE);
    }
    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping older table if it exists
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_POSTS);
        // Create tables again
        onCreate(db);
    }

    /**
     * All CRUD(Create, Read, Update, Delete) Operations
     */
    // Adding new post
    public long addPost(Post post) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The Post's id is never put, so AUTOINCREMENT assigns a fresh key. The booleans are
        // stored as 1 or 0, which the readers turn back into booleans by comparing with 1.
        ContentValues values = new ContentValues();
        values.put(KEY_POST_PAGE_NAME, post.getPage_name());
        values.put(KEY_POST_PUBLISHED, post.isPublished());
        values.put(KEY_POST_PUBLISH_TIME, post.getPublish_time());
        values.put(KEY_POST_TITLE, post.getVideo_title());
        values.put(KEY_POST_DESCRIPTION, post.getVideo_description());
        values.put(KEY_POST_TAG, post.getVideo_tag());
        values.put(KEY_FILENAME, post.getFilename());
        values.put(KEY_POST_VIDEO_LINK, post.getVideo_link());
        values.put(KEY_POST_VIDEO_DOWNLOADED, post.isDownloaded());
        values.put(KEY_POST_VIDEO_STATUS, post.getStatus());
        // insert row
        long result = db.insert(TABLE_POSTS, null, values);
        // insert has already returned the new row id, or -1 if it failed; that value is the
        // method's result.
        db.close();
        return result;
    }

    //     Getting All Posts
    public List<Post> getAllPosts() {
        List<Post> postList = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_POSTS + " ORDER BY " +
                KEY_POST_ID + " DESC" + ";";
        // Newest rows come first because the query orders by the autoincrement id, descending.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                // The constructor's argument order differs from the column order: status (column
                // 10) goes second, publish_time (3) comes after filename (7), and the two flags
                // come last.
                Post post = new Post(cursor.getInt(0),
                        cursor.getInt(10),
                        cursor.getString(1),
                        cursor.getString(4),
                        cursor.getString(5),
                        cursor.getString(6),
                        cursor.getString(7),
                        cursor.getString(3),
                        cursor.getString(8),
                        cursor.getInt(2) == 1,
                        cursor.getInt(9) == 1);
                // Adding post to list
                postList.add(post);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // return post list
        return postList;
    }

    // Getting posts Count
    public int getPostCount() {
        // The count is the size of a cursor over every row; an empty table gives 0.
        String countQuery = "SELECT  * FROM " + TABLE_POSTS;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        // return count
        return count;
    }

    // Updating single post
    public int updatePost(Post post) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_POST_PAGE_NAME, post.getPage_name());
        values.put(KEY_POST_TITLE, post.getVideo_title());
        values.put(KEY_POST_DESCRIPTION, post.getVideo_description());
        values.put(KEY_POST_TAG, post.getVideo_tag());
        values.put(KEY_FILENAME, post.getFilename());
        values.put(KEY_POST_PUBLISHED, post.isPublished());
        values.put(KEY_POST_PUBLISH_TIME, post.getPublish_time());
        values.put(KEY_POST_VIDEO_DOWNLOADED, post.isDownloaded());
        values.put(KEY_POST_VIDEO_STATUS, post.getStatus());
        values.put(KEY_POST_VIDEO_LINK, post.getVideo_link());

        // updating row
        return db.update(TABLE_POSTS, values, KEY_POST_ID + " = ?", new String[]{String.valueOf(post.getId())});
    }

    // Updating single post for status
    public int updatePostStatus(String filename, int status) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_POST_VIDEO_STATUS, status);
        // Matching is by filename, so every row sharing that filename gets the new status.
        int result = db.update(TABLE_POSTS, values, KEY_FILENAME + " = ?", new String[]{filename});
        db.close();
        if (schedulesActivity != null) {
            // The activity is told of the change even when the update matched no row (result 0).
            schedulesActivity.update(filename, status);
        }
        return result;
    }

    /**
     * Two overloads keep separate listeners; registering one leaves the other unchanged.
     */
    public void setActivity(SchedulesActivity activity) {
        this.schedulesActivity = activity;
    }
    public void setActivity(DownloadsFragment fragment) {
        this.downloadsFragment = fragment;
    }

    //checking date status
    public int checkDateStatus() {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Sets Video_status to 3 on every row whose publish_time is earlier than now in epoch
        // milliseconds. The column is TEXT and the argument is a string, so SQLite compares them
        // character by character. For example, a stored "1699999999999" sorts before a current
        // "1700000000000" and is marked.
        values.put(KEY_POST_VIDEO_STATUS, 3);
        int result = db.update(TABLE_POSTS, values, KEY_POST_PUBLISH_TIME + " < ?"
                , new String[]{(new Date().getTime()) + ""});
        db.close();
        return result;
    }

    // Deleting single post
    public int deleteSchedule(Post p) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every row with the post's filename, not only the one with its id, and returns
        // how many were deleted.
        int result = db.delete(TABLE_POSTS, KEY_FILENAME + " = ? ",
                new String[]{p.getFilename()});
        db.close();
        return result;
    }

    // Deleting all schedule
    public int deleteAllSchedule() {
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause deletes all rows; the result is the number removed.
        int result = db.delete(TABLE_POSTS, null,
                null);
        db.close();
        return result;
    }

    public String getTitle(String name){

        SQLiteDatabase db = this.getReadableDatabase();
        // LIKE with a leading % matches filenames that end with name. Only the first matching
        // row's title is returned, and "" is returned when none matches.
        Cursor cursor = db.query(TABLE_POSTS, new String[] { KEY_POST_TITLE},
                KEY_FILENAME + " LIKE ?", new String[]{"%"+name}, null, null, null, null);

        String title = "";
        if (cursor.moveToFirst()) {
            title = cursor.getString(0);
        }
        cursor.close();
        db.close();
        return title;
    }

    public List<Post> getDownloadingVideos() {
        List<Post> postList = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_POSTS + " WHERE "+KEY_POST_VIDEO_STATUS +
                " = "+0+" ORDER BY " + KEY_POST_ID + " DESC" + ";";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Post post = new Post(cursor.getInt(0),
                        cursor.getInt(10),
                        cursor.getString(1),
                        cursor.getString(4),
                        cursor.getString(5),
                        cursor.getString(6),
                        cursor.getString(7),
                        cursor.getString(3),
                        cursor.getString(8),
                        cursor.getInt(2) == 1,
                        cursor.getInt(9) == 1);
                // Adding post to list
                postList.add(post);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // return post list
        return postList;
    }
}
