/*
 * Tests the log screen that MainActivity's schedules menu item opens, with rows put straight into
 * the database. Rows are read by asking the list's adapter for a view at a position, so the checks
 * do not depend on what is laid out. The tests cover status labels, the empty state, a past time
 * that reads as posted, deleting one row and then all of them, and a recycled row dropping its old
 * content. Going by the assertions, the most recently added post is row 0, and the database
 * returns the same order.
 */
package io.dravilia.repost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import io.dravilia.repost.Activities.MainActivity;
import io.dravilia.repost.Activities.SchedulesActivity;
import io.dravilia.repost.Models.Post;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;

public class SchedulesActivityTest extends AppHarness {

    /**
     * One day in milliseconds: 86,400,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * The time is stored as text holding epoch milliseconds, which is why it is built with "" +
     * time.
     */
    private static void addPost(int status, long time, String file) {
        db().addPost(new Post(0, status, "Daily Cats", "Title of " + file, "About " + file, "#tag",
                file, "" + time, "https://video.example.com/4001.mp4", false, true));
    }

    /**
     * Storage is granted before MainActivity starts; the schedules menu click must then start
     * SchedulesActivity, which next returns.
     */
    private static SchedulesActivity openLog() {
        grantStorage();
        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.action_schedules);
        return next(main, SchedulesActivity.class);
    }

    /**
     * Passing no view to reuse makes the adapter build a fresh row on each call, so every read
     * reflects the data at that moment.
     */
    private static String shown(SchedulesActivity log, int row, int id) {
        ListView list = log.findViewById(R.id.list);
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void logListsRowsWithTheirStatusAndShowsChangesLive() {
        // A day ahead keeps status 2 reading "Scheduled" rather than "Posted".
        long later = System.currentTimeMillis() + DAY;
        addPost(0, later, "/v/a.mp4");
        addPost(2, later, "/v/b.mp4");
        SchedulesActivity log = openLog();

        assertEquals(View.GONE, log.findViewById(R.id.tv_nodata).getVisibility());
        assertEquals("Title of /v/b.mp4", shown(log, 0, R.id.title));
        assertEquals("About /v/b.mp4", shown(log, 0, R.id.artist));
        assertEquals("#tag", shown(log, 0, R.id.tv_tags));
        assertEquals("Scheduled", shown(log, 0, R.id.tv_status));
        // Status 2 reads "Scheduled" and status 0 reads "Downloading...".
        assertEquals("Downloading...", shown(log, 1, R.id.tv_status));
        db().updatePostStatus("/v/a.mp4", 1);
        // The new status shows on the next read without reopening the screen.
        assertEquals("Uploading...", shown(log, 1, R.id.tv_status));
    }

    @Test
    public void anEmptyLogSaysSo() {
        SchedulesActivity log = openLog();
        assertEquals(View.VISIBLE, log.findViewById(R.id.tv_nodata).getVisibility());
        assertEquals(View.GONE, log.findViewById(R.id.list).getVisibility());
        assertEquals(View.GONE, log.findViewById(R.id.fab_delete_all).getVisibility());
    }

    @Test
    public void passedSchedulesReadPostedFromTheStart() {
        long now = System.currentTimeMillis();
        // One minute (60,000 ms) in the past is enough for status 2 to read "Posted".
        addPost(2, now - 60_000, "/v/old.mp4");
        addPost(2, now + DAY, "/v/new.mp4");
        SchedulesActivity log = openLog();
        assertEquals("Scheduled", shown(log, 0, R.id.tv_status));
        assertEquals("Posted", shown(log, 1, R.id.tv_status));
    }

    @Test
    public void deleteOneLogThenAllOfThemAfterConfirming() {
        long later = System.currentTimeMillis() + DAY;
        addPost(2, later, "/v/a.mp4");
        addPost(2, later, "/v/b.mp4");
        addPost(2, later, "/v/c.mp4");
        SchedulesActivity log = openLog();
        ListView list = log.findViewById(R.id.list);

        // The long-click listener is called directly on row 1, which is "/v/b.mp4"; the popup's
        // first item is the delete, and it is confirmed in a dialog.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
        tapInDialog("Delete");
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("/v/c.mp4", db().getAllPosts().get(0).getFilename());
        // Only b is gone, and the remaining rows keep the newest-first order: c, then a.
        assertEquals("/v/a.mp4", db().getAllPosts().get(1).getFilename());

        log.findViewById(R.id.fab_delete_all).performClick();
        tapInDialog("Delete All");
        assertEquals(0, db().getPostCount());
        assertEquals(View.VISIBLE, log.findViewById(R.id.tv_nodata).getVisibility());
    }

    /**
     * The image must hold a BitmapDrawable; an image view with no drawable at all would throw here
     * instead of giving null.
     */
    private static Bitmap thumbnail(View row) {
        return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.imageView_flag)).getDrawable()).getBitmap();
    }

    @Test
    public void aReusedRowShowsOnlyItsOwnPost() throws Exception {
        long later = System.currentTimeMillis() + DAY;
        addPost(2, later, video("a.mp4").getAbsolutePath());
        // A second row with blank texts and a file that does not exist, added last so that it sits
        // at row 0.
        db().addPost(new Post(0, 2, "Daily Cats", "", "", "", "/v/gone.mp4", "" + later, "link", false, true));
        SchedulesActivity log = openLog();
        ListView list = log.findViewById(R.id.list);
        // Row 1 is the real video, so a fresh row for it has a thumbnail.
        View row = list.getAdapter().getView(1, null, list);
        assertNotNull(thumbnail(row));

        // Reusing that row for the blank post must clear its texts and image, not keep them from
        // the row before.
        list.getAdapter().getView(0, row, list);
        assertEquals("", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.artist)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.tv_tags)).getText().toString());
        assertNull(thumbnail(row));
    }
}
