/*
 * Binds daily-purchase goods to rows showing photo, name, purchase price and, when the item has
 * one, market price. Rows come from the constructor's layout and reuse a Holder in the view tag.
 * Because rows are reused, the market price view's visibility is set on every call, not only when
 * it is first inflated.
 */
package app.privorix.cybergo.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.privorix.cybergo.bean.ShopBean;
import app.privorix.cybergo.util.TextUtil;

import com.talrolor.go.jp.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 每日一购商品列表，每行图片、名称、购买价和市场价。The list is the caller's own, so pages
 * appended to it show after notifyDataSetChanged. Clicks are handled by the activity.
 */
public class ShopAdapter extends BaseAdapter {
	/**
	 * The caller's list object, not a copy; getCount and getView read it on each call.
	 */
	private List<ShopBean> list;
	private FinalBitmap finalBitmap;
	private int resource;
	private LayoutInflater inflater;

	public ShopAdapter(Context context, List<ShopBean> list, int resource) {
		this.list = list;
		this.resource = resource;
		finalBitmap = FinalBitmap.create(context.getApplicationContext());
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShopBean bean = list.get(position);
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(resource, null);
			holder.dayShop_photo = (ImageView) convertView.findViewById(R.id.dayShop_photo);
			holder.dayShop_name = (TextView) convertView.findViewById(R.id.dayShop_name);
			holder.dayShop_buyPrice = (TextView) convertView.findViewById(R.id.dayShop_buyPrice);
			holder.dayShop_price = (TextView) convertView.findViewById(R.id.dayShop_price);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		finalBitmap.display(holder.dayShop_photo, bean.getShopImgUrl());
		holder.dayShop_name.setText(bean.getShopName());
		// The purchase price is formatted by TextUtil.getPrice and parsed as HTML before being
		// shown.
		holder.dayShop_buyPrice.setText(Html.fromHtml(TextUtil.getPrice(bean.getShopBuyPrice())));
		// 列表接口不返回市场价，没有时不显示
		if (bean.getShopPrice() != null && !bean.getShopPrice().equals("")) {
			// Made visible explicitly because a recycled row may come from an item whose market
			// price was hidden.
			holder.dayShop_price.setVisibility(View.VISIBLE);
			holder.dayShop_price.setText(Html.fromHtml(TextUtil.getPrice(bean.getShopPrice())));
		} else {
			holder.dayShop_price.setVisibility(View.GONE);
		}
		return convertView;
	}

	private static class Holder {
		public ImageView dayShop_photo;
		public TextView dayShop_name;
		public TextView dayShop_buyPrice;
		public TextView dayShop_price;
	}
}
