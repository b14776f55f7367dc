/*
 * The constructor adds a scroll listener that checks on every scroll event whether the last
 * adapter item is visible, using two fields to keep the callback from repeating while the user
 * stays at the end.
 */
package com.lanrenia.sdk.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that tells its callback when it is scrolled to its last item, once for each
 * length the list reaches and again each time the user scrolls back to it.
 */
public class SYRecyclerView extends RecyclerView {

    public interface OnBottomCallback {
        void onBottom();
    }

    private OnBottomCallback onBottomCallback;
    /**
     * Item count at the last callback; -1 so the first arrival at the end always fires.
     */
    private int calledAtCount = -1;
    /**
     * Whether the previous checked scroll event already saw the last item.
     */
    private boolean atBottom;

    public SYRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Without a callback, an adapter or a LinearLayoutManager (or a subclass of it)
                // nothing is checked and atBottom keeps its value.
                if (onBottomCallback == null || !(getLayoutManager() instanceof LinearLayoutManager) || getAdapter() == null) {
                    return;
                }
                int count = getAdapter().getItemCount();
                int last = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
                // An empty list never counts as the bottom.
                boolean bottom = count > 0 && last == count - 1;
                // With 20 items it fires at position 19; if 20 more load and the user reaches 39,
                // it fires again because 40 differs from 20.
                if (bottom && (!atBottom || count != calledAtCount)) {
                    calledAtCount = count;
                    onBottomCallback.onBottom();
                }
                atBottom = bottom;
            }
        });
    }

    public void setOnBottomCallback(OnBottomCallback onBottomCallback) {
        this.onBottomCallback = onBottomCallback;
    }
}
