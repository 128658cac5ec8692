/*
 * Stand-in for the AndBase framework: the title bar of an AbActivity, built in code.
 */
package com.ab.view.titlebar;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A horizontal bar: the logo (the back button, hidden until setLogo), the title text in white,
 * and the views added at the right end.
 */
public class AbTitleBar extends LinearLayout {

	private final ImageButton mLogo;
	private final TextView mTitle;
	private final LinearLayout mRight;

	public AbTitleBar(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setMinimumHeight(dp(48));
		setBackgroundColor(Color.DKGRAY);

		mLogo = new ImageButton(context);
		mLogo.setBackgroundColor(Color.TRANSPARENT);
		mLogo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		mLogo.setPadding(dp(10), dp(10), dp(10), dp(10));
		mLogo.setVisibility(GONE);
		mLogo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Activity activity = findActivity(getContext());
				if (activity != null) {
					activity.finish();
				}
			}
		});
		addView(mLogo, new LayoutParams(dp(48), dp(48)));

		mTitle = new TextView(context);
		mTitle.setTextColor(Color.WHITE);
		mTitle.setSingleLine(true);
		mTitle.setGravity(Gravity.CENTER_VERTICAL);
		mTitle.setPadding(dp(8), 0, dp(8), 0);
		addView(mTitle, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

		mRight = new LinearLayout(context);
		mRight.setOrientation(HORIZONTAL);
		mRight.setGravity(Gravity.CENTER_VERTICAL);
		addView(mRight, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setTitleBarBackground(int drawableRes) {
		setBackgroundResource(drawableRes);
	}

	/** Gravity of the title text, and of the bar's contents. */
	public void setTitleBarGravity(int titleGravity, int barGravity) {
		mTitle.setGravity(titleGravity);
		setGravity(barGravity);
	}

	public void setTitleText(String text) {
		mTitle.setText(text);
	}

	public void setTitleTextSize(int sp) {
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
	}

	/** Shows the logo at the left; it is the back button: a tap finishes the activity. */
	public void setLogo(int drawableRes) {
		mLogo.setImageResource(drawableRes);
		mLogo.setVisibility(VISIBLE);
	}

	/** Adds a view at the right end of the bar. */
	public void addRightView(View view) {
		mRight.addView(view, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	private int dp(int value) {
		return Math.round(value * getResources().getDisplayMetrics().density);
	}

	private static Activity findActivity(Context context) {
		while (context instanceof ContextWrapper) {
			if (context instanceof Activity) {
				return (Activity) context;
			}
			context = ((ContextWrapper) context).getBaseContext();
		}
		return null;
	}
}
