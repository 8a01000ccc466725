package com.elrolin.cloudprinter.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * The pull-to-refresh container of the order list.
 */
public class RefreshLayout extends SwipeRefreshLayout {

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
