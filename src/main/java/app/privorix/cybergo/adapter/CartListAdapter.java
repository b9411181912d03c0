/*
 * Feeds a two-level shopping cart list. Groups come from the parent list of GoodsType, and each
 * group's rows are the GoodsCart list stored in map under that group's name. Group and row check
 * boxes write their state back into these shared beans and keep a group checked only while all its
 * rows are checked. They then recompute the outer select-all box and redraw. The isEdit flag, set
 * from outside, decides on each row bind whether the delete strip or the quantity and info lines
 * show, and the delete image opens a confirm dialog whose two buttons both close it.
 */
package app.privorix.cybergo.adapter;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.privorix.cybergo.bean.GoodsCart;
import app.privorix.cybergo.bean.GoodsType;
import app.privorix.cybergo.util.TextUtil;

import com.talrolor.go.jp.R;

import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

public class CartListAdapter extends BaseExpandableListAdapter {
	/**
	 * Groups in display order. Each name is also the key into map, so two groups with the same
	 * name would share one row list.
	 */
	List<GoodsType> parent = null;
	/**
	 * Rows per group, keyed by group name. Every group name needs an entry, because each lookup
	 * calls get on the returned list directly and a missing key gives null.
	 */
	Map<String, List<GoodsCart>> map = null;
	Context context;
	FinalBitmap fb;
	/**
	 * Read on every row bind. After changing it the caller must redraw, for example with
	 * notifyDataSetChanged, before shown rows switch layout.
	 */
	public boolean isEdit = false ;
	/**
	 * Outer check box owned by the screen; changeSellectAll sets it from the group states after
	 * every toggle.
	 */
	CheckBox select_all ;
	
	public CartListAdapter(List<GoodsType> parent, Map<String, List<GoodsCart>> map,Context context,CheckBox select_all) {
		this.select_all = select_all ;
		this.context = context;
		this.parent = parent;
		this.map = map;
		fb = FinalBitmap.create(context) ;
	}
	/**
	 * Assigned only by dialog; the view-building methods use their own local inflaters.
	 */
	private LayoutInflater inflater;
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		String key = parent.get(groupPosition).getName();
		return map.get(key).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are positions within a group, so two rows in different groups can share an id.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		GoodsType type = new GoodsType();
		String key = this.parent.get(groupPosition).getName();
		String goodsName = map.get(key).get(childPosition).getGoods().getGoodsName();
		ChilderHolder holder;
		// Views are inflated and looked up only for a new row; a recycled row brings its holder
		// back through its tag.
		if(convertView == null){
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.shop_cart_children_item, null);
 
