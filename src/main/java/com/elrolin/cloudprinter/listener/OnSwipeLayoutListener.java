/*
 * Single-method callback that receives a ZSwipeItem in onLayout.
 */
package com.elrolin.cloudprinter.listener;

import com.elrolin.express.view.ZSwipeItem;

public interface OnSwipeLayoutListener {
	void onLayout(ZSwipeItem swipeLayout); 
}
