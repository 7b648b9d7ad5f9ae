/*
 * Lists private-message threads, with a trailing null footer entry while fewer threads are loaded
 * than totalCount. Rows are highlighted through the selected state: if any thread is unread, read
 * threads are selected and take the read colours, and if none is unread, no row is selected. The
 * caller switches the footer to a spinner with notifyProgress, then hands over the next list and
 * total with setList. The list passed in is kept and changed directly, so the footer null is
 * appended to the caller's own list.
 */
package com.ldf.clubandroid.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ldf.clubandroid.wrapper.FooterWrapper;
import com.ldf.clubandroid.wrapper.MPThreadWrapper;
import com.ldf.forummodule.dao.MPThread;
import com.ldf.forummodule.manager.ColorManager;
import com.ldf.forummodule.utils.Utils;
import com.netmums.chat.R;

import java.util.List;

public class MPThreadAdapter extends BaseAdapter {

    private List<MPThread> itemsMPThread;

    private LayoutInflater inflater;

    private MPThreadWrapper wrapper = null;

    private FooterWrapper wrapperPlus = null;

    private int totalCount;

    private boolean hasThreadUnread;

    private boolean isLoading;

    private Context mContext;

    public MPThreadAdapter(Context ctx, List<MPThread> mpThread, int totalCount) {

        inflater = LayoutInflater.from(ctx);
        this.itemsMPThread = mpThread;
        this.totalCount = totalCount;
        // Computed before the footer null is appended; hasThreadUnread skips null entries anyway.
        this.hasThreadUnread = hasThreadUnread();

        // For example, 20 loaded out of 45 adds the footer; 45 out of 45 adds none.
        if (this.itemsMPThread.size() < this.totalCount) {
            this.isLoading = false;
            this.itemsMPThread.add(null);
        }

        mContext = ctx;
    }

    /**
     * Returns true at the first thread not marked read; null footer entries are skipped.
     */
    private boolean hasThreadUnread() {
        for (int i = 0; i < itemsMPThread.size(); i++) {
            if (itemsMPThread.get(i) != null && !itemsMPThread.get(i).isRead()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getCount() {
        return itemsMPThread.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public MPThread getItem(int position) {
        return itemsMPThread.get(position);
    }

    public MPThread getItemAtPosition(int position) {
        return itemsMPThread.get(position);
    }

    private final int TYPE_MESSAGE = 0;
    private final int TYPE_FOOTER = 1;

    @Override
    public int getItemViewType(int position) {
        if (itemsMPThread.get(position) == null) {
            return TYPE_FOOTER;
        }
        return TYPE_MESSAGE;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * The suppression covers the deprecated getColor(int) and setBackgroundDrawable calls below.
     */
    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        switch (getItemViewType(position)) {
            case TYPE_MESSAGE:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_mp_thread, null);
                    convertView.setTag(R.id.KEYS_0, wrapper = new MPThreadWrapper(convertView));

                    // Built once per inflated row; a pressed row uses ColorManager.MAIN
                    // whether selected or not, and a selected row uses the read colour.
                    StateListDrawable drawable = new StateListDrawable();
                    // A StateListDrawable uses the first state set that matches, so the pressed
                    // entries must come before the selected one, and the empty set goes last as
                    // the fallback.
                    drawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_selected}, new ColorDrawable(ColorManager.getColor(ColorManager.MAIN, mContext)));
                    drawable.addState(new int[]{android.R.attr.state_pressed, -android.R.attr.state_selected}, new ColorDrawable(ColorManager.getColor(ColorManager.MAIN, mContext)));
                    drawable.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(mContext.getResources().getColor(R.color.messageRead)));
                    // Fully transparent white
                    drawable.addState(new int[]{}, new ColorDrawable(0x00FFFFFF));

                    wrapper.getSelView().setBackgroundDrawable(drawable);

                    // Also matched in order: white while pressed, the read text colour when
                    // selected, and the main colour otherwise.
                    ColorStateList csl = new ColorStateList(
                            new int[][]{
                                    new int[]{android.R.attr.state_pressed},
                                    new int[]{android.R.attr.state_selected},
                                    new int[]{}
                            },
                            new int[]{
                                    Color.WHITE,
                                    mContext.getResources().getColor(R.color.colorTextMessageRead),
                                    ColorManager.getColor(ColorManager.MAIN, mContext)
                            }
                    );

                    wrapper.getMPThreadInterlocutorText().setTextColor(csl);
                } else {
                    wrapper = (MPThreadWrapper) convertView.getTag(R.id.KEYS_0);
                }

                 MPThread mp = itemsMPThread.get(position);

                // When every thread is read, no row is selected and all rows look the same.
                // Otherwise, read rows are selected to set them apart from unread ones.
                if (hasThreadUnread) {
                    wrapper.getSelView().setSelected(mp.isRead());
                } else {
                    wrapper.getSelView().setSelected(false);
                }

                wrapper.getMPThreadInterlocutorText().setText(mp.getInterlocutor());
                wrapper.getMPThreadTitreText().setText(mp.getTitre());
                wrapper.getmpThreadDateText().setText(mp.getLastMessageDateString());
                wrapper.getMPThreadNBMessageText().setText(mp.getNbMessage() + "");

                // Expects a non-null image string, since equals is called on it; an empty string
                // means the default avatar is shown.
                if (mp.getInterlocutorIMG().equals("")) {
                    wrapper.getMPThreadView().setImageResource
                            (R.drawable.cc_avatar_defaut);

                } else {
                    // The avatar URL is resized to 48x48 dip for the current screen density.
                    wrapper.getMPThreadView().initializeView(
                            Utils.getUrlResizeDip(mp.getInterlocutorIMG(), 48, 48, mContext));
                }

                break;
            case TYPE_FOOTER:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_plus_com, null);
                    convertView.setTag(R.id.KEYS_1, wrapperPlus = new FooterWrapper(convertView, mContext));
                    wrapperPlus.getPlusView().setText(R.string.more);
                } else {
                    wrapperPlus = (FooterWrapper) convertView.getTag(R.id.KEYS_1);
                }

                // The footer shows either the "more" button or the spinner, never both.
                if (isLoading) {
                    wrapperPlus.getPlusView().setVisibility(View.GONE);
                    wrapperPlus.getLoadingView().setVisibility(View.VISIBLE);
                } else {
                    wrapperPlus.getPlusView().setVisibility(View.VISIBLE);
                    wrapperPlus.getLoadingView().setVisibility(View.GONE);
                }
                break;
        }

        return convertView;
    }

    public boolean isLoading() {
        return isLoading;
    }

    /**
     * Call this before loading more threads; setList clears the flag.
     */
    public void notifyProgress() {
        isLoading = true;
        notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list, not a copy. Unread status is recomputed before the footer null is
     * added, and the footer is appended only if more threads remain.
     */
    public void setList(List<MPThread> mpThread, int count) {
        this.itemsMPThread = mpThread;
        this.hasThreadUnread = hasThreadUnread();
        this.totalCount = count;
        isLoading = false;

        if (itemsMPThread.size() < totalCount) {
            itemsMPThread.add(null);
        }
        notifyDataSetChanged();
    }

}
