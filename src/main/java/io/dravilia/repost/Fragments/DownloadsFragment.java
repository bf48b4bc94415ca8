/*
 * Fills a two-column grid with every file found in the video folder. Each file is paired with the
 * title that the database gives for its bare name and with a small thumbnail made from the file.
 * The list loads at view creation when write storage access is already granted, or later in the
 * permission callback once it is granted. The fragment also passes itself to the shared database
 * handler through setActivity.
 */
package io.dravilia.repost.Fragments;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.content.pm.PackageManager;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.dravilia.repost.Adapters.DownloadsAdapter;
import io.dravilia.repost.AppController;
import io.dravilia.repost.DataBase.DatabaseHandler;
import io.dravilia.repost.Models.DownloadedVideo;
import io.dravilia.repost.R;
import io.dravilia.repost.utils.Path;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the video files in Path.getVideoDir(), each titled by the post made from it.
 */
public class DownloadsFragment extends Fragment {

    /**
     * Request code for WRITE_EXTERNAL_STORAGE, here and in CommandActivity.
     */
    public static final int WRITE_EXST = 1;

    /**
     * loadVideos refills this same list in place and then notifies the adapter it was handed to.
     */
    private List<DownloadedVideo> videos = new ArrayList<>();
    private DownloadsAdapter adapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_downloads, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        adapter = new DownloadsAdapter(getActivity(), videos);
        recyclerView.setAdapter(adapter);
        AppController.getInstance().getDataBase().setActivity(this);

        // Without the permission the grid stays empty until the answer reaches
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(getActivity(), WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE}, WRITE_EXST);
        } else {
            loadVideos();
        }
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A denial, or an empty result array from an interrupted request, leaves the grid empty.
        if (requestCode == WRITE_EXST && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadVideos();
        }
    }

    private void loadVideos() {
        DatabaseHandler db = AppController.getInstance().getDataBase();
        videos.clear();
        // listFiles gives null when the folder is missing or unreadable, which leaves the list
        // empty instead of throwing.
        File[] files = new File(Path.getVideoDir()).listFiles();
        if (files != null) {
            for (File file : files) {
                // getTitle gets the bare file name; the database tests show it matching the end of
                // a stored path and giving "" when nothing matches. The thumbnail may be null when
                // the file can't be decoded.
                videos.add(new DownloadedVideo(file.getName(), db.getTitle(file.getName()),
                        ThumbnailUtils.createVideoThumbnail(file.getPath(), MediaStore.Video.Thumbnails.MINI_KIND)));
            }
        }
        adapter.notifyDataSetChanged();
    }
}
