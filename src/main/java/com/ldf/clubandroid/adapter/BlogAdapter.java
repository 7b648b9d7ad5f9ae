/*
 * Paged list adapter for blog entries that appends a null placeholder as a "more" footer while it
 * holds fewer items than the reported total. getItemViewType maps that null to a footer row and
 * every other entry to a data row. The footer shows either a "more" label or a loading view,
 * following isLoading. notifyProgress sets isLoading, and setList clears it when it adds a new
 * footer. Each data row gets a color and an initial letter derived from its title.
 */
package com.ldf.clubandroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ldf.clubandroid.wrapper.BlogWrapper;
import com.ldf.clubandroid.wrapper.FooterWrapper;
import com.ldf.forummodule.dao.BlogItem;
import com.ldf.forummodule.manager.ColorManager;
import com.ldf.forummodule.utils.ColorGenerator;
import com.netmums.chat.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BlogAdapter extends BaseAdapter{

	/**
	 * View type ids; they must stay below getViewTypeCount, which is 2.
	 */
	private static final int TYPE_DATA = 0;
	private static final int TYPE_FOOTER = 1;

	private LayoutInflater inflater;
	private List<BlogItem> itemsBlog;
	private BlogWrapper wrapper = null;
	private FooterWrapper wrapperPlus = null;
	private Context mContext;
	private int totalCount;
	private boolean isLoading;

	private Calendar calendar;
	
	public BlogAdapter(Context context, List<BlogItem> items, int total){
		inflater = LayoutInflater.from(context);
		this.mContext = context;
		this.totalCount = total;

		// Copies the caller's list so the null footer is not added to it; setList, by contrast,
		// keeps and changes the list it is given.
		itemsBlog = new ArrayList<BlogItem>(items);
		// Example: 20 items with a total of 57 give 21 rows, the last one being the footer.
		if (itemsBlog.size() < totalCount){
			isLoading = false;
			itemsBlog.add(null);

		}

		// Passed to every row's date formatting, so all rows of one load format against the same
		// moment.
		calendar = Calendar.getInstance();
	}

	@Override
	public int getCount() {
		return itemsBlog.size();
	}

	@Override
	public BlogItem getItem(int position) {
		return itemsBlog.get(position);
	}

	public BlogItem getItemAtPosition(int position){
		return itemsBlog.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {

		// A null entry is treated as the footer, and getItem returns null for it, so callers must
		// check before using an item.
		if (itemsBlog.get(position) == null){
			return TYPE_FOOTER;
		}

		return TYPE_DATA;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int type = getItemViewType(position);

		switch (type){

		case TYPE_DATA:

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_blog, null);

				wrapper = new BlogWrapper(convertView);

				convertView.setTag(R.id.KEYS_0, wrapper);					
			}
			else{
				wrapper = (BlogWrapper) convertView.getTag(R.id.KEYS_0);
			}

			BlogItem b = itemsBlog.get(position);

			// A null or blank title falls back to the plain main color; otherwise the color is
			// derived from the main color and the trimmed title.
			if (b.getTitle() == null || b.getTitle().trim().length() <= 0)
				wrapper.getCategorieView().setBackgroundColor(ColorManager.getColor(ColorManager.MAIN, mContext));
			else
				wrapper.getCategorieView().setBackgroundColor(ColorGenerator.stringColor(ColorManager.getColor(ColorManager.MAIN, mContext), b.getTitle().trim()));

			wrapper.getTitleView().setText(b.getTitle());
			wrapper.getSelView().setBackgroundDrawable(ColorManager.getStateListMainInverse(mContext));
			// First letter of the trimmed title in upper case, or "B" when the title is null or
			// blank, matching the color fallback above.
			if (b.getTitle() != null && b.getTitle().trim().length() > 0)
				wrapper.getLetterView().setText(b.getTitle().trim().substring(0, 1).toUpperCase());
			else
				wrapper.getLetterView().setText("B");

			wrapper.getDateView().setText(b.getDateString(mContext, calendar));

			wrapper.getDescriptionView().setText(b.getDescription());
			

			break;

		case TYPE_FOOTER:

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_plus_com, null);

				wrapperPlus = new FooterWrapper(convertView, mContext);

				wrapperPlus.getPlusView().setText(R.string.more);

				// Footer rows use KEYS_1, apart from the data rows' KEYS_0; the two types are
				// recycled separately by view type.
				convertView.setTag(R.id.KEYS_1, wrapperPlus);
			}
			else{
				wrapperPlus = (FooterWrapper) convertView.getTag(R.id.KEYS_1);
			}

			if (isLoading){
				wrapperPlus.getPlusView().setVisibility(View.GONE);
				wrapperPlus.getLoadingView().setVisibility(View.VISIBLE);
			}
			else{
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
	 * Switches the footer from the "more" label to the progress view; isLoading stays true until
	 * setList adds a new footer.
	 */
	public void notifyProgress(){
		isLoading = true;
		notifyDataSetChanged();
	}

	/**
	 * Takes the given list itself, so the caller's list gains the null footer when it is shorter
	 * than totalCount. When it is not shorter, no footer is added and isLoading keeps its old
	 * value.
	 */
	public void setList(List<BlogItem> listBlog, int totalCount){
		itemsBlog = listBlog;
		this.totalCount = totalCount;

		if (itemsBlog.size() < totalCount){
			itemsBlog.add(null);
			isLoading = false;
		}

		calendar = Calendar.getInstance();

		notifyDataSetChanged();
	}

}
