/*
 * Adapts a string array to a list of payment choices, where each row shows a label, an icon taken
 * from the same position of an icon array, and an optional discount badge. The icon array is
 * chosen once at construction from the current screen orientation, and one rebate value applies to
 * every row.
 */
package com.pelritec.sdk.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelritec.sdk.model.PelriTecBaseViewHolder;
import com.pelritec.sdk.utils.PelriTecResourceUtil;

public class PelriTecPaySwitchListAdapter extends BaseAdapter {

	private Context mContext;
	private String[] mList;
	/**
	 * Read by row position, so it must hold at least as many entries as mList.
	 */
	private TypedArray mIcons;
	private int rebate;

	public PelriTecPaySwitchListAdapter(Context context, String[] values,
			int rebate) {
		mContext = context;
		mList = values;
		this.rebate = rebate;
		Resources resources = context.getResources();
		// Orientation is read only here, so the icon set does not change if the adapter outlives a
		// rotation.
		int orientation = resources.getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mIcons = resources
					.obtainTypedArray(PelriTecResourceUtil.getArray(mContext,"ly_pay_switch_cp_land_icons"));
		} else {
			mIcons = resources
					.obtainTypedArray(PelriTecResourceUtil.getArray(mContext,"ly_pay_switch_cp_port_icons"));
		}
	}

	@Override
	public int getCount() {
		return mList.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PelriTecBaseViewHolder holder = PelriTecBaseViewHolder.get(mContext,
				convertView, parent, PelriTecResourceUtil.getLayout(mContext,"ly_pay_switch_list_item"),
				position);
		((TextView) holder.getView(PelriTecResourceUtil.getId(mContext,"ly_pay_type")))
				.setText(mList[position]);
		((ImageView) holder.getView(PelriTecResourceUtil.getId(mContext,"ly_pay_icon")))
				.setImageDrawable(mIcons.getDrawable(position));
		// Rebate is fixed per adapter, so every row takes the same branch and recycled views never
		// need their visibility restored. For example, a rebate of 8 shows 8 followed by the
		// discount suffix, while 0 hides the badge with GONE.
		if (rebate > 0) {
			((TextView) holder.getView(PelriTecResourceUtil.getId(mContext,"ly_pay_discount")))
					.setText(rebate + "折");
		} else {
			holder.getView(PelriTecResourceUtil.getId(mContext,"ly_pay_discount"))
					.setVisibility(View.GONE);
		}
		return holder.getConvertView();
	}

}
