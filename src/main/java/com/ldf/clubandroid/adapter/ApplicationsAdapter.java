/*
 * Adapter that renders ApplicationItem rows with a title and a Glide-loaded thumbnail. Each row
 * view is inflated once, given a software layer and its selector background, then recycled through
 * an ApplicationWrapper kept under the KEYS_0 tag. On each bind only the text and the image are
 * set again.
 */
package com.ldf.clubandroid.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bumptech.glide.Glide;
import com.ldf.clubandroid.dao.ApplicationItem;
import com.ldf.clubandroid.wrapper.ApplicationWrapper;
import com.ldf.forummodule.manager.ColorManager;
import com.netmums.chat.R;

import java.util.List;

public class ApplicationsAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<ApplicationItem> items;
	private Context mContext;
	private ApplicationWrapper wrapper = null;

	public ApplicationsAdapter(Context context, List<ApplicationItem> items) {
		inflater = LayoutInflater.from(context);
		this.items = items;
		mContext = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.item_application, null);

			wrapper = new ApplicationWrapper(convertView);

			convertView.setTag(R.id.KEYS_0, wrapper);
			
			// Restricted to API 11 and up, because setLayerType does not exist on older platforms.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				convertView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

			// Done only at creation, since the selector does not depend on which item the row
			// shows.
			wrapper.getSelView().setBackgroundDrawable(ColorManager.getStateListMainInverse(mContext));
		} else {
			wrapper = (ApplicationWrapper) convertView.getTag(R.id.KEYS_0);
		}

		wrapper.getTitleView().setText(items.get(position).getTitre());
		
		// Glide is given the reused ImageView, so a new load replaces any pending load from the
		// row's previous position.
		Glide.with(mContext).load(items.get(position).getThumb()).into(wrapper.getImageView());

		return convertView;
	}

	/**
	 * Keeps the given list itself and redraws the list at once.
	 */
	public void setList(List<ApplicationItem> itemsApps) {
		items = itemsApps;
		notifyDataSetChanged();
	}
	
}
