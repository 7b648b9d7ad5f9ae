/*
 * Shows a list of photos in a ViewPager, one zoomable image per page. Each page is inflated when
 * the pager asks for it. The photo URL is resized to twice the screen's longer side, and Glide
 * loads it with a listener that hides the page's progress view whether the load succeeds or fails.
 * The page view itself is the key object the pager tracks, so adding, removing and matching pages
 * all work on that one view.
 */
package com.ldf.clubandroid.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ldf.forummodule.dao.Photo;
import com.ldf.forummodule.utils.Utils;
import com.netmums.chat.R;

import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class GalleryMasterAdapter extends PagerAdapter {

    private Context mContext;
    private List<Photo> listPhotos;
    private int width;

    public GalleryMasterAdapter(List<Photo> listPhotos, Context mContext) {
        this.listPhotos = listPhotos;
        this.mContext = mContext;
        // Uses the longer display side so one size fits either orientation. For example, 1080x1920
        // gives 1920, and instantiateItem then asks for 3840x3840.
        width = Math.max(this.mContext.getResources().getDisplayMetrics().widthPixels, this.mContext
                .getResources().getDisplayMetrics().heightPixels);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view returned by instantiateItem, so it can be removed as it is.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return listPhotos.size();
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {

        // Inflated with no parent; the page gets its full-size layout from the addView call below.
        View v = LayoutInflater.from(container.getContext()).inflate(R.layout.item_gallery, null);

        final PhotoView view = (PhotoView) v.findViewById(R.id.imageLayout);

        String url = listPhotos.get(position).getUrl();
        String urlResize = Utils.getUrlResize(url, 2 * width, 2 * width, false);

        final View progressView = v.findViewById(R.id.imageProgress);

        // Both listener callbacks return false, so Glide still puts the drawable, or its error
        // handling, on the PhotoView itself.
        Glide.with(mContext).load(urlResize).diskCacheStrategy(DiskCacheStrategy.ALL)
                .listener(new RequestListener<Drawable>() {

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                Target<Drawable> target, boolean isFirstResource) {
                        if (progressView != null) {
                            progressView.setVisibility(View.GONE);
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model,
                                                   Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (progressView != null) {
                            progressView.setVisibility(View.GONE);
                        }
                        return false;
                    }

                }).into(view);

        // The pager shows only views added here. The same view is returned as the key that
        // isViewFromObject compares.
        container.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        
        return v;

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // An identity check works because instantiateItem returns the page view itself as the key.
        return view == object;
    }

}
