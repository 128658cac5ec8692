/*
 * Stand-in for the AndBase framework: shows and removes an activity's loading dialog.
 */
package com.ab.util;

import android.app.Activity;
import android.content.Context;

import com.ab.fragment.AbLoadDialogFragment;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * One loading dialog per activity, on the activity's (android.app) FragmentManager. State loss is
 * allowed: callers remove the dialog while their activity finishes.
 */
public class AbDialogUtil {

	private static final String TAG = "AbLoadDialog";

	/*
	 * The dialog shown for each activity. It is remembered here rather than found by tag because
	 * an add that is still pending is not found by tag yet. Both references are weak.
	 */
	private static final Map<Activity, WeakReference<AbLoadDialogFragment>> sShown =
			new WeakHashMap<Activity, WeakReference<AbLoadDialogFragment>>();

	/** Shows a loading dialog (icon, progress, message) over the activity, instead of any shown. */
	public static AbLoadDialogFragment showLoadDialog(Context activity, int iconRes, String message) {
		AbLoadDialogFragment fragment = AbLoadDialogFragment.newInstance(iconRes, message);
		if (!(activity instanceof Activity) || ((Activity) activity).isDestroyed()) {
			return fragment;
		}
		removeDialog(activity);
		((Activity) activity).getFragmentManager().beginTransaction()
				.add(fragment, TAG)
				.commitAllowingStateLoss();
		sShown.put((Activity) activity, new WeakReference<AbLoadDialogFragment>(fragment));
		return fragment;
	}

	/** Dismisses the activity's loading dialog; does nothing when none is shown. */
	public static void removeDialog(Context activity) {
		WeakReference<AbLoadDialogFragment> shown = sShown.remove(activity);
		AbLoadDialogFragment fragment = shown == null ? null : shown.get();
		// A fragment whose manager is gone went away with its activity.
		if (fragment != null && fragment.getFragmentManager() != null) {
			fragment.dismissAllowingStateLoss();
		}
	}
}
