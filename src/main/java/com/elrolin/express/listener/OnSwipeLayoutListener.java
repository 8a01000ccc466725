package com.elrolin.express.listener;

import com.elrolin.express.view.ZSwipeItem;

/**
 * Layout callback for a ZSwipeItem.
 *
 * @see com.elrolin.express.view.ZSwipeItem
 */
public interface OnSwipeLayoutListener {

    /**
     * Called when the item is laid out.
     */
    void onLayout(ZSwipeItem item);
}
