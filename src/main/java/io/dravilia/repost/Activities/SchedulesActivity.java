/*
 * Lists the scheduled post records kept in the app database and lets the user delete one or all of
 * them. onCreate loads the posts once, and that same list object is handed to SchedulesAdapter, so
 * removals and status changes made here show up in the rows once the adapter is notified. A
 * long-click popup and the floating button each open a confirmation dialog before touching the
 * database. Deleting only removes the local record; the dialog text says the post on the page
 * stays. update lets code holding this activity change the status of rows by file name.
 */
package io.dravilia.repost.Activities;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import io.dravilia.repost.Adapters.SchedulesAdapter;
import io.dravilia.repost.AppController;
import io.dravilia.repost.DataBase.DatabaseHandler;
import io.dravilia.repost.Models.Post;
import io.dravilia.repost.R;

import java.util.ArrayList;
import java.util.List;

public class SchedulesActivity extends AppCompatActivity {

    ListView list;
    /**
     * Starts as an empty list but is replaced at load time; the adapter keeps a reference to the
     * list it was built with, so after that this list must be changed in place rather than
     * reassigned.
     */
    List<Post> posts = new ArrayList<>();
    /**
     * Stays null when the database returned no posts, since the adapter is only built for a
     * non-empty list.
     */
    SchedulesAdapter adapter;
    TextView noData;
    FloatingActionButton delete_all;
    DatabaseHandler mdb;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedules);
        // Uses the application-wide database handler and hands it this activity.
        mdb = AppController.getInstance().getDataBase();
        mdb.setActivity(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        list = findViewById(R.id.list);
        noData = findViewById(R.id.tv_nodata);
        delete_all = findViewById(R.id.fab_delete_all);


        // Long-click event for a single list row
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
                                           long id) {

                final Post post = posts.get(position);

                PopupMenu popup = new PopupMenu(SchedulesActivity.this, view);
                //inflating menu from xml resource
                popup.getMenuInflater().inflate(R.menu.schedule_menu, popup.getMenu());
                //adding click listener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        SweetAlertDialog pd = new SweetAlertDialog(SchedulesActivity.this, SweetAlertDialog.WARNING_TYPE)
                                .setTitleText("Are you sure?")
                                .setContentText("You want to delete this schedule log?\nNote: The scheduled post will not be removed from the Facebook page.")
                                .setCancelText("Cancel")
                                .setConfirmText("Delete")
                                .showCancelButton(true)
                                .setCancelClickListener(null)
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        // Deletes the database row first and logs what
                                        // deleteSchedule returns, then removes the same entry from
                                        // the shared list by the position captured at long-click
                                        // time.
                                        Log.d("delsch", "  =  " + mdb.deleteSchedule(post));
                                        posts.remove(position);
                                        // For SchedulesAdapter this also rebuilds the whole
                                        // thumbnail array, so each single delete re-reads every
                                        // remaining video file.
                                        adapter.notifyDataSetChanged();
                                        // When the last row goes, the empty-state text replaces
                                        // the list; the delete-all button is left as it is.
                                        if (posts.isEmpty()) {
                                            list.setVisibility(View.GONE);
                                            noData.setVisibility(View.VISIBLE);
                                        }
                                        sDialog.dismiss();
                                    }
                                });

                        pd.show();
                        pd.setConfirmButtonDrawable(R.drawable.red_button_background);
                        return true;
                    }
                });
                //displaying the popup
                popup.show();

                return true;
            }
        });

        // Whatever list the database returns becomes the list the adapter shares.
        posts = mdb.getAllPosts();

        // With no posts the list and delete-all button are hidden and no adapter is created.
        if (posts.isEmpty()) {
            list.setVisibility(View.GONE);
            delete_all.setVisibility(View.GONE);
            noData.setVisibility(View.VISIBLE);
        } else {
            noData.setVisibility(View.GONE);
            delete_all.setVisibility(View.VISIBLE);
            list.setVisibility(View.VISIBLE);
            adapter = new SchedulesAdapter(this, posts);
            list.setAdapter(adapter);
        }

        // Requests a banner ad for the adView in the layout each time the activity is created.
        AdView mAdView = this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Click event for delete all button
        delete_all.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SweetAlertDialog pd = new SweetAlertDialog(SchedulesActivity.this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Are you sure?")
                        .setContentText("You want to delete all schedule logs?\nNote: The scheduled posts will not be removed from the Facebook page.")
                        .setCancelText("Cancel")
                        .setConfirmText("Delete All")
                        .showCancelButton(true)
                        .setCancelClickListener(null)
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                // Asks the database to delete all schedules and empties the
                                // in-memory list, then hides the list instead of notifying the
                                // adapter, so the old rows are no longer drawn.
                                mdb.deleteAllSchedule();
                                posts.clear();
                                // Right after clear this check always holds, so the empty state is
                                // always shown.
                                if (posts.isEmpty()) {
                                    list.setVisibility(View.GONE);
                                    delete_all.setVisibility(View.GONE);
                                    noData.setVisibility(View.VISIBLE);
                                }
                                // cancel closes this dialog, where the single-delete dialog uses
                                // dismiss.
                                sDialog.cancel();
                            }
                        });

                pd.show();
                pd.setConfirmButtonDrawable(R.drawable.red_button_background);
            }
        });

    }

    /**
     * Sets the status on every post whose filename equals the given one and notifies the adapter
     * once per match; with an empty list the loop body never runs, so the null adapter is not
     * reached. Example: two posts sharing a filename both get the new status and trigger two
     * refreshes.
     */
    public void update(String filename, int status) {
        for (int i = 0; i < posts.size(); i++) {
            if (posts.get(i).getFilename().equals(filename)) {
                posts.get(i).setStatus(status);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow acts like Back; the event is still passed to the superclass
        // afterwards.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

}
