/*
 * Binds cart rows (ShopBean) to a list view and keeps checkList, which holds one selected flag per
 * row at the same index. After every change, getPrice uses checkList to rebuild shopIdList, the
 * total in all_price and the select_all box. A row checkbox click goes through CheckOnClick, which
 * writes the new state to the bean and to checkList and then recomputes. A delete icon click
 * stores its row in pos and opens dialog(). Confirming freezes pos into delPos and sends the
 * request with handler, and message 25 on handler calls delete() to drop that row from both lists.
 */
package app.privorix.cybergo.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.privorix.cybergo.bean.ShopBean;
import app.privorix.cybergo.util.CollectionPraise;
import app.privorix.cybergo.util.TextUtil;

import com.talrolor.go.jp.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * The anonymous Handler subclass below holds a reference to this adapter, which lint reports; this
 * annotation silences that check.
 */
@SuppressLint("HandlerLeak")
public class ShopCartAdapter extends BaseAdapter {
	/**
	 * Index of the row whose delete dialog was opened last. The confirm button copies it to delPos.
	 */
	private int pos = 0;
	/** 已确认删除、等待回复的那一行 */
	private int delPos = 0;
	/**
	 * Built with no looper argument, so it is tied to the thread that creates the adapter and
	 * handleMessage runs there; deleteCart receives it as the target for the reply.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// result of deleting a cart item
			case 25:
				// msg.obj must be a String, and it is shown as given.
				Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT)
						.show();
				delete.delete();
				break;

			default:
				break;
			}
		}
	};
	private List<ShopBean> list;
	private FinalBitmap finalBitmap;
	private LayoutInflater inflater;
	private int resourceId;
	private TextView all_price;
	private Context context;
	/**
	 * Positions in list of the checked rows, not shop ids; every getPrice call rebuilds it from
	 * checkList.
	 */
	public List<Integer> shopIdList;
	/**
	 * Must grow and shrink with list at the same indexes, as delete() does, or getPrice reads the
	 * wrong rows.
	 */
	public List<Boolean> checkList;
	private CheckBox select_all;
	private CollectionPraise collectionPraise;
	/**
	 * Replaced on every getView call. Using the latest instance is fine because delete() works
	 * from delPos, not from its own position.
	 */
	DeleteOnClick delete;

