/*
 * Stand-in for the AndBase framework: pull-to-refresh around a list (header refresh only).
 */
package com.ab.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

/**
 * A vertical LinearLayout around a list (inflated from XML); its header is the first child. A
 * downward drag that starts while the list is at its top shows the header with its progress and
 * calls the listener on release; onHeaderRefreshFinish hides it again. Other touches go to the
 * list as usual.
 */
public class AbPullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(AbPullToRefreshView view);
	}

	private final AbListViewHeader mHeaderView;
	private final int mTouchSlop;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private boolean mLoadMoreEnable = true;

	private float mDownY;
	private boolean mStartedAtTop;
	private boolean mDragging;

	public AbPullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderView = new AbListViewHeader(context);
		// Added before the XML children, so it stays the first child.
		addView(mHeaderView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	/** Kept only: there is no footer (load more) here. */
	public void setLoadMoreEnable(boolean enable) {
		mLoadMoreEnable = enable;
	}

	public AbListViewHeader getHeaderView() {
		return mHeaderView;
	}

	/** Ends a refresh: hides the header and its progress. */
	public void onHeaderRefreshFinish() {
		mHeaderView.setRefreshing(false);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return trackDrag(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		trackDrag(event);
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_UP && mDragging) {
			mDragging = false;
			mHeaderView.setRefreshing(true);
			if (mOnHeaderRefreshListener != null) {
				mOnHeaderRefreshListener.onHeaderRefresh(this);
			}
		} else if (action == MotionEvent.ACTION_CANCEL) {
			mDragging = false;
		}
		// Keeps getting the gesture when no child took its ACTION_DOWN.
		return true;
	}

	/** Follows a gesture; true once it is a downward drag that started with the list at its top. */
	private boolean trackDrag(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			mStartedAtTop = isContentAtTop();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mStartedAtTop && event.getY() - mDownY > mTouchSlop) {
				mDragging = true;
			}
			break;
		default:
			break;
		}
		return mDragging;
	}

	/** True when the list shows its top: no items, or item 0 with its top at the top padding. */
	private boolean isContentAtTop() {
		View content = null;
		for (int i = 0; i < getChildCount() && content == null; i++) {
			if (getChildAt(i) != mHeaderView) {
				content = getChildAt(i);
			}
		}
		if (content instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) content;
			if (list.getCount() == 0) {
				return true;
			}
			View first = list.getChildAt(0);
			return list.getFirstVisiblePosition() == 0
					&& (first == null || first.getTop() >= list.getPaddingTop());
		}
		return content == null || !content.canScrollVertically(-1);
	}
}
