/*
 * Feeds scheduled posts into a ListView, one row each with title, description, tags, formatted
 * publish time, a status label and a video thumbnail. Thumbnails are made ahead of time into an
 * array that parallels the post list, once in the constructor and again on every
 * notifyDataSetChanged, so getView only reads from it. The adapter holds the list it was given, so
 * any change made by its owner must be followed by notifyDataSetChanged to keep the array and the
 * list the same length.
 */
package io.dravilia.repost.Adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import io.dravilia.repost.Models.Post;
import io.dravilia.repost.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class SchedulesAdapter extends BaseAdapter {

    /**
     * Index i holds the thumbnail for data.get(i); the array is rebuilt whole whenever the data is
     * announced as changed.
     */
    Bitmap[] thumbnails;
    SimpleDateFormat sdf;
    private Activity activity;
    private List<Post> data;
    /**
     * Static, and reassigned by each new adapter from its own activity.
     */
    private static LayoutInflater inflater = null;

    public SchedulesAdapter(Activity a, List<Post> d) {
        activity = a;
        data = d;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The pattern gives day/month/year and a 12-hour clock with an AM/PM marker in the device
        // locale.
        sdf = new SimpleDateFormat("dd/MM/yyyy h:mm a", Locale.getDefault());
        loadThumbs();
    }

    private void loadThumbs(){
        // Decodes a micro-sized frame from every post's file on the calling thread, so the cost
        // grows with the list length.
        thumbnails = new Bitmap[data.size()];
        for (int i = 0; i < data.size(); i++) {
            thumbnails[i] = ThumbnailUtils.createVideoThumbnail(data.get(i).getFilename(), MediaStore.Video.Thumbnails.MICRO_KIND);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // The array is rebuilt before the base class tells the ListView to redraw, so getView
        // never indexes a thumbnail array shorter than the list.
        loadThumbs();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed, rather than the Post.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // Reuses the recycled row when given one and inflates list_row only otherwise.
        if (convertView == null)
            vi = inflater.inflate(R.layout.list_row, null);

        TextView title = vi.findViewById(R.id.title);
        TextView description = vi.findViewById(R.id.artist);
        TextView tags = vi.findViewById(R.id.tv_tags);
        TextView date = vi.findViewById(R.id.tv_date);
        TextView status = vi.findViewById(R.id.tv_status);

        ImageView thumb_image = vi.findViewById(R.id.imageView_flag);
        ImageView schedule = vi.findViewById(R.id.iv_schedule);
        Post post = data.get(position);

        // Every field is set, empty ones too, so a recycled row keeps nothing of the post it showed
        // before.
        title.setText(post.getVideo_title());

        description.setText(post.getVideo_description());

        tags.setText(post.getVideo_tag());

        // The publish time must be a numeric string of milliseconds since the epoch; anything else
        // makes parseLong throw.
        date.setText(sdf.format(Long.parseLong(post.getPublish_time())));
        // The icon is hidden first so a recycled row never keeps it from an earlier post.
        schedule.setVisibility(View.GONE);

        // Status codes: 0 downloading, 1 uploading, 2 scheduled, 3 posted, 4 failed. Any other value
        // leaves the text untouched. The schedule icon shows only for 2 or 3 when not yet published.
        if (post.getStatus() == 0) {
            status.setText("Downloading...");
        } else if (post.getStatus() == 1) {
            status.setText("Uploading...");
        } else if (post.getStatus() == 2) {
            status.setText("Scheduled");
            if (post.isPublished() == false) {
                schedule.setVisibility(View.VISIBLE);
            }
        } else if (post.getStatus() == 3) {
            status.setText("Posted");
            if (post.isPublished() == false) {
                schedule.setVisibility(View.VISIBLE);
            }
        } else if (post.getStatus() == 4) {
            status.setText("Failed");
        }

        Log.d("seepath", "schadp  " + getCount());

        File file = new File(post.getFilename());

        // The cached thumbnail is used only while the video file exists. Otherwise the image is
        // cleared to a plain grey background.
        if (file.exists()) {
            thumb_image.setImageBitmap(thumbnails[position]);
        } else {
            thumb_image.setImageBitmap(null);
            thumb_image.setBackgroundColor(Color.parseColor("#dedede"));
        }

        return vi;
    }

}
