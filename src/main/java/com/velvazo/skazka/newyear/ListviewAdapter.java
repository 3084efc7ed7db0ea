/*
 * Feeds Model entries to a list or grid view, where each row shows an image, the short numbered
 * name and a heart icon for the like flag. Rows are recycled through a ViewHolder kept in the view
 * tag. Images go through the shared Universal Image Loader instance, which reads app drawables by
 * resource id. When StartActivity.SDK_ID is above 25, each row also starts an entry animation
 * chosen by its position.
 */
package com.velvazo.skazka.newyear;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public class ListviewAdapter extends BaseAdapter {
    Activity activity;
    public ArrayList<Model> songsList;
    private LayoutInflater inflater;
    /**
     * Static, so it is shared by every adapter; each constructor takes the singleton and calls
     * init again with the default configuration.
     */
    public static ImageLoader imageLoader;

    public ListviewAdapter(Activity activity, ArrayList<Model> songsList) {
        this.activity = activity;
        this.songsList = songsList;
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public ArrayList<Model> getSongsArray() {
        return songsList;
    }

    public int getCount() {
        return songsList.size();
    }

    public Object getItem(int position) {
        return songsList.get(position);
    }

    /**
     * The id is the position, so it follows the order of the list passed in rather than the Model
     * number.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // A new row; the holder keeps the looked-up views and its own Animation objects, so
            // rows never share animation state.
            convertView = inflater.inflate(R.layout.grid_item, null);
            holder = new ViewHolder(convertView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The placeholder is set first so a recycled row does not show the previous entry's image
        // while the loader fetches the new one.
        holder.songImg.setImageResource(R.drawable.no_img);
        holder.getImg("drawable://" + songsList.get(position).getSongResID(), holder.songImg);
        holder.songName.setText(songsList.get(position).getShortSongName());
        holder.likeSong.setImageResource(songsList.get(position).getLikeSongDraw());
        if (StartActivity.SDK_ID > 25) {
            // Positions are grouped in threes: 2, 5, 8 slide in from the right, 0, 3, 6 from the
            // left, and 1, 4, 7 use start_play; e.g. position 4 gives 5 % 3 = 2 and 4 % 3 = 1, so
            // it takes start_play.
            if ((position + 1) % 3 == 0) {
                convertView.startAnimation(holder.from_right_anim);
            } else if (position % 3 == 0) {
                convertView.startAnimation(holder.from_left_anim);
            } else {
               convertView.startAnimation(holder.anim);
            }
        }

        // The listener callbacks are empty, and a new listener replaces the old one on every
        // getView call.
        holder.anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return convertView;
    }

    private class ViewHolder {
        ImageView songImg;
        ImageView likeSong;
        TextView songName;
        Animation anim;
        Animation from_left_anim;
        Animation from_right_anim;

        public ViewHolder(View convertView) {
            songImg = (ImageView) convertView.findViewById(R.id.songImg);
            likeSong = (ImageView) convertView.findViewById(R.id.likeSong);
            songName = (TextView) convertView.findViewById(R.id.songName);
            anim = AnimationUtils.loadAnimation(convertView.getContext(), R.anim.start_play);
            from_left_anim = AnimationUtils.loadAnimation(convertView.getContext(), R.anim.from_left);
            // from_rigth is the animation resource name exactly as it is spelled in the resources.
            from_right_anim = AnimationUtils.loadAnimation(convertView.getContext(), R.anim.from_rigth);
        }

        public void getImg(String imgUrl, ImageView img) {
            imageLoader.displayImage(imgUrl, img);
        }
    }
}
