/*
 * Binds downloaded videos into RecyclerView cards with a shortened title and a thumbnail, and
 * offers play, share and delete on each. The adapter keeps the caller's list itself, so removing
 * an entry here also removes it from anything else holding that list. A card becomes clickable
 * only once its video has a thumbnail; until then it shows a progress bar. Tapping the card or
 * choosing play opens the file through an ACTION_VIEW intent, share sends it through a chooser,
 * and delete asks first, then drops the entry and removes the file from the video directory.
 */
package io.dravilia.repost.Adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import io.dravilia.repost.Models.DownloadedVideo;
import io.dravilia.repost.R;
import io.dravilia.repost.utils.Path;

import java.io.File;
import java.util.List;

public class DownloadsAdapter extends RecyclerView.Adapter<DownloadsAdapter.MyViewHolder> {

    private Context mContext;
    private List<DownloadedVideo> videoList;

    /**
     * Stores the given list object directly; getItemCount and every bind read it, so callers must
     * notify this adapter after changing it.
     */
    public DownloadsAdapter(Context mContext, List<DownloadedVideo> videoList) {
        this.mContext = mContext;
        this.videoList = videoList;
    }

    /**
     * Caches the card's views once per holder so each bind does not look them up again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView thumbnail;
        public ProgressBar progressBar;
        RelativeLayout overflow;

        MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            thumbnail = view.findViewById(R.id.thumbnail);
            overflow = view.findViewById(R.id.overflow);
            progressBar = view.findViewById(R.id.thumbnail_progress);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates the card against the parent for its layout params but does not attach it, since
        // RecyclerView adds the view itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.downloads_card, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final DownloadedVideo video = videoList.get(position);
        String name;
        // The title prefers getPostTitle when it is non-empty and falls back to getName.
        // getPostTitle must not return null.
        if (video.getPostTitle().isEmpty()) {
            name = video.getName();
        } else {
            name = video.getPostTitle();
        }
        // Names over 9 characters are cut to their first 9 plus an ellipsis, so "Holiday clip"
        // shows as "Holiday c..." while "Beach" stays whole.
        if (name.length() > 9) {
            holder.title.setText(name.substring(0, 9) + "...");
        } else {
            holder.title.setText(name);
        }


        // While the thumbnail is null, the row shows the progress bar instead, and this bind
        // drops the click handlers of the video that the row showed before.
        if (video.getThumbnail() == null) {
            holder.thumbnail.setVisibility(View.INVISIBLE);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.overflow.setOnClickListener(null);
            holder.itemView.setOnClickListener(null);
        } else {
            holder.progressBar.setVisibility(View.INVISIBLE);
            holder.thumbnail.setVisibility(View.VISIBLE);
            holder.thumbnail.setImageBitmap(video.getThumbnail());

            holder.overflow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is captured at bind time. The menu listener later indexes
                    // videoList with it.
                    showPopupMenu(holder.overflow, position);
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String path = Path.getVideoDir() + video.getName();
                    File f = new File(path);
                    Intent intent = new Intent();
                    intent.setAction(android.content.Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(f), "video/*");
                    mContext.startActivity(intent);
                }
            });

        }
    }

    /**
     * Showing popup menu when tapping on 3 dots
     */
    private void showPopupMenu(View view, int pos) {
        // inflate menu
        PopupMenu popup = new PopupMenu(mContext, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_downloads, popup.getMenu());
        // Each popup gets its own listener holding the position it was opened for.
        popup.setOnMenuItemClickListener(new MyMenuItemClickListener(pos));
        popup.show();
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

    /**
     * Click listener for popup menu items
     */
    private class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

        /**
         * Position of the card the menu was opened from, fixed when the popup was built.
         */
        final int pos;

        MyMenuItemClickListener(int pos) {
            this.pos = pos;
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            // The video is looked up once, when the menu item is chosen, and that object, not the
            // index, is what the delete dialog later removes.
            final DownloadedVideo video = videoList.get(pos);
            switch (menuItem.getItemId()) {
                case R.id.action_play:

                    String path = Path.getVideoDir() + video.getName();
                    File f = new File(path);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Unlike a card tap, play names the exact video/mp4 type.
                    intent.setDataAndType(Uri.fromFile(f), "video/mp4");
                    mContext.startActivity(intent);

                    return true;
                case R.id.action_share:

                    String videoPath = Path.getVideoDir()+video.getName();


                    File file = new File(videoPath);
                    // Shares a file URI of the video as a stream through the system chooser titled
                    // "Share video using".
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    Uri videoUri = Uri.fromFile(file);
                    sharingIntent.setType("video/mp4");
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
                    mContext.startActivity(Intent.createChooser(sharingIntent, "Share video using"));

                    // Share breaks out of the switch and so returns false like an unknown item,
                    // while play and delete return true.
                    break;
                case R.id.action_delete:
                    SweetAlertDialog pd = new SweetAlertDialog(mContext, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("Are you sure?")
                            .setContentText("You want to delete this video!")
                            .setCancelText("Cancel")
                            .setConfirmText("Delete")
                            .showCancelButton(true)
                            .setCancelClickListener(null)
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {

                                    // Removing by object drops the right entry even if positions
                                    // have shifted since the menu opened; the list is refreshed
                                    // before the file is touched.
                                    videoList.remove(video);
                                    notifyDataSetChanged();
                                    String path = Path.getVideoDir() + video.getName();
                                    File f = new File(path);
                                    // The file is deleted only if it exists, and the result of
                                    // delete is not acted on, so the card disappears either way.
                                    if (f.exists()) {
                                        if (f.delete()) {
                                        }
                                    }

                                    sDialog.dismiss();

                                }
                            });

                    pd.show();
                    pd.setConfirmButtonDrawable(R.drawable.red_button_background);
                    return true;
                // Unknown items fall through to return false.
                default:
            }

            return false;
        }
    }
}
