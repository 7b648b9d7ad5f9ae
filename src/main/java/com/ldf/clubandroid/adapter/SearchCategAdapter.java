/*
 * Groups search results by forum ID and shows one RecyclerView card per forum. Each card holds a
 * header in the forum's color and one inflated row per result in that forum. organizeData rebuilds
 * the groups from a flat list, and it is called by both the constructor and setData. Tapping a row
 * opens its topic. A "plus" view, shown when a forum has more than two results, starts a search
 * limited to that forum.
 */
package com.ldf.clubandroid.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ldf.clubandroid.view.ActivitySearch;
import com.ldf.forummodule.dao.SearchResult;
import com.netmums.chat.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SearchCategAdapter extends RecyclerView.Adapter<SearchCategAdapter.ResultViewHolder> {

    /**
     * One Category per distinct forum ID, in the order each forum first appears in the input.
     */
    private List<Category> mData;
    private ActivitySearch.NavigationListener mListener;


    public SearchCategAdapter(List<SearchResult> data, ActivitySearch.NavigationListener listener) {
        organizeData(data);
        mListener = listener;
    }

    /**
     * Starts from a new list and gives each result to the first group with the same forum ID,
     * creating a group otherwise; e.g. forums A, B, A give [A(2 results), B(1 result)], and an
     * empty input gives no cards.
     */
    private void organizeData(List<SearchResult> data) {
        mData = new ArrayList<>();

        for (SearchResult result : data) {
            boolean caught = false;
            for (Category category : mData) {
                if (category.addToList(result)) {
                    caught = true;
                    break;
                }
            }
            if (!caught) {
                mData.add(new Category(result));
            }
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void setData(List<SearchResult> data) {
        organizeData(data);
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(ResultViewHolder holder, int position) {
        final Category item = mData.get(position);

        holder.mTitle.setBackgroundColor(item.mForumColor);
        holder.mTitle.setText(item.mForumTitle);

        // Holders are recycled, so the rows added for the previous card must be removed before
        // this card's rows are added.
        holder.mContent.removeAllViews();
        Calendar currentCal = (Calendar) Calendar.getInstance().clone();
        currentCal.setTime(new Date());

        for (SearchResult result : item.mContent) {
            // Inflating against the item view with attachToRoot false gives the row layout params
            // without attaching it; addView below attaches it.
            View view = LayoutInflater.from(holder.itemView.getContext()).inflate(R.layout.item_search_result, (ViewGroup) holder.itemView, false);

            TextView content = view.findViewById(R.id.item_search_result_content);
            content.setText(result.getContent());
            TextView forumName = view.findViewById(R.id.item_search_result_forum);
            forumName.setText(String.format(view.getContext().getString(R.string.searchForumTitle), result.getForumTitle()));
            TextView title = view.findViewById(R.id.item_search_result_title);
            title.setText(result.getTopicTitle());
            TextView date = view.findViewById(R.id.item_search_result_date);
            date.setText(result.getDateString(view.getContext(), Calendar.getInstance()));
            // The result is stored on the view, so one click handler can read back whichever
            // result its row shows.
            view.setTag(R.id.KEYS_0, result);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.openTopic((SearchResult) v.getTag(R.id.KEYS_0));
                    }
                }
            });

            holder.mContent.addView(view);
        }

        // Visible only when the forum has 3 or more results in this set; e.g. 2 results hide it.
        holder.mPlusView.setVisibility(item.mContent.size() > 2 ? View.VISIBLE : View.GONE);
        holder.mPlusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The forum ID is passed as a string, together with the group's color, to
                    // scope the next search to this forum.
                    mListener.openSearchInForum(String.valueOf(item.mForumId), item.mForumColor);
                }
            }
        });

    }


    @Override
    public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_result_cat, parent, false);

        return new ResultViewHolder(view);
    }

    class ResultViewHolder extends RecyclerView.ViewHolder {

        TextView mTitle;
        LinearLayout mContent;
        View mPlusView;


        ResultViewHolder(View v) {
            super(v);

            mTitle = v.findViewById(R.id.item_search_result_cat_title);
            mContent = v.findViewById(R.id.item_search_result_cat_content);
            mPlusView = v.findViewById(R.id.item_search_result_cat_plus);

        }
    }


    /**
     * One forum's header data plus its results; the title and color are taken from the first
     * result that created it.
     */
    class Category {

        int mForumId;
        String mForumTitle;
        int mForumColor;
        List<SearchResult> mContent;

        Category(SearchResult data) {
            mForumId = data.getForumId();
            mForumTitle = data.getForumTitle();
            mForumColor = data.getForumColor();
            mContent = new ArrayList<>();
            mContent.add(data);
        }

        /**
         * Accepts the result only when the forum IDs match; the return value tells organizeData
         * whether to stop looking or to create a new group.
         */
        boolean addToList(SearchResult result) {
            if (mForumId == result.getForumId()) {
                mContent.add(result);
                return true;
            }
            return false;
        }


    }
}
