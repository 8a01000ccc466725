/*
 * A two-button version of the segmented tab control, inflated from its own layout, with tab 1 on
 * the left and tab 2 on the right. setCurrentTab stores the index and, after resetting both
 * buttons, gives the chosen one the checked background and white text. A click does the same and
 * then tells the listener, if any, which tab was picked. Each constructor stores the context and
 * builds the buttons through initViews, which selects tab 1.
 */
package com.elrolin.cloudprinter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elrolin.cloudprinter.R;

public class MySelectedTabForTwo extends LinearLayout {
    private Button btn_left;
    private Button btn_right;
    private int width;
    private int height;
    /**
     * Kept for looking up the inflater service in initViews.
     */
    private Context context;
    private int currentTabIndex;
    /**
     * Optional; each click handler checks it for null before use.
     */
    private OnTabSelectedButtonListener onTabSelectedButtonListener;

    public MySelectedTabForTwo(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public void setText(String one, String two) {
        // Returns only when both labels are null; if either is given, both buttons are assigned,
        // the left from one and the right from two.
        if (one == null && two == null) {
            return;
        }
        btn_left.setText(one);
        btn_right.setText(two);

    }

    public int getCurrentTabIndex() {
        return this.currentTabIndex;
    }

    public void setOnTabSelectedButtonListener(OnTabSelectedButtonListener onTabSelectedButtonListener) {
        this.onTabSelectedButtonListener = onTabSelectedButtonListener;
    }

    public MySelectedTabForTwo(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public MySelectedTabForTwo(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    private void initViews() {
        this.setOrientation(HORIZONTAL);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the two-button layout to this view, so findViewById on this returns its
        // buttons.
        inflater.inflate(R.layout.tab_selected_btn_2, this);
        btn_left = (Button) findViewById(R.id.btn_left);
        btn_right = (Button) findViewById(R.id.btn_right);
        // Called before the click listeners exist, so the default selection is never reported.
        setCurrentTab(1);
        btn_left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restyling first means getCurrentTabIndex already returns 1 when the listener
                // runs.
                setCurrentTab(1);
                if (onTabSelectedButtonListener != null) {
                    onTabSelectedButtonListener.select(1);
                }
            }
        });
        btn_right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentTab(2);
                if (onTabSelectedButtonListener != null) {
                    onTabSelectedButtonListener.select(2);
                }
            }
        });
    }

    /**
     * Only 1 and 2 change the styling; other indexes are stored but hit the default branch. No
     * listener is called here.
     */
    public void setCurrentTab(int tabIndex) {
        currentTabIndex = tabIndex;
        switch (tabIndex) {
            case 1:
                clear();
                btn_left.setBackgroundResource(R.drawable.btn_left_check);
                btn_left.setTextColor(getResources().getColor(R.color.white));
                break;
            case 2:
                clear();
                btn_right.setBackgroundResource(R.drawable.btn_right_check);
                btn_right.setTextColor(getResources().getColor(R.color.white));
                break;
            default:
                break;
        }
    }

    /**
     * Resets both buttons to their unchecked drawables and tab_green text before one of them is
     * checked.
     */
    private void clear() {
        btn_left.setBackgroundResource(R.drawable.btn_left);
        btn_right.setBackgroundResource(R.drawable.btn_right);
        btn_left.setTextColor(getResources().getColor(R.color.tab_green));
        btn_right.setTextColor(getResources().getColor(R.color.tab_green));
    }

    /**
     * Receives 1 for the left button and 2 for the right.
     */
    public interface OnTabSelectedButtonListener {
        public void select(int position);
    }
}
