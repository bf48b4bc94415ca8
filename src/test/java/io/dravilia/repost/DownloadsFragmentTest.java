/*
 * Drives the downloads grid in MainActivity through its cards, found by the title they show. The
 * overflow helper opens a card's popup and clicks an item by its text, searching the popup's views
 * for the ListView. The first test shows that the grid stays empty until storage permission is
 * granted and the result is delivered. It then checks tap-to-play, the overflow's Play, Share and
 * Delete, and that Delete removes both the file and the grid item. The second rebinds a card to
 * the other video, one with no thumbnail, and checks that neither a tap nor the overflow button
 * then does anything.
 */
package io.dravilia.repost;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import io.dravilia.repost.Activities.MainActivity;
import io.dravilia.repost.Models.Post;
import io.dravilia.repost.utils.Path;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DownloadsFragmentTest extends AppHarness {

    /**
     * Only attached children are scanned, so a card laid out off screen is not found. Titles are
     * compared exactly as displayed, so a cut title must be given in its cut form, such as
     * "Holiday t...".
     */
    private static View card(RecyclerView grid, String title) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View card = grid.getChildAt(i);
            if (title.equals(((TextView) card.findViewById(R.id.title)).getText().toString())) {
                return card;
            }
        }
        throw new AssertionError("no card " + title);
    }

    /** Picks the item with this title in the overflow menu that the card's button opens. */
    private static void overflow(View card, String item) {
        card.findViewById(R.id.overflow).performClick();
        idle();
        // The popup's content may wrap its ListView in other views, hence the search; if find
        // gives null, the loop below fails with a NullPointerException rather than the
        // AssertionError.
        ListView menu = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (item.equals(menu.getAdapter().getItem(i).toString())) {
                // No item view is passed, and the position doubles as the row id.
                menu.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + item);
    }

    /**
     * Depth-first, it returns the first ListView met or null when there is none. The instanceof
     * test in the loop condition stops the loop at once for a view that is not a group.
     */
    private static ListView find(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = find(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    @Test
    public void gridShowsTheDownloadsAndPlaysSharesAndDeletesThem() throws Exception {
        File holiday = video("Wed Dec 16 10:00:00 UTC 2026.mp4");
        File plain = video("a.mp4");
        db().addPost(new Post(0, 3, "Daily Cats", "Holiday trip", "", "", holiday.getAbsolutePath(), "1",
                "https://video.example.com/4001.mp4", true, true));
        MainActivity main = startMain();
        RecyclerView grid = main.findViewById(R.id.downloads_fragment);
        // Both files exist already, yet nothing is listed before permission is given.
        assertEquals(0, grid.getAdapter().getItemCount());
        grantStorage();
        // The grant reaches the activity by hand, carrying the request code of its own last
        // permission request, as the system would deliver it.
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode,
                new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        // Two cards: the file with a log row and the plain a.mp4.
        assertEquals(2, grid.getChildCount());

        // a.mp4 has no log row, so its card shows the file name; the other card shows its row's
        // title cut to nine characters plus "...", since "Holiday trip" reads "Holiday t...".
        card(grid, "a.mp4").performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.fromFile(plain), play.getData());

        View titled = card(grid, "Holiday t...");
        overflow(titled, "Play");
        assertEquals(Uri.fromFile(holiday), shadowOf(main).getNextStartedActivity().getData());
        overflow(titled, "Share");
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share is wrapped in a chooser, so the share intent itself is read from the chooser's
        // EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(holiday), share.getParcelableExtra(Intent.EXTRA_STREAM));
        overflow(titled, "Delete");
        // Delete asks for confirmation first; the file and the item go only after the dialog's
        // Delete.
        tapInDialog("Delete");
        assertFalse(holiday.exists());
        assertEquals(1, grid.getAdapter().getItemCount());
    }

    @Test
    public void aCardReboundToAVideoWithoutThumbnailKeepsNoTapsOfTheOldOne() throws Exception {
        grantStorage();
        video("a.mp4");
        // b.mp4 is created empty, so it is the video without a thumbnail.
        new File(Path.getVideoDir() + "b.mp4").createNewFile();
        MainActivity main = startMain();
        RecyclerView grid = main.findViewById(R.id.downloads_fragment);
        View card = card(grid, "a.mp4");
        // 1 minus the card's position picks the other of the two positions (0 gives 1, 1 gives 0),
        // so the a.mp4 card is rebound to b.mp4 whichever order the grid uses.
        grid.getAdapter().bindViewHolder(grid.getChildViewHolder(card), 1 - grid.getChildAdapterPosition(card));

        card.performClick();
        card.findViewById(R.id.overflow).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        // Both nulls mean that no activity was started and no popup opened, so the old card's
        // click handlers did not survive the rebind.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }
}
