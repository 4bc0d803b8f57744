/*
 * Feeds a cover-flow strip of video thumbnails in which each item stands for one second of video,
 * counted from centerTimeSec at the middle position. getCount reports Integer.MAX_VALUE, so the
 * strip runs on in both directions. getItem, getItemId and getCoverFlowItem all turn a position
 * into a seek second the same way and look up its path in the static map of VideoThumbData. In
 * edit mode, items whose second lies in the edit range get a green border instead of a white one.
 */
package com.pelmetra.videothumb;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelmetra.widget.FancyCoverFlowAdapter;
import com.brimelin.homesysvideo.R;

public class VideoThumbAdapter extends FancyCoverFlowAdapter {

    private Context context = null;

    /**
     * Size given to each newly inflated item; a reused view keeps the params it was inflated with,
     * so the setters affect only views inflated afterwards.
     */
    private int imageWidth = 320;
    private int imageHeight = 240;
    private int centerTimeSec = 0;
    private boolean isEditMode = false;
    private int editStartTimeSec = 0;
    private int editEndTimeSec = 0;

    public VideoThumbAdapter(Context context) {
        this.context = context;
    }

    public void setImageWidth(int width) {
        imageWidth = width;
    }

    public void setImageHeight(int height) {
        imageHeight = height;
    }

    public void setCenterTimeSec(int centerTimeSec) { this.centerTimeSec = centerTimeSec; }
    public int getCenterTimeSec() { return centerTimeSec; }


    public void setEditStartTimeSec(int editStartTimeSec) { this.editStartTimeSec = editStartTimeSec; }
    public void setEditEndTimeSec(int editEndTimeSec) { this.editEndTimeSec = editEndTimeSec; }
    public void setEditMode( boolean isEditMode) { this.isEditMode = isEditMode; }

    @Override
    public Object getItem(int position) {
        // The middle position is MAX_VALUE / 2 = 1073741823, so with centerTimeSec 60, position
        // 1073741825 maps to second 62 and position 1073741821 to second 58.
        int seekTimeSec = centerTimeSec + (position - (getCount() / 2));
        return VideoThumbData.getVideoThumbPath(seekTimeSec);
    }

    @Override
    public long getItemId(int position) {
        // The seek second itself serves as the id, so ids can be negative when centerTimeSec is
        // small.
        return (centerTimeSec + (position - (getCount() / 2)));
    }

    @Override
    public View getCoverFlowItem(int position, View reuseableView, ViewGroup viewGroup) {

        View itemView = null;
        try {
            if (reuseableView != null) {
                itemView = reuseableView;
            } else {
                itemView = LayoutInflater.from(this.context).inflate(R.layout.video_snapshot_item, viewGroup, false);
                itemView.setLayoutParams(new Gallery.LayoutParams(imageWidth, imageHeight));
            }

            int seekTimeSec = centerTimeSec + (position - (getCount() / 2));

            RelativeLayout itemLayout = (RelativeLayout)itemView.findViewById(R.id.id_bg_border);
            // Reset to white first because a reused view may still be green from an earlier
            // position; the range is half-open, so with start 10 and end 20, seconds 10 to 19 turn
            // green.
            itemLayout.setBackgroundColor(Color.WHITE);
            if (isEditMode && seekTimeSec >= editStartTimeSec && seekTimeSec < editEndTimeSec) {
                itemLayout.setBackgroundColor(Color.GREEN);
            }

            ImageView img = (ImageView)itemView.findViewById(R.id.id_item_image);
            img.setScaleType(ImageView.ScaleType.FIT_CENTER);

            String filePath = VideoThumbData.getVideoThumbPath(seekTimeSec);
            // The map lookup returns an empty string rather than null for a second with no
            // thumbnail, so such seconds take the placeholder branch.
            if (filePath != null && !filePath.isEmpty()) {
                Bitmap imgBmp = BitmapFactory.decodeFile(filePath);
                img.setImageBitmap(imgBmp);
            } else {
                img.setImageResource(R.drawable.pictures_no);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return itemView;
    }

    @Override
    public int getCount() {
        // Effectively endless list centred on centerTimeSec
        return (Integer.MAX_VALUE);
    }


}
