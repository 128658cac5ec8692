/*
 * Stand-in for the AndBase framework: the loading dialog (icon, spinning progress, message).
 */
package com.ab.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Made by AbDialogUtil.showLoadDialog; the icon and message travel in the arguments so the
 * fragment can be recreated.
 */
public class AbLoadDialogFragment extends DialogFragment {

	private static final String ARG_ICON = "icon";
	private static final String ARG_MESSAGE = "message";

	public static AbLoadDialogFragment newInstance(int iconRes, String message) {
		Bundle args = new Bundle();
		args.putInt(ARG_ICON, iconRes);
		args.putString(ARG_MESSAGE, message);
		AbLoadDialogFragment fragment = new AbLoadDialogFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle args = getArguments();
		int padding = dp(16);
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(padding, padding, padding, padding);

		int iconRes = args == null ? 0 : args.getInt(ARG_ICON);
		if (iconRes != 0) {
			ImageView icon = new ImageView(getActivity());
			icon.setImageResource(iconRes);
			layout.addView(icon, new LinearLayout.LayoutParams(dp(32), dp(32)));
		}

		ProgressBar progress = new ProgressBar(getActivity());
		progress.setIndeterminate(true);
		LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(dp(32), dp(32));
		progressParams.leftMargin = padding / 2;
		layout.addView(progress, progressParams);

		TextView message = new TextView(getActivity());
		message.setText(args == null ? null : args.getString(ARG_MESSAGE));
		message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		message.setPadding(padding, 0, 0, 0);
		layout.addView(message);
		return layout;
	}

	private int dp(int value) {
		return Math.round(value * getResources().getDisplayMetrics().density);
	}
}
