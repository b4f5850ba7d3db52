/*
 * Binds a list of income and expense records to rows in a list view, caching each row's views in a
 * holder stored in the row's tag. Each record's type code picks the row icon and the amount
 * colour, and decides whether the order label and order number are shown. Description, signed
 * amount and date are set for every row after the type branch. The list passed in is held by
 * reference, so callers must call notifyDataSetChanged() after they change it.
 */
package com.jalletia.merchant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalletia.merchant.R;
import com.jalletia.merchant.info.IncomeDetailsInfo;

import java.util.List;

/**
 * 
* @ClassName: IncomeDetailsAdapter
* @Description: 收支明细Adapter
 */
public class IncomeDetailsAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private List<IncomeDetailsInfo> lists;
	private Context context;

	/**
	 * The context is kept to resolve colour resources for each row in getView.
	 */
	public IncomeDetailsAdapter(Context context, List<IncomeDetailsInfo> lists) {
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
		// The row ID is just the position, so it does not follow a record once the list is
		// reordered.
		return position;
	}

	/**
	 * Rows are recycled, so the order fields, icon and amount color are first set back to the
	 * layout's defaults; each type branch then sets its own.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder mHolder = null;
		// Only a fresh row inflates the layout and looks up its views. A recycled row reuses the
		// holder found in its tag.
		if (convertView == null) {
			mHolder = new Holder();
			convertView = inflater.inflate(R.layout.adapter_income_details_item, null);
			mHolder.income_details_img = (ImageView) convertView.findViewById(R.id.income_details_img);
			mHolder.income_details_type = (TextView) convertView.findViewById(R.id.income_details_type);
			mHolder.income_details_order = (TextView) convertView.findViewById(R.id.income_details_order);
			mHolder.income_details_orderNo = (TextView) convertView.findViewById(R.id.income_details_orderNo);
			mHolder.income_details_amount = (TextView) convertView.findViewById(R.id.income_details_amount);
			mHolder.income_details_createdDate = (TextView) convertView.findViewById(R.id.income_details_createdDate);
			convertView.setTag(mHolder);
		} else {
			mHolder = (Holder) convertView.getTag();
		}
		IncomeDetailsInfo incomeDetailsInfo = lists.get(position);
		// Any type not matched below, such as "6", keeps these defaults: order fields visible with
		// an empty number, the home icon and the title colour.
		mHolder.income_details_orderNo.setText("");
		mHolder.income_details_order.setVisibility(View.VISIBLE);
		mHolder.income_details_orderNo.setVisibility(View.VISIBLE);
		mHolder.income_details_img.setImageResource(R.mipmap.shop_rechange_home);
		mHolder.income_details_amount.setTextColor(context.getResources().getColor(R.color.title));
		// The literal text "null" marks a missing type, and such a row keeps the defaults. The
		// type text cleared here is overwritten with the description further down.
		if (incomeDetailsInfo.getType().equals("null")) {
			mHolder.income_details_type.setText("");
		} else {
			// Types 0, 1, 2 and 5 all show the order number in the title colour. They differ only
			// in icon: 0 and 5 use the home icon, 1 the bank-card icon and 2 the income icon.
			if (incomeDetailsInfo.getType().equals("0")) {
				mHolder.income_details_orderNo.setText(incomeDetailsInfo.getOrderNo());
				mHolder.income_details_order.setVisibility(View.VISIBLE);
				mHolder.income_details_orderNo.setVisibility(View.VISIBLE);
				mHolder.income_details_img.setImageResource(R.mipmap.shop_rechange_home);
				mHolder.income_details_amount.setTextColor(context.getResources().getColor(R.color.title));
			} else if(incomeDetailsInfo.getType().equals("1")) {
				mHolder.income_details_orderNo.setText(incomeDetailsInfo.getOrderNo());
				mHolder.income_details_order.setVisibility(View.VISIBLE);
				mHolder.income_details_orderNo.setVisibility(View.VISIBLE);
				mHolder.income_details_img.setImageResource(R.mipmap.shopper_balance_bankcard);
				mHolder.income_details_amount.setTextColor(context.getResources().getColor(R.color.title));
			}else if(incomeDetailsInfo.getType().equals("2")) {
				mHolder.income_details_orderNo.setText(incomeDetailsInfo.getOrderNo());
				mHolder.income_details_order.setVisibility(View.VISIBLE);
				mHolder.income_details_orderNo.setVisibility(View.VISIBLE);
				mHolder.income_details_img.setImageResource(R.mipmap.shop_rechange_income);
				mHolder.income_details_amount.setTextColor(context.getResources().getColor(R.color.title));
			}else if(incomeDetailsInfo.getType().equals("3")) {//3、4不显示订单信息
				mHolder.income_details_order.setVisibility(View.GONE);
				mHolder.income_details_orderNo.setVisibility(View.GONE);
				mHolder.income_details_amount.setTextColor(context.getResources().getColor(R.color.wire));
				mHolder.income_details_img.setImageResource(R.mipmap.shopper_balance_deposit);
			}else if (incomeDetailsInfo.getType().equals("4")) {
				mHolder.income_details_amount.setTextColor(context.getResources().getColor(R.color.wire));
				mHolder.income_details_order.setVisibility(View.GONE);
				mHolder.income_details_orderNo.setVisibility(View.GONE);
				mHolder.income_details_img.setImageResource(R.mipmap.shop_rechange_home);
			}else if(incomeDetailsInfo.getType().equals("5")) {
				mHolder.income_details_order.setVisibility(View.VISIBLE);
				mHolder.income_details_orderNo.setVisibility(View.VISIBLE);
				mHolder.income_details_orderNo.setText(incomeDetailsInfo.getOrderNo());
				mHolder.income_details_img.setImageResource(R.mipmap.shop_rechange_home);
				mHolder.income_details_amount.setTextColor(context.getResources().getColor(R.color.title));
			}
		}
		mHolder.income_details_type.setText(incomeDetailsInfo.getDescription());
		// The amount string is parsed only to pick the sign. For example, "12.50" shows "+12.50",
		// "0" shows "+0" and "-3" shows "-3". Text that is not a number, such as "null", throws
		// NumberFormatException out of getView.
		if (Double.parseDouble(incomeDetailsInfo.getAmount()) >= 0) {
			mHolder.income_details_amount.setText("+" + incomeDetailsInfo.getAmount());
		} else {
			mHolder.income_details_amount.setText(incomeDetailsInfo.getAmount());
		}
		mHolder.income_details_createdDate.setText(incomeDetailsInfo.getCreatedDate());
		return convertView;
	}

	/**
	 * Holds one row's views so that recycled rows skip the findViewById lookups.
	 */
	private static class Holder {
		ImageView income_details_img;
		TextView income_details_type;
		TextView income_details_order;
		TextView income_details_orderNo;
		TextView income_details_amount;
		TextView income_details_createdDate;
	}
}
