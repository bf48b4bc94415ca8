/*
 * Exercises the screen opened from a video link end to end. It covers page listing and default
 * settings, sharing the link, queuing a download after the storage permission, downloading then
 * uploading or scheduling the file, and leaving the detail form. Each test starts from
 * MainActivity. Results are checked through the page's videos read back from the Graph, the
 * database rows, the download manager's recorded requests, toasts, dialogs and notifications. Some
 * tests point the graph at a temporary data file through a system property, and the @After method
 * clears it so later tests see the shipped data.
 */
package io.dravilia.repost;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.EditTextPreference;
import android.app.TimePickerDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.facebook.StandInGraph;

import io.dravilia.repost.Activities.CommandActivity;
import io.dravilia.repost.Activities.MainActivity;
import io.dravilia.repost.Activities.SettingsActivity;
import io.dravilia.repost.Fragments.DownloadsFragment;
import io.dravilia.repost.Models.Post;
import io.dravilia.repost.utils.Path;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

public class CommandActivityTest extends AppHarness {

    /**
     * The source URL the shipped graph gives for video 4001. The share, download and play tests
     * compare against it.
     */
    private static final String SOURCE = "https://video.example.com/4001.mp4";

    @Test
    public void openingALinkListsThePagesAndShowsTheVideo() {
        // The last digit run in the link, 4001, picks the video.
        CommandActivity command = openVideo("https://www.facebook.com/dailycats/videos/4001/");

        assertEquals("4001", command.getIntent().getStringExtra("video_id"));
        assertEquals(SOURCE, command.getIntent().getStringExtra("video_url"));
        Spinner pages = command.findViewById(R.id.sp_pages);
        // The shipped account manages two pages, and with no default page set, Daily Cats is the
        // one selected.
        assertEquals(2, pages.getCount());
        assertEquals("Daily Cats", pages.getSelectedItem().toString());
        // Title and description are filled from the video's own data in the graph.
        assertEquals("Cat meets cucumber", text(command, R.id.et_post_title));
        assertEquals("A cat is surprised by a cucumber.", text(command, R.id.et_post_description));
    }

    @Test
    public void anEmptyFieldOrAnUnknownVideoOpensNothing() {
        grantStorage();
        MainActivity main = startMain();
        // An empty field has no digit run, so the toast comes before any Graph request is made.
        main.findViewById(R.id.btn_open).performClick();
        assertEquals("Enter a Facebook video link or id.", ShadowToast.getTextOfLatestToast());

        ((EditText) main.findViewById(R.id.et_video_link)).setText("https://www.facebook.com/watch/?v=999");
        main.findViewById(R.id.btn_open).performClick();
        idle();
        assertEquals("Video not found.", ShadowToast.getTextOfLatestToast());
        // Null shows that neither attempt started an activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void settingsGiveTheDefaultPageAndTags() {
        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        SettingsActivity settings = next(main, SettingsActivity.class);
        ((EditTextPreference) settings.findPreference(settings.getString(R.string.key_default_page))).setText("3002");
        ((EditTextPreference) settings.findPreference(settings.getString(R.string.key_default_tags))).setText("#garden");

        // The page id 3002 and the tags saved in settings show up on the next command screen
        // opened.
        CommandActivity command = openVideo("4002");
        assertEquals("Garden Tips", ((Spinner) command.findViewById(R.id.sp_pages)).getSelectedItem().toString());
        assertEquals("#garden", text(command, R.id.et_post_tags));
    }

    @Test
    public void sharePostsTheVideoLinkToTheChosenPage() throws Exception {
        CommandActivity command = openVideo("4001");
        // Counted first, because the graph appends: the new video is then found at index before.
        int before = videos("3001").length();
        // Choosing share shows the detail form, and proceed then posts.
        command.findViewById(R.id.rl_share).performClick();
        ((EditText) command.findViewById(R.id.et_post_tags)).setText("#cats");
        command.findViewById(R.id.btn_proceed).performClick();
        idle();

        JSONArray after = videos("3001");
        assertEquals(before + 1, after.length());
        JSONObject video = after.getJSONObject(before);
        assertEquals("Cat meets cucumber", video.getString("title"));
        // The description sent is the tags field, a newline, then the description field.
        assertEquals("#cats\nA cat is surprised by a cucumber.", video.getString("description"));
        assertEquals("true", video.getString("published"));
        // Sharing passes the source URL as file_url instead of uploading bytes.
        assertEquals(SOURCE, video.getString("file_url"));
        // OK in the success dialog closes the screen.
        tapInDialog("OK");
        assertTrue(command.isFinishing());
    }

