/*
 * Lists forums in a list view, optionally preceded by an "all flags" row at position 0 that
 * appears only while ConnexionManager reports a connection. getCount, getItemViewType, getView and
 * getItem each re-check that state and shift positions by one when the extra row is present. Both
 * row kinds share one layout and one ForumWrapper and differ only in the colour, title and icon
 * they bind.
 */
package com.ldf.clubandroid.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ldf.clubandroid.wrapper.ForumWrapper;
import com.ldf.forummodule.config.Config;
import com.ldf.forummodule.dao.Forum;
import com.ldf.forummodule.manager.ConnexionManager;
import com.netmums.chat.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ForumAdapter extends BaseAdapter {
    public final static int TYPE_ITEM = 0;
    public final static int TYPE_FLAG = 1;
    private List<Forum> itemsForum;
    private Context mContext;
    private LayoutInflater inflater;
    private ForumWrapper wrapper = null;

    public ForumAdapter(Context context, Set<Forum> list) {
        super();
        this.inflater = LayoutInflater.from(context);
        mContext = context;
        // Copied into a list so rows can be indexed; the order is whatever order the set iterates
        // in.
        this.itemsForum = new ArrayList<>(list);
    }

    /**
     * Evaluated on every call rather than cached, so a change in connection state changes the
     * count and the position mapping at once.
     */
    private boolean hasFlagForum() {
        return ConnexionManager.isConnected();
    }

    @Override
    public int getCount() {
        return itemsForum.size() + (hasFlagForum() ? 1 : 0);
    }

    /**
     * Indexes the forum list directly, without the flag-row offset that getItem and getView apply.
     */
    public Forum getItemAtPosition(int location) {
        return itemsForum.get(location);
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 && hasFlagForum()
               ?  TYPE_FLAG
               :  TYPE_ITEM;
    }

    @Override
    public View getView(int position, View v, ViewGroup p) {
        // Both types inflate item_forum, so a recycled view of either type holds a ForumWrapper.
        if (v == null) {
            v = inflater.inflate(R.layout.item_forum, null);
            wrapper = new ForumWrapper(v);
            v.setTag(R.id.KEYS_0, wrapper);
        } else {
            wrapper = (ForumWrapper) v.getTag(R.id.KEYS_0);
        }
        if (getItemViewType(position) == TYPE_FLAG) {
            // The default forum colour, used both for the pressed state and for the colour strip of
            // the flag row.
            int color = Config.COLOR_DEFAULT;
            // The pressed state shows the row colour and every other state is transparent; the
            // empty state set matches any state, so it has to be added after the pressed one for
            // pressing to show.
            StateListDrawable states = new StateListDrawable();
            states.addState(new int [] {android.R.attr.state_pressed}, new ColorDrawable(color));
            states.addState(new int [] { }, new ColorDrawable(Color.TRANSPARENT));
            wrapper.getSelView().setBackgroundDrawable(states);
            wrapper.getColorView().setBackgroundColor(color);
            wrapper.getForumText().setText(
                    R.string.categoryAllFlags);
            wrapper.getForumViewText().setVisibility(View.GONE);
            wrapper.getForumView().setVisibility(View.VISIBLE);
            wrapper.getForumView().setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.all_flags));
        } else {
            // Example: with the flag row present, position 3 binds itemsForum index 2; without it,
            // position 3 binds index 3.
            int pos = position;
            if (hasFlagForum()) {
                pos -= 1;
            }
            Forum item = itemsForum.get(pos);
            int color = item.getColor();
            StateListDrawable states = new StateListDrawable();
            states.addState(new int [] {android.R.attr.state_pressed}, new ColorDrawable(color));
            states.addState(new int [] { }, new ColorDrawable(Color.TRANSPARENT));
            wrapper.getSelView().setBackgroundDrawable(states);

            wrapper.getForumText().setText(item.getTitre());
            wrapper.getColorView().setBackgroundColor(
                    color);
            // The icon is a PNG looked up by forum id on a fixed image host and cached on disk.
            Glide.with(mContext)
                    .load("http://images.example/ios/" + item.getIdForum()
                            + ".png").diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(wrapper.getForumView());

            wrapper.getForumViewText().setVisibility(View.GONE);
            wrapper.getForumView().setVisibility(View.VISIBLE);
        }
        return v;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Does not call notifyDataSetChanged; the list view shows the new forums only after the caller
     * triggers a refresh.
     */
    public void setList(Set<Forum> list) {
        itemsForum = new ArrayList<>(list);
    }

    @Override
    public Forum getItem(int position) {
        // The flag row has no forum of its own, so it returns the first forum in the list.
        if (getItemViewType(position) == TYPE_FLAG) {
            return itemsForum.get(0);
        } else {
            return itemsForum.get(position - (hasFlagForum() ? 1 : 0));
        }
    }

}
