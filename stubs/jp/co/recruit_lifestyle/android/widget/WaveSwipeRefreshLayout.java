/*
 * Stand-in for the WaveSwipeRefreshLayout widget, which no package registry serves: the support
 * library's SwipeRefreshLayout does the pulling and the spinner (and gives OnRefreshListener).
 */
package jp.co.recruit_lifestyle.android.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class WaveSwipeRefreshLayout extends SwipeRefreshLayout {

    public WaveSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