    @Test
    public void downloadAsksForStorageFirstThenQueuesTheVideo() {
        CommandActivity command = openVideo("4001");
        command.findViewById(R.id.rl_download).performClick();
        // CommandActivity asks with the fragment's request code.
        assertEquals(DownloadsFragment.WRITE_EXST, shadowOf(command).getLastRequestedPermission().requestCode);
        DownloadManager dm = (DownloadManager) command.getSystemService(Context.DOWNLOAD_SERVICE);
        // Nothing is queued while the permission is missing.
        assertEquals(0, shadowOf(dm).getRequestCount());

        grantStorage();
        // The permission answer is delivered by hand here, and on a grant the download is queued.
        command.onRequestPermissionsResult(DownloadsFragment.WRITE_EXST, new String[]{WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(0));
        assertEquals(SOURCE, request.getUri().toString());
        // The file goes into the video folder under an .mp4 name.
        assertTrue(request.getDestination().getPath().startsWith(Path.getVideoDir()));
        assertTrue(request.getDestination().getPath().endsWith(".mp4"));
    }

    @Test
    public void downloadAndPostUploadsTheFileOnceDownloaded() throws Exception {
        CommandActivity command = openVideo("4001");
        int before = videos("3001").length();
        command.findViewById(R.id.rl_downloa_and_post).performClick();
        // Without storage permission this first proceed shows no dialog, keeps the screen open and
        // stores no row.
        command.findViewById(R.id.btn_proceed).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(command.isFinishing());
        assertTrue(db().getAllPosts().isEmpty());

        grantStorage();
        // With the grant, a second proceed stores a status 0 row. It also adds a matching entry to
        // MainActivity.downloads, which is saved under "download_and_post".
        command.findViewById(R.id.btn_proceed).performClick();
        Post row = db().getAllPosts().get(0);
        assertEquals(0, row.getStatus());
        assertEquals(row.getFilename(), MainActivity.downloads.get(0).getname());
        assertTrue(prefs().getString("download_and_post", "").contains("Cat meets cucumber"));

        // A successful download leads to an upload of the file. The uploaded size equals the bytes
        // written, the row moves to status 3, one notification shows, and the saved list becomes
        // "[]".
        finishDownload(DownloadManager.STATUS_SUCCESSFUL, row.getFilename());
        JSONObject video = videos("3001").getJSONObject(before);
        assertEquals("true", video.getString("published"));
        assertEquals(VIDEO_BYTES.length, video.getInt("size"));
        assertEquals(3, db().getAllPosts().get(0).getStatus());
        assertEquals(1, shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).size());
        assertEquals("[]", prefs().getString("download_and_post", ""));
    }

    /** Points the stand-in graph at this data until the test ends. */
    private static void useGraph(String json) throws Exception {
        // A temporary file, because the system property takes a path. The data is written as
        // UTF-8.
        File data = File.createTempFile("graph", ".json");
        Files.write(data.toPath(), json.getBytes("UTF-8"));
        System.setProperty(StandInGraph.DATA_PROPERTY, data.getPath());
    }

    /** The stand-in graph as shipped, but with page 3001's token renewed: the one the app holds is refused. */
    private static void renewPageToken() throws Exception {
        // Reads the graph.json resource next to StandInGraph and changes only page 3001's token
        // text.
        String json = new String(Files.readAllBytes(Paths.get(StandInGraph.class.getResource("graph.json").toURI())), "UTF-8");
        useGraph(json.replace("page-token-3001", "page-token-renewed"));
    }

    @After
    public void shippedGraph() {
        // Clearing the property after each test returns later tests to the shipped graph data.
        System.clearProperty(StandInGraph.DATA_PROPERTY);
    }

