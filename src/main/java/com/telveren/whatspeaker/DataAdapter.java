/*
 * Feeds a list view one TextView row per string, reusing recycled rows through a ViewHolder kept
 * in each row's tag, so findViewById runs only when a row is first inflated.
 */
package com.telveren.whatspeaker;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Backs a list with one row per string in items. The item id is simply the row position.
 */
public class DataAdapter extends BaseAdapter {

	String[] items;
	Context mContext;
	LayoutInflater inflater;

	public DataAdapter(Context ctx, String[] entries) {
		items = entries;
		this.mContext = ctx;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public String getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		View vi = view;
		ViewHolder holder = null;

		// A null view means there is no recycled row, so one is inflated without a parent and its
		// holder is attached as the tag. Padding and text color are applied on every bind, so
		// reused rows always look the same.
		if (view == null) {
			vi = inflater.inflate(R.layout.adptr_data, null);
			holder = new ViewHolder(vi);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}

		holder.text.setText(items[position]);
		holder.text.setPadding(0, 8, 0, 5);
		holder.text.setTextColor(Color.parseColor("#464646"));

		return vi;
	}

	public static class ViewHolder {
		public TextView text;

		public ViewHolder(View v) {
			text = (TextView) v.findViewById(R.id.txtFont);
		}
	}
}
