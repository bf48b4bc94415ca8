/*
 * Uploads a local video file to a Facebook page through the Graph API and records the post's
 * progress in the app database, keyed by the file path. postvideonow sets the in-progress status.
 * It builds a page token from the given token plus the current user's permissions and expiry,
 * fills the request with the file bytes and text, and sends it asynchronously. The callback then
 * sets the final status and shows a notification. The constants name preference and data keys.
 */
package io.dravilia.repost.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import io.dravilia.repost.AppController;
import io.dravilia.repost.R;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Commons {

    /**
     * Constants
     **/
    public static final String PREFERENCES_NAME = "Prefs_";

    public static final String KEY_NAME = "name_";
    public static final String KEY_EMAIL = "email_";
    public static final String KEY_GENDER = "gender_";

    public static final String KEY_LIST_DOWNLOAD_POST = "download_and_post";

    public static final String IS_FIRST_TIME_LAUNCH = "first_run";

    public static final String KEY_VIDEO_URL = "video_url";
    public static final String KEY_FB_VIDEO_URL = "file_url";
    public static final String KEY_FB_VIDEO_ID = "video_id";
    public static final String KEY_FB_VIDEO_TITLE = "title";
    public static final String KEY_FB_VIDEO_TAGS = "description";
    public static final String KEY_FB_VIDEO_TIME = "scheduled_publish_time";
    public static final String KEY_FB_VIDEO_PUBLISHED = "published";


    /**
     * Reads in 1024-byte chunks until read returns -1, so the whole file is held in memory at
     * once; try-with-resources closes the stream even when a read throws.
     */
    public static byte[] readBytes(String filePath) throws IOException {
        try (InputStream is = new FileInputStream(filePath)) {

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];

            while (true) {
                int n = is.read(buf);

                if (n == -1) {
                    break;
                }

                bos.write(buf, 0, n);
            }

            return bos.toByteArray();
        }
    }

    public static void postvideonow(final String publishTime, final String pageName, final String pagetoken, final String videopath, final String pageid, final Context context, final String application_id, final String user_id, final String post_description, final String post_tag, final String post_title, final String video_url) {

        // Status 1 is set before the file is read; if reading or parsing below throws, the post
        // gets status 4, failed.
        AppController.getInstance().getDataBase().updatePostStatus(videopath, 1);
        Log.d("temp", "posting now");
        Log.d("temp", videopath + "\n" + pageid);
        Log.d("temp1", application_id);
        Log.d("temp1", user_id);
        Log.d("temp1", String.valueOf(AccessToken.getCurrentAccessToken().getPermissions()));
        Log.d("temp1", String.valueOf(AccessToken.getCurrentAccessToken().getExpires()));
        Log.d("temp1", String.valueOf(AccessTokenSource.FACEBOOK_APPLICATION_NATIVE));

        // The page token is paired with the logged-in user's permissions and expiry, so the upload
        // goes out under the page token rather than the user's.
        final AccessToken pageAccessToken = new AccessToken(pagetoken, application_id, user_id, AccessToken.getCurrentAccessToken().getPermissions(), null, AccessTokenSource.FACEBOOK_APPLICATION_NATIVE, AccessToken.getCurrentAccessToken().getExpires(), null);
        final GraphRequest request = GraphRequest.newPostRequest(pageAccessToken, pageid + "/videos", null, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                Log.d("temp", "graphresponse" + response);
                // A null body means the upload was refused: the post is marked failed, status 4.
                if (response.getJSONObject() == null) {
                    AppController.getInstance().getDataBase().updatePostStatus(videopath, 4);
                    return;
                }

                // The notification is shown for both scheduled and immediate posts, once a
                // response body exists.
                Commons.addNotification(context);
                // A non-empty publishTime means the post was scheduled, giving status 2; an empty
                // one means it was published at once, giving status 3.
                if (!publishTime.isEmpty()) {
                    AppController.getInstance().getDataBase().updatePostStatus(videopath, 2);
                } else
                    AppController.getInstance().getDataBase().updatePostStatus(videopath, 3);
            }
        });
        Bundle params = request.getParameters();
        byte[] data;
        // Any failure here, including a non-numeric publishTime, marks the post failed and the
        // request is never sent.
        try {
            data = Commons.readBytes(videopath);

            // The file bytes are passed as a byte-array parameter next to the text fields of the
            // same request.
            params.putByteArray("aa.mp4", data);
            params.putString("title", post_title);
            // Title, description and tags are joined by newlines, so title "T", description "D"
            // and tags "#t" give "T\nD\n#t".
            params.putString("description", post_title + "\n" + post_description + "\n" + post_tag);
            if (publishTime.isEmpty()) {
                params.putString("published", "true");
                Log.d("temp", "published =  true ");
            } else {
                params.putString("published", "false");
                // publishTime is taken as milliseconds and divided down to seconds, so
                // "1700000000000" becomes 1700000000.
                params.putLong("scheduled_publish_time", Long.parseLong(publishTime) / 1000);
                Log.d("temp", "published =  false ");
            }
            request.setParameters(params);
            request.executeAsync();


        } catch (Exception e) {
            Log.d("temp", "exception  " + e.getMessage());
            e.printStackTrace();
            AppController.getInstance().getDataBase().updatePostStatus(videopath, 4);
        }
    }

    private static void addNotification(Context ctx) {
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(ctx)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle("Repost")
                        .setAutoCancel(true)
                        .setTicker("Repost posted video sucessfully")
                        .setSound(alarmSound)
                        .setContentText("Video posted sucessfully");


        NotificationManager notificationManager =
                (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 0 makes each new success notification replace the previous one instead of
        // stacking.
        notificationManager.notify(0, builder.build());
    }
}
