/*
 * Stand-in for the AndBase framework: the header of AbPullToRefreshView (a progress while it
 * refreshes).
 */
package com.ab.view.pullview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** Hidden until a refresh starts; shows an indeterminate progress and a line of text. */
public class AbListViewHeader extends LinearLayout {

	private final ProgressBar mProgressBar;

	public AbListViewHeader(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		int padding = Math.round(8 * getResources().getDisplayMetrics().density);
		setPadding(padding, padding, padding, padding);

		mProgressBar = new ProgressBar(context);
		mProgressBar.setIndeterminate(true);
		int size = Math.round(32 * getResources().getDisplayMetrics().density);
		addView(mProgressBar, new LayoutParams(size, size));

		TextView text = new TextView(context);
		text.setText("正在刷新...");
		text.setPadding(padding, 0, 0, 0);
		addView(text);

		setVisibility(GONE);
	}

	/** The indeterminate drawable of the header's progress bar. */
	public void setHeaderProgressBarDrawable(Drawable drawable) {
		mProgressBar.setIndeterminateDrawable(drawable);
	}

	/** Shows the header with its progress, or hides both. */
	void setRefreshing(boolean refreshing) {
		mProgressBar.setVisibility(refreshing ? VISIBLE : GONE);
		setVisibility(refreshing ? VISIBLE : GONE);
	}
}
