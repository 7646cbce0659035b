/*
 * Adapts either a list of payment objects or a plain string array to a list view, one text row per
 * entry. The constructor used decides the source, and every accessor checks the payment list first
 * and falls back to the array.
 */
package com.pelritec.sdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelritec.sdk.model.PelriTecBaseViewHolder;
import com.pelritec.sdk.model.PelriTecPayment;
import com.pelritec.sdk.utils.PelriTecResourceUtil;

import java.util.List;

public class PelriTecPayListAdapter extends BaseAdapter {

	private Context mContext;
	private String[] mList;
	private List<PelriTecPayment> payments;


	public PelriTecPayListAdapter(Context context, List<PelriTecPayment> payments) {
		mContext = context;
		this.payments = payments;
	}

	public PelriTecPayListAdapter(Context context, String[] values) {
		mContext = context;
		mList = values;
	}

	@Override
	public int getCount() {
		// The string-array constructor leaves payments null, so the array's length is used; one of
		// the two sources must be non-null.
		return payments != null ? payments.size() : mList.length;
	}

	@Override
	public Object getItem(int position) {
		return payments != null ? payments.get(position) : mList[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled through the view holder, and the layout and label ids are looked up by
		// resource name at run time.
		PelriTecBaseViewHolder holder = PelriTecBaseViewHolder.get(mContext,
				convertView, parent,
				PelriTecResourceUtil.getLayout(mContext,"ly_pay_list_item"), position);
		((TextView) holder.getView(PelriTecResourceUtil.getId(mContext,"ly_pay_type")))
				.setText(payments != null ? payments.get(position).getName() : mList[position]);
		return holder.getConvertView();
	}

}
