/*
 * Stand-in for the AndBase framework: a tab strip over fragment pages (no ViewPager here).
 */
package com.ab.view.sliding;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal strip of equal-width tabs over a content frame. Every page fragment is added to
 * the frame at once and only shown or hidden afterwards, so each tab keeps its state. Call
 * setManager (the FragmentManager that owns the pages) before addItemViews.
 */
public class AbSubSlidingTabView extends LinearLayout {

	/** What getViewPager returns: the page switching of this view. */
	public class TabPager {

		private int mOffscreenPageLimit = 1;

		/** Kept only: all pages stay alive here. */
		public void setOffscreenPageLimit(int limit) {
			mOffscreenPageLimit = limit;
		}

		/** Switches to that tab, exactly as a tap on it does. */
		public void setCurrentItem(int item) {
			select(item);
		}
	}

	private final LinearLayout mTabLayout;
	private final FrameLayout mContainer;
	private final TabPager mPager = new TabPager();
	private final List<TextView> mTabs = new ArrayList<TextView>();
	private final List<Fragment> mFragments = new ArrayList<Fragment>();

	private FragmentManager mManager;
	private int mTabTextColor = Color.BLACK;
	private int mTabSelectColor = Color.BLUE;
	private int mTabBackgroundResource;
	private int mSelected;

	public AbSubSlidingTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTabLayout = new LinearLayout(context);
		mTabLayout.setOrientation(HORIZONTAL);
		addView(mTabLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mContainer = new FrameLayout(context);
		mContainer.setId(View.generateViewId());
		addView(mContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
	}

	/** The FragmentManager the pages are added with (a fragment's child manager when nested). */
	public void setManager(FragmentManager manager) {
		mManager = manager;
	}

	public void setTabTextColor(int color) {
		mTabTextColor = color;
		updateTabs();
	}

	public void setTabSelectColor(int color) {
		mTabSelectColor = color;
		updateTabs();
	}

	/** Background of each tab. */
	public void setTabBackgroundResource(int resId) {
		mTabBackgroundResource = resId;
		for (TextView tab : mTabs) {
			tab.setBackgroundResource(resId);
		}
	}

	/** Background of the whole tab strip. */
	public void setTabLayoutBackgroundResource(int resId) {
		mTabLayout.setBackgroundResource(resId);
	}

	public TabPager getViewPager() {
		return mPager;
	}

	/**
	 * Adds a tab per title and its fragment, in one transaction and in list order; all but the
	 * first are hidden, so the first tab shows at once.
	 */
	public void addItemViews(List<String> titles, List<Fragment> fragments) {
		FragmentTransaction transaction = mManager.beginTransaction();
		for (int i = 0; i < fragments.size(); i++) {
			final int index = mFragments.size();
			TextView tab = new TextView(getContext());
			tab.setText(titles.get(i));
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			int padding = Math.round(10 * getResources().getDisplayMetrics().density);
			tab.setPadding(0, padding, 0, padding);
			if (mTabBackgroundResource != 0) {
				tab.setBackgroundResource(mTabBackgroundResource);
			}
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					select(index);
				}
			});
			mTabLayout.addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
			mTabs.add(tab);

			Fragment fragment = fragments.get(i);
			mFragments.add(fragment);
			transaction.add(mContainer.getId(), fragment);
			if (index != mSelected) {
				transaction.hide(fragment);
			}
		}
		transaction.commitAllowingStateLoss();
		updateTabs();
	}

	/** Shows the tab's fragment, hides the others, and colours the tabs. */
	private void select(int index) {
		if (index < 0 || index >= mFragments.size()) {
			return;
		}
		mSelected = index;
		FragmentTransaction transaction = mManager.beginTransaction();
		for (int i = 0; i < mFragments.size(); i++) {
			if (i == index) {
				transaction.show(mFragments.get(i));
			} else {
				transaction.hide(mFragments.get(i));
			}
		}
		transaction.commitAllowingStateLoss();
		updateTabs();
	}

	private void updateTabs() {
		for (int i = 0; i < mTabs.size(); i++) {
			mTabs.get(i).setTextColor(i == mSelected ? mTabSelectColor : mTabTextColor);
		}
	}
}
