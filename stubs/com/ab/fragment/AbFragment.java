/*
 * Stand-in for the AndBase framework: a Fragment whose view comes from onCreateContentView.
 */
package com.ab.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Subclasses build their view in onCreateContentView; the load listener they set there is called
 * once that view is up.
 */
public class AbFragment extends Fragment {

	/** Called once the fragment's view is up. */
	public interface AbFragmentOnLoadListener {
		void onLoad();
	}

	private AbFragmentOnLoadListener mOnLoadListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return onCreateContentView(inflater, container, savedInstanceState);
	}

	/** The fragment's view; subclasses override it. */
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return null;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (mOnLoadListener != null) {
			mOnLoadListener.onLoad();
		}
	}

	/** The listener is called once the view is up (at once if it already is). */
	public void setAbFragmentOnLoadListener(AbFragmentOnLoadListener listener) {
		mOnLoadListener = listener;
		if (listener != null && getView() != null) {
			listener.onLoad();
		}
	}

	/** Shows the content view; here the content is always shown. */
	public void showContentView() {
		View view = getView();
		if (view != null) {
			view.setVisibility(View.VISIBLE);
		}
	}
}
