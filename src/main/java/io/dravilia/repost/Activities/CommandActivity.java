/*
 * Lets the user act on one Facebook video, given by id and URL: share it to a page by its URL,
 * download it, or download it and then post it now or at a chosen time. onCreate reads the intent,
 * binds the views and wires the listeners. It then starts two asynchronous Graph requests: one
 * fills the page spinner from /me/accounts, the other loads the video's title, description and
 * preferred thumbnail. Choosing an action sets one of the is_* flags and replaces the selection
 * panel with the detail form, and the proceed button acts on those flags. Download-and-post
 * entries go to the database and to MainActivity.downloads, which is saved as JSON in preferences.
 */
package io.dravilia.repost.Activities;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.DatePickerDialog;
import android.app.DownloadManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import io.dravilia.repost.AppController;
import io.dravilia.repost.Fragments.DownloadsFragment;
import io.dravilia.repost.Models.Page;
import io.dravilia.repost.Models.PendingPost;
import io.dravilia.repost.Models.Post;
import io.dravilia.repost.R;
import io.dravilia.repost.utils.Path;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Back and home return from the detail form to the action selection through resetView, and the
 * success alerts finish the activity.
 */
public class CommandActivity extends AppCompatActivity {


    /**
     * Graph id of the video, used only to look up its title, description and thumbnails.
     */
    String video_id;
    /**
     * Source URL of the video. It is sent as file_url when sharing, given to DownloadManager when
     * downloading, and opened by the play button.
     */
    String video_url;
    /**
     * Set to the uri of the first thumbnail marked is_preferred.
     */
    String video_thumbnail;
    Button proceed;
    ImageView thumbnail;
    /**
     * Action flags set by the selection listeners. Proceed checks is_share, then is_post_now, then
     * is_post_later, and resetView clears all four.
     */
    Boolean is_share = false;
    Boolean is_download = false;
    Boolean is_post_now = false;
    Boolean is_post_later = false;
    Spinner pagesSpinner;
    /**
     * Replaced with an empty list when getpages starts, and emptied again if the response fails to
     * parse. The action listeners treat null and empty alike.
     */
    public List<Page> pagesList;
    /**
     * Null until the page list loads or the spinner reports a selection. It is read by both
     * posting paths and by the success messages.
     */
    Page selectedPage = null;
    EditText post_title;
    EditText post_tags;
    EditText post_Description;
    /**
     * Epoch milliseconds picked in the date and time dialogs. Zero means not set, and resetView
     * puts it back to zero.
     */
    long schedule_time = 0;
    /**
     * Spinner position of the saved default page. It keeps its previous value, 0 at first, when no
     * page id matches.
     */
    int foundIndex = 0;
    /**
     * Saved default tags, put back into the tags field on every reset.
     */
    private String default_tags = "";
    /**
     * Title from the Graph response, kept so resetView can undo the user's edits to the title
     * field.
     */
    private String fetched_post_title = "";
    /**
     * Description from the Graph response, kept for the same reset.
     */
    private String fetched_post_description = "";

