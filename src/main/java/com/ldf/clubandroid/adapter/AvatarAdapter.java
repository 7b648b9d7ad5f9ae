/*
 * Grid adapter that shows each AvatarItem as a square image one third of the screen wide, loaded
 * through Glide from a URL resized to that size. Cells are plain ImageViews built in code, so no
 * wrapper tag is needed. The cell size and padding are computed once in the constructor.
 */
package com.ldf.clubandroid.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ldf.forummodule.dao.AvatarItem;
import com.ldf.forummodule.utils.Utils;
import com.netmums.chat.R;

import java.util.List;

public class AvatarAdapter extends BaseAdapter {
    private Context mContext;
    private List<AvatarItem> items;
    private int width;
    private int dip;

    public AvatarAdapter(Context context, List<AvatarItem> items) {
        mContext = context;
        this.items = items;
        // About half a dip in pixels, used as padding on every side so a thin band of the
        // background drawable stays visible around the image.
        dip = Utils.convertDpToPixel(0.51F, context);

        // Example: a 1080-pixel-wide screen gives 360-pixel cells; the same value sets the layout
        // size and the resize request.
        width = mContext.getResources().getDisplayMetrics().widthPixels / 3;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AvatarItem getItem(int i) {
        return items.get(i);
    }

    public Object getItemAtPosition(int i){
        return items.get(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            ImageView imageView = new ImageView(mContext);
            convertView = imageView;

            imageView.setLayoutParams(new AbsListView.LayoutParams(width, width));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setPadding(dip, dip, dip, dip);
            imageView.setBackgroundResource(R.drawable.background_photo);
            imageView.setAdjustViewBounds(true);
        }

        // Checked before the cast to ImageView, which the Glide call needs.
        if (convertView instanceof ImageView) {
            // DiskCacheStrategy.ALL keeps both the source and the resized image in Glide's disk
            // cache.
            Glide.with(mContext).load(Utils.getUrlResize(items.get(position).getTns1(), width, width)).diskCacheStrategy(DiskCacheStrategy.ALL).into((ImageView) convertView);
        }

        return convertView;
    }

    public void setList(List<AvatarItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

}
