/*
 * Shows the user's shopping cart as an expandable list with per-group and select-all checkboxes.
 * On creation the views are bound, and initData posts the user id to the cart service while a
 * progress dialog shows. The result callback hands the reply to getData, which fills parent and
 * map with GoodsType groups and their GoodsCart rows and attaches a CartListAdapter over those
 * same lists. SelectAll changes check flags in the shared lists and then asks the adapter to
 * redraw. The title button toggles edit mode, and the bottom button gathers the checked row ids
 * per group into goodsSelect.
 */
package app.privorix.cybergo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import app.privorix.cybergo.adapter.CartListAdapter;
import app.privorix.cybergo.bean.Goods;
import app.privorix.cybergo.bean.GoodsCart;
import app.privorix.cybergo.bean.GoodsType;
import app.privorix.cybergo.net.HttpRequest;
import app.privorix.cybergo.util.CyberGoCanst;
import app.privorix.cybergo.util.CyberGoUtil;
import app.privorix.cybergo.util.JsonUtil;

import com.talrolor.go.jp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopCartActivity extends Activity implements View.OnClickListener
{

	private ExpandableListView mainlistview = null;
	/**
	 * Groups shown by the list. initData replaces it with a fresh empty list, and it is shared
	 * with the adapter rather than copied here.
	 */
	private List<GoodsType> parent = null;
	/**
	 * Rows of each group, keyed by the group's name. Every entry in parent needs its name as a key
	 * here, or the loops in SelectAll and whoIsSelect call size() on a null list.
	 */
	private Map<String, List<GoodsCart>> map = null;
	private CheckBox select_all;
	private CartListAdapter adapter;
	private TextView title_right, title_center, cart_to_pay;
	private boolean isEdit;// 是否删除商品
	private ImageView title_left;
	private CyberGoUtil cyberGoUtil;
	/**
	 * Filled by whoIsSelect, mapping a group's type id to the ids of its checked rows. Each call
	 * overwrites the entry for every current group, and no entry is ever removed.
	 */
	private HashMap<Integer, List<String>> goodsSelect;

	/**
	 * Callback for the cart request. Success goes to getData, which closes the dialog itself.
	 * Failure only closes the dialog, and progress updates are ignored.
	 */
	HttpRequest.Result result = new HttpRequest.Result() {

		@Override
		public void successResult(String objStr) {
			getData(objStr);
		}

		@Override
		public void loadResult(String objStr) {

		}

		@Override
		public void failResult(String objStr) {
			cyberGoUtil.stopProgressDialog();
		}
	};

	@SuppressLint("UseSparseArrays")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_layout);
		initView();
	}

	/**
	 * 初始化UI
	 */
	private void initView() {

		// Starts in pay mode to match the edit and pay labels set below. changeStatus flips the
		// flag and both labels together.
		isEdit = false;

		cyberGoUtil = new CyberGoUtil(this);
		goodsSelect = new HashMap<Integer, List<String>>();
		title_left = (ImageView) findViewById(R.id.title_left);
		title_right = (TextView) findViewById(R.id.title_right);
		title_center = (TextView) findViewById(R.id.title_center);
		title_center.setText(getResources().getString(R.string.myShop));
		cart_to_pay = (TextView) findViewById(R.id.cart_to_pay);
		mainlistview = (ExpandableListView) findViewById(R.id.cart_main_expandablelistview);
		select_all = (CheckBox) findViewById(R.id.cart_check_all);
		mainlistview.setGroupIndicator(null);
		cart_to_pay.setText(getResources().getString(R.string.wifiPay));
		// initData runs before the listeners are attached, so parent and map are already non-null
		// by the time SelectAll can be clicked.
		initData();

		title_right.setText(getResources().getString(R.string.title_edit));

		select_all.setOnClickListener(new SelectAll());
		cart_to_pay.setOnClickListener(this);
		title_left.setOnClickListener(this);
		title_right.setOnClickListener(this);
	}

	/**
	 * 收集每个分类中选中商品的id
	 */
	private void whoIsSelect() {
		// Each group gets a new list, so a group with nothing checked maps to an empty list. For
		// example, type id 1 with only its second row checked gives {1=[that row's id]}.
		for (int i = 0; i < parent.size(); i++) {
			List<String> ids = new ArrayList<String>();
			List<String> nums = new ArrayList<String>();
			List<String> price = new ArrayList<String>();
			for (int j = 0; j < map.get(parent.get(i).getName()).size(); j++) {
				if (map.get(parent.get(i).getName()).get(j).isCheck()) {
					ids.add(map.get(parent.get(i).getName()).get(j).getGoods()
							.getId());
					nums.add(map.get(parent.get(i).getName()).get(j).getGoods()
							.getGoods_num());
					price.add(map.get(parent.get(i).getName()).get(j).getGoods()
							.getGoodsPrice());
				}
			}
			goodsSelect.put(parent.get(i).getTypeId(), ids);
		}
		Log.e("goodsSelect", goodsSelect.toString());
	}

	public class SelectAll implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			// The select-all box's state after the click is copied to every group flag and every
			// row flag.
			for (int i = 0; i < parent.size(); i++) {
				parent.get(i).setCheck(select_all.isChecked());
				for (int j = 0; j < map.get(parent.get(i).getName()).size(); j++) {
					map.get(parent.get(i).getName()).get(j)
							.setCheck(select_all.isChecked());
				}
			}
			// 数据还没加载好时先建一个空的adapter
			if (adapter == null) {
				adapter = new CartListAdapter(parent, map, ShopCartActivity.this, select_all);
				mainlistview.setAdapter(adapter);
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 请求购物车数据
	 */
	public void initData() {

		cyberGoUtil.startProgressDialogCancel(getResources().getString(
				R.string.network));

		parent = new ArrayList<GoodsType>();
		map = new HashMap<String, List<GoodsCart>>();

		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("user_id", String.valueOf(CyberGoCanst.userId));
		HttpRequest.httpPost(result,
				getResources().getString(R.string.request_url) + "/service!myShoppingCart.do", maps);
	}

	/**
	 * 解析购物车数据
	 * 
	 * @param jsonStr
	 */
	private void getData(String jsonStr) {

		List<GoodsCart> modles = null;

		String message = "";
		int codes = 0;

		JSONObject json = JsonUtil.str2Json(jsonStr);
		message = JsonUtil.json2Str(json, "message");
		codes = JsonUtil.json2Int(json, "code");

		JSONArray jsonArr = null;

		// Only code 200 fills parent and map and sets the adapter. Any other code only closes the
		// progress dialog, and failResult closes it on a failed request.
		if (codes == 200) {

			// The "message" field holds a JSON string whose "list" holds the cart rows, as
			// ShoppingCartActiviry reads it.
			jsonArr = JsonUtil.str2JsonArray(JsonUtil.json2Str(JsonUtil.str2Json(message), "list"));
			// Each row becomes a Goods wrapped in an unchecked GoodsCart. Its thumbnail path is
			// prefixed with the same request_url base that the request used.
			modles = new ArrayList<GoodsCart>();

			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject jsonObj = JsonUtil.jsonArray2Obj(jsonArr, i);
				Goods goods = new Goods();
				goods.setId(JsonUtil.json2Str(jsonObj, "id"));
				goods.setGoods_id(JsonUtil.json2Str(jsonObj, "goods_id"));
				goods.setGoods_num(JsonUtil.json2Str(jsonObj, "goods_num"));
				goods.setGoodsName(JsonUtil.json2Str(jsonObj, "userName"));
				goods.setGoodsPrice(JsonUtil.json2Str(jsonObj, "goodsPrice"));
				goods.setUser_id(JsonUtil.json2Str(jsonObj, "user_id"));
				goods.setGoodsWeight(JsonUtil.json2Str(jsonObj, "goodsWeight"));
				goods.setGoodsThumbnail(getResources().getString(R.string.request_url) + JsonUtil.json2Str(jsonObj, "goodsThumbnail"));
				goods.setGoodsName(JsonUtil.json2Str(jsonObj, "goodsName"));
				GoodsCart models = new GoodsCart();
				models.setCheck(false);
				models.setGoods(goods);
				modles.add(models);
			}

			// Group i is named "WIFI" + i with type id i + 1. The cart rows carry no type, so the
			// first group "WIFI0" takes every item and no further group is built. The map is keyed
			// by group name, so SelectAll and whoIsSelect find a group's items through getName().
			for (int i = 0; i < 3; i++) {
				if (modles != null) {
					GoodsType models = new GoodsType();
					models.setName("WIFI" + i);
					models.setCheck(false);
					models.setTypeId(i + 1);
					parent.add(models);
					map.put(models.getName(), modles);
					modles = null;// 每个商品只放进一个分类
				}
			}

			// The adapter is rebuilt over the filled lists, replacing any empty adapter that
			// SelectAll made before the reply arrived.
			adapter = new CartListAdapter(parent, map, this, select_all);
			mainlistview.setAdapter(adapter);

			// Every group the adapter reports is expanded, so its rows show without tapping the
			// header.
			for (int i = 0; i < adapter.getGroupCount(); i++) {
				mainlistview.expandGroup(i);
			}

			cyberGoUtil.stopProgressDialog();
		} else {
			cyberGoUtil.stopProgressDialog();
		}

	}

	private void changeStatus() {
		// Entering edit mode shows the finish and delete labels, and leaving it restores the edit
		// and pay labels.
		isEdit = !isEdit;
		if (isEdit) {
			title_right.setText(getResources().getString(R.string.finish));
			cart_to_pay.setText(getResources().getString(R.string.delete));
		} else {
			cart_to_pay.setText(getResources().getString(R.string.wifiPay));
			title_right.setText(getResources().getString(R.string.title_edit));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.title_right:
			changeStatus();
			break;
		// The bottom button gathers the selected ids in either mode. isEdit only changes the
		// button's label.
		case R.id.cart_to_pay:
			whoIsSelect();
			break;
		}
	}

}
