/*
 * Drives an expandable checkout list in which each group is a goods category with a checkbox and
 * each child is a product row showing image, name, description, weight, price and quantity.
 * Children are looked up in the map by the group's name, so the group list and the map must agree
 * on names. Ticking a group checkbox toggles that GoodsType's check flag, recomputes the screen's
 * select-all box and redraws the list. Views at both levels are inflated once and reused through
 * holder objects stored in their tags.
 */
package app.privorix.cybergo.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.privorix.cybergo.bean.GoodsType;
import app.privorix.cybergo.bean.ShopBean;
import app.privorix.cybergo.util.TextUtil;

import com.talrolor.go.jp.R;

import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

public class Cart2OrderAdapter extends BaseExpandableListAdapter {
	List<GoodsType> parent = null;
	Map<String, List<ShopBean>> map = null;
	Context context;
	FinalBitmap fb;
	/**
	 * Checkbox owned by the screen; this adapter only writes its checked state, through
	 * changeSellectAll.
	 */
	CheckBox select_all;

	public Cart2OrderAdapter(List<GoodsType> parent, Map<String, List<ShopBean>> map, Context context,
			CheckBox select_all) {
		this.select_all = select_all;
		this.context = context;
		this.parent = parent;
		this.map = map;

		fb = FinalBitmap.create(context);

	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		String key = parent.get(groupPosition).getName();
		// A group whose name has no entry in the map makes get return null here, so every group
		// name needs a list in the map.
		return map.get(key).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {

		String key = this.parent.get(groupPosition).getName();
		ShopBean bean = map.get(key).get(childPosition);
		ChilderHolder childerHolder;

		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.shop_cart_children_item, null);
			childerHolder = new ChilderHolder();

			childerHolder.goods_image = (ImageView) convertView.findViewById(R.id.goods_image);
			childerHolder.goods_name = (TextView) convertView.findViewById(R.id.goods_name);
			childerHolder.goods_info = (TextView) convertView.findViewById(R.id.goods_info);
			childerHolder.goods_price = (TextView) convertView.findViewById(R.id.goods_price);
			childerHolder.goods_num = (TextView) convertView.findViewById(R.id.goods_num);
			childerHolder.goode_weight = (TextView) convertView.findViewById(R.id.goods_weight);
			convertView.setTag(childerHolder);
		} else {
			childerHolder = (ChilderHolder) convertView.getTag();
		}

		fb.display(childerHolder.goods_image, bean.getShopImgUrl());
		childerHolder.goods_name.setText(bean.getShopName());
		childerHolder.goods_info.setText(bean.getShopIntroduction());
		// Weight gets a fixed "kg" suffix and the quantity an "X" prefix, so three items read
		// "X3".
		childerHolder.goode_weight.setText(bean.getWeight() + "kg");
		// The string from TextUtil.getPrice is parsed as HTML, so any tags in it render as
		// styling.
		childerHolder.goods_price.setText(Html.fromHtml(TextUtil.getPrice(bean.getShopBuyPrice())));
		childerHolder.goods_num.setText("X" + bean.getShopNum());

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		String key = parent.get(groupPosition).getName();
		return map.get(key).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return parent.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return parent.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		ParentHolder holder;
		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = layoutInflater.inflate(R.layout.shop_cart_parent_item, null);
			holder = new ParentHolder();
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.parent_select);
			holder.textView = (TextView) convertView.findViewById(R.id.parent_textview);
			convertView.setTag(holder);
		} else {
			holder = (ParentHolder) convertView.getTag();
		}
		// A new listener is attached on each bind, so a recycled checkbox toggles the group now
		// shown and not the one it was first built for.
		holder.checkBox.setOnClickListener(new TypeChangeListener(groupPosition));

		holder.textView.setText(this.parent.get(groupPosition).getName());
		// The checked state is read from the GoodsType on every bind, which keeps recycled group
		// rows in step with the data.
		holder.checkBox.setChecked(this.parent.get(groupPosition).isCheck());
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Sets the box checked, then clears it if any group is unchecked; with no groups at all it
	 * stays checked, and with groups [true, false] it ends up unchecked.
	 */
	public void changeSellectAll() {

		select_all.setChecked(true);

		for (int i = 0; i < this.parent.size(); i++) {
			if (this.parent.get(i).isCheck() == false) {
				select_all.setChecked(false);
			}
		}
	}

	public class ParentHolder {
		public CheckBox checkBox;
		public TextView textView;
	}

	public class ChilderHolder {

		public ImageView goods_image;
		public TextView goods_name;
		public TextView goods_info;
		public TextView goode_weight;
		public TextView goods_price;
		public TextView goods_num;
	}

	public class TypeChangeListener implements View.OnClickListener {
		private int position;

		public TypeChangeListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View arg0) {
			// The flag is flipped first so changeSellectAll sees the new value, then
			// notifyDataSetChanged rebinds every row with it.
			parent.get(position).setCheck(!parent.get(position).isCheck());
			changeSellectAll();
			notifyDataSetChanged();
		}

	}

	public class GoodsChangeListener implements View.OnClickListener {
		private int pPosition, cPosition;

		public GoodsChangeListener(int pPostion, int cPosition) {
			this.pPosition = pPostion;
			this.cPosition = cPosition;
		}

		@Override
		public void onClick(View arg0) {

		}

	}

}