    @Test
    public void aRefusedShareSaysSoAndStays() throws Exception {
        CommandActivity command = openVideo("4001");
        // The token changes after the screen has loaded its pages, so the app still holds the old
        // one.
        renewPageToken();
        command.findViewById(R.id.rl_share).performClick();
        command.findViewById(R.id.btn_proceed).performClick();
        idle();
        // A refused share only toasts: no success dialog appears and the screen stays open.
        assertEquals("Something went wrong!", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(command.isFinishing());
    }

    /** Downloads and posts the video now; gives the file that it is saved to. */
    private static String postNow() {
        // Granting first lets a single proceed both store the row and queue the download.
        grantStorage();
        CommandActivity command = openVideo("4001");
        command.findViewById(R.id.rl_downloa_and_post).performClick();
        command.findViewById(R.id.btn_proceed).performClick();
        return db().getAllPosts().get(0).getFilename();
    }

    @Test
    public void aRefusedUploadIsLoggedFailedWithoutSuccessNotice() throws Exception {
        String file = postNow();
        renewPageToken();
        finishDownload(DownloadManager.STATUS_SUCCESSFUL, file);
        // A refused upload leaves status 4 and posts no notification.
        assertEquals(4, db().getAllPosts().get(0).getStatus());
        assertEquals(0, shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void anUploadWhoseFileIsMissingIsLoggedFailed() throws Exception {
        String file = postNow();
        // The bytes go to a same-named file in the cache folder, so the file at the row's path
        // never exists and the upload fails with status 4.
        finishDownload(DownloadManager.STATUS_SUCCESSFUL, new File(app().getCacheDir(), new File(file).getName()).getPath());
        assertEquals(4, db().getAllPosts().get(0).getStatus());
    }

    @Test
    public void downloadAndScheduleNeedsAFutureTime() throws Exception {
        grantStorage();
        CommandActivity command = openVideo("4001");
        int before = videos("3001").length();
        command.findViewById(R.id.rl_download_schedule).performClick();
        command.findViewById(R.id.btn_proceed).performClick();
        // Proceeding before any time is picked only toasts.
        assertEquals("Time not set for post.", ShadowToast.getTextOfLatestToast());

        Calendar day = Calendar.getInstance();
        // Midnight today is already past, so proceed refuses it and stores no row.
        pick(command, day, 0, 0);
        command.findViewById(R.id.btn_proceed).performClick();
        assertEquals("Time should be in furure.", ShadowToast.getTextOfLatestToast());
        assertTrue(db().getAllPosts().isEmpty());

        // Tomorrow at 10:30 is in the future and is accepted.
        day.add(Calendar.DAY_OF_MONTH, 1);
        pick(command, day, 10, 30);
        command.findViewById(R.id.btn_proceed).performClick();
        Post row = db().getAllPosts().get(0);
        finishDownload(DownloadManager.STATUS_SUCCESSFUL, row.getFilename());
        JSONObject video = videos("3001").getJSONObject(before);
        // A scheduled upload is sent unpublished. The row keeps milliseconds while
        // scheduled_publish_time is in seconds, hence the division by 1000, and the row ends at
        // status 2.
        assertEquals("false", video.getString("published"));
        assertEquals(Long.parseLong(row.getPublish_time()) / 1000, video.getLong("scheduled_publish_time"));
        assertEquals(2, db().getAllPosts().get(0).getStatus());
    }

    private static void pick(CommandActivity command, Calendar day, int hour, int minute) {
        // rl_4 opens the date dialog, and confirming the date opens the time dialog.
        command.findViewById(R.id.rl_4).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void playOpensTheVideoUrl() {
        CommandActivity command = openVideo("4001");
        command.findViewById(R.id.iv_play).performClick();
        Intent play = shadowOf(command).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // Play hands the source URL to another app as video/mp4.
        assertEquals(SOURCE, play.getDataString());
        assertEquals("video/mp4", play.getType());
    }

    @Test
    public void backAndUpLeaveTheDetailScreenBeforeTheActivity() {
        CommandActivity command = openVideo("4001");
        command.findViewById(R.id.rl_share).performClick();
        // Back from the detail form returns to the selection list instead of closing the screen.
        command.onBackPressed();
        assertEquals(View.VISIBLE, command.findViewById(R.id.ll_selection).getVisibility());
        assertEquals(View.GONE, command.findViewById(R.id.rl_details_input).getVisibility());

        command.findViewById(R.id.rl_downloa_and_post).performClick();
        // Home does the same at first. Only a second home, with the list already showing, finishes
        // the activity.
        command.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(View.VISIBLE, command.findViewById(R.id.ll_selection).getVisibility());
        assertFalse(command.isFinishing());
        command.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(command.isFinishing());
    }

    @Test
    public void anAccountWithoutPagesCannotShareOrPost() throws Exception {
        // An account with an empty accounts list, plus one object with a source so the screen
        // still opens.
        useGraph("{\"me\": {\"id\": \"1\", \"access_token\": \"t\", \"accounts\": []},"
                + " \"objects\": [{\"id\": \"4001\", \"source\": \"" + SOURCE + "\"}]}");
        CommandActivity command = openVideo("4001");
        // With no page, choosing download-and-post only toasts and keeps the detail form hidden.
        command.findViewById(R.id.rl_downloa_and_post).performClick();
        assertEquals("No page fount on this account.\nYou must have admin right to any Facebook page to make a new post.",
                ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, command.findViewById(R.id.rl_details_input).getVisibility());
    }
}
