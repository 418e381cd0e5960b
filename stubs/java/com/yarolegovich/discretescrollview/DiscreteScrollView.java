// Stands in for com.yarolegovich.discretescrollview.DiscreteScrollView (the discrete-scrollview
// library, not served to this build): a small working replacement on the androidx RecyclerView.
// It shows its cards side by side, snaps one card to the centre, tells its listeners when a
// scroll starts, moves and ends, and lets a fast fling pass several cards. Only what the app calls.
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class DiscreteScrollView extends RecyclerView {

    public interface ScrollStateChangeListener<T extends ViewHolder> {
        void onScrollStart(T currentItemHolder, int adapterPosition);

        void onScrollEnd(T currentItemHolder, int adapterPosition);

        /** scrollPosition runs from 0 to 1 (towards a later card) or -1 (towards an earlier one). */
        void onScroll(float scrollPosition, int currentPosition, int newPosition, T currentHolder, T newCurrent);
    }

    private final List<ScrollStateChangeListener<ViewHolder>> listeners = new ArrayList<>();
    private final LinearLayoutManager layout;
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private boolean slideOnFling;
    private int slideOnFlingThreshold = 2100;
    private int current = 0;
    private int lastState = SCROLL_STATE_IDLE;

    public DiscreteScrollView(Context context) {
        this(context, null);
    }

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Cards are laid out by an androidx LinearLayoutManager with a PagerSnapHelper here,
        // whereas the library installs its own layout manager.
        layout = new LinearLayoutManager(context, HORIZONTAL, false);
        setLayoutManager(layout);
        snapHelper.attachToRecyclerView(this);
        // The first and the last card may sit in the centre too.
        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View card, RecyclerView parent, State state) {
                MarginLayoutParams params = (MarginLayoutParams) card.getLayoutParams();
                int side = Math.max(0, (parent.getWidth() - params.width - params.leftMargin - params.rightMargin) / 2);
                int position = parent.getChildAdapterPosition(card);
                outRect.set(position == 0 ? side : 0, 0, position == state.getItemCount() - 1 ? side : 0, 0);
            }
        });
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int state) {
                if (state == SCROLL_STATE_IDLE) {
                    View snapped = snapHelper.findSnapView(layout);
                    current = snapped == null ? current : getChildAdapterPosition(snapped);
                    for (ScrollStateChangeListener<ViewHolder> l : listeners) {
                        l.onScrollEnd(findViewHolderForAdapterPosition(current), current);
                    }
                } else if (lastState == SCROLL_STATE_IDLE) {
                    for (ScrollStateChangeListener<ViewHolder> l : listeners) {
                        l.onScrollStart(findViewHolderForAdapterPosition(current), current);
                    }
                }
                lastState = state;
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                View card = layout.findViewByPosition(current);
                if (card == null || card.getWidth() == 0 || dx == 0) {
                    return;
                }
                float offset = (getWidth() / 2f - (card.getLeft() + card.getRight()) / 2f) / card.getWidth();
                int next = offset > 0 ? current + 1 : current - 1;
                for (ScrollStateChangeListener<ViewHolder> l : listeners) {
                    l.onScroll(Math.max(-1, Math.min(1, offset)), current, next,
                            findViewHolderForAdapterPosition(current), findViewHolderForAdapterPosition(next));
                }
            }
        });
    }

    public void addScrollStateChangeListener(ScrollStateChangeListener<ViewHolder> listener) {
        listeners.add(listener);
    }

    /** Whether a fling faster than the threshold may pass more than one card. */
    public void setSlideOnFling(boolean slideOnFling) {
        this.slideOnFling = slideOnFling;
    }

    public void setSlideOnFlingThreshold(int threshold) {
        slideOnFlingThreshold = threshold;
    }

    @Override
    public void scrollToPosition(int position) {
        current = position;
        layout.scrollToPositionWithOffset(position, 0);
        post(new Runnable() {
            @Override
            public void run() {
                View card = layout.findViewByPosition(current);
                if (card != null) {
                    scrollBy((card.getLeft() + card.getRight() - getWidth()) / 2, 0);
                }
            }
        });
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        if (slideOnFling && Math.abs(velocityX) > slideOnFlingThreshold && getAdapter() != null) {
            int target = current + velocityX / slideOnFlingThreshold;
            smoothScrollToPosition(Math.max(0, Math.min(getAdapter().getItemCount() - 1, target)));
            return true;
        }
        return super.fling(velocityX, velocityY);
    }
}
