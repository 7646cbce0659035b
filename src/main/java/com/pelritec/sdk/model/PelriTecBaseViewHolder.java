/*
 * Caches the child views of a list row so that recycled rows can be reused. When convertView is
 * null, get inflates a new row and stores the holder as the row's tag. Otherwise it returns the
 * holder read back from that tag, so any convertView passed in must have been created by this
 * class. getView looks up each id on the row once and then serves it from the SparseArray.
 */
package com.pelritec.sdk.model;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class PelriTecBaseViewHolder {
	private SparseArray<View> mViews;
	private View mConvertView;

	private PelriTecBaseViewHolder(Context context, ViewGroup parent, int layoutId,
								 int position) {
		this.mViews = new SparseArray<View>();
		// setTag
		this.mConvertView = LayoutInflater.from(context).inflate(layoutId,
				parent, false);
		this.mConvertView.setTag(this);
	}

	public static PelriTecBaseViewHolder get(Context context, View convertView,
										   ViewGroup parent, int layoutId, int position) {
		if (convertView == null)
			return new PelriTecBaseViewHolder(context, parent, layoutId,
					position);
		else
			return (PelriTecBaseViewHolder) convertView.getTag();
	}

	public View getView(int viewId) {
		View view = this.mViews.get(viewId);
		if (view == null) {
			view = this.mConvertView.findViewById(viewId);
			this.mViews.put(viewId, view);
		}
		return view;
	}

	public View getConvertView() {
		return this.mConvertView;
	}
}
