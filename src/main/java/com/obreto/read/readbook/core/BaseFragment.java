package com.obreto.read.readbook.core;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base fragment: subclasses inflate their view in getRootView and bind it in builderView. The
 * inflated view stays in rootView and is handed back when the page's view is asked for again.
 */
public abstract class BaseFragment extends Fragment {

	protected View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = getRootView(inflater, container, savedInstanceState);
			builderView(rootView);
		} else if (rootView.getParent() != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		return rootView;
	}

	public abstract View getRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	public abstract void builderView(View rootView);

	/**
	 * The host activity as a CoreActivity; null while the fragment is not attached.
	 */
	protected CoreActivity getAbstractActivity() {
		return (CoreActivity) getActivity();
	}
}
