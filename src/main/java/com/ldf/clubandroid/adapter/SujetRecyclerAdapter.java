/*
 * Shows a list of Sujet items from a DrapeauxResult in a RecyclerView, with one extra loading row
 * at the end while more data is expected. The mLoading flag is shared by getItemCount and
 * getItemViewType, so the last position maps to the loading layout. onCreateViewHolder inflates
 * one of the two layouts, and onBindViewHolder fills only subject rows. Each subject row gets the
 * shared click listener, and its view tag holds the subject's push URL. setItemsObjects and
 * setLoading change the data or the flag and then redraw the whole list.
 */
package com.ldf.clubandroid.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ldf.clubandroid.custom.AvatarView;
import com.ldf.forummodule.dao.DrapeauxResult;
import com.ldf.forummodule.dao.Sujet;
import com.ldf.forummodule.manager.ColorManager;
import com.ldf.forummodule.utils.Utils;
import com.netmums.chat.R;

import java.util.List;

/**
 * Adapter pour les sujets
 */
public class SujetRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_SUJET = 1;
    private static final int TYPE_LOADING = 2;

    private final Context mContext;

    /**
     * When true, the list has exactly one row past the end of mData; it comes from a next-page
     * href or from setLoading.
     */
    private boolean mLoading;
    private List<Sujet> mData;
    private View.OnClickListener mClickListener;

    public SujetRecyclerAdapter(Context mContext, DrapeauxResult result, View.OnClickListener mClickListener) {
        mData = result.getSujets();
        // TextUtils.isEmpty treats null and "" alike, so either means no further page and no
        // loading row.
        mLoading = !TextUtils.isEmpty(result.getNextPageHref());
        this.mContext = mContext;
        this.mClickListener = mClickListener;
    }

    @Override
    public int getItemCount() {
        // Example: 20 subjects with a next page gives 21 rows, 20 of them subjects and the last
        // one the loader.
        return mData.size() + (mLoading ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // With 20 subjects and mLoading set, only position 20 is TYPE_LOADING; positions 0 to 19
        // index into mData.
        return mLoading && position == getItemCount() - 1 ? TYPE_LOADING : TYPE_SUJET;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type check keeps the loading holder away from mData.get, which would be out of range
        // at the last position.
        if (holder instanceof SujetViewHolder) {
            SujetViewHolder sujetHolder = (SujetViewHolder) holder;
            Sujet currentSujet = mData.get(position);
            // Pressed shows the subject's color and any other state is transparent; the empty
            // state set must be added last because the first matching state wins.
            StateListDrawable selStates = new StateListDrawable();
            selStates.addState(new int[]{android.R.attr.state_pressed},
                    new ColorDrawable(currentSujet.getColor()));
            selStates.addState(new int[]{}, new ColorDrawable(mContext.getResources().getColor(android.R.color.transparent)));
            sujetHolder.mSelView.setBackgroundDrawable(selStates);

            // A second drawable is built because a drawable's state follows a single view.
            StateListDrawable lastPosteurStates = new StateListDrawable();
            lastPosteurStates.addState(new int[]{android.R.attr.state_pressed},
                    new ColorDrawable(currentSujet.getColor()));
            lastPosteurStates.addState(new int[]{}, new ColorDrawable(mContext.getResources().getColor(android.R.color.transparent)));
            sujetHolder.mSujetLastPosteurText.setBackgroundDrawable(lastPosteurStates);

            sujetHolder.mSujetView.setBackgroundColor(currentSujet.getColor());
            sujetHolder.mPosteurText.setText(currentSujet.getPosteur());
            sujetHolder.mSujetText.setText(currentSujet.getTitre());
            sujetHolder.mSujetNBMessageText.setText(String.valueOf(currentSujet.getNbMessages()));
            sujetHolder.mPosteurText.setTextColor(ColorManager.getColorStateList());
            sujetHolder.mSujetLastPosteurText.setText(currentSujet.getLastPosteur());
            // The last-poster view is tagged with its adapter position as a string.
            sujetHolder.mSujetLastPosteurText.setTag(position + "");
            sujetHolder.mSujetView.initializeView(Utils.getUrlResizeDip(currentSujet.getPosteurIMG(), 48, 48, mContext));
            sujetHolder.mStickyView.setVisibility(currentSujet.isSticky() ? View.VISIBLE : View.GONE);
            sujetHolder.mTypeIconLock.setVisibility(currentSujet.isClosed() ? View.VISIBLE : View.GONE);
            // INVISIBLE keeps the space of the favourite and participated icons, while the sticky
            // and lock icons collapse with GONE.
            sujetHolder.mFavIcon.setVisibility(currentSujet.isFav() ? View.VISIBLE : View.INVISIBLE);
            sujetHolder.mParticipatedIcon.setVisibility(currentSujet.isParticipated() ? View.VISIBLE : View.INVISIBLE);
            sujetHolder.mParticipatedIcon.setColorFilter(ColorManager.getColor(ColorManager.MAIN, mContext), PorterDuff.Mode.SRC_ATOP);
            sujetHolder.mFavIcon.setColorFilter(ColorManager.getColor(ColorManager.MAIN, mContext), PorterDuff.Mode.SRC_ATOP);

            // The read icon is selected once the subject is read and enabled if it is read or
            // partially read. It is tinted with the main color only while unread.
            sujetHolder.mReadIcon.setSelected(currentSujet.isRead());
            sujetHolder.mReadIcon.setEnabled(currentSujet.isPartiallyRead() || currentSujet.isRead());
            if (!currentSujet.isRead()) {
                sujetHolder.mReadIcon.setColorFilter(ColorManager.getColor(ColorManager.MAIN, mContext), PorterDuff.Mode.SRC_ATOP);
            } else {
                sujetHolder.mReadIcon.setColorFilter(null);
            }

            // The row's tag is the subject's push URL; the click listener attached in
            // onCreateViewHolder receives this view.
            sujetHolder.itemView.setTag(currentSujet.getPushUrl());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_SUJET) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_sujet, parent, false);
            // The listener is set once per created view, not per bind, so a row's identity comes
            // only from the tag set during binding.
            view.setOnClickListener(mClickListener);
            return new SujetViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_loading, parent, false);
            // The loading row needs no fields, so an empty anonymous holder is enough; ViewHolder
            // is abstract and cannot be created directly.
            return new RecyclerView.ViewHolder(view) {
            };
        }
    }

    /**
     * The list reference is replaced and the loading flag recomputed the same way as in the
     * constructor, then every row is redrawn.
     */
    public void setItemsObjects(DrapeauxResult result) {
        mData = result.getSujets();
        mLoading = !TextUtils.isEmpty(result.getNextPageHref());
        notifyDataSetChanged();
    }

    /**
     * Toggling the flag adds or removes the trailing row without touching the data, so the item
     * count changes by one.
     */
    public void setLoading(boolean loading) {
        mLoading = loading;
        notifyDataSetChanged();
    }

    /**
     * {@link RecyclerView.ViewHolder} des sujets.
     */
    private class SujetViewHolder extends RecyclerView.ViewHolder {
        final View mSelView;
        final TextView mSujetLastPosteurText;
        final ImageView mTypeIconLock;
        final AvatarView mSujetView;
        final ImageView mReadIcon, mFavIcon, mParticipatedIcon;
        final TextView mPosteurText;
        final TextView mSujetNBMessageText;
        final TextView mSujetText;
        final ImageView mStickyView;

        /**
         * The views are looked up once when the holder is created and reused each time the holder
         * is rebound.
         */
        SujetViewHolder(View view) {
            super(view);
            mSelView = view.findViewById(R.id.sujet_sel_view);
            mSujetLastPosteurText = (TextView) view.findViewById(R.id.sujet_last_posteur_text);
            mSujetView = (AvatarView) view.findViewById(R.id.sujet_view);
            mFavIcon = (ImageView) view.findViewById(R.id.favIcon);
            mParticipatedIcon = (ImageView) view.findViewById(R.id.participatedIcon);
            mReadIcon = (ImageView) view.findViewById(R.id.readIcon);
            mStickyView = (ImageView) view.findViewById(R.id.TypeIcon);
            mTypeIconLock = (ImageView) view.findViewById(R.id.TypeIconLock);
            mSujetText = (TextView) view.findViewById(R.id.sujet_text);
            mPosteurText = (TextView) view.findViewById(R.id.sujet_user);
            mSujetNBMessageText = (TextView) view.findViewById(R.id.sujet_nb_message_text);
        }
    }

}
