/*
 * Renders the goods of an order being confirmed, one row per ShopBean with image, name,
 * introduction, price, quantity, weight and type. Rows use the layout id from the constructor and
 * cache their seven child views in a ViewHolder kept in the row's tag. Each getView call rewrites
 * every field, so a reused row never shows the previous item's data.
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
 * 确认订单里的商品列表，只显示不可编辑。The weight is stored without a unit, so "kg" is added
 * here, as Cart2OrderAdapter does.
 */
public class OrderInfoListAdapter extends BaseAdapter {
	/**
	 * The caller's list as given; getItem returns its ShopBean at the position directly.
	 */
	private List<ShopBean> list;
	private FinalBitmap finalBitmap;
	private LayoutInflater inflater;
	private int resourceId;

	public OrderInfoListAdapter(Context context, List<ShopBean> list, int resource) {
		this.list = list;
		this.finalBitmap = FinalBitmap.create(context.getApplicationContext());
		resourceId = resource;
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
		// Named view, but it is the row's ViewHolder, not an Android View.
		ViewHolder view;
		ShopBean shopbean = list.get(position);
		if (convertView == null) {
			view = new ViewHolder();
			convertView = inflater.inflate(resourceId, null);
			view.goods_image = (ImageView) convertView.findViewById(R.id.goods_image);
			view.goods_name = (TextView) convertView.findViewById(R.id.goods_name);
			view.goods_info = (TextView) convertView.findViewById(R.id.goods_info);
			view.goods_price = (TextView) convertView.findViewById(R.id.goods_price);
			view.goods_num = (TextView) convertView.findViewById(R.id.goods_num);
			view.goods_weight = (TextView) convertView.findViewById(R.id.goods_weight);
			view.goods_type = (TextView) convertView.findViewById(R.id.goods_type);
			convertView.setTag(view);
		} else {
			view = (ViewHolder) convertView.getTag();
		}
		finalBitmap.display(view.goods_image, shopbean.getShopImgUrl());
		view.goods_name.setText(shopbean.getShopName());
		view.goods_info.setText(shopbean.getShopIntroduction());
		// The buy price goes through TextUtil.getPrice and is then parsed as HTML, so any markup
		// getPrice returns is shown as styling rather than as text.
		view.goods_price.setText(Html.fromHtml(TextUtil.getPrice(shopbean.getShopBuyPrice())));
		// Quantity follows a literal X, e.g. a shop number of 3 shows as "X3".
		view.goods_num.setText("X" + shopbean.getShopNum());
		// The unit is appended here, e.g. a weight of 1.5 shows as "1.5kg".
		view.goods_weight.setText(shopbean.getWeight() + "kg");
		// 规格，OrderSetActivity不设置
		view.goods_type.setText(shopbean.getGoodsType() == null ? "" : shopbean.getGoodsType());
		return convertView;
	}

	/**
	 * A non-static inner class, so each holder keeps a reference to its enclosing adapter.
	 */
	private final class ViewHolder {
		public ImageView goods_image;
		public TextView goods_name;
		public TextView goods_info;
		public TextView goods_price;
		public TextView goods_num;
		public TextView goods_weight;
		public TextView goods_type;
	}
}
