/*
 * Shows the user's membership cards and coupons as rows of image, name and description, inflated
 * from the layout passed to the constructor. Recycled rows reuse a Holder stored in the view tag.
 * Every field is rewritten from the row's CardCoupon on each getView call, so a reused row never
 * keeps another entry's content.
 */
package app.privorix.cybergo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.privorix.cybergo.bean.CardCoupon;

import com.talrolor.go.jp.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 我的卡券列表：会员卡和优惠券，每行图片、名称和说明。The list is the caller's own, refilled in
 * place before notifyDataSetChanged.
 */
public class CardCouponAdapter extends BaseAdapter {
	/**
	 * The caller's list object itself; the adapter never adds to it or removes from it.
	 */
	private List<CardCoupon> list;
	private LayoutInflater inflater;
	private int resource;
	private FinalBitmap finalBitmap;

	public CardCouponAdapter(Context context, List<CardCoupon> list, int resource) {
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
		CardCoupon card = list.get(position);
		// First use of this row: inflate it without a parent and look up the three child views
		// once, storing them in a Holder attached to the row as its tag.
		if (null == convertView) {
			holder = new Holder();
			convertView = inflater.inflate(resource, null);
			holder.cardCouponImage = (ImageView) convertView.findViewById(R.id.cardCouponImage);
			holder.cardCouponName = (TextView) convertView.findViewById(R.id.cardCouponName);
			holder.cardCouponInfo = (TextView) convertView.findViewById(R.id.cardCouponInfo);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// getImage is already the full address
		finalBitmap.display(holder.cardCouponImage, card.getImage());
		// Name and description are set unconditionally, so a reused row never keeps the previous
		// entry's text; TextView shows a null value as empty text.
		holder.cardCouponName.setText(card.getName());
		holder.cardCouponInfo.setText(card.getInfo());
		return convertView;
	}

	private static class Holder {
		public ImageView cardCouponImage;
		public TextView cardCouponName;
		public TextView cardCouponInfo;
	}
}
