/*
 * Binds ZSwipeItem rows for a list and tracks which positions are open by each row's tag rather
 * than by the row view, because the list reuses views for other positions. getView creates a row
 * only when no view is recycled, and hooks both listeners on that row once; every bind then retags
 * the row with its current position. RowListener records opens and closes under that tag and, in
 * Single mode, closes every other open row as one starts opening. On each layout, a row that is
 * open but whose position is not recorded snaps shut, so a reused view does not carry another
 * position's open state.
 */
package com.elrolin.express.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elrolin.express.enums.Mode;
import com.elrolin.express.listener.OnSwipeLayoutListener;
import com.elrolin.express.listener.SwipeListener;
import com.elrolin.express.view.ZSwipeItem;

import java.util.HashSet;
import java.util.Set;

/**
 * An adapter of ZSwipeItem rows. Subclasses make a row and fill it; this class keeps track of the
 * open rows, so that in Single mode opening one closes the others, and a recycled row shows the
 * state of the position it now holds.
 */
public abstract class BaseSwipeAdapter extends BaseAdapter {
    private final Mode mode = Mode.Single;
    /**
     * Holds positions, not views; a row that was never tagged is recorded as -1.
     */
    private final Set<Integer> openPositions = new HashSet<>();
    /**
     * Holds every row getView has created, and nothing removes entries, so closeAll and Single
     * mode reach each row ever made.
     */
    private final Set<ZSwipeItem> shownItems = new HashSet<>();

    public abstract int getSwipeLayoutResourceId(int position);

    public abstract View generateView(int position, ViewGroup parent);

    public abstract void fillValues(int position, View convertView);

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = generateView(position, parent);
            ZSwipeItem item = (ZSwipeItem) convertView.findViewById(getSwipeLayoutResourceId(position));
            shownItems.add(item);
            item.addSwipeListener(new RowListener());
            item.addOnLayoutListener(new OnSwipeLayoutListener() {
                @Override
                public void onLayout(ZSwipeItem swipeItem) {
                    // Runs after the row has laid itself out. For example, a view opened at
                    // position 3 and now bound to 7, with only 3 recorded, closes at once and
                    // without animation.
                    if (swipeItem.isOpen() && !openPositions.contains(positionOf(swipeItem))) {
                        swipeItem.close(false);
                    }
                }
            });
        }
        ((ZSwipeItem) convertView.findViewById(getSwipeLayoutResourceId(position))).setTag(position);
        fillValues(position, convertView);
        return convertView;
    }

    private static int positionOf(ZSwipeItem item) {
        // An untagged row maps to -1, which getView never uses as a tag.
        return item.getTag() == null ? -1 : (Integer) item.getTag();
    }

    public void closeAll() {
        openPositions.clear();
        for (ZSwipeItem item : shownItems) {
            if (item.isOpen()) {
                item.close(true);
            }
        }
    }

    private class RowListener implements SwipeListener {

        @Override
        public void onStartOpen(ZSwipeItem swipeItem) {
            if (mode == Mode.Single) {
                for (ZSwipeItem other : shownItems) {
                    if (other != swipeItem && other.isOpen()) {
                        other.close(true);
                    }
                }
            }
        }

        @Override
        public void onOpen(ZSwipeItem swipeItem) {
            if (mode == Mode.Single) {
                // Single mode keeps at most one recorded position, so the set is emptied before
                // the new one is added.
                openPositions.clear();
            }
            openPositions.add(positionOf(swipeItem));
        }

        @Override
        public void onClose(ZSwipeItem swipeItem) {
            openPositions.remove(positionOf(swipeItem));
        }

        @Override
        public void onStartClose(ZSwipeItem swipeItem) {
        }

        @Override
        public void onUpdate(ZSwipeItem swipeItem, int top, int left) {
        }

        @Override
        public void onHandRelease(ZSwipeItem swipeItem, float xvel, float yvel) {
        }
    }
}
