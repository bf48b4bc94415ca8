/*
 * Handles the system's download-complete broadcast. It looks up the finished download and, on
 * success, matches its title against pending posts stored as Gson JSON under "download_and_post"
 * in the "Prefs_" preferences. The first entry with a non-empty id whose name contains the trimmed
 * title is posted through Commons.postvideonow. That entry is then removed, and the shorter list
 * is written back with commit. Other actions, failed downloads and unmatched titles leave the
 * preferences unchanged.
 */
package io.dravilia.repost.Recievers;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.dravilia.repost.Models.PendingPost;
import io.dravilia.repost.utils.Commons;
import io.dravilia.repost.utils.Path;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class DownloadBroadcastReceiver extends BroadcastReceiver {


    DownloadManager dm;


    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        // Any other intent action falls through and nothing happens.
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            Bundle extras = intent.getExtras();
            String mFilePath = "";
            Log.d("testdisp", "yes called complete");
            dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Query q = new DownloadManager.Query();

            //if status is Successful then Upload..

            q.setFilterById(extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID));
            Cursor c = dm.query(q);

            SharedPreferences prefs = context.getSharedPreferences("Prefs_", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();

            if (c.moveToFirst()) {
                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                // Downloads in any state other than successful stop here.
                if (status == DownloadManager.STATUS_SUCCESSFUL) {

                    String title = c.getString(c.getColumnIndex(DownloadManager.COLUMN_TITLE));
                    Log.d("broad", title);
                    // Drops the last four characters and writes "GMT+" in place of "GMT ". For
                    // example, "clip GMT 05:30.mp4" becomes "clip GMT+05:30". A title shorter than
                    // four characters makes substring throw.
                    String temp_title = title.substring(0, title.length() - 4);
                    temp_title = temp_title.replace("GMT ", "GMT+");
                    try {
                        // Creates the base folder if it is absent; any exception is logged and
                        // leaves mFilePath as "".
                        String mBaseFolderPath = Path.getVideoDir();

                        if (!new File(mBaseFolderPath).exists()) {
                            Log.d("broad", String.valueOf(true));
                            new File(mBaseFolderPath).mkdir();

                        }
                        mFilePath = mBaseFolderPath + title;
                        Log.d("broad_try", mFilePath);

                    } catch (Exception ex) {
                        Log.d("ex", ex.toString());
                    }
                    Log.d("broad", mFilePath);


                    Gson gson = new Gson();
                    // With nothing stored, json is null, Gson returns null, and no pending post is
                    // examined.
                    String json = prefs.getString("download_and_post", null);
                    Type type = new TypeToken<ArrayList<PendingPost>>() {
                    }.getType();
                    ArrayList<PendingPost> arrayList = gson.fromJson(json, type);
                    if (arrayList == null) {
                        //do nothing
                    } else {
                        for (int i = 0; i < arrayList.size(); i++) {
                            if (arrayList.get(i).getid().equals("")) {
                                continue;
                            }
                            // The first entry whose name contains the trimmed title wins, so one
                            // completed download triggers at most one post.
                            if (arrayList.get(i).getname().contains(temp_title)) {

                                // A post-later entry passes its stored publish time; otherwise an
                                // empty string goes in its place.
                                if (arrayList.get(i).getPost_later()) {
                                    //post video task
                                    Log.d("testdisp", "yes i am here now");
                                    Commons.postvideonow(arrayList.get(i).getPublish_time(),
                                            arrayList.get(i).getPage_name(),
                                            arrayList.get(i).gettoken(),
                                            arrayList.get(i).getname(),
                                            arrayList.get(i).getid(),
                                            context.getApplicationContext(),
                                            arrayList.get(i).getApplication_id(),
                                            arrayList.get(i).getUser_id(),
                                            arrayList.get(i).getPost_description(),
                                            arrayList.get(i).getPost_tag(),
                                            arrayList.get(i).getPost_title(),
                                            arrayList.get(i).getVideo_link());

                                    // Removing shifts the later indexes, so the loop breaks right
                                    // after.
                                    arrayList.remove(i);
                                    String json1 = gson.toJson(arrayList);
                                    edit.putString("download_and_post", json1);

                                    // commit writes to storage synchronously and returns whether
                                    // the write succeeded.
                                    if (edit.commit()) {
                                        Log.d("temp", String.valueOf(edit.commit()));
                                    }
                                    Log.d("temp", String.valueOf(arrayList.size()));
                                    break;

                                } else {
                                    Commons.postvideonow("",
                                            arrayList.get(i).getPage_name(),
                                            arrayList.get(i).gettoken(),
                                            arrayList.get(i).getname(),
                                            arrayList.get(i).getid(),
                                            context.getApplicationContext(),
                                            arrayList.get(i).getApplication_id(),
                                            arrayList.get(i).getUser_id(),
                                            arrayList.get(i).getPost_description(),
                                            arrayList.get(i).getPost_tag(),
                                            arrayList.get(i).getPost_title(),
                                            arrayList.get(i).getVideo_link());


                                    // Same removal and write-back as the post-later branch.
                                    arrayList.remove(i);
                                    String json1 = gson.toJson(arrayList);
                                    edit.putString("download_and_post", json1);

                                    if (edit.commit()) {
                                        Log.d("temp", String.valueOf(edit.commit()));
                                    }
                                    Log.d("temp", String.valueOf(arrayList.size()));
                                    break;

                                }
                            }
                        }

                    }


                }

            }
            // Runs for every download-complete broadcast, whatever the status or match outcome.
            c.close();
        }


    }
}
