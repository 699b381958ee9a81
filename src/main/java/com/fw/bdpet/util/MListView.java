package com.fw.bdpet.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fw.bdpet.R;

/**
 * A ListView that refreshes on pull-down. When the list is at its top, dragging down opens a header
 * row; releasing after more than 60 dp calls OnRefreshListener.toRefresh once, and the header
 * shows "Loading..." until onRefreshFinished.
 */
public class MListView extends ListView {

    /** Drag distance that triggers a refresh, in dp. */
    private static final int PULL_THRESHOLD_DP = 60;
    /** Header height while loading, in dp. */
    private static final int HEADER_HEIGHT_DP = 50;

    private OnRefreshListener onRefreshListener;
    private TextView header;
    private int threshold;
    private int headerHeight;
    /** True while a pull is being followed: it started with the list at its top. */
    private boolean pulling = false;
    /** True from toRefresh until onRefreshFinished; further pulls are ignored. */
    private boolean refreshing = false;
    private float startY;

    public interface OnRefreshListener {
        void toRefresh();
    }

    public MListView(Context context) {
        super(context);
        init(context);
    }

    public MListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        threshold = (int) (PULL_THRESHOLD_DP * density);
        headerHeight = (int) (HEADER_HEIGHT_DP * density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setText(R.string.mlist_pull_to_refresh);
        // Hidden by a height of 0 until pulled.
        header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(header, null, false);
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    /**
     * Ends the loading state and hides the header, so the next pull can refresh again.
     */
    public void onRefreshFinished() {
        refreshing = false;
        header.setText(R.string.mlist_pull_to_refresh);
        setHeaderHeight(0);
    }

    /**
     * Watched here rather than in onTouchEvent because a row that takes the press would keep the
     * ACTION_DOWN from this view's onTouchEvent.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!refreshing) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    pulling = isAtTop();
                    startY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!pulling && isAtTop()) {
                        // Scrolled back to the top during this gesture: measure from here.
                        pulling = true;
                        startY = ev.getY();
                    }
                    if (pulling) {
                        float dy = ev.getY() - startY;
                        // Half the finger's travel, so the header trails the finger.
                        setHeaderHeight(dy > 0 ? (int) (dy / 2) : 0);
                        header.setText(dy > threshold ? R.string.mlist_release_to_refresh : R.string.mlist_pull_to_refresh);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (pulling && ev.getY() - startY > threshold) {
                        startRefresh();
                    } else if (pulling) {
                        setHeaderHeight(0);
                    }
                    pulling = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (pulling) {
                        setHeaderHeight(0);
                    }
                    pulling = false;
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void startRefresh() {
        refreshing = true;
        header.setText(R.string.mlist_loading);
        setHeaderHeight(headerHeight);
        if (onRefreshListener != null) {
            onRefreshListener.toRefresh();
        }
    }

    /**
     * The header is the first child while the list shows its top.
     */
    private boolean isAtTop() {
        if (getFirstVisiblePosition() != 0) {
            return false;
        }
        return getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop();
    }

    private void setHeaderHeight(int height) {
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) header.getLayoutParams();
        if (lp.height != height) {
            lp.height = height;
            header.setLayoutParams(lp);
        }
    }
}
