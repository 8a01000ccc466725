/*
 * Grid adapter for form layouts that reuses cells through a Holder kept in each view's tag. Each
 * cell shows an image that getImage picks from the item's direction and page count, the form name,
 * and a background that marks the checked item. setData swaps the list only when it gets a
 * non-null one.
 */
package com.elrolin.cloudprinter.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrolin.cloudprinter.R;
import com.elrolin.cloudprinter.model.FormItem;

import java.util.ArrayList;
import java.util.List;

public class GirdViewAdapter extends BaseAdapter {
	private List<FormItem> listItems = new ArrayList<FormItem>();
	private LayoutInflater inflater;
	private Context context;

	public GirdViewAdapter(List<FormItem> listItems, Context context) {
		this.listItems = listItems;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class Holder {
		private ImageView iv;
		private TextView title;
		private View ll;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.gird_item_layout, null);
			holder.ll = convertView.findViewById(R.id.item_ll);
			holder.title = (TextView) convertView.findViewById(R.id.ItemText);
			holder.iv = (ImageView) convertView.findViewById(R.id.ItemImage);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.iv.setImageResource(getImage(listItems.get(position)));
		holder.title.setText(listItems.get(position).getFormName());
		// A check value of 1 gives the grey background and 0 gives white; any other value sets
		// nothing, so a recycled cell keeps the background of the item it showed before.
		if (listItems.get(position).getCheck() == 1) {
			holder.ll.setBackgroundColor(Color.parseColor("#f0f0f0"));
		} else if (listItems.get(position).getCheck() == 0) {
			holder.ll.setBackgroundColor(Color.WHITE);
		}
		return convertView;
	}

	/**
	 * Direction 1 selects the hor images for page counts 2, 4, 6, 8, 9 and 16, and direction 2 the
	 * vertical images for 2, 4, 6, 8 and 9; every other pairing, including direction 0, ends at
	 * no_form, e.g. direction 2 with 16 pages.
	 */
	private int getImage(FormItem data) {
		switch ((int) data.getDirection()) {
		case 0:
			return R.drawable.no_form;
		case 1:
			switch ((int) data.getPageNumber()) {
			case 2:
				return R.drawable.hor_2;
			case 4:
				return R.drawable.hor_4;
			case 6:
				return R.drawable.hor_6;
			case 8:
				return R.drawable.hor_8;
			case 9:
				return R.drawable.hor_9;
			case 16:
				return R.drawable.hor_16;
			}
			// A page count with no match breaks out of the outer switch and reaches the fallback
			// return below.
			break;
		case 2:
			switch ((int) data.getPageNumber()) {
			case 2:
				return R.drawable.vertical_2;
			case 4:
				return R.drawable.vertical_4;
			case 6:
				return R.drawable.vertical_6;
			case 8:
				return R.drawable.vertical_8;
			case 9:
				return R.drawable.vertical_9;
			}
			break;
		default:
			break;
		}
		return R.drawable.no_form;
	}

	public void setData(List<FormItem> data) {
		// A null list is ignored, which keeps the current items and skips the refresh.
		if (data != null) {
			listItems = data;
			this.notifyDataSetChanged();
		}
	}
}
