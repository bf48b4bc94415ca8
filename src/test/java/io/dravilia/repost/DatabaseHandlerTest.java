/*
 * Checks DatabaseHandler against rows built by one helper. It covers column mapping and
 * newest-first order, updates and deletes that go by filename and so reach every row sharing it,
 * title lookup by a path's last name, and the list of rows still at status 0.
 */
package io.dravilia.repost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.dravilia.repost.Models.Post;

import java.util.List;

import org.junit.Test;

public class DatabaseHandlerTest extends AppHarness {

    /**
     * Every text field is derived from the title. A post counts as published only at status 3 and
     * as downloaded at any status but 0. The id passed in is 0.
     */
    private static Post post(int status, String title, String file) {
        return new Post(0, status, "Page " + title, title, "About " + title, "#" + title, file,
                "1700000000000", "https://video.example.com/" + title, status == 3, status != 0);
    }

    @Test
    public void getAllPostsMapsEachColumnNewestFirst() {
        db().addPost(post(3, "one", "/v/1.mp4"));
        db().addPost(post(0, "two", "/v/2.mp4"));
        List<Post> posts = db().getAllPosts();

        Post newest = posts.get(0);
        // Newer rows read back with larger ids and come first.
        assertTrue(newest.getId() > posts.get(1).getId());
        assertEquals(0, newest.getStatus());
        assertEquals("Page two", newest.getPage_name());
        assertEquals("two", newest.getVideo_title());
        assertEquals("About two", newest.getVideo_description());
        assertEquals("#two", newest.getVideo_tag());
        assertEquals("/v/2.mp4", newest.getFilename());
        assertEquals("1700000000000", newest.getPublish_time());
        assertEquals("https://video.example.com/two", newest.getVideo_link());
        assertFalse(newest.isPublished());
        assertFalse(newest.isDownloaded());
        assertEquals(3, posts.get(1).getStatus());
        assertTrue(posts.get(1).isPublished());
        assertTrue(posts.get(1).isDownloaded());
    }

    @Test
    public void statusUpdatesAndDeletesGoByFilename() {
        db().addPost(post(0, "a", "/v/same.mp4"));
        db().addPost(post(0, "b", "/v/other.mp4"));
        db().addPost(post(0, "c", "/v/same.mp4"));

        // Two rows share this filename, so the update reports 2 and leaves the other row at 0.
        assertEquals(2, db().updatePostStatus("/v/same.mp4", 2));
        List<Post> posts = db().getAllPosts();
        // Newest first gives c, b, a, so the statuses read 2, 0, 2.
        assertEquals(2, posts.get(0).getStatus());
        assertEquals(0, posts.get(1).getStatus());
        assertEquals(2, posts.get(2).getStatus());

        // Deleting the oldest row removes both rows with its filename, which leaves only the
        // other.mp4 row.
        assertEquals(2, db().deleteSchedule(posts.get(2)));
        assertEquals("/v/other.mp4", db().getAllPosts().get(0).getFilename());
        assertEquals(1, db().getPostCount());
    }

    @Test
    public void getTitleMatchesTheFileNameAtThePathsEnd() {
        db().addPost(post(3, "Clip", "/sdcard/KPSD/Repost_Plus/clip.mp4"));
        // A bare name matches the end of the stored path. A leading part of a path, or a name that
        // isn't stored, gives "".
        assertEquals("Clip", db().getTitle("clip.mp4"));
        assertEquals("", db().getTitle("/sdcard"));
        assertEquals("", db().getTitle("other.mp4"));
    }

    @Test
    public void getDownloadingVideosListsOnlyStatusZeroNewestFirst() {
        db().addPost(post(0, "first", "/v/1.mp4"));
        db().addPost(post(1, "uploading", "/v/2.mp4"));
        db().addPost(post(0, "second", "/v/3.mp4"));
        List<Post> downloading = db().getDownloadingVideos();
        // Only the two status-0 rows are listed, newest first.
        assertEquals(2, downloading.size());
        assertEquals("second", downloading.get(0).getVideo_title());
        assertEquals("first", downloading.get(1).getVideo_title());
    }
}
