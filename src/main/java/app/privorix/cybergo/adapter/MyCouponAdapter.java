/*
 * Shows the user's coupons as image rows, and a text-only message row for a placeholder bean whose
 * id is -1. Rows come from the constructor's layout and reuse a Holder from the view tag, and
 * getView chooses per row which of the two views is visible.
 */
package app.privorix.cybergo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.privorix.cybergo.bean.MyCouponBean;

import com.talrolor.go.jp.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 我的优惠券列表。An id of -1 marks a placeholder row that shows only the couponName text.
 * The list is the caller's own, refilled in place before notifyDataSetChanged.
 */
public class MyCouponAdapter extends BaseAdapter {
	/**
	 * The caller's list object; refilling it changes what the adapter shows once
	 * notifyDataSetChanged runs.
	 */
	private List<MyCouponBean> list;
	private LayoutInflater inflater;
	private int resource;
	private FinalBitmap finalBitmap;

	public MyCouponAdapter(Context context, List<MyCouponBean> list, int resource) {
		this.resource = resource;
		finalBitmap = FinalBitmap.create(context.getApplicationContext());
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		MyCouponBean coupon = list.get(position);
		if (null == convertView) {
			holder = new Holder();
			convertView = inflater.inflate(resource, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageview);
			holder.havaCard = (TextView) convertView.findViewById(R.id.hava_card);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// The -1 test matches MyCouponBean's starting id, so a bean whose id was never set is also
		// shown as a placeholder.
		if (coupon.getId() == -1) {
			// 没有优惠券时只显示提示文字
			holder.havaCard.setVisibility(View.VISIBLE);
			holder.havaCard.setText(coupon.getCouponName());
		} else {
			// Hidden again for real coupons because a recycled row may come from a placeholder
			// row, where the text was made visible.
			holder.havaCard.setVisibility(View.GONE);
			finalBitmap.display(holder.imageView, coupon.getImageUrl());
		}
		return convertView;
	}

	private static class Holder {
		public ImageView imageView;
		public TextView havaCard;
	}
}
