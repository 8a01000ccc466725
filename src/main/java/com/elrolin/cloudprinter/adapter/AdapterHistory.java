/*
 * Swipeable list adapter for shipment records: generateView inflates a row from layout_history,
 * and fillValues binds each record's name, number and a status label from getStatus. The delete
 * view in each row reports its position to the DelListener passed to the constructor, which
 * decides what to remove. setData swaps in a new list and refreshes the rows.
 */
package com.elrolin.cloudprinter.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrolin.cloudprinter.R;
import com.elrolin.express.adapter.BaseSwipeAdapter;
import com.elrolin.cloudprinter.model.Exp;
import com.elrolin.express.view.ZSwipeItem;

import java.util.List;

public class AdapterHistory extends BaseSwipeAdapter {

	private List<Exp> listitems;
	private Activity context;
	View del;
	DelListener delListener;
	public AdapterHistory(List<Exp> listitems, Activity context, DelListener del) {
		this.listitems = listitems;
		this.context = context;
		delListener = del;
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.list_swipe_item;
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		View v = context.getLayoutInflater().inflate(
				R.layout.layout_history, parent, false);
		return v;
	}

	/**
	 * Shared fields reassigned on every fillValues call, so they only ever point at the views of
	 * the most recently bound row.
	 */
	public TextView exp_name;
	public TextView number_tv;
	public TextView status_tv;

	@Override
	public void fillValues(final int position, View convertView) {
		ZSwipeItem item = (ZSwipeItem) convertView
				.findViewById(R.id.list_swipe_item);
		del = convertView.findViewById(R.id.timer_ll);
		exp_name = (TextView) convertView
				.findViewById(R.id.history_exp_tv);
		number_tv = (TextView) convertView
				.findViewById(R.id.history_number_tv);
		status_tv = (TextView) convertView
				.findViewById(R.id.history_status_tv);
		exp_name.setText(listitems.get(position)
				.getExpName());
		number_tv.setText(listitems.get(position)
				.getNumber());
		status_tv.setText(getStatus(listitems.get(position)
				.getStatus()));
		// Each binding installs a new listener that captures this call's position, which is the
		// index handed to delAction.
		del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				delListener.delAction(position);

			}
		});
	}

	@Override
	public int getCount() {
		return listitems.size();
	}

	@Override
	public Object getItem(int position) {
		return listitems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public interface DelListener {
		public void delAction(int position);
	}

	/**
	 * Maps status codes 0 through 10 to labels after casting the long to int; any other value hits
	 * the default and returns null, e.g. 11 gives null.
	 */
	public String getStatus(long status) {
		String state = null;
		switch ((int) status) {
		case 0:
			state = "未发货";
			break;
		case 1:
			state = "已发货";
			break;
		case 2:
			state = "在途中";
			break;
		case 3:
			state = "已送达";
			break;
		case 4:
			state = "超时";
			break;
		case 5:
			state = "扣关";
			break;
		case 6:
			state = "地址错误";
			break;
		case 7:
			state = "快件丢失";
			break;
		case 8:
			state = "退件";
			break;
		case 9:
			state = "其它异常";
			break;
		case 10:
			state = "销毁";
			break;
		default:
			break;
		}
		return state;
	}

	/**
	 * Keeps the given list by reference, without copying, then redraws the rows.
	 */
	public void setData(List<Exp> list) {
		listitems = list;
		this.notifyDataSetChanged();
	}

}
