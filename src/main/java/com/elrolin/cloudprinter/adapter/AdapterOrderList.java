/*
 * List adapter for print orders that reuses row views through a Holder kept in each view's tag.
 * getView fills in the file name, a price, a status label from getStatus, an optional pickup
 * number, a file-type icon from setIv, the shop name and the time. setData replaces the backing
 * list and redraws.
 */
package com.elrolin.cloudprinter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrolin.cloudprinter.R;
import com.elrolin.cloudprinter.model.PrintOrder;

import java.util.ArrayList;
import java.util.List;

public class AdapterOrderList extends BaseAdapter {
	private List<PrintOrder> listItems = new ArrayList<PrintOrder>();
	private LayoutInflater inflater;
	private Context context;

	public AdapterOrderList(Context context, List<PrintOrder> listItems) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.listItems = listItems;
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

	/**
	 * Caches a row's child views so recycled rows skip the findViewById lookups.
	 */
	private class Holder {
		private TextView file_name_tv;
		private ImageView file_type_iv;
		private TextView money_tv;
		private TextView shop_name_tv;
		private TextView order_status_tv;
		private TextView time_tv;
		private View pickup_ll;
		private TextView pickupIdTv;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A null convertView means there is no row to reuse, so one is inflated and its views
		// cached in a new Holder; otherwise the Holder stored in the tag is reused.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.order_item_layout, null);
			holder.file_name_tv = (TextView) convertView
					.findViewById(R.id.order_tv);
			holder.file_type_iv = (ImageView) convertView
					.findViewById(R.id.order_iv);
			holder.money_tv = (TextView) convertView
					.findViewById(R.id.order_money_tv);
			holder.shop_name_tv = (TextView) convertView
					.findViewById(R.id.order_shop_name_tv);
			holder.order_status_tv = (TextView) convertView
					.findViewById(R.id.order_status_tv);
			holder.time_tv = (TextView) convertView
					.findViewById(R.id.order_time_iv);
			holder.pickup_ll = convertView.findViewById(R.id.pickup_ll);
			holder.pickupIdTv = (TextView) convertView.findViewById(R.id.pickup_id_tv);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.file_name_tv.setText(listItems.get(position).getFileName());
		// The money value is parsed with Double.valueOf, which throws on text that is not a
		// number; a negative amount shows the negotiated-price label instead of a figure, e.g.
		// "-1" shows the label while "2.5" shows the escaped symbol followed by 2.5.
		if (Double.valueOf(listItems.get(position).getMoney()) < 0) {
			holder.money_tv.setText("面议");
		} else {
			holder.money_tv.setText("\uffe5" + listItems.get(position).getMoney());
		}
		holder.order_status_tv.setText(getStatus(listItems.get(position)
				.getOrderStatus()));

		// Rows are recycled, so every branch sets the pickup row's visibility explicitly; it shows
		// only when the status is not 1 and the pickup id is positive, e.g. status 2 with pickup
		// id 15 shows "15", while status 1 hides it whatever the id.
		if (listItems.get(position).getOrderStatus() != 1) {
			if (listItems.get(position).getPickupId() > 0) {
				holder.pickup_ll.setVisibility(View.VISIBLE);
				holder.pickupIdTv.setText(listItems.get(position).getPickupId()
						+ "");
			} else {
				holder.pickup_ll.setVisibility(View.GONE);
			}
		} else {
			holder.pickup_ll.setVisibility(View.GONE);
		}
		setIv(listItems.get(position).getDocType(), holder.file_type_iv);
		holder.shop_name_tv.setText(listItems.get(position).getShopName());
		holder.time_tv.setText(listItems.get(position).getTime());
		return convertView;
	}

	// 根据文件类型设置图标。
	private void setIv(long docType, ImageView iv) {
		switch ((int) docType) {
		case 1:
			iv.setImageResource(R.drawable.word);
			break;
		case 2:
			iv.setImageResource(R.drawable.excel);
			break;
		case 3:
			iv.setImageResource(R.drawable.ppt);
			break;
		case 4:
			iv.setImageResource(R.drawable.pdf);
			break;

		default:
			iv.setImageResource(R.drawable.ic_launcher);
			break;
		}
	}

	/**
	 * Codes 1 to 4 get their own labels; any other code, such as 0 or 5, falls to the default and
	 * reads the same as code 2.
	 */
	private String getStatus(long status) {
		String result = "";
		switch ((int) status) {
		case 1:
			result = "未打印";
			break;
		case 2:
			result = "已打印";
			break;
		case 3:
			result = "已完成";
			break;
		case 4:
			result = "已取消";
			break;
		default:
			result = "已打印";
			break;
		}
		return result;
	}

	/**
	 * The new list must not be null, since getCount calls size on it.
	 */
	public void setData(List<PrintOrder> data) {
		listItems = data;
		this.notifyDataSetChanged();
	}

}
