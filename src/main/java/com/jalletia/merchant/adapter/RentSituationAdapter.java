/*
 * Binds rental records to list rows through a holder cached in each row's tag. Each row shows the
 * renter's name, the rent and return stores, the amount in yuan, and a duration computed from the
 * start and end times. Fields that arrive as the text "null" are shown as empty, and a "null"
 * amount is shown as zero.
 */
package com.jalletia.merchant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalletia.merchant.R;
import com.jalletia.merchant.info.RentSituationInfo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RentSituationAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<RentSituationInfo> lists;

	public RentSituationAdapter(Context context, List<RentSituationInfo> lists) {
		this.context = context;
		this.lists = lists;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder mHolder = null;
		// A fresh row inflates the layout and caches its views in a holder; a recycled row reads
		// the holder back from its tag.
		if (convertView == null) {
			mHolder = new Holder();
			convertView = inflater.inflate(R.layout.adapter_rent_situatiom_item, null);
			mHolder.rent_situatiom_item = (LinearLayout) convertView.findViewById(R.id.rent_situatiom_item);
			mHolder.situatiom_trueName = (TextView) convertView.findViewById(R.id.situatiom_trueName);
			mHolder.situatiom_time = (TextView) convertView.findViewById(R.id.situatiom_time);
			mHolder.situatiom_rentStore = (TextView) convertView.findViewById(R.id.situatiom_rentStore);
			mHolder.situatiom_returnSotre = (TextView) convertView.findViewById(R.id.situatiom_returnSotre);
			mHolder.situatiom_amount = (TextView) convertView.findViewById(R.id.situatiom_amount);
			convertView.setTag(mHolder);
		} else {
			mHolder = (Holder) convertView.getTag();
		}
		RentSituationInfo rentSituationInfo = lists.get(position);
		// A parse failure or missing time is caught below and empties the duration text, so a
		// recycled row does not keep the previous record's text.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date d1 = df.parse(rentSituationInfo.getEndTime());
			Date d2 = df.parse(rentSituationInfo.getStartTime());
			// The difference is end minus start in milliseconds. All three divisor products stay
			// below the int limit, since one day is 86,400,000 ms.
			long diff = d1.getTime() - d2.getTime();
			// For 98,400,000 ms (1 day 3 h 20 min), days is 1 and hours is 12,000,000 / 3,600,000
			// = 3, so the text is "1天3小时" and the minutes are dropped. For 5,400,000 ms, days is 0
			// and the text is "1小时30分". An end earlier than the start gives zero or negative days,
			// so it takes the hours-and-minutes branch with negative numbers.
			long days = diff / (1000 * 60 * 60 * 24);
			long hours = (diff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
			long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60);
			if (days > 0) {
				mHolder.situatiom_time.setText("" + days + "天" + hours + "小时");
			} else {
				mHolder.situatiom_time.setText("" + hours + "小时" + minutes + "分");
			}
		} catch (Exception e) {
			mHolder.situatiom_time.setText("");
		}
		// Each text field set on every row clears what a recycled row showed before, with "null"
		// becoming empty.
		if (rentSituationInfo.getTrueName().equals("null")) {
			mHolder.situatiom_trueName.setText("");
		} else {
			mHolder.situatiom_trueName.setText(rentSituationInfo.getTrueName());
		}
		if (rentSituationInfo.getRentStore().equals("null")) {
			mHolder.situatiom_rentStore.setText("");
		} else {
			mHolder.situatiom_rentStore.setText(rentSituationInfo.getRentStore());
		}
		if (rentSituationInfo.getReturnSotre().equals("null")) {
			mHolder.situatiom_returnSotre.setText("");
		} else {
			mHolder.situatiom_returnSotre.setText(rentSituationInfo.getReturnSotre());
		}
		// A "null" amount shows "¥0.00元". Any other amount is wrapped unchanged, so "12.5" shows
		// "¥12.5元" without rounding to two decimals.
		if (rentSituationInfo.getAmount().equals("null")) {
			mHolder.situatiom_amount.setText("¥0.00元");
		} else {
			mHolder.situatiom_amount.setText("¥" + rentSituationInfo.getAmount() + "元");
		}
		return convertView;
	}

	/**
	 * Caches one row's views so that rows reused by the list skip the findViewById lookups.
	 */
	private static class Holder {
		LinearLayout rent_situatiom_item;
		TextView situatiom_trueName;
		TextView situatiom_time;
		TextView situatiom_rentStore;
		TextView situatiom_returnSotre;
		TextView situatiom_amount;
	}
}