    /**
     * Day/month/year with a 12-hour clock and an AM/PM marker. Used for both the picked-time label
     * and the scheduled-post message.
     */
    private String date_format = "dd/MM/yyyy h:mm a";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: fetchDataFromIntent must run before getThumbnailAndDisplay needs
        // video_id, and initView must run before the listeners and getpages touch the views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_command);
        fetchDataFromIntent();
        initView();
        setListeners();
        getpages();
        getThumbnailAndDisplay(video_id);

    }

    private void setTags(String default_tags) {
        post_tags.setText(default_tags);
    }

    private void fetchDataFromIntent() {
        // The starting intent must carry extras. If getExtras returned null, this line would throw
        // a NullPointerException.
        video_id = getIntent().getExtras().getString("video_id");
        video_url = getIntent().getExtras().getString("video_url");
    }

    private void initView() {
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Safe to dereference because setSupportActionBar was just given the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        proceed = findViewById(R.id.btn_proceed);
        thumbnail = findViewById(R.id.iv_video_thumbnail);
        pagesSpinner = findViewById(R.id.sp_pages);

        post_title = findViewById(R.id.et_post_title);
        post_tags = findViewById(R.id.et_post_tags);
        post_Description = findViewById(R.id.et_post_description);
    }

    /**
     * @param title
     * @param tags  make a graph api call that posts the video to the selected page by its FILE_URL
     */
    private void postVideoLink(String title, String tags) {
        // Builds a page token that reuses the app id, user id, permissions and expiry of the
        // logged-in user's token, so the request posts as the page and not as the user.
        String pageToken = selectedPage.getToken();
        AccessToken pageAccessToken = new AccessToken(pageToken, AccessToken.getCurrentAccessToken().getApplicationId(), AccessToken.getCurrentAccessToken().getUserId(), AccessToken.getCurrentAccessToken().getPermissions(), null, AccessTokenSource.FACEBOOK_APPLICATION_NATIVE, AccessToken.getCurrentAccessToken().getExpires(), null);
        // POST to {pageId}/videos passes file_url instead of the video bytes, so Facebook fetches
        // the video itself and nothing is downloaded to the device.
        GraphRequest request = GraphRequest.newPostRequest(
                pageAccessToken,
                selectedPage.getId() + "/videos",
                null,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        Log.d("testdusplay", "   " + selectedPage.getId() + response);
                        // A null body means the graph refused the post.
                        if (response.getJSONObject() != null) {
                            // On success the alert's OK button finishes the activity.
                            showSucessAlert("Video posted sucessfully to " + selectedPage.getName() + "\n and will become visible soon.");
                        } else {
                            Toast.makeText(CommandActivity.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        // Parameters are added to the request's own bundle after creation and set back before
        // executeAsync. The caller puts the combined tags and description into "description".
        Bundle params = request.getParameters();
        params.putString("title", title);
        params.putString("description", tags);
        params.putString("published", "true");
        params.putString("file_url", video_url);
        request.setParameters(params);
        request.executeAsync();
    }

    /**
     * Wires the four action tiles, the play button, the page spinner and the proceed button. Each
     * tile logs a SELECT_CONTENT analytics event with its own item id, from 1 to 5.
     */
    private void setListeners() {

        findViewById(R.id.rl_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing needs at least one page. Because getpages starts with an empty list,
                // this branch also covers a page request that has not answered yet.
                if (pagesList == null) {
                    Toast.makeText(CommandActivity.this, "No page fount on this account.\nYou must have admin right to any Facebook page to make a new post.", Toast.LENGTH_SHORT).show();
                } else if (pagesList.size() == 0) {
                    Toast.makeText(CommandActivity.this, "No page fount on this account.\nYou must have admin right to any Facebook page to make a new post.", Toast.LENGTH_SHORT).show();
                } else {
                    // Shows the form first, then sets the title and the flag that proceed will
                    // read.
                    showDetailScreen("Share");
                    setTitle("Share");
                    is_share = true;
                    Bundle bundle = new Bundle();
                    bundle.putInt(FirebaseAnalytics.Param.ITEM_ID, 1);
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Share");
                    FirebaseAnalytics.getInstance(CommandActivity.this).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                }

            }
        });

        findViewById(R.id.rl_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Download needs no page and no form. It starts right away and only sets the flag.
                showDownloadStartedScreen();
                setTitle("Download");
                is_download = true;
                Bundle bundle = new Bundle();
                bundle.putInt(FirebaseAnalytics.Param.ITEM_ID, 2);
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Download");
                FirebaseAnalytics.getInstance(CommandActivity.this).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            }
        });

        findViewById(R.id.rl_downloa_and_post).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting uses the same page check as sharing.
                if (pagesList == null) {
                    Toast.makeText(CommandActivity.this, "No page fount on this account.\nYou must have admin right to any Facebook page to make a new post.", Toast.LENGTH_SHORT).show();
                } else if (pagesList.size() == 0) {
                    Toast.makeText(CommandActivity.this, "No page fount on this account.\nYou must have admin right to any Facebook page to make a new post.", Toast.LENGTH_SHORT).show();
                } else {
                    showDetailScreen("Post");
                    setTitle("Download and Post");
                    is_post_now = true;
                    Bundle bundle = new Bundle();
                    bundle.putInt(FirebaseAnalytics.Param.ITEM_ID, 3);
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Post");
                    FirebaseAnalytics.getInstance(CommandActivity.this).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                }
            }
        });

        findViewById(R.id.rl_download_schedule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pagesList == null) {
                    Toast.makeText(CommandActivity.this, "No page fount on this account.\nYou must have admin right to any Facebook page to make a new post.", Toast.LENGTH_SHORT).show();
                } else if (pagesList.size() == 0) {
                    Toast.makeText(CommandActivity.this, "No page fount on this account.\nYou must have admin right to any Facebook page to make a new post.", Toast.LENGTH_SHORT).show();
                } else {
                    showDetailScreen("Schedule");
                    // Scheduling also reveals the date row and attaches its picker listener.
                    enableDateSelection();
                    setTitle("Download and Schedule");
                    is_post_later = true;
                    Bundle bundle = new Bundle();
                    bundle.putInt(FirebaseAnalytics.Param.ITEM_ID, 4);
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Schedule");
                    FirebaseAnalytics.getInstance(CommandActivity.this).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                }

            }
        });

        findViewById(R.id.iv_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Hands the stream URL to whichever installed app handles video/mp4.
                intent.setDataAndType(Uri.parse(video_url), "video/mp4");
                startActivity(intent);
                Bundle bundle = new Bundle();
                bundle.putInt(FirebaseAnalytics.Param.ITEM_ID, 5);
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Play_video");
                FirebaseAnalytics.getInstance(CommandActivity.this).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            }
        });
        pagesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // pagesList is the adapter's backing list, so spinner positions match list
                // indices.
                selectedPage = pagesList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the field values at click time, so any edits made after the Graph prefill
                // are used.
                String title = post_title.getText().toString();
                String tags = post_tags.getText().toString();
                String description = post_Description.getText().toString();

                // Only the first flag that is set is acted on. With no flag set, the click does
                // nothing.
                if (is_share) {
                    // share to page now
                    postVideoLink(title, tags + "\n" + description);
                } else if (is_post_now) {
                    // download and post now
                    if (postVideoFile(0, video_url, title, description, tags)) {
                        showPostSucessfulScreen(0);
                    }
                } else if (is_post_later) {
                    // download and post later
                    if (schedule_time != 0) {
                        if (schedule_time > new Date().getTime()) {
                            if (postVideoFile(schedule_time, video_url, title, description, tags)) {
                                showPostSucessfulScreen(1);
                            }
                        } else {
                            Toast.makeText(CommandActivity.this, "Time should be in furure.", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(CommandActivity.this, "Time not set for post.", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
    }

    /**
     * Each tap on the date row opens a date dialog followed by a time dialog. Their combined
     * result is stored in schedule_time and shown in the row.
     */
    private void enableDateSelection() {

        final TextView date_btn = findViewById(R.id.et_date);
        date_btn.setText(getString(R.string.select_date_time));
        findViewById(R.id.rl_4).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Provides the current date and time as the dialogs' starting values.
                final Calendar c = Calendar.getInstance();

                DatePickerDialog datePickerDialog = new DatePickerDialog(CommandActivity.this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker datePicker, final int year, final int month, final int dayOfMonth) {
                        // The time dialog opens only after a date is set, and it captures that
                        // date through the final parameters.
                        TimePickerDialog timePickerDialog = new TimePickerDialog(CommandActivity.this, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                Calendar calendar = Calendar.getInstance();
                                // month is zero-based from DatePicker, which matches Calendar.
                                // Seconds and milliseconds keep the current values, because set()
                                // leaves them unchanged.
                                calendar.set(year, month, dayOfMonth, hourOfDay, minute);
                                schedule_time = calendar.getTimeInMillis();
                                date_btn.setText(new SimpleDateFormat(date_format, Locale.getDefault()).format(calendar.getTime()));
                                // Switches the label from hint colour to input colour. resetView
                                // switches it back.
                                date_btn.setTextColor(getResources().getColor(R.color.colorInput));

                            }
                        }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false);

                        timePickerDialog.show();

                    }

                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                // Blocks past days only. A time earlier today can still be picked, and the future
                // check in proceed rejects it.
                datePickerDialog.getDatePicker().setMinDate(new Date().getTime());
                datePickerDialog.show();
            }
        });

    }

    /**
     * Uses the current Date's toString as the file name. A result longer than 2 characters means a
     * path was returned, rather than the "" given while the permission is requested or after a
     * failure.
     */
    private void showDownloadStartedScreen() {

        Date currentDate = new Date(System.currentTimeMillis());
        if (downloadFB(video_url, String.valueOf(currentDate)).length() > 2) {
            showAutoHideSucessAlert("Download has been started.");
        }
    }

    /**
     * 1 shows the scheduled message with the formatted schedule_time, and any other value shows
     * the immediate-upload message.
     */
    private void showPostSucessfulScreen(int i) {
        if (i == 1) {
            showSucessAlert("video download started and we will posted at " + new SimpleDateFormat(date_format, Locale.getDefault()).format(schedule_time));
        } else {
            showSucessAlert("Video is being uploading to " + selectedPage.getName() + ", it will be posted automatically.");
        }


    }

    /**
     * Hides the action tiles, shows the input form, and labels proceed with the chosen action.
     */
    private void showDetailScreen(String action) {

        proceed.setText(action);
        proceed.setVisibility(View.VISIBLE);
        findViewById(R.id.ll_selection).setVisibility(View.GONE);
        findViewById(R.id.rl_details_input).setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The toolbar's up arrow behaves like onBackPressed: it leaves the form if it is open,
            // otherwise it closes the activity.
            case android.R.id.home:
                if (findViewById(R.id.rl_details_input).getVisibility() == View.VISIBLE) {
                    resetView();
                } else {
                    finish();
                }
                break;

            default:
                break;
        }
        // super is still called for every item, after the home handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * get pages list associated with the logged in user.
     */
    private void getpages() {
        // The list is replaced before the asynchronous request, so the action listeners see an
        // empty list, not null, until the response arrives.
        pagesList = new ArrayList<>();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CommandActivity.this);
        // The saved default page id decides the initial spinner selection. The saved tags are put
        // into the field at once.
        final String defaultPage = prefs.getString(getString(R.string.key_default_page), "");
        default_tags = prefs.getString(getString(R.string.key_default_tags), "");
        setTags(default_tags);
        // Lists the pages the user manages. Each page entry carries its own access token, which
        // the posting paths later use.
        new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/accounts", null, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {

                try {
                    JSONObject json = response.getJSONObject();
                    if (json != null) {

                        // A response without "data", or a page without one of its fields, throws.
                        // The catch below empties pagesList, so the share and post actions report
                        // no pages.
                        JSONArray jarray = json.getJSONArray("data");
                        Log.d("testdisp", String.valueOf(jarray));
                        // Adds every page in response order. If more than one id matched, the last
                        // match would set foundIndex.
                        for (int i = 0; i < jarray.length(); i++) {
                            pagesList.add(new Page(jarray.getJSONObject(i).getString("id"), jarray.getJSONObject(i).getString("name"), jarray.getJSONObject(i).getString("access_token")));
                            if (defaultPage.equals(jarray.getJSONObject(i).getString("id"))) {
                                foundIndex = i;
                            }
                        }

                        ArrayAdapter<Page> dataAdapter = new ArrayAdapter<>(CommandActivity.this, android.R.layout.simple_spinner_item, pagesList);
                        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        // Pages appear only once the response arrives. Until then the spinner is
                        // empty and selectedPage stays null.
                        pagesSpinner.setAdapter(dataAdapter);
                        pagesSpinner.setSelection(foundIndex);
                        // selectedPage is read straight from the spinner, without waiting for the
                        // selection listener to fire.
                        selectedPage = (Page) pagesSpinner.getSelectedItem();
                    } else {
                        // A null body, such as a failed request, closes the activity.
                        Toast.makeText(CommandActivity.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
                        finish();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("testdusplay", "exception here   ==>  " + e.getMessage());
                    pagesList.clear();
                }


            }
        }).executeAsync();


    }

    /**
     * @param videoId get the thumbnail for this video id.
     */
    private void getThumbnailAndDisplay(String videoId) {
        // Asks only for the title, description and thumbnails fields of the video.
        GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/" + videoId,
                null,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        try {
                            JSONObject json = response.getJSONObject();
                            if (json != null) {
                                // Loads only the first thumbnail marked is_preferred. If none is
                                // marked, no image is shown.
                                if (json.has("thumbnails")) {
                                    JSONArray jarray = json.getJSONObject("thumbnails").getJSONArray("data");
                                    Log.d("testdisp", String.valueOf(jarray));
                                    Log.d("testdisp", json.has("title") + "   " + jarray.getJSONObject(0).has("is_preferred"));
                                    for (int i = 0; i < jarray.length(); i++) {
                                        // A thumbnail without is_preferred throws here. The catch
                                        // then skips the title and description that follow.
                                        if (jarray.getJSONObject(i).getBoolean("is_preferred")) {
                                            video_thumbnail = jarray.getJSONObject(i).getString("uri");
                                            Picasso.with(CommandActivity.this)
                                                    .load(video_thumbnail)
                                                    .fit()
                                                    .centerCrop()
                                                    .into(thumbnail);
                                            break;
                                        }
                                    }
                                }
                                // Prefills the fields and keeps the values so resetView can
                                // restore them later.
                                if (json.has("title")) {
                                    fetched_post_title = json.getString("title");
                                    setPostTitle(fetched_post_title);
                                }
                                if (json.has("description")) {
                                    fetched_post_description = json.getString("description");
                                    setPostDescription(fetched_post_description);
                                }


                            }
                        } catch (JSONException e) {

                            e.printStackTrace();
                        }
                    }

                });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "title,description,thumbnails");
        request.setParameters(parameters);
        request.executeAsync();

    }

    // Calling this will download the file. file_url should be the address to facebook file source.
    public String downloadFB(String file_url, String name) {
        // Without the permission, this only requests it and returns "". onRequestPermissionsResult
        // retries the action that asked for it.
        if (ActivityCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{WRITE_EXTERNAL_STORAGE}, DownloadsFragment.WRITE_EXST);
        } else {

            try {
                // The folder path is joined to the name without a separator, so it must end with
                // one for the file to land inside the folder.
                String mBaseFolderPath = Path.getVideoDir();
                String mFilePath = mBaseFolderPath + name + ".mp4";
                if (file_url != null) {
                    // Result is the video folder path, then the current Date text, then ".mp4".
                    Uri downloadUri = Uri.parse(file_url);

                    DownloadManager.Request req = new DownloadManager.Request(downloadUri);
                    req.setDestinationUri(Uri.parse("file://" + mFilePath));
                    // The notification stays visible while downloading and after the download
                    // completes.
                    req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                    DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                    // enqueue returns at once. The returned path names a file that DownloadManager
                    // fills in later.
                    dm.enqueue(req);
                    return mFilePath;
                } else {
                    // A null URL gives "" without a toast, so callers treat it like a refused
                    // permission.
                    return "";
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while building or enqueueing the request shows a toast and falls
                // through to return "".
                Toast toast = Toast.makeText(this, "Download Failed", Toast.LENGTH_SHORT);
                toast.show();
            }
        }
        return "";
    }

    /** This method will download the file and add it to the Post list.
     * The post is either posted right away or scheduled to be posted in future.
     * Returns false when nothing was queued, e.g. while the storage permission is being asked for.
     * */
    private boolean postVideoFile(long schedule_time, String video_url, String title, String description, String tags) {
        // Starts the download first. A page entry and a pending post are recorded only when a file
        // path comes back.
        String fileName = downloadFB(video_url, String.valueOf(new Date(System.currentTimeMillis())));
        if (fileName.length() > 2) {
            String app_id = AccessToken.getCurrentAccessToken().getApplicationId();
            String user_id = AccessToken.getCurrentAccessToken().getUserId();
            AccessToken my_access_token = AccessToken.getCurrentAccessToken();
            PendingPost download_object;
            // Zero means post immediately: the scheduled flag is false and the time string is
            // empty. Otherwise the flag is true and the time is the milliseconds as text.
            if (schedule_time == 0) {
                download_object = new PendingPost(selectedPage.getId(), fileName, selectedPage.getToken(), false, "", app_id, user_id, my_access_token, description, tags, title, selectedPage.getName(),video_url);
            } else {
                download_object = new PendingPost(selectedPage.getId(), fileName, selectedPage.getToken(), true, "" + schedule_time, app_id, user_id, my_access_token, description, tags, title, selectedPage.getName(),video_url);
            }
            // Stores the post record with the current time for an immediate post, or the scheduled
            // time otherwise.
            AppController.getInstance().getDataBase().addPost(new Post(0, 0, selectedPage.getName(), title, description, tags, fileName, schedule_time == 0 ? "" + new Date().getTime() : "" + schedule_time, video_url, (schedule_time == 0), true));
            // MainActivity.downloads is shared state. When the add succeeds, the whole list is
            // saved under "download_and_post" in the "Prefs_" preferences.
            if (MainActivity.downloads.add(download_object)) {
                SharedPreferences.Editor edit = getSharedPreferences("Prefs_", Context.MODE_PRIVATE).edit();
                Gson gson = new Gson();
                String json = gson.toJson(MainActivity.downloads);
                edit.putString("download_and_post", json);
                edit.apply();
            }
            // true once the download is enqueued, not when it finishes.
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Inside the form, back returns to the action selection instead of leaving the activity.
        if (findViewById(R.id.rl_details_input).getVisibility() == View.VISIBLE) {
            resetView();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * show all the options available for commands.
     */
    private void resetView() {
        // Restores the state from before any action was chosen: the selection panel, the fetched
        // and default text, the hint colour, cleared flags, no schedule, and the default page.
        setTitle(getString(R.string.select_action));
        findViewById(R.id.rl_details_input).setVisibility(View.GONE);
        proceed.setVisibility(View.GONE);
        findViewById(R.id.rl_4).setVisibility(View.GONE);
        setTags(default_tags);
        setPostTitle(fetched_post_title);
        setPostDescription(fetched_post_description);
        findViewById(R.id.ll_selection).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.et_date)).setTextColor(getResources().getColor(R.color.hintdefault));
        is_share = false;
        is_download = false;
        is_post_now = false;
        is_post_later = false;
        // Reselecting foundIndex and reading the item back keeps selectedPage matched to the
        // spinner without waiting for its listener.
        pagesSpinner.setSelection(foundIndex);
        selectedPage = (Page) pagesSpinner.getSelectedItem();
        schedule_time = 0;

    }

    /**
     * @param msg when a operation is successful, show a sucess alert using sweet alert library/
     */
    private void showSucessAlert(String msg) {
        // Not cancelable, so only OK closes it, and OK finishes the activity.
        SweetAlertDialog d = new SweetAlertDialog(CommandActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                .setTitleText("Success")
                .setContentText(msg)
                .setConfirmText("OK")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        finish();
                    }
                });
        d.setCancelable(false);
        d.show();
    }

    /**
     * @param msg show a confirmation for a operation that has completed.
     */
    private void showAutoHideSucessAlert(String msg) {
        // Unlike showSucessAlert, this one can be dismissed by back or touch, and it closes itself
        // after a delay.
        final SweetAlertDialog d = new SweetAlertDialog(CommandActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                .setTitleText("Success")
                .setContentText(msg)
                .setConfirmText("OK")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        finish();
                    }
                });
        d.show();
        Handler handler = new Handler();
        Runnable delayrunnable = new Runnable() {
            @Override
            public void run() {
                // Cancels and finishes after the 3000 ms delay only if the dialog is still open.
                // If OK was tapped first, the dialog is no longer showing and finish is not called
                // again.
                if (d.isShowing()) {
                    d.cancel();
                    finish();
                }
            }
        };
        handler.postDelayed(delayrunnable, 3000);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("pertestdi", "result here now " + DownloadsFragment.WRITE_EXST);
        // Android gives an empty grantResults when the request is interrupted, so the length is
        // checked before reading the first entry.
        if (requestCode == DownloadsFragment.WRITE_EXST && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Date currentDate = new Date(System.currentTimeMillis());
                // A post or schedule waiting on the permission is proceeded again; otherwise this
                // retries the plain download.
                if (is_post_now || is_post_later) {
                    // Runs the proceed logic again with the current form contents. The download is
                    // enqueued this time because the permission is now held.
                    proceed.performClick();
                } else if (downloadFB(video_url, String.valueOf(currentDate)).length() > 2) {
                    showAutoHideSucessAlert("Download has been started.");
                }
            }
        }
    }

    /**
     * @param postTitle set the post title fetched from facebook API as title.
     */
    public void setPostTitle(String postTitle) {
        // Called by the video-details callback and by resetView.
        post_title.setText(postTitle);
    }

    /**
     * @param postDescription set the post description fetched from facebook API as description.
     */
    public void setPostDescription(String postDescription) {
        // Called by the same two places as setPostTitle.
        post_Description.setText(postDescription);
    }
}
