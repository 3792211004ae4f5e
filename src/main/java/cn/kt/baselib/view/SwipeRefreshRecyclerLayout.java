/*
 * Puts a RecyclerView and a footer TextView in a vertical LinearLayout, which is the only child of
 * this SwipeRefreshLayout. A pull runs the base class's refresh callback, which forwards to the
 * caller's onRefresh. Reaching the bottom of the list calls onLoadMore through checkLoadMore. The
 * loadingMore flag stays set from that call until setRefreshing(false), and the footer text tells
 * setRefreshing whether the footer should be hidden. Mode works in two places: setMode turns the
 * pull gesture on or off, and checkLoadMore reads it on every check.
 */
package cn.kt.baselib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * 下拉刷新 + 滑到底部加载更多的 RecyclerView 容器。
 * Mode 决定开启哪一种：Top 下拉刷新，Bottom 加载更多，Both 两者，None 都不开启。
 * 加载更多时底部显示“加载中...”，setRefreshing(false) 结束本次加载；
 * setLoadMoreText 在底部显示一行提示（如“没有更多了”），hideLoadMore 隐藏它。
 */
public class SwipeRefreshRecyclerLayout extends SwipeRefreshLayout {

    public enum Mode {
        None, Top, Bottom, Both
    }

    /**
     * onRefresh comes from the pull gesture. onLoadMore comes from checkLoadMore, at most once
     * until setRefreshing(false) clears loadingMore.
     */
    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * This text also serves as a marker. setRefreshing(false) hides the footer only while it still
     * shows exactly this text, so a hint set during loading, such as "no more", stays visible.
     */
    private static final String LOADING_TEXT = "加载中...";

    private final RecyclerView recyclerView;
    private final TextView loadMoreView;
    /**
     * Starts as Top and is applied at the end of the constructor, so the pull gesture is on by
     * default.
     */
    private Mode mode = Mode.Top;
    private OnRefreshListener listener;
    /**
     * While this is true, further scrolls at the bottom do not call onLoadMore again.
     */
    private boolean loadingMore = false;

    public SwipeRefreshRecyclerLayout(@NonNull Context context) {
        this(context, null);
    }

    public SwipeRefreshRecyclerLayout(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        recyclerView = new RecyclerView(context);
        // A height of 0 with weight 1 lets the list take only the space the footer leaves, so a
        // visible footer sits below the list instead of being pushed off screen.
        content.addView(recyclerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        loadMoreView = new TextView(context);
        loadMoreView.setGravity(Gravity.CENTER);
        // 10dp in pixels, truncated. At density 3 this is 30px.
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        loadMoreView.setPadding(padding, padding, padding, padding);
        loadMoreView.setVisibility(View.GONE);
        content.addView(loadMoreView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The public setOnRefreshListener of this class only stores the field, so the listener can
        // be set or replaced at any time. With no listener, a pull just shows the spinner.
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (listener != null) listener.onRefresh();
            }
        });
        // onScrolled with dy > 0 catches the list reaching its end while moving down. The idle
        // state catches a list that comes to rest at the bottom.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) checkLoadMore();
            }

            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                if (dy > 0) checkLoadMore();
            }
        });
        setMode(mode);
    }

    /**
     * The checks run in this order: a listener exists, no load is running, no pull refresh is
     * running (so the two never overlap), the mode includes Bottom, and the list cannot scroll
     * further down.
     */
    private void checkLoadMore() {
        if (listener == null || loadingMore || isRefreshing()) return;
        if (mode != Mode.Bottom && mode != Mode.Both) return;
        if (recyclerView.canScrollVertically(1)) return;
        loadingMore = true;
        setLoadMoreText(LOADING_TEXT);
        listener.onLoadMore();
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        // null becomes None. Only Top and Both enable the pull gesture. Changing the mode does not
        // reset loadingMore.
        this.mode = mode == null ? Mode.None : mode;
        setEnabled(this.mode == Mode.Top || this.mode == Mode.Both);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public RecyclerView.Adapter getAdapter() {
        return recyclerView.getAdapter();
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return recyclerView.getLayoutManager();
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * false 时同时结束下拉刷新和加载更多（底部的“加载中...”隐藏，其他提示保留）
     */
    @Override
    public void setRefreshing(boolean refreshing) {
        super.setRefreshing(refreshing);
        // setRefreshing(true) leaves loadingMore untouched. Only false ends a running load.
        if (!refreshing && loadingMore) {
            loadingMore = false;
            if (LOADING_TEXT.contentEquals(loadMoreView.getText())) hideLoadMore();
        }
    }

    public boolean getRefreshing() {
        return isRefreshing();
    }

    public String getLoadMoreText() {
        return loadMoreView.getText().toString();
    }

    /**
     * 在底部显示一行提示
     */
    public void setLoadMoreText(String text) {
        loadMoreView.setText(text);
        loadMoreView.setVisibility(View.VISIBLE);
    }

    public void hideLoadMore() {
        loadMoreView.setVisibility(View.GONE);
    }

    @Override
    public boolean canChildScrollUp() {
        return recyclerView.canScrollVertically(-1);
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        super.setNestedScrollingEnabled(enabled);
        // Called by the super constructor before the list exists.
        if (recyclerView != null) recyclerView.setNestedScrollingEnabled(enabled);
    }
}
