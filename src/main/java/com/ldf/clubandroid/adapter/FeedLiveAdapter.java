/*
 * Feeds a list view with a live activity stream: each LiveItem becomes a blog, photo, comment or
 * friend row, and a null entry at the end becomes a "more" footer that can switch to a loading
 * indicator. The constructor and setList append that null only while currentPage is below
 * totalPage. getItemViewType maps each entry to one of five view types, and getView uses that type
 * to pick the layout and the wrapper tag key. Callers call notifyProgress while the next page is
 * being fetched, then setList with the enlarged list and page number. setList redraws the rows and
 * refreshes the shared Calendar used for the date texts.
 */
package com.ldf.clubandroid.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ldf.clubandroid.wrapper.FooterWrapper;
import com.ldf.clubandroid.wrapper.LiveBlogWrapper;
import com.ldf.clubandroid.wrapper.LiveCommentWrapper;
import com.ldf.clubandroid.wrapper.LiveFriendWrapper;
import com.ldf.clubandroid.wrapper.LivePhotoWrapper;
import com.ldf.forummodule.dao.LiveItem;
import com.ldf.forummodule.manager.ColorManager;
import com.ldf.forummodule.utils.Utils;
import com.netmums.chat.R;

import java.util.Calendar;
import java.util.List;

public class FeedLiveAdapter extends BaseAdapter {
    /**
     * View type ids returned by getItemViewType; they must stay within 0 to 4 because
     * getViewTypeCount reports 5 and the list view rejects ids outside that range.
     */
    private final int TYPE_LIVE_BLOG    = 0;
    private final int TYPE_LIVE_PHOTO    = 1;
    private final int TYPE_LIVE_COMMENT = 2;
    private final int TYPE_LIVE_FRIEND  = 3;
    private final int TYPE_FOOTER       = 4;
    /**
     * Pixel padding around the action icon in non-friend rows, derived from 7 dp.
     */
    private int paddingIcone;
    /**
     * Target size passed to the resize URL for photo rows: the screen width minus 60 dp, by 85 dp.
     * For example, on a 1080 px wide screen where 60 dp converts to 180 px, widthPhoto is 900.
     */
    private int heightPhoto;
    private int widthPhoto;
    private List<LiveItem> itemsFeedLive;
    private Context mContext;
    /**
     * isFriend selects the friend rendering (owner avatar and owner-formatted text) in blog and
     * photo rows; isLoading decides whether the footer shows the loading view or the "more" text.
     */
    private boolean isFriend, isLoading;
    private LayoutInflater inflater;
    /**
     * Shared by every row's getCreationDateString call and replaced in setList, so dates are
     * worked out against a fresh current time after each refresh.
     */
    private Calendar calendar;
    private ColorStateList colorText;
    /**
     * These fields only hold the holder of the row currently being bound; no value in them is
     * relied on between getView calls.
     */
    private LiveBlogWrapper wrapperBlog = null;
    private LivePhotoWrapper wrapperPhoto = null;
    private LiveFriendWrapper wrapperFriend = null;
    private LiveCommentWrapper wrapperComment = null;
    private FooterWrapper wrapperPlus = null;
    private int totalPage, currentPage;
    /**
     * Never assigned in this class, so it stays null; loading it through Glide into an icon view
     * cancels any Glide request left on a recycled view, so a late image cannot replace the icon
     * set afterwards.
     */
    private Drawable vide = null;

    /**
     * The given list itself is changed, because the footer null is appended to it. Example: with
     * totalPage 3 and currentPage 1 the footer is added; with totalPage 1 none is, and only the
     * items are shown.
     */
    public FeedLiveAdapter(Context context, List<LiveItem> list,
                           int totalPage, boolean isFriend) {
        super();
        this.isFriend = isFriend;
        isLoading = false;
        this.inflater = LayoutInflater.from(context);
        this.itemsFeedLive = list;
        mContext = context;
        paddingIcone = Utils.convertDpToPixel(7,mContext);
        this.totalPage = totalPage;
        currentPage = 1;
        if (currentPage < totalPage) {
            isLoading = false;
            // a null entry is shown as the "more" footer row
            this.itemsFeedLive.add(null);
        }
        this.colorText = ColorManager.getColorStateList();
        this.widthPhoto = mContext.getResources().getDisplayMetrics().widthPixels
                - Utils.convertDpToPixel(60, mContext);
        this.heightPhoto = Utils.convertDpToPixel(85, mContext);
        calendar = Calendar.getInstance();
    }

