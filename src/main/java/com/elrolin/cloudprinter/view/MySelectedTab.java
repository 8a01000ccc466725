/*
 * A horizontal segmented control of four buttons inflated from a layout, in which the selected
 * button gets a checked background and white text. Tabs are numbered 1 to 4 from left to right
 * (btn_left, btn_center, btn_center_right, btn_right), and that number is both what
 * currentTabIndex stores and what the listener receives. A click first restyles the buttons
 * through setCurrentTab, then notifies the listener if one is set, while calling setCurrentTab
 * directly restyles without notifying. Each constructor stores the context and runs initViews, so
 * the buttons exist before any setter is called.
 */
package com.elrolin.cloudprinter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elrolin.cloudprinter.R;

public class MySelectedTab extends LinearLayout{

    private Button btn_left;
    private Button btn_center;
    private Button btn_right;
    private Button btn_center_right;
    private int width;
    private int height;
    /**
     * Kept so initViews can get the layout inflater service.
     */
    private Context context;
    /**
     * Starts at 1 because initViews selects the left tab during construction.
     */
    private int currentTabIndex;
    /**
     * May stay null; each click handler checks it before calling select.
     */
    private OnTabSelectedButtonListener onTabSelectedButtonListener;

    public MySelectedTab(Context context) {
        super(context);
        this.context = context;
        initViews();
    }
    /**
     * Labels go left to right: one on btn_left, two on btn_center, three on btn_center_right, four
     * on btn_right.
     */
    public void setText(String one,String two,String three ,String four){
        // If any label is null, no button is changed, so a call updates all four labels or none.
        if(one==null||four==null||two==null||three==null){
            return;
        }
        btn_left.setText(one);
        btn_right.setText(four);
        btn_center_right.setText(three);
        btn_center.setText(two);
    }
    public int getCurrentTabIndex(){
        return this.currentTabIndex;
    }
    public void setOnTabSelectedButtonListener(OnTabSelectedButtonListener onTabSelectedButtonListener){
        this.onTabSelectedButtonListener = onTabSelectedButtonListener;
    }
    public MySelectedTab(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context = context;
        initViews();
    }
    public MySelectedTab(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }
    private void initViews(){
        this.setOrientation(HORIZONTAL);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout's buttons as children, which is why
        // findViewById on this finds them.
        inflater.inflate(R.layout.tab_selected_btn, this);
        btn_left = (Button)findViewById(R.id.btn_left);
        btn_center = (Button)findViewById(R.id.btn_center);
        btn_right = (Button)findViewById(R.id.btn_right);
        btn_center_right = (Button)findViewById(R.id.btn_center_right);
        // Runs before the click listeners are attached and before any listener can be set, so the
        // initial selection is never reported.
        setCurrentTab(1);
        // Each handler restyles before notifying, so getCurrentTabIndex already returns the new
        // index when select runs.
        btn_left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentTab(1);
                if(onTabSelectedButtonListener != null){
                    onTabSelectedButtonListener.select(1);
                }
            }
        });
        btn_center.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentTab(2);
                if(onTabSelectedButtonListener != null){
                    onTabSelectedButtonListener.select(2);
                }
            }
        });
        btn_center_right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentTab(3);
                if(onTabSelectedButtonListener != null){
                    onTabSelectedButtonListener.select(3);
                }
            }
        });
        btn_right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentTab(4);
                if(onTabSelectedButtonListener != null){
                    onTabSelectedButtonListener.select(4);
                }
            }
        });
    }
    /**
     * Only 1 to 4 change the styling; other values are stored but fall to the default branch. It
     * never calls the listener, so a programmatic selection is silent.
     */
    public void setCurrentTab(int tabIndex){
        currentTabIndex = tabIndex;
        switch(tabIndex){
            case 1:
                // clear resets all four buttons first so the previous selection is undone before
                // the new one is drawn; moving from 1 to 3 reverts btn_left and then checks
                // btn_center_right.
                clear();
                btn_left.setBackgroundResource(R.drawable.btn_left_check);
                btn_left.setTextColor(getResources().getColor(R.color.white));
                break;
            case 2:
                clear();
                btn_center.setBackgroundResource(R.drawable.btn_center_check);
                btn_center.setTextColor(getResources().getColor(R.color.white));
                break;
            case 3:
                clear();
                // The third tab reuses the center checked drawable, although clear gives it its
                // own unchecked drawable.
                btn_center_right.setBackgroundResource(R.drawable.btn_center_check);
                btn_center_right.setTextColor(getResources().getColor(R.color.white));
                break;
            case 4:
                clear();
                btn_right.setBackgroundResource(R.drawable.btn_right_check);
                btn_right.setTextColor(getResources().getColor(R.color.white));
                break;
            default:
                break;
        }
    }
    /**
     * Gives each button its position's unchecked background and the tab_green text color; it runs
     * as the first step of each valid selection.
     */
    private void clear(){
        btn_left.setBackgroundResource(R.drawable.btn_left);
        btn_center.setBackgroundResource(R.drawable.btn_center_left);
        btn_center_right.setBackgroundResource(R.drawable.btn_center_right);
        btn_right.setBackgroundResource(R.drawable.btn_right);
        btn_left.setTextColor(getResources().getColor(R.color.tab_green));
        btn_center.setTextColor(getResources().getColor(R.color.tab_green));
        btn_center_right.setTextColor(getResources().getColor(R.color.tab_green));
        btn_right.setTextColor(getResources().getColor(R.color.tab_green));
    }
    /**
     * Receives the 1-based tab number of the clicked button.
     */
    public interface OnTabSelectedButtonListener{
        public void select(int position);
    }
}
