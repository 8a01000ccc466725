package com.elrolin.express.listener;

import com.elrolin.express.view.ZSwipeItem;

/**
 * Callbacks for the open, close, move and release events of a ZSwipeItem.
 *
 * @see com.elrolin.express.view.ZSwipeItem
 */
public interface SwipeListener {

    /** called when the item has closed. */
    void onClose(ZSwipeItem item);

    /** called when the item has opened. */
    void onOpen(ZSwipeItem item);

    /** called when the item starts to open. */
    void onStartOpen(ZSwipeItem item);

    /** called when the item starts to close. */
    void onStartClose(ZSwipeItem item);

    /** called when the top and left of the item change. */
    void onUpdate(ZSwipeItem item, int top, int left);

    /**
     * trig when hand release.
     * @param xvel velocity on x-axis
     * @param yvel velocity on y-axis
     */
    void onHandRelease(ZSwipeItem item, float xvel, float yvel);
}
