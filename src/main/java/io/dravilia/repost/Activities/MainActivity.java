/*
 * Loads the saved pending download-and-post list into the static downloads field, refreshes
 * schedule statuses through the shared database handler, then waits for the open button. A tap
 * takes the last run of digits from the typed text and asks the Graph API for that object's source
 * field. Only when a source comes back does it start CommandActivity, with the id and the source
 * URL as extras. The menu leads to the schedules and settings screens.
 */
package io.dravilia.repost.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.dravilia.repost.AppController;
import io.dravilia.repost.Models.PendingPost;
import io.dravilia.repost.R;
import io.dravilia.repost.utils.Commons;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * The start: a field to open a Facebook video by its link or id, and the downloads grid.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The pending download-and-post entries, as saved under "download_and_post". Never null.
     */
    public static ArrayList<PendingPost> downloads = new ArrayList<>();

    EditText videoLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // With nothing saved the preference read gives null, and Gson turns a null string into a
        // null list.
        String json = getSharedPreferences(Commons.PREFERENCES_NAME, MODE_PRIVATE).getString(Commons.KEY_LIST_DOWNLOAD_POST, null);
        ArrayList<PendingPost> saved = new Gson().fromJson(json, new TypeToken<ArrayList<PendingPost>>() {
        }.getType());
        // A null list becomes an empty one here, so downloads stays non-null. The list is replaced
        // rather than added to, so each onCreate keeps only what was saved and drops whatever the
        // previous list held in memory.
        downloads = saved == null ? new ArrayList<PendingPost>() : saved;
        // Schedule logs whose time has passed read "Posted".
        AppController.getInstance().getDataBase().checkDateStatus();

        videoLink = findViewById(R.id.et_video_link);
        findViewById(R.id.btn_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVideo(videoLink.getText().toString());
            }
        });
    }

    /**
     * The video id is the last run of digits in the link, or the bare id itself.
     */
    private void openVideo(String link) {
        String id = null;
        // Every match overwrites id, so the last digit run wins. For ".../dailycats/videos/4001/"
        // the id ends as "4001", and a bare "4002" is its own single match. Text with no digit
        // leaves id null.
        Matcher matcher = Pattern.compile("\\d+").matcher(link);
        while (matcher.find()) {
            id = matcher.group();
        }
        if (id == null) {
            Toast.makeText(this, "Enter a Facebook video link or id.", Toast.LENGTH_SHORT).show();
            return;
        }
        // Copied into a final local because the anonymous callback below reads it.
        final String video_id = id;
        // The request goes out with whatever token the SDK holds as current, and the callback runs
        // only once the asynchronous response arrives.
        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "/" + video_id, null, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                JSONObject json = response.getJSONObject();
                // An error response carries no JSON object, and an object without a source field
                // gives nothing to play or download. Both cases end in the same toast, and no
                // activity is started.
                if (json == null || !json.has("source")) {
                    Toast.makeText(MainActivity.this, "Video not found.", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(MainActivity.this, CommandActivity.class);
                intent.putExtra(Commons.KEY_FB_VIDEO_ID, video_id);
                intent.putExtra(Commons.KEY_VIDEO_URL, json.optString("source"));
                startActivity(intent);
            }
        });
        // Asking only for the source field limits the answer to the one value the callback checks.
        Bundle parameters = new Bundle();
        parameters.putString("fields", "source");
        request.setParameters(parameters);
        request.executeAsync();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true marks the item as handled. Any other id, such as the home button, goes to
        // the superclass.
        switch (item.getItemId()) {
            case R.id.action_schedules:
                startActivity(new Intent(this, SchedulesActivity.class));
                return true;
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
