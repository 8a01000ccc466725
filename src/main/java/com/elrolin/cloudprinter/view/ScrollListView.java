/*
 * A vertical list of text entries inside a ScrollView, in which the selected entry is highlighted
 * and smoothly scrolled so that its center sits at the middle of the visible area. setData
 * inflates one item view per string, sets each view's id to its list index, and highlights the
 * first entry. A selection comes either from a tap, which restyles, scrolls, stores current and
 * then reports the index through a Handler message, or from setSelected, which does the same but
 * calls the listener directly. Reported positions are 0-based list indexes.
 */
package com.elrolin.cloudprinter.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elrolin.cloudprinter.R;

import java.util.ArrayList;
import java.util.List;

public class ScrollListView extends LinearLayout {
    private Context context;
    private ScrollView scrollView;
    /**
     * Container inside the ScrollView holding one inflated item per entry; setData empties it
     * first.
     */
    LinearLayout toolsLayout;
    private OnSelecedListener onSelecedListener;
    /**
     * Index returned by getSelected; starts at 1 and changes only on a tap or through setSelected.
     */
    private int current = 1;
    /**
     定义toolsTextViews用来存储多个TextView
     */
    private TextView[] toolsTextViews;

    /**
     * Zero means not measured yet; the getters below recompute until they read a nonzero size,
     * then keep it.
     */
    private int scrollViewHeight = 0;
    private int scrollViewMiddle = 0;

    private LayoutInflater inflater;
    /**
     * setData replaces this with the caller's list itself, not a copy.
     */
    private List<String> toolsList = new ArrayList<String> ();

    /**
     * Item root views, parallel to toolsTextViews; their tops and heights give the scroll target.
     */
    private View[] views;

    /**
     * Message 1 is the only one acted on: it reports current to the listener. Sending it from a
     * tap defers the callback to a later pass of the looper of the thread that built this view.
     */
    private Handler handle = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1 :
                    if(onSelecedListener != null){
                        onSelecedListener.onClick(current);
                    }
                    break;
                default :

                    break;
            }

        }

    };
    private int pos;
    public ScrollListView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }
    public ScrollListView(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context = context;
        initViews();
    }
    public ScrollListView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    public OnSelecedListener getOnSelecedListener() {
        return onSelecedListener;
    }

    public void setOnSelecedListener(OnSelecedListener onSelecedListener) {
        this.onSelecedListener = onSelecedListener;
    }

    private void initViews(){
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.scroll_list, this);
        scrollView = (ScrollView) findViewById(R.id.tools_scrlllview);
        toolsLayout = (LinearLayout) findViewById(R.id.tools);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Sizes the ScrollView to this view's new width and height so it fills the control.
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(w, h));
    }
    public void setData(List<String> data){
        // Removes the previous items so a repeated call replaces the list instead of appending to
        // it.
        toolsLayout.removeAllViews();
        toolsList = data;
        this.inflater = LayoutInflater.from(this.context);
        toolsTextViews = new TextView[toolsList.size()];
        views = new View[toolsList.size()];
        for(int i = 0; i < toolsList.size(); i++){
            View view = this.inflater.inflate(R.layout.item_b_top_nav_layout, null);
            // The id is the list index, so the shared click logic can map a tapped view back to
            // its position; ids run from 0 to size-1.
            view.setId(i);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeTextColor(v.getId());
                    changeTextLocation(v.getId());
                    // Set before the message is sent, because the handler reads current when it
                    // runs.
                    current = v.getId();
                    handle.sendEmptyMessage(1);
                }
            });
            TextView textView = (TextView) view.findViewById(R.id.text);
            textView.setText(toolsList.get(i));
            toolsLayout.addView(view);
            toolsTextViews[i] = textView;
            views[i] = view;
        }
        // An empty list leaves nothing highlighted and skips the scroll, which would otherwise
        // index an empty array.
        if(data.size() > 0){
            changeTextColor(0);
            changeTextLocation(0);
        }
    }

    /**
     * id must be a valid index into toolsTextViews. Every other entry gets the white background
     * and a fixed text color, and the chosen one gets select_bg with the theme color.
     */
    private void changeTextColor(int id) {
        for (int i = 0; i < toolsTextViews.length; i++) {
            if (i != id) {
                toolsTextViews[i].setBackgroundResource(R.color.white);
                toolsTextViews[i].setTextColor(0xff565656);
            }
        }
        toolsTextViews[id].setBackgroundResource(R.color.select_bg);
        toolsTextViews[id].setTextColor(getResources().getColor(R.color.theme));
    }

    private void changeTextLocation(int clickPosition) {
        // The target scroll y puts the item's center at the visible middle: with top 300, item
        // height 40 and a 400-high ScrollView (middle 200), x = 300 - 200 + 20 = 120.
        int x = views[clickPosition].getTop() - getScrollViewMiddle()
                + getViewheight(views[clickPosition]) / 2;
        scrollView.smoothScrollTo(0, x);
    }

    /**
     * 获取ScrollView控件可视区域的中间纵坐标
     */
    private int getScrollViewMiddle() {
        // Stays zero and is recomputed on each call while the ScrollView has no height yet, such
        // as before layout.
        if (scrollViewMiddle == 0) {
            scrollViewMiddle = getScrollViewheight() / 2;
        }
        return scrollViewMiddle;
    }

    /**
     * 获取ScrollView的高度
     */
    private int getScrollViewheight() {
        // Cached once, from the bounds.
        if (scrollViewHeight == 0) {
            scrollViewHeight = scrollView.getBottom() - scrollView.getTop();
        }
        return scrollViewHeight;
    }

    /**
     * 获取参数view的高度
     */
    private int getViewheight(View view) {

        // Measured from laid-out bounds, so it is zero before layout.
        return view.getBottom() - view.getTop();
    }

    public int getSelected(){
        return this.current;
    }
    /**
     * Unlike a tap, this calls the listener synchronously with the given pos, which must be a
     * valid index.
     */
    public void setSelected(int pos){
        changeTextColor(pos);
        changeTextLocation(pos);
        this.current = pos;
        if(onSelecedListener != null){
            onSelecedListener.onClick(pos);
        }
    }

    /**
     * position is the 0-based index of the entry in the list passed to setData.
     */
    public interface OnSelecedListener{
        public void onClick(int position);
    }

}
