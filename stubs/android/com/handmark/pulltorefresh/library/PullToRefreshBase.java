// A small stand-in replacement of the pull-to-refresh library, written for this project.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A header label above and a footer label below the refreshable view. Dragging down while the
 * view is at its top, or up while it is at its bottom, by more than 40dp and letting go starts a
 * refresh, which lasts until onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean allowsStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean allowsEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener2<V extends View> {

        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final LoadingLayout header;
    private final LoadingLayout footer;
    private final int touchSlop;
    private final int releaseDistance;

    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    private float downY;
    /** The label being pulled into view: header, footer, or null when there is no pull. */
    private LoadingLayout pulled;
    private boolean refreshing;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        releaseDistance = (int) (40 * getResources().getDisplayMetrics().density);
        header = new LoadingLayout(context);
        refreshableView = createRefreshableView(context);
        footer = new LoadingLayout(context);
        super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        super.addView(footer, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context);

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    /**
     * The labels of the header (start) and/or the footer (end).
     */
    public final ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence pullLabel) {
                if (includeStart) {
                    header.pullLabel = pullLabel;
                }
                if (includeEnd) {
                    footer.pullLabel = pullLabel;
                }
            }

            @Override
            public void setRefreshingLabel(CharSequence refreshingLabel) {
                if (includeStart) {
                    header.refreshingLabel = refreshingLabel;
                }
                if (includeEnd) {
                    footer.refreshingLabel = refreshingLabel;
                }
            }

            @Override
            public void setReleaseLabel(CharSequence releaseLabel) {
                if (includeStart) {
                    header.releaseLabel = releaseLabel;
                }
                if (includeEnd) {
                    footer.releaseLabel = releaseLabel;
                }
            }
        };
    }

    public final void onRefreshComplete() {
        refreshing = false;
        pulled = null;
        header.setVisibility(GONE);
        footer.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downY = event.getY();
            pulled = null;
            break;
        case MotionEvent.ACTION_MOVE:
            startPull(event.getY() - downY);
            break;
        }
        return pulled != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        float dy = event.getY() - downY;
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // No child took the touch, e.g. an empty list: follow it here.
            downY = event.getY();
            pulled = null;
            return true;
        case MotionEvent.ACTION_MOVE:
            if (pulled == null) {
                startPull(dy);
            }
            if (pulled != null) {
                boolean far = (pulled == header ? dy : -dy) >= releaseDistance;
                pulled.setText(far ? pulled.releaseLabel : pulled.pullLabel);
                pulled.setVisibility(VISIBLE);
            }
            return true;
        case MotionEvent.ACTION_UP:
            if (pulled != null && (pulled == header ? dy : -dy) >= releaseDistance) {
                refreshing = true;
                pulled.setText(pulled.refreshingLabel);
                if (listener != null) {
                    if (pulled == header) {
                        listener.onPullDownToRefresh(this);
                    } else {
                        listener.onPullUpToRefresh(this);
                    }
                }
            } else {
                onRefreshComplete();
            }
            return true;
        case MotionEvent.ACTION_CANCEL:
            onRefreshComplete();
            return true;
        }
        return true;
    }

    /**
     * Takes the drag over once the finger has moved past the touch slop towards an end the
     * refreshable view has reached. Runs before the children see the move, so it wins over the
     * ScrollView starting its own drag.
     */
    private void startPull(float dy) {
        if (refreshing || pulled != null) {
            return;
        }
        if (dy > touchSlop && mode.allowsStart() && !refreshableView.canScrollVertically(-1)) {
            pulled = header;
        } else if (dy < -touchSlop && mode.allowsEnd() && !refreshableView.canScrollVertically(1)) {
            pulled = footer;
        }
    }

    private static class LoadingLayout extends TextView {
        CharSequence pullLabel = "";
        CharSequence refreshingLabel = "";
        CharSequence releaseLabel = "";

        LoadingLayout(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            setPadding(0, padding, 0, padding);
            setVisibility(GONE);
        }
    }
}