	public ShopCartAdapter(Context context, List<ShopBean> list, int resource,
			TextView all_price, CheckBox select_all) {
		super();
		collectionPraise = new CollectionPraise(context);
		this.list = list;
		this.context = context;
		this.all_price = all_price;
		this.finalBitmap = FinalBitmap.create(context.getApplicationContext());
		this.select_all = select_all;
		resourceId = resource;
		shopIdList = new ArrayList<Integer>();
		checkList = new ArrayList<Boolean>();
		inflater = LayoutInflater.from(context);
		// Each row starts checked or not as its ShopBean.isSelect() holds.
		for (int i = 0; i < list.size(); i++) {
			checkList.add(list.get(i).isSelect());
		}
		// 已选的行一开始就计入总价和 shopIdList
		if (checkList.contains(true)) {
			// When no row starts checked this is skipped, so all_price and select_all keep
			// whatever they showed before the adapter was built.
			getPrice();
		}
		Log.e("checkList.size()", checkList.size() + "");
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position)

	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder view = null;
		ShopBean shopbean = list.get(position);
		if (convertView == null) {
			view = new ViewHolder();
			convertView = inflater.inflate(resourceId, null);
			view.deleteCart = (ImageView) convertView
					.findViewById(R.id.deleteCart);
			view.goods_check = (CheckBox) convertView
					.findViewById(R.id.goods_check);
			view.goods_image = (ImageView) convertView
					.findViewById(R.id.goods_image);
			view.goods_name = (TextView) convertView
					.findViewById(R.id.goods_name);
			view.goods_info = (TextView) convertView
					.findViewById(R.id.goods_info);
			view.goods_price = (TextView) convertView
					.findViewById(R.id.goods_price);
			view.goods_num = (TextView) convertView.findViewById(R.id.goods_num);
			view.goods_weight = (TextView) convertView
					.findViewById(R.id.goods_weight);
			view.price_title = (TextView) convertView
					.findViewById(R.id.price_title);
			convertView.setTag(view);
		} else {
			view = (ViewHolder) convertView.getTag();
		}
		if (shopbean.isEdit()) {
			view.deleteCart.setVisibility(View.VISIBLE);
		} else {
			view.deleteCart.setVisibility(View.GONE);
		}
		view.goods_check.setTag(shopbean.isSelect());
		// A new listener per bind captures this position, so a recycled row view acts on the row
		// it now shows.
		view.goods_check.setOnClickListener(new CheckOnClick(position,
				view.goods_check));
		view.deleteCart.setTag(shopbean.isEdit());
		delete = new DeleteOnClick(position, view.deleteCart);
		view.deleteCart.setOnClickListener(delete);
		finalBitmap.display(view.goods_image, shopbean.getShopImgUrl());
		// The checkbox reacts through a click listener, not a checked-change listener, so setting
		// the state here does not run CheckOnClick.
		view.goods_check.setChecked(shopbean.isSelect());
		view.goods_name.setText(shopbean.getShopName());
		view.goods_info.setText(shopbean.getShopIntroduction());
		view.goods_price.setText(Html.fromHtml(TextUtil.getPrice(shopbean
				.getShopBuyPrice())));
		// The quantity gets a plus sign, so a count of 3 reads "+3".
		view.goods_num.setText("+" + shopbean.getShopNum());
		view.goods_weight.setText(shopbean.getWeight());
		view.price_title.setText(shopbean.getPriceTitle());
		return convertView;
	}

	/**
	 * Rebuilds shopIdList from checkList, then sums price times quantity over those rows; each
	 * getShopBuyPrice must parse as a double or parseDouble throws. Example: checked rows at
	 * "12.5" × 2 and "3" × 1 give 25.0 + 3.0 = 28.0, passed to TextUtil.getPrice as "28.0".
	 */
	public void getPrice() {
		shopIdList.clear();
		for (int i = 0; i < checkList.size(); i++) {
			if (checkList.get(i)) {
				shopIdList.add(i);
			}
		}
		double price = 0;
		for (int j = 0; j < shopIdList.size(); j++) {
			price += (Double.parseDouble(list.get(shopIdList.get(j))
					.getShopBuyPrice()) * list.get(shopIdList.get(j))
					.getShopNum());
		}
		// select_all is ticked only when every row is checked; with an empty list 0 equals 0, so
		// it is ticked and the total is built from "0.0".
		if (shopIdList.size() == list.size()) {
			select_all.setChecked(true);
		} else {
			select_all.setChecked(false);
		}
		all_price.setText(Html.fromHtml(TextUtil.getPrice(price + "")));
	}

	private final class ViewHolder {
		public CheckBox goods_check;
		public ImageView goods_image;
		public TextView goods_name;
		public TextView goods_info;
		public TextView goods_price;
		public TextView goods_num;
		public TextView goods_weight;
		public TextView price_title;
		public ImageView deleteCart;
	}

	/**
	 * Shows a confirm dialog for the row in pos; only the confirm button sends the delete request,
	 * and cancel just closes it.
	 */
	private void dialog() {
		View mview = inflater.inflate(R.layout.colledelpopupwindow, null);
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
		mBuilder.setView(mview);
		final Dialog dialog = mBuilder.create();
		TextView deletepopuptext = (TextView) mview
				.findViewById(R.id.deletepopuptext);
		deletepopuptext.setText(context.getResources().getString(R.string.shopcardeletepoptext));
		TextView delSuer = (TextView) mview.findViewById(R.id.queding);
		TextView delNo = (TextView) mview.findViewById(R.id.quxiao);
		delSuer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Freezing the row here means a later delete icon click, which overwrites pos,
				// does not change which row the reply removes.
				delPos = pos;
				collectionPraise.deleteCart(
						list.get(pos).getShopId(), handler);
				dialog.dismiss();
			}
		});
		delNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public final class CheckOnClick implements View.OnClickListener {
		private int position;
		private CheckBox goods_check;

		public CheckOnClick(int position, CheckBox goods_check) {
			super();
			this.position = position;
			this.goods_check = goods_check;
		}

		@Override
		public void onClick(View arg0) {
			// A CheckBox toggles itself before calling its click listener, so isChecked already
			// gives the new state.
			list.get(position).setSelect(goods_check.isChecked());
			checkList.set(position, goods_check.isChecked());
			notifyDataSetChanged();
			getPrice();
		}
	}

	private class DeleteOnClick implements View.OnClickListener {
		private int position;

		public DeleteOnClick(int position, ImageView deleteCart) {
			super();
			this.position = position;
		}

		@Override
		public void onClick(View arg0) {
			// Only records the row; nothing is removed until the dialog is confirmed and the reply
			// arrives.
			pos = position;
			dialog();
		}

		public void delete() {
			// Removing the same index from list and checkList keeps them aligned before getPrice
			// rebuilds the total.
			list.remove(delPos);
			checkList.remove(delPos);
			notifyDataSetChanged();
			getPrice();
		}
	}
}
