/*
 * Lists a user's posts and adds a footer row, held as a null entry, when fewer posts are loaded
 * than totalCount. The two row kinds have separate view types and layouts, so recycled views
 * always match their row. The footer shows a "more" label, or a loading indicator once
 * notifyProgress has set isLoading. setList replaces the posts and rebuilds the footer in the same
 * way.
 */
package com.ldf.clubandroid.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ldf.clubandroid.wrapper.BlogWrapper;
import com.ldf.clubandroid.wrapper.FooterWrapper;
import com.ldf.forummodule.dao.PostUser;
import com.netmums.chat.R;

import java.util.ArrayList;
import java.util.List;

public class PostUserAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context mContext;
	private List<PostUser> items;
	/**
	 * Holder of the data row being bound, overwritten on each bind.
	 */
	private BlogWrapper wrapper = null;
	/**
	 * Holder of the footer row being bound.
	 */
	private FooterWrapper wrapperPlus = null;
	private int totalCount;
	private boolean isLoading;

	/**
	 * Type values must stay within 0 to getViewTypeCount() - 1, that is 0 and 1, for ListView
	 * recycling to work.
	 */
	private final int TYPE_DATA = 0;
	private final int TYPE_FOOTER = 1;

	public PostUserAdapter (Context context, List<PostUser> list, int totalCount) {
		inflater = LayoutInflater.from( context );
		this.mContext = context;
		items = new ArrayList<PostUser>(list);
		this.totalCount = totalCount;
		// With 10 of 25 posts loaded, the list gets 11 entries and the last one is the footer.
		if (items.size() < totalCount) {
			isLoading = false;
			items.add( null );
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public PostUser getItem(int position) {
		return items.get(position);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	public PostUser getItemAtPosition(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		int type;

		// The null entry added for missing posts is the only footer row.
		if (items.get(position) == null) {
			type = TYPE_FOOTER;
		} else {
			type = TYPE_DATA;
		}

		return type;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, final View convertView, ViewGroup parent) {
		View view = convertView;
		int type = getItemViewType(position);

		switch (type) {
			case TYPE_DATA:
				// Data rows keep their holder under KEYS_0 and footers under KEYS_1; since view
				// types differ, a recycled view always has the matching tag.
				if ( null == view ) {
					view = inflater.inflate( R.layout.item_postuser, null );
					wrapper = new BlogWrapper( view );
					view.setTag( R.id.KEYS_0, wrapper );
				} else {
					wrapper = (BlogWrapper) view.getTag( R.id.KEYS_0 );
				}
				PostUser p = items.get(position);

				wrapper.getTitleView().setText(p.getTitle());
				// The first post shows the uppercased first letter of its trimmed title, so "
				// hello" shows "H". A blank title shows "S". The logo is hidden in both cases;
				// other posts show the logo and no letter.
				if (p.isFirst()) {
					if (p.getTitle().trim().length()>0) {
						wrapper.getLetterView().setText(p.getTitle().trim().substring(0, 1).toUpperCase());
					} else {
						wrapper.getLetterView().setText("S");
					}
					wrapper.getLogoView().setVisibility(View.GONE);
				} else {
					wrapper.getLetterView().setText("");
					wrapper.getLogoView().setVisibility(View.VISIBLE);
				}

                // A new drawable is built on each bind because the pressed colour comes from the
                // post; in any other state the row is transparent.
                StateListDrawable stateListDrawable = new StateListDrawable();
                stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(p.getColor()));
                stateListDrawable.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
                wrapper.getSelView().setBackgroundDrawable(stateListDrawable);

                wrapper.getCategorieView().setBackgroundColor( p.getColor() );

				wrapper.getDateView().setText(p.getDateString());

				wrapper.getDescriptionView().setText(p.getSubTitle());
				wrapper.getForumView().setText(p.getForum());
				// TextUtils.isEmpty covers both null and empty, so either hides the forum label.
				wrapper.getForumView().setVisibility(!TextUtils.isEmpty(p.getForum()) ? View.VISIBLE : View.GONE);
				break;

			case TYPE_FOOTER:
				if ( null == view ) {
					view = inflater.inflate( R.layout.item_plus_com, null );

					wrapperPlus = new FooterWrapper( view, mContext );
					wrapperPlus.getPlusView().setText(R.string.more);
					view.setTag( R.id.KEYS_1, wrapperPlus );
				} else {
					wrapperPlus = (FooterWrapper) view.getTag( R.id.KEYS_1 );
				}

				// The footer swaps its label for the loading view while a load is in progress.
				if (isLoading) {
					wrapperPlus.getPlusView().setVisibility(View.GONE);
					wrapperPlus.getLoadingView().setVisibility(View.VISIBLE);
				} else {
					wrapperPlus.getPlusView().setVisibility(View.VISIBLE);
					wrapperPlus.getLoadingView().setVisibility(View.GONE);
				}
				break;
		}

		return view;
	}

	public boolean isLoading() {
		return isLoading;
	}

	/**
	 * Marks loading and redraws so the footer shows the loading view.
	 */
	public void notifyProgress() {
		isLoading = true;

		notifyDataSetChanged();
	}

	/**
	 * isLoading is cleared only when a footer is added; without a footer the flag keeps its value,
	 * but no row reads it then.
	 */
	public void setList(List<PostUser> list, int totalCount) {
		items = new ArrayList<PostUser>(list);
		this.totalCount = totalCount;
		if (items.size() < totalCount) {
			items.add( null );
			isLoading = false;
		}

		notifyDataSetChanged();
	}
}
