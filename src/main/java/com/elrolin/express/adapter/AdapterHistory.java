/*
 * Binds a list of Exp records to swipeable ListView rows through BaseSwipeAdapter. generateView
 * inflates layout_history, then fillValues fills in the express name, the number and a status
 * label, and wires the row's delete view to DelListener with that row's position. getStatus turns
 * a numeric status code into its label. setData swaps the backing list and refreshes the view.
 * Count, item and id all read the same list, and the id is the position.
 */
package com.elrolin.express.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrolin.express.R;
import com.elrolin.cloudprinter.model.Exp;
import com.elrolin.express.view.ZSwipeItem;

import java.util.List;

public class AdapterHistory extends BaseSwipeAdapter {

    private List<Exp> listitems;
    /**
     * These view fields, like del below, are reassigned on every fillValues call, so they only
     * ever point at the most recently bound row.
     */
    public TextView exp_name;
    public TextView number_tv;
    public TextView status_tv;
    View del;
    DelListener delListener;

    private Activity context;
    public AdapterHistory(List<Exp> listitems, Activity context, DelListener del) {
        this.listitems = listitems;
        this.context = context;
        this.delListener = del;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // The same swipe container id serves every position.
        return R.id.list_swipe_item;
    }

    @Override
    public View generateView(final int position, ViewGroup parent) {

        return  context.getLayoutInflater().inflate(R.layout.layout_history,
                parent,false);
    }

    @Override
    public void fillValues(final int position, final View convertView) {
        ZSwipeItem item = (ZSwipeItem)convertView.findViewById(R.id.list_swipe_item);
        del = convertView.findViewById(R.id.timer_ll);
        exp_name = (TextView)convertView.findViewById(R.id.history_exp_tv);
        number_tv = (TextView)convertView.findViewById(R.id.history_number_tv);
        status_tv = (TextView)convertView.findViewById(R.id.history_status_tv);

        exp_name.setText(listitems.get(position).getExpName());
        number_tv.setText(listitems.get(position).getNumber());
        status_tv.setText(getStatus(listitems.get(position).getStatus()));

        // The listener captures the position passed to this bind. Rebinding a recycled view
        // installs a new listener, so a click always reports that row's current position.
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
        // The id is just the index, so it changes for later rows when an earlier record is
        // removed.
        return position;
    }

    public interface DelListener{
        void delAction(int pos);
    }

    /**
     * The long is cast to int before the switch. Codes 0 to 10 map to labels: for example, 3 takes
     * the fourth case. Any other value leaves str as null.
     */
    public String getStatus(long status){
        String str = null;
        switch ((int)status){
            case 0:
                str = "未发货";
                break;
            case 1:
                str = "已发货";
                break;
            case 2:
                str = "在途中";
                break;
            case 3:
                str = "已送达";
                break;
            case 4:
                str = "超时";
                break;
            case 5:
                str = "扣关";
                break;
            case 6:
                str = "地址错误";
                break;
            case 7:
                str = "快件丢失";
                break;
            case 8:
                str = "退件";
                break;
            case 9:
                str = "其它异常";
                break;
            case 10:
                str = "销毁";
                break;

        }
        return str;
    }

    /**
     * Keeps a reference to the caller's list rather than a copy, then asks the list to redraw.
     */
    public void setData(List<Exp> list){
        listitems = list;
        notifyDataSetChanged();
    }
}