			holder = new ChilderHolder();
			holder.goods_check= (CheckBox) convertView.findViewById(R.id.goods_check);
			holder.goods_image=(ImageView) convertView.findViewById(R.id.goods_image);
			holder.goods_name=(TextView) convertView.findViewById(R.id.goods_name);
			holder.goods_info=(TextView) convertView.findViewById(R.id.goods_info);
			holder.goods_price=(TextView) convertView.findViewById(R.id.goods_price);
			holder.goods_num=(TextView) convertView.findViewById(R.id.goods_num);
			holder.colleDeletelayout = (LinearLayout) convertView.findViewById(R.id.shopCarDeletelayout);
			holder.colleDeleteImage = (ImageView) convertView.findViewById(R.id.shopCarDeleteImage);
			holder.shop_linear = (LinearLayout)convertView.findViewById(R.id.shop_linear) ;
			convertView.setTag(holder);
		}else{
			// 取出holder
			holder = (ChilderHolder) convertView.getTag();
		}
		// A new listener is attached on every bind, so a recycled check box acts on the positions
		// of the row it now shows.
		holder.goods_check.setOnClickListener(new GoodsChangeListener(groupPosition,childPosition));
		// The box is set from the bean on every bind, so it shows model state rather than whatever
		// the recycled view held.
		holder.goods_check.setChecked(map.get(key).get(childPosition).isCheck());
		// 把数据显示，通过holder访问布局中的Item view
		holder.goods_name.setText(goodsName);
		fb.display(holder.goods_image, map.get(key).get(childPosition).getGoods().getGoodsThumbnail()) ;
		// TextUtil.getPrice output is parsed as HTML by Html.fromHtml before display.
		holder.goods_price.setText(Html.fromHtml("购买价："+TextUtil.getPrice(map.get(key).get(childPosition).getGoods().getGoodsPrice()))); 
		holder.goods_num.setText("数量："+map.get(key).get(childPosition).getGoods().getGoods_num());
		if(type.getTypeId() == 1 ||type.getTypeId() == 2){
			
		}else if(type.getTypeId() == 3){
			
		}
		holder.colleDeleteImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog() ;
			}
		});
		// Each branch sets all four views, so a recycled row never keeps the visibility of its
		// previous mode.
		if(isEdit){
			holder.colleDeletelayout.setVisibility(View.VISIBLE);
			holder.shop_linear.setVisibility(View.VISIBLE) ;
			holder.goods_num.setVisibility(View.GONE);
			holder.goods_info.setVisibility(View.GONE);
			if(type.getTypeId() == 1 ||type.getTypeId() == 2){
				
			}else if(type.getTypeId() == 3){
				
			}
		}else{
			holder.colleDeletelayout.setVisibility(View.GONE);
			holder.shop_linear.setVisibility(View.GONE) ;
			holder.goods_num.setVisibility(View.VISIBLE);
			holder.goods_info.setVisibility(View.VISIBLE);
		}
 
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
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		ParentHolder holder;
		if(convertView == null){
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.shop_cart_parent_item, null);
			holder = new ParentHolder();
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.parent_select);
			holder.textView = (TextView) convertView.findViewById(R.id.parent_textview);
 
			convertView.setTag(holder);
		}else {
			// 取出holder
			holder = (ParentHolder) convertView.getTag();
		}
		
		// As with rows, the listener is rebuilt per bind so the recycled box targets the current
		// group position.
		holder.checkBox.setOnClickListener(new TypeChangeListener(groupPosition));
		// 把数据显示，通过holder访问布局中的Item view
		holder.textView.setText(this.parent.get(groupPosition).getName());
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
	public class ParentHolder {
		public CheckBox checkBox;
		public TextView textView;
	}
 
	public class ChilderHolder {
		public CheckBox goods_check;
		public ImageView goods_image; 
		public TextView goods_name;
		public TextView goods_info;
		public TextView goods_price;
		public TextView goods_num;
		public LinearLayout colleDeletelayout;
		public LinearLayout shop_linear ;
		public ImageView colleDeleteImage;
	}
	
	/**
	 * Toggles a whole group: the group check flips and its new value is copied onto every row in
	 * it. For example, an unchecked group with rows [checked, unchecked] becomes checked with both
	 * rows checked.
	 */
	public class TypeChangeListener implements OnClickListener{
		private int position;
		public TypeChangeListener(int position){
			this.position=position;
		}
		@Override
		public void onClick(View v) {
			parent.get(position).setCheck(!parent.get(position).isCheck());
			String key = parent.get(position).getName();
			for(int i = 0; i< map.get(key).size(); i ++ ) {
				map.get(key).get(i).setCheck(parent.get(position).isCheck());
			}
			changeSellectAll();
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Toggles one row, then sets the group check to the AND of all its rows: it starts true and
	 * any unchecked row makes it false. With rows [checked, unchecked], tapping the second leaves
	 * both checked, so the group becomes checked.
	 */
	public class GoodsChangeListener implements OnClickListener{
		private int pPosition;
		private int cPosition;
		public GoodsChangeListener(int pPosition,int cPosition){
			this.pPosition=pPosition;
			this.cPosition=cPosition;
		}
		@Override
		public void onClick(View v) {
			String key = parent.get(pPosition).getName();
			map.get(key).get(cPosition).setCheck(!map.get(key).get(cPosition).isCheck());
			parent.get(pPosition).setCheck(true);
			for(int i = 0; i< map.get(key).size(); i ++ ) {
				
				if(!map.get(key).get(i).isCheck()){
					parent.get(pPosition).setCheck(false);
				}
				
			}
			// This must run after the group state is updated, because changeSellectAll reads only
			// the group checks.
			changeSellectAll();
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Builds the confirm dialog from the colledelpopupwindow layout and the cart delete prompt
	 * string.
	 */
	private void  dialog(){
		inflater = LayoutInflater.from(context) ;
		View dialog_layout = inflater.inflate(R.layout.colledelpopupwindow, null) ;
		AlertDialog.Builder builder = new Builder(context) ;
		builder.setView(dialog_layout) ; 
		final Dialog dialog = builder.create() ;
		TextView deletepopuptext = (TextView) dialog_layout.findViewById(R.id.deletepopuptext) ;
		deletepopuptext.setText(context.getResources().getString(R.string.shopcardeletepoptext));
		TextView delSuer = (TextView) dialog_layout.findViewById(R.id.queding) ;
		TextView delNo = (TextView) dialog_layout.findViewById(R.id.quxiao) ;
	    delSuer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss() ;
			}
		});
	    delNo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss() ;
			}
		});
		dialog.show(); 
	}
	
	/**
	 * Checks select_all only when every group is checked; with groups [checked, unchecked] it ends
	 * unchecked, and an empty group list leaves it checked.
	 */
	public void changeSellectAll() {
		select_all.setChecked(true);
		for(int i=0;i<parent.size();i++){
			if(!parent.get(i).isCheck()){
				select_all.setChecked(false) ;
			}
		}
	}
	
}
