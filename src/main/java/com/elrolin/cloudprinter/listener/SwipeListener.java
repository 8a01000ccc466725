package com.elrolin.cloudprinter.listener;

import com.elrolin.express.view.ZSwipeItem;

/**
 * Implement the interface if you want to listen the event occurred in {@link ZSwipeItem}.
 */

public interface SwipeListener {
	/**
	 * when start closing
	 * 
	 * @param layout
	 */
	void onStartClose(ZSwipeItem layout);

	/**
	 * when start opening
	 * 
	 * @param layout
	 */
	void onStartOpen(ZSwipeItem layout);

	/**
	 * when is opening
	 * 
	 * @param layout
	 */
	public void onOpen(ZSwipeItem layout);

	/**
	 * when is closing
	 * 
	 * @param layout
	 */
	public void onClose(ZSwipeItem layout);

	/**
	 * when hand is releasing
	 * 
	 * @param layout
	 */
	public void onHandRelease(ZSwipeItem layout, float xvel, float yvel);

	/**
	 * on swiped move each pixel
	 * 
	 * @param layout
	 * @param leftOffset
	 * @param topOffset
	 */
	public void onUpdate(ZSwipeItem layout, int leftOffset, int topOffset);
}
