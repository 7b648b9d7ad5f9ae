/*
 * Lays out search results in a RecyclerView with optional page-navigation rows above and below the
 * list. When mPageMax is -1 the rows map one-to-one onto mData. Otherwise position 0 and the last
 * position are pagination rows and every result shifts down by one. getItemCount, getItemViewType
 * and getItem must agree on that offset. Taps on a result or on the first, previous, next and last
 * buttons are passed to the NavigationListener. setData swaps in a new page and redraws
 * everything.
 */
package com.ldf.clubandroid.adapter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ldf.clubandroid.view.ActivitySearch;
import com.ldf.forummodule.dao.SearchResult;
import com.netmums.chat.R;

import java.util.Calendar;
import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType and checked again in onCreateViewHolder to
     * choose the layout.
     */
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_PAGINATION = 2;
    private List<SearchResult> mData;
    private ActivitySearch.NavigationListener mListener;

    /**
     * Current page, shown in the pagination row and used as the base for the previous and next
     * targets.
     */
    private int mPage = 1;
    /**
     * Last page number; -1 turns off both pagination rows and the index offset they add.
     */
    private int mPageMax = 24;

    public SearchAdapter(List<SearchResult> data, ActivitySearch.NavigationListener listener, int page, int pageMax) {
        mData = data;
        mListener = listener;
        mPage = page;
        mPageMax = pageMax;
    }

    /**
     * Maps an adapter position to a result; e.g. with pagination on and 10 results, position 1
     * returns mData[0] and position 10 returns mData[9], while positions 0 and 11 return null.
     */
    private SearchResult getItem(int position) {
        if (getItemViewType(position) == TYPE_PAGINATION) {
            return null;
        }
        if (mPageMax == -1) {
            return mData.get(position);
        } else {
            return mData.get(position - 1);
        }
    }

    @Override
    public int getItemCount() {
        // Adds one header and one footer when paginating, so 10 results give 12 rows; with
        // mPageMax == -1 they give 10.
        return mData.size() + (mPageMax == -1 ? 0 : 2);
    }

    @Override
    public int getItemViewType(int position) {
        // Both ends of the list are pagination rows, which is why getItem subtracts one for every
        // other position.
        if (mPageMax != -1 &&
                (position == 0 || position == getItemCount() - 1)) {
            return TYPE_PAGINATION;
        }
        return TYPE_ITEM;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof ResultViewHolder) {
            final ResultViewHolder holder = (ResultViewHolder) viewHolder;
            // Never null here, because only TYPE_ITEM positions get a ResultViewHolder.
            final SearchResult item = getItem(position);

                // The content string is parsed as HTML so markup in the result renders instead of
                // showing as raw tags.
                holder.mContent.setText(Html.fromHtml(item.getContent()));
                holder.mForum.setText(String.format(holder.mForum.getContext().getString(R.string.searchForumTitle), item.getForumTitle()));
                holder.mTitle.setText(item.getTopicTitle());
                holder.mDate.setText(item.getDateString(holder.mDate.getContext(), Calendar.getInstance()));

                // Set again on every bind, so a recycled view always opens the result it currently
                // shows and not the one it held before.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.openTopic(item);
                        }
                    }
                });
            
        } else if (viewHolder instanceof PaginationViewHolder) {
            final PaginationViewHolder holder = (PaginationViewHolder) viewHolder;
            // Shows e.g. "3 / 24"; on page 1 first and previous are disabled, and on page 24 next
            // and last are disabled.
            holder.mHint.setText(mPage + " / " + mPageMax);
            holder.mFirst.setEnabled(mPage > 1);
            holder.mPrevious.setEnabled(mPage > 1);
            holder.mNext.setEnabled(mPage < mPageMax);
            holder.mLast.setEnabled(mPage < mPageMax);
        }
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The button listeners read mPage and mPageMax when clicked, not when created, so a
        // recycled header still navigates correctly after setData changes the page.
        if (viewType == TYPE_PAGINATION) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.include_nav_page_header, parent, false);

            view.findViewById(R.id.sujet_first_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null)
                        mListener.goToPage(1);
                }
            });

            view.findViewById(R.id.sujet_previous_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null)
                        mListener.goToPage(mPage - 1);
                }
            });

            view.findViewById(R.id.sujet_next_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null)
                        mListener.goToPage(mPage + 1);
                }
            });

            view.findViewById(R.id.sujet_last_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null)
                        mListener.goToPage(mPageMax);
                }
            });

            return new PaginationViewHolder(view);
        } else
            return new ResultViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_result, parent, false));
    }

    private class ResultViewHolder extends RecyclerView.ViewHolder {

        TextView mForum;
        TextView mTitle;
        TextView mDate;
        TextView mContent;


        ResultViewHolder(View v) {
            super(v);

            mForum = v.findViewById(R.id.item_search_result_forum);
            mTitle = v.findViewById(R.id.item_search_result_title);
            mDate = v.findViewById(R.id.item_search_result_date);
            mContent = v.findViewById(R.id.item_search_result_content);

        }
    }

    private class PaginationViewHolder extends RecyclerView.ViewHolder {

        TextView mHint;
        ImageButton mFirst;
        ImageButton mPrevious;
        ImageButton mNext;
        ImageButton mLast;

        PaginationViewHolder(View v) {
            super(v);

            mHint = v.findViewById(R.id.sujet_page_text);
            mFirst = v.findViewById(R.id.sujet_first_button);
            mPrevious = v.findViewById(R.id.sujet_previous_button);
            mNext = v.findViewById(R.id.sujet_next_button);
            mLast = v.findViewById(R.id.sujet_last_button);

        }
    }

    /**
     * Replaces the results and page bounds together; notifyDataSetChanged is needed because the
     * row count, the offsets and the header text can all change at once.
     */
    public void setData(List<SearchResult> data, int mPage, int mPageMax) {
        mData = data;
        this.mPage = mPage;
        this.mPageMax = mPageMax;

        notifyDataSetChanged();
    }




}
