/*
 * Makes a FrameLayout whose surface, child 1, slides sideways over a menu, child 0, by as much as
 * the menu's width. A ViewDragHelper moves the surface, and layoutBottom places the menu to match
 * after every move. When the finger is released, settle picks open or closed from how far the
 * surface has travelled, updates the open flag, tells listeners, and then animates through
 * computeScroll or jumps straight to the target. onLayout puts back the offset that a layout pass
 * undoes. The dragged flag, cleared on each ACTION_DOWN and set on capture, lets onTouchEvent tell
 * a tap from a drag.
 */
package com.elrolin.express.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.elrolin.express.enums.DragEdge;
import com.elrolin.express.enums.ShowMode;
import com.elrolin.express.listener.OnSwipeLayoutListener;
import com.elrolin.express.listener.SwipeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A row that slides sideways: its first child is the menu underneath (the delete view), its
 * second child the surface. Dragging the surface toward the drag edge's far side opens the menu;
 * a tap on a closed row is passed on as the list's item click.
 */
public class ZSwipeItem extends FrameLayout {
    private final ViewDragHelper dragHelper;
    private DragEdge dragEdge = DragEdge.Right;
    private ShowMode showMode = ShowMode.PullOut;
    private final List<SwipeListener> swipeListeners = new ArrayList<>();
    private final List<OnSwipeLayoutListener> layoutListeners = new ArrayList<>();
    private boolean open;
    /**
     * Set only when the helper captures the surface during the current gesture.
     */
    private boolean dragged;

    public ZSwipeItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Only the surface is captured; the menu never receives the drag and only follows
                // it through layoutBottom.
                return child == getSurfaceView();
            }

            @Override
            public void onViewCaptured(View capturedChild, int activePointerId) {
                dragged = true;
                for (SwipeListener l : swipeListeners) {
                    // Each listener hears onStartClose if the row was open when the drag began, or
                    // onStartOpen if it was closed.
                    if (open) {
                        l.onStartClose(ZSwipeItem.this);
                    } else {
                        l.onStartOpen(ZSwipeItem.this);
                    }
                }
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                // A non-zero range lets the helper begin a horizontal drag even when the touch
                // lands on clickable children.
                return getBottomView().getWidth();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                int range = getBottomView().getWidth();
                // Clamps the surface's left edge. For example, with a 200 px menu and the Right
                // edge, the left edge stays within -200 to 0, so a drag to -260 stops at -200 and
                // a drag to 30 stops at 0.
                return dragEdge == DragEdge.Right ? Math.max(-range, Math.min(0, left)) : Math.max(0, Math.min(range, left));
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                // Fires both for finger drags and for the steps of smoothSlideViewTo, so the menu
                // follows the surface in either case.
                layoutBottom(left);
                for (SwipeListener l : swipeListeners) {
                    l.onUpdate(ZSwipeItem.this, top, left);
                }
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                for (SwipeListener l : swipeListeners) {
                    l.onHandRelease(ZSwipeItem.this, xvel, yvel);
                }
                int half = getBottomView().getWidth() / 2;
                // The row opens past half the menu's width. For example, with a 200 px menu and
                // the Right edge, a release at -120 is less than -100 and settles open at -200,
                // while a release at -80 settles closed at 0.
                boolean toOpen = dragEdge == DragEdge.Right ? releasedChild.getLeft() < -half : releasedChild.getLeft() > half;
                settle(toOpen, true);
            }
        });
    }

    public View getSurfaceView() {
        return getChildAt(1);
    }

    public View getBottomView() {
        return getChildAt(0);
    }

    public void addSwipeListener(SwipeListener listener) {
        swipeListeners.add(listener);
    }

    public void addOnLayoutListener(OnSwipeLayoutListener listener) {
        layoutListeners.add(listener);
    }

    public boolean isOpen() {
        return open;
    }

    public void open() {
        settle(true, true);
    }

    public void close(boolean smooth) {
        settle(false, smooth);
    }

    /**
     * Where the surface's left edge stands when the row is open or closed.
     */
    private int surfaceLeft(boolean opened) {
        int range = getBottomView().getWidth();
        return opened ? (dragEdge == DragEdge.Right ? -range : range) : 0;
    }

    private void settle(boolean toOpen, boolean smooth) {
        int left = surfaceLeft(toOpen);
        // Listeners hear onOpen or onClose only when the state really changes, and they hear it
        // before any animation runs; closing a row that is already closed just moves its surface.
        if (toOpen != open) {
            open = toOpen;
            for (SwipeListener l : swipeListeners) {
                if (toOpen) {
                    l.onOpen(this);
                } else {
                    l.onClose(this);
                }
            }
        }
        // smoothSlideViewTo returns false when the surface already stands at the target, and the
        // jump branch then moves it by zero; when it returns true, computeScroll carries the
        // animation on.
        if (smooth && dragHelper.smoothSlideViewTo(getSurfaceView(), left, 0)) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            // offsetLeftAndRight fires no helper callback, so the menu is repositioned here by
            // hand.
            getSurfaceView().offsetLeftAndRight(left - getSurfaceView().getLeft());
            layoutBottom(left);
        }
    }

    /**
     * With PullOut the menu travels beside the surface's edge; with LayDown it stays in place.
     */
    private void layoutBottom(int surfaceLeft) {
        View bottom = getBottomView();
        int width = bottom.getWidth();
        int left;
        if (dragEdge == DragEdge.Right) {
            // For example, with a 1080 px row, a 200 px menu and the surface at -200, PullOut puts
            // the menu at 880, flush with the surface's right edge, and LayDown keeps it at 880
            // whatever the surface does.
            left = showMode == ShowMode.PullOut ? getWidth() + surfaceLeft : getWidth() - width;
        } else {
            left = showMode == ShowMode.PullOut ? surfaceLeft - width : 0;
        }
        bottom.offsetLeftAndRight(left - bottom.getLeft());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // super.onLayout puts both children back at their layout positions, which undoes any
        // offset, so both are moved again to match open before the layout listeners run;
        // BaseSwipeAdapter's listener then reads isOpen.
        int left = surfaceLeft(open);
        getSurfaceView().offsetLeftAndRight(left - getSurfaceView().getLeft());
        layoutBottom(left);
        for (OnSwipeLayoutListener listener : layoutListeners) {
            listener.onLayout(this);
        }
    }

    @Override
    public void computeScroll() {
        // Advances the settle animation by one frame and asks for another frame until the helper
        // reports that it has finished.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            dragged = false;
        }
        dragHelper.processTouchEvent(event);
        // A gesture that ended without a capture counts as a tap; on an open row the tap closes
        // it.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && !dragged) {
            if (open) {
                close(true);
            } else if (getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) getParent();
                int position = list.getPositionForView(this);
                list.performItemClick(this, position, list.getItemIdAtPosition(position));
            }
        }
        // Consuming every event keeps the rest of the gesture coming to this view and its helper.
        return true;
    }
}
