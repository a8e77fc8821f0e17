/*
 * Backs a list view with one row per ApplicationInfo entry, showing its name, its remark and an
 * icon fetched through AsyncImageLoader. getView inflates app_item_layout only when no recycled
 * row is offered, and caches the row's three child views in an ItemLayout stored as the row's tag
 * so that reuse skips the view lookups. One loader serves every row and loads icons
 * asynchronously, so a recycled row can get a callback meant for its earlier item; the URL tag on
 * the icon view filters those out.
 */
package com.zalletia.unifiedplatform.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalletia.unifiedplatform.R;
import com.zalletia.unifiedplatform.data.ApplicationInfo;
import com.zalletia.unifiedplatform.utils.AsyncImageLoader;

import java.util.List;

public class AppInfoItemAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private List<ApplicationInfo> list;
	/**
	 * Reassigned to the current row's holder on every getView call, so a load callback must
	 * capture the local copy; by the time a load finishes this field may point at another row.
	 */
	private ItemLayout itemLayout;
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	private Context context;

	public AppInfoItemAdapter(Context context, List<ApplicationInfo> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final ApplicationInfo appInfo = (ApplicationInfo) getItem(position);
		if (convertView == null) {
			itemLayout = new ItemLayout();
			convertView = inflater.inflate(R.layout.app_item_layout,
					parent, false);
			itemLayout.appIcon = (ImageView) convertView
					.findViewById(R.id.appIcon);
			itemLayout.appName = (TextView) convertView
					.findViewById(R.id.appName);
			itemLayout.appDes = (TextView) convertView.findViewById(R.id.appDes);
			convertView.setTag(itemLayout);
		} else {
			itemLayout = (ItemLayout) convertView.getTag();
		}
		// Appending "" turns a null APP_NAME into the text "null" rather than passing null to
		// setText.
		itemLayout.appName.setText(appInfo.APP_NAME+"");
		itemLayout.appDes.setText(appInfo.APP_REMARK);
		// mark the row with the icon it waits for so a late callback for an earlier item does not update it
		final ItemLayout holder = itemLayout;
		holder.appIcon.setTag(appInfo.APP_ICON_URL+"");
		asyncImageLoader.loadDrawable(appInfo.APP_ICON_URL+"",
				new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						// If the row was recycled to item B while item A's icon was loading, the
						// tag now holds B's URL and A's drawable is dropped here.
						if (!imageUrl.equals(holder.appIcon.getTag())) {
							return;
						}
						if (imageDrawable != null) {
							holder.appIcon.setImageDrawable(imageDrawable);
						} else {
							// A null drawable from the loader falls back to the bundled app_logo,
							// so the row never keeps a previous item's icon.
							holder.appIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.app_logo));
						}
					}
				});
		
		return convertView;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order and change whenever the list is
		// reordered.
		return position;
	}

	private class ItemLayout {
		public ImageView appIcon;
		public TextView appName;
		public TextView appDes;
	}
}
