package com.ldf.lamosel.gallery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.ldf.lamosel.R;
import com.ldf.lamosel.imageloader.ImageLoader;

import java.util.List;

public class FlingAdapter extends BaseAdapter {

    /**
     * View type ids returned by getItemViewType; they must stay within 0 to getViewTypeCount()
     * minus one.
     */
    private static final int TYPE_IMAGE = 0;
    private static final int TYPE_GIF = 1;

    private List<Image> mListImage;
    private Activity mContext;
    private LayoutInflater inflater;
    /**
     * Reassigned on every getView call, so it only refers to the row currently being bound.
     */
    private GalleryWrapper wrapper = null;
    private Handler mRefreshHandler;
    private int color = Color.WHITE;
    private int colorBg = Color.WHITE;
    /**
     * The __IMG_SOURCE__ placeholder is replaced per item so the image is centered and scaled to
     * fit inside the WebView.
     */
    private String html = "<!DOCTYPE html5><html><head></head><body style=\"padding:0;margin:0;height:100%\"><table width=\"100%\" height=\"100%\"><tr width=\"100%\" height=\"100%\"><td width=\"100%\" height=\"100%\" align=\"center\"><img style=\"max-width:100%;max-height:100%;vertical-align:center;\" src=\"__IMG_SOURCE__\" /></td></tr></table></body></html>";

    public FlingAdapter(Activity context, List<Image> images, Handler handler, int color, int colorBg) {
        mListImage = images;
        mRefreshHandler = handler;
        this.inflater = LayoutInflater.from(context);
        mContext = context;
        this.color = color;
        this.colorBg = colorBg;
    }

    @Override
    public int getCount() {
        return mListImage.size();
    }

    @Override
    public int getItemViewType(int position) {
        Image image = mListImage.get(position);
        switch(image.getType()) {
            case Gif:
                return TYPE_GIF;
            default:
                return TYPE_IMAGE;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        if (convertView == null) {

            rowView = inflater.inflate(R.layout.lamosel_item_gallery, null);
            // configure view holder
            wrapper = new GalleryWrapper(rowView);
            // Caption and WebView colors are set only when a row is inflated, because they do not
            // depend on the item.
            wrapper.getMCopyright().setTextColor(color);
            wrapper.getMCopyright().setBackgroundColor(colorBg);
            wrapper.getMWebView().setBackgroundColor(mContext.getResources().getColor(android.R.color.black));
            rowView.setTag(wrapper);
        } else
            wrapper = (GalleryWrapper) rowView.getTag();
        if (mListImage.size() == 0)
            return convertView;
        Image item = mListImage.get(position);
        // well set preview image
        if (item.getType() == Image.Type.Gif)
        {
            wrapper.getMWebView().setVisibility(View.VISIBLE);
            wrapper.getMImageBackground().setVisibility(View.GONE);
            // htmlEncode escapes quotes and ampersands so the thumb URL cannot break out of the
            // src attribute.
            wrapper.getMWebView().loadDataWithBaseURL(null, html.replace("__IMG_SOURCE__", TextUtils.htmlEncode(item.getThumb())),"text/html", "UTF-8", null);
            wrapper.getMImageVideo().setVisibility(View.GONE);
        }
        else
        {
            wrapper.getMWebView().setVisibility(View.GONE);
            wrapper.getMImageBackground().setVisibility(View.VISIBLE);
            ImageLoader.getInstance().load(wrapper.getMImageBackground(), mListImage.get(position).getThumb(), false, false, mContext);

            // A caption made only of whitespace counts as empty; INVISIBLE hides it but still
            // reserves its space.
            if (!"".equals(mListImage.get(position).getCopyright().trim())) {
                wrapper.getMCopyright().setText(mListImage.get(position).getCopyright());
                wrapper.getMCopyright().setVisibility(View.VISIBLE);
            } else {
                wrapper.getMCopyright().setVisibility(View.INVISIBLE);
            }

            //Afficher le logo vidéo pour les vidéos Youtube et Laencoder.
            if (item.getType() == Image.Type.Youtube || item.getType() == Image.Type.Laencoder) {
                wrapper.getMImageVideo().setVisibility(View.VISIBLE);
                // The item is stored on the badge so the one shared OnVideoClick listener can tell
                // which item was tapped.
                wrapper.getMImageVideo().setTag(item);
                wrapper.getMImageVideo().setOnClickListener(OnVideoClick);
            }
            else
            {
                wrapper.getMImageVideo().setVisibility(View.GONE);
            }
        }
        // Posts message 0 on every bind, including binds of recycled rows.
        mRefreshHandler.sendEmptyMessage(0);

        return rowView;
    }

    private View.OnClickListener OnVideoClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Image image = (Image)v.getTag();

            if (image.getType() == Image.Type.Youtube) {
                // The video id is the text after "youtube.com/embed/" with "?wmode=opaque"
                // removed, so ".../youtube.com/embed/abc123?wmode=opaque" gives "abc123"; playback
                // starts at 0 ms with autoplay on and lightbox mode off.
                Intent i = YouTubeStandalonePlayer.createVideoIntent(mContext, mContext.getString(R.string.YOUTUBE_API_KEY), image.getUrlVideo().split("youtube.com/embed/")[1].replace("?wmode=opaque", ""), 0, true, false);
                mContext.startActivity(i);

            }
            else
                {
                    // Any other badge type, which here means Laencoder, passes the raw video URL
                    // to PlayerActivity under the "url" extra.
                    mContext.startActivity(new Intent(mContext, PlayerActivity.class).putExtra("url", image.getUrlVideo()));
                }

        }
    };

    @Override
    public int getViewTypeCount(){
        // Two types, matching TYPE_IMAGE and TYPE_GIF, so recycled views are only handed to rows
        // of the same type.
        return 2;
    }

    @Override
    public Image getItem(int position) {
        return mListImage.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever the list is reordered or
        // shortened.
        return position;
    }

}
