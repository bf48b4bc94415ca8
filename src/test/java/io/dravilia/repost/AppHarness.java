/*
 * Gives the Robolectric tests one base class of helpers that act as a user and the system would.
 * Tests start MainActivity, type a link and tap open, then build the activity from the recorded
 * intent, so each screen runs with the intent the app produced. Graph reads go through the same
 * GraphRequest class the app uses. Video files are written into the app's video folder with
 * metadata registered, so a thumbnail can be made. finishDownload plays the download manager's
 * part, and most helpers end with idle() so queued work has run before a test checks anything.
 */
package io.dravilia.repost;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import io.dravilia.repost.Activities.CommandActivity;
import io.dravilia.repost.Activities.MainActivity;
import io.dravilia.repost.DataBase.DatabaseHandler;
import io.dravilia.repost.utils.Path;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** Drives the app as a user and the host do: from MainActivity, through the stand-in graph. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    /**
     * Written into every created and downloaded file. Upload tests compare the uploaded size with
     * this array's length.
     */
    protected static final byte[] VIDEO_BYTES = "not really an mp4, but bytes to upload".getBytes();

    protected static void idle() {
        // Runs every task queued on the paused main looper, such as posted callbacks and broadcast
        // delivery.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static DatabaseHandler db() {
        return AppController.getInstance().getDataBase();
    }

    protected static SharedPreferences prefs() {
        // The private preferences file the tests read the saved "download_and_post" list from.
        return app().getSharedPreferences("Prefs_", Context.MODE_PRIVATE);
    }

    protected static void grantStorage() {
        // Granting the permission at application level makes later permission checks in activities
        // and fragments succeed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
    }

    protected static MainActivity startMain() {
        // setup() takes the activity through create, start, resume and visible before it is
        // returned.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Starts the activity that the given one started last. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the recorded intent as it returns it, so the same intent
        // isn't found again.
        T started = Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
        // Idling lets requests the new activity queued while starting, such as loading the page
        // list, answer before the caller reads the screen.
        idle();
        return started;
    }

    /** Types the link into MainActivity's field and opens the video. */
    protected static CommandActivity openVideo(String link) {
        MainActivity main = startMain();
        ((EditText) main.findViewById(R.id.et_video_link)).setText(link);
        // The click only queues the Graph lookup. idle() delivers its answer, and that answer
        // starts CommandActivity.
        main.findViewById(R.id.btn_open).performClick();
        idle();
        return next(main, CommandActivity.class);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The page's videos, read back from the stand-in graph. */
    protected static JSONArray videos(String pageId) throws Exception {
        // A one-element array because the anonymous callback can't assign a local. If no answer
        // arrives it stays null, and the getJSONArray call below throws.
        final JSONObject[] answer = new JSONObject[1];
        new GraphRequest(AccessToken.getCurrentAccessToken(), "/" + pageId + "/videos", null, HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        answer[0] = response.getJSONObject();
                    }
                }).executeAsync();
        idle();
        return answer[0].getJSONArray("data");
    }

    /** A file in the video folder that the media retriever can make a thumbnail of. */
    protected static File video(String name) throws IOException {
        // The folder path and the name are joined with no separator, so this relies on
        // getVideoDir() ending in one.
        File file = new File(Path.getVideoDir() + name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(VIDEO_BYTES);
        }
        String path = file.getAbsolutePath();
        // Width, height, duration and a frame at time 1000 are registered for this exact path.
        // Thumbnail code that reads the file then gets a 64 by 48 bitmap back.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2");
        ShadowMediaMetadataRetriever.addFrame(path, 1000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        return file;
    }

    /** Taps the button with this text in the dialog on top. */
    protected static void tapInDialog(String label) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Searches the whole view tree of the newest dialog. With no dialog shown, getLatestDialog
        // gives null and this line throws.
        if (!tap(dialog.getWindow().getDecorView(), label)) {
            throw new AssertionError("no button " + label);
        }
        idle();
    }

    private static boolean tap(View view, String label) {
        // Only a shown Button whose text matches the label exactly is clicked; contentEquals
        // compares against the CharSequence directly.
        if (view instanceof Button && label.contentEquals(((Button) view).getText()) && view.isShown()) {
            return view.performClick();
        }
        // The loop condition also guards the cast, so views that aren't groups fall through to
        // false. The first match in depth-first order wins and stops the search.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (tap(((ViewGroup) view).getChildAt(i), label)) {
                return true;
            }
        }
        return false;
    }

    /** What DownloadManager does when the newest download ends: the file, its title, status, broadcast. */
    protected static void finishDownload(int status, String path) throws IOException {
        DownloadManager dm = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        // Request ids are counted from zero in order, so the newest one is the count minus one;
        // the first queued request is 0.
        long id = shadowOf(dm).getRequestCount() - 1;
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(VIDEO_BYTES);
        }
        // The title is set to the bare file name and then the status, both before the broadcast,
        // so a receiver querying the request sees both.
        shadowOf(dm).getRequest(id).setTitle(new File(path).getName());
        shadowOf(shadowOf(dm).getRequest(id)).setStatus(status);
        // The completion broadcast carries the request id in the standard extra. idle() lets the
        // receiver, and any upload it starts, run to the end.
        app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
    }
}