    @Override
    public int getCount() {
        return itemsFeedLive.size();
    }

    /**
     * Same lookup as getItem; returns null at the footer position.
     */
    public LiveItem getItemAtPosition(int location) {
        return itemsFeedLive.get(location);
    }

    @Override
    public int getItemViewType(int position) {
        // The null check must come first because the footer entry has no getType to call. An item
        // whose type matches none of the four branches falls back to the blog layout.
        if (itemsFeedLive.get(position) == null) {
            return TYPE_FOOTER;
        } else if (itemsFeedLive.get(position).getType() == LiveItem.Type.BLOG) {
            return TYPE_LIVE_BLOG;
        } else if (itemsFeedLive.get(position).getType() == LiveItem.Type.MEDIA) {
            return TYPE_LIVE_PHOTO;
        } else if (itemsFeedLive.get(position).getType() == LiveItem.Type.FRIEND) {
            return TYPE_LIVE_FRIEND;
        } else if (itemsFeedLive.get(position).getType() == LiveItem.Type.COMMENT) {
            return TYPE_LIVE_COMMENT;
        }
        return TYPE_LIVE_BLOG;
    }

    @Override
    public View getView(int position, View v, ViewGroup p) {
        // item is null on the footer row, so only the footer branch may run without dereferencing
        // it.
        LiveItem item = itemsFeedLive.get(position);
        int type = getItemViewType(position);
        switch (type) {
        case TYPE_LIVE_BLOG: {
            // A non-null v is recycled from a row of the same view type, so the holder stored
            // under this type's key is there; one-time styling is applied only when a view is
            // freshly inflated.
            if (v == null) {
                v = inflater.inflate(R.layout.item_feed_live_blog, null);
                wrapperBlog = new LiveBlogWrapper(v);
                v.setTag(R.id.KEYS_0, wrapperBlog);
                wrapperBlog.getFeedLiveSelView().setBackgroundDrawable(
                        ColorManager.getStateListMainInverse(mContext));
                wrapperBlog.getFeedLiveText().setTextColor(
                        colorText);
                wrapperBlog.getFeedLiveDescriptionText().setVisibility(
                        View.VISIBLE);

            } else {
                wrapperBlog = (LiveBlogWrapper) v.getTag(R.id.KEYS_0);
            }
            wrapperBlog.getFeedLiveText().setText(item.getTitre());
            wrapperBlog.getFeedLiveDateText().setText(
                    item.getCreationDateString(mContext, calendar));
            Glide.with(mContext).load(vide)
                    .into(wrapperBlog.getFeedLiveView());
            // Non-friend rows show a padded write icon on the main theme colour with the plain
            // content; friend rows show the owner's 48 dp avatar on white, with content and owner
            // formatted by liveContentOwner.
            if (!isFriend) {
                wrapperBlog.getFeedLiveView().setPadding(paddingIcone, paddingIcone,
                        paddingIcone, paddingIcone);
                wrapperBlog.getFeedLiveView().setBackgroundColor(
                        ColorManager.getColor(ColorManager.MAIN, mContext));
                wrapperBlog.getFeedLiveView()
                        .setImageResource(R.drawable.cc_bouton_icone_ecrire);
                wrapperBlog.getFeedLiveContentText().setText(
                        item.getContenu());
            } else {
                wrapperBlog.getFeedLiveView().setPadding(0,0,0,0);
                wrapperBlog.getFeedLiveView().setBackgroundColor(
                        mContext.getResources().getColor(android.R.color.white)
                );
                wrapperBlog.getFeedLiveView().initializeView(
                        Utils.getUrlResizeDip(item.getOwnerImg(), 48,48, mContext)
                );
                wrapperBlog.getFeedLiveContentText().setText(
                        String.format(mContext.getString(R.string.liveContentOwner),
                                item.getContenu(),item.getOwner())
                );
            }
            wrapperBlog.getFeedLiveDescriptionText().setText(
                    item.getStringContentBlog());
        }
            break;
        case TYPE_LIVE_PHOTO: {
            if (v == null) {
                v = inflater.inflate(R.layout.item_feed_live_photo, null);
                wrapperPhoto = new LivePhotoWrapper(v);
                v.setTag(R.id.KEYS_1, wrapperPhoto);
                wrapperPhoto.getFeedLiveSelView().setBackgroundDrawable(
                        ColorManager.getStateListMainInverse(mContext));
                wrapperPhoto.getFeedLiveText().setTextColor(colorText);
            } else {
                wrapperPhoto = (LivePhotoWrapper) v.getTag(R.id.KEYS_1);
            }
            wrapperPhoto.getFeedLiveText().setText(item.getTitre());
            wrapperPhoto.getFeedLiveDateText().setText(
                    item.getCreationDateString(mContext, calendar));
            // The photo is requested resized to widthPhoto by heightPhoto, and Glide caches both
            // the source data and the transformed result on disk.
            Glide.with(mContext)
                    .load(Utils.getUrlResize(item.getUrlImage(), widthPhoto,
                            heightPhoto, true))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(wrapperPhoto.getFeedLivePhoto());
            if (!isFriend){
                Glide.with(mContext).load(vide)
                        .into(wrapperPhoto.getFeedLiveView());
                wrapperPhoto.getFeedLiveView().setPadding(paddingIcone,paddingIcone,paddingIcone,paddingIcone);
                wrapperPhoto.getFeedLiveView().setBackgroundColor(
                        ColorManager.getColor(ColorManager.MAIN, mContext));
                wrapperPhoto.getFeedLiveView()
                        .setImageResource(R.drawable.cc_bouton_icone_photo);
                wrapperPhoto.getFeedLiveContentText().setText(
                        item.getContenu());
            } else {
                wrapperPhoto.getFeedLiveView().setPadding(0, 0, 0, 0);
                wrapperPhoto.getFeedLiveView().setBackgroundColor(
                        mContext.getResources().getColor(android.R.color.white)
                );
                wrapperPhoto.getFeedLiveView().initializeView(
                        Utils.getUrlResizeDip(item.getOwnerImg(), 48, 48, mContext)
                );
                // Here the owner comes first and the content is lower-cased, the reverse argument
                // order from liveContentOwner in blog and comment rows.
                wrapperPhoto.getFeedLiveContentText().setText(
                        String.format(mContext.getString(R.string.livePhotoOwner),
                                item.getOwner(),item.getContenu().toLowerCase())
                );
            }
        }
            break;
        case TYPE_LIVE_COMMENT: {
            if (v == null) {
                // Comment rows reuse the blog layout but store their holder under KEYS_2, so a
                // view recycled within this type always finds a LiveCommentWrapper.
                v = inflater.inflate(R.layout.item_feed_live_blog, null);
                wrapperComment = new LiveCommentWrapper(v);
                v.setTag(R.id.KEYS_2, wrapperComment);
                wrapperComment.getFeedLiveSelView().setBackgroundDrawable(
                        ColorManager.getStateListMainInverse(mContext));
                wrapperComment.getFeedLiveText().setTextColor(colorText);
            } else {
                wrapperComment = (LiveCommentWrapper) v.getTag(R.id.KEYS_2);
            }
            wrapperComment.getFeedLiveText().setText(item.getTitre());
            wrapperComment.getFeedLiveDateText().setText(
                    item.getCreationDateString(mContext, calendar));
            Glide.with(mContext).load(vide)
                    .into(wrapperComment.getFeedLiveView());
            wrapperComment.getFeedLiveView().setPadding(paddingIcone, paddingIcone,
                    paddingIcone, paddingIcone);
            // Article comments use theme color MAIN_HUE_3 and every other comment uses MAIN.
            if (item.getTypeComment() == LiveItem.CommentType.ARTICLE) {
                wrapperComment.getFeedLiveView().setBackgroundColor(ColorManager.getColor(ColorManager.MAIN_HUE_3, mContext));
            } else {
                wrapperComment.getFeedLiveView().setBackgroundColor(ColorManager.getColor(ColorManager.MAIN, mContext));
            }
            wrapperComment.getFeedLiveView().setImageResource(
                    R.drawable.cc_bouton_icone_commentaire);
            wrapperComment.getFeedLiveContentText().setText(
                    String.format(mContext.getString(R.string.liveContentOwner),
                            item.getContenu(), item.getOwner()));
            wrapperComment.getFeedLiveDescriptionText().setText(
                    item.getStringContentBlog());
        }
            break;
        case TYPE_LIVE_FRIEND:{
            if (v == null) {
                v = inflater.inflate(R.layout.item_feed_live_friend, null);
                wrapperFriend = new LiveFriendWrapper(v);
                v.setTag(R.id.KEYS_3, wrapperFriend);
                wrapperFriend.getFeedLiveSelView().setBackgroundDrawable(
                        ColorManager.getStateListMainInverse(mContext));
                wrapperFriend.getFeedLiveText().setTextColor(colorText);
                // Friend avatars fill the icon view, so its padding is cleared once at inflation.
                wrapperFriend.getFeedLiveView().setPadding(0,0,0,0);
            } else {
                wrapperFriend = (LiveFriendWrapper) v.getTag(R.id.KEYS_3);
            }
            // Unlike the other rows, the avatar comes from getUrlImage and the owner name is used
            // as the row title.
            wrapperFriend.getFeedLiveView().initializeView(
                    Utils.getUrlResizeDip(item.getUrlImage(), 48, 48, mContext)
            );
            wrapperFriend.getFeedLiveText().setText(item.getOwner());
            wrapperFriend.getFeedLiveDateText().setText(
                    item.getCreationDateString(mContext,calendar)
            );
            wrapperFriend.getFeedLiveContentText().setText(item.getContenu());
        }
            break;
        case TYPE_FOOTER: {
            if (v == null) {
                v = inflater.inflate(R.layout.item_plus_com, null);
                wrapperPlus = new FooterWrapper(v,mContext);
                // The "more" label is set once at inflation; later binds only toggle which of the
                // label and the loading view is visible.
                wrapperPlus.getPlusView().setText(R.string.more);
                v.setTag(R.id.KEYS_4, wrapperPlus);
            } else {
                wrapperPlus = (FooterWrapper) v.getTag(R.id.KEYS_4);
            }
            if (isLoading) {
                wrapperPlus.getPlusView().setVisibility(View.GONE);
                wrapperPlus.getLoadingView().setVisibility(View.VISIBLE);
            } else {
                wrapperPlus.getPlusView().setVisibility(View.VISIBLE);
                wrapperPlus.getLoadingView().setVisibility(View.GONE);
            }
            break;
        }
        }
        return v;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Switches the footer to its loading view; the flag stays set until setList is called for a
     * page that still leaves more to load.
     */
    public void notifyProgress() {
        isLoading = true;
        notifyDataSetChanged();
    }

    public boolean isLoading() {
        return isLoading;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of TYPE_ constants, since the footer id 4 has to be below this
        // count.
        return 5;
    }

    /**
     * A footer null is appended when currentPage is below totalPage: page 2 of 3 gets a footer,
     * page 3 of 3 does not. isLoading is reset only in that case. Any null already in the given
     * list is also drawn as a footer.
     */
    public void setList(List<LiveItem> list, int currentPage) {
        itemsFeedLive = list;
        this.currentPage = currentPage;
        if (this.currentPage < totalPage) {
            itemsFeedLive.add(null);
            isLoading = false;
        }
        // A new Calendar, so relative creation dates are recomputed at the time of this refresh.
        calendar = Calendar.getInstance();
        notifyDataSetChanged();
    }

    @Override
    public LiveItem getItem(int position) {
        return itemsFeedLive.get(position);
    }

}
