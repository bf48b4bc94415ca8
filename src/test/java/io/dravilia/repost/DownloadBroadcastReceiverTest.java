/*
 * Checks what the download receiver does once a queued video download ends. The queue helper
 * leaves a log row, the pending entries saved under "download_and_post", a DownloadManager request
 * and the video file. Each test then ends the download through finishDownload and reads back three
 * things: the page's video list, the row's status and the entries left. A failed download must
 * leave all three as they were. A successful one posts only the first entry that matches the file
 * and has a page id, moves the row to status 3 and drops just that entry.
 */
package io.dravilia.repost;

import static org.junit.Assert.assertEquals;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import com.facebook.AccessToken;
import com.google.gson.Gson;

import io.dravilia.repost.Models.PendingPost;
import io.dravilia.repost.Models.Post;
import io.dravilia.repost.utils.Path;

import java.io.FileOutputStream;
import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;

public class DownloadBroadcastReceiverTest extends AppHarness {

    /**
     * Only the page id, file path and title vary between entries; the title is what the saved JSON
     * holds as "post_title", which the assertions read back.
     */
    private static PendingPost pending(String pageId, String file, String title) {
        return new PendingPost(pageId, file, "page-token-3001", false, "", "2001", "1001",
                AccessToken.getCurrentAccessToken(), "About it", "#tag", title, "Daily Cats", "https://video.example.com/4001.mp4");
    }

    /** A queued download of this file with its log row and saved entries, as CommandActivity leaves them. */
    private static void queue(String file, PendingPost... entries) throws Exception {
        // The row starts at status 0, so any later status other than 0 was set by the receiver.
        db().addPost(new Post(0, 0, "Daily Cats", "title", "About it", "#tag", file, "1", "link", true, true));
        prefs().edit().putString("download_and_post", new Gson().toJson(Arrays.asList(entries))).commit();
        ((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE))
                .enqueue(new DownloadManager.Request(Uri.parse("https://video.example.com/4001.mp4")));
        // The file gets real bytes so that it exists with content when the download is reported
        // finished.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(VIDEO_BYTES);
        }
    }

    @Test
    public void anUnsuccessfulDownloadPostsNothing() throws Exception {
        String file = Path.getVideoDir() + "clip.mp4";
        queue(file, pending("3001", file, "clip"));
        // The count is taken first so that only the change is compared, whatever videos the page
        // already lists.
        int before = videos("3001").length();

        finishDownload(DownloadManager.STATUS_FAILED, file);
        assertEquals(before, videos("3001").length());
        assertEquals(0, db().getAllPosts().get(0).getStatus());
        // The single saved entry is still queued after a failure, so a later download could post
        // it.
        assertEquals(1, new JSONArray(prefs().getString("download_and_post", "")).length());
    }

    @Test
    public void theFirstMatchingEntryWithAnIdIsPostedAloneAndRemoved() throws Exception {
        // The saved name has "GMT+05:30" where the download's title reads "GMT 05:30".
        String file = Path.getVideoDir() + "Wed Dec 16 10:00:00 GMT+05:30 2026.mp4";
        // The first entry matches the file but has an empty page id, so it is passed over; "first"
        // is posted and "second" waits.
        queue(file, pending("", file, "no page"), pending("3001", file, "first"), pending("3001", file, "second"));
        int before = videos("3001").length();

        finishDownload(DownloadManager.STATUS_SUCCESSFUL, Path.getVideoDir() + "Wed Dec 16 10:00:00 GMT 05:30 2026.mp4");
        JSONArray after = videos("3001");
        assertEquals(before + 1, after.length());
        assertEquals("first", after.getJSONObject(before).getString("title"));
        assertEquals(3, db().getAllPosts().get(0).getStatus());
        JSONArray left = new JSONArray(prefs().getString("download_and_post", ""));
        // Of three entries only the posted one is removed, and the other two keep their order: "no
        // page" then "second".
        assertEquals(2, left.length());
        assertEquals("no page", left.getJSONObject(0).getString("post_title"));
        assertEquals("second", left.getJSONObject(1).getString("post_title"));
    }
}
