/*
 * Stand-in for the AndBase framework: an Activity whose layout can sit under a title bar.
 */
package com.ab.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ab.view.titlebar.AbTitleBar;

/**
 * setAbContentView puts the layout under an {@link AbTitleBar}; a screen that calls plain
 * setContentView has no title bar.
 */
public class AbActivity extends Activity {

	protected LayoutInflater mInflater;

	private AbTitleBar mTitleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = LayoutInflater.from(this);
	}

	/**
	 * Shows the layout below the title bar: a vertical LinearLayout with the bar on top and the
	 * layout filling the rest.
	 */
	public void setAbContentView(int layoutResId) {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(getTitleBar(), new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		View content = LayoutInflater.from(this).inflate(layoutResId, root, false);
		root.addView(content, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		setContentView(root);
	}

	/** The title bar of this screen (shown only by setAbContentView). */
	public AbTitleBar getTitleBar() {
		if (mTitleBar == null) {
			mTitleBar = new AbTitleBar(this);
		}
		return mTitleBar;
	}
}
