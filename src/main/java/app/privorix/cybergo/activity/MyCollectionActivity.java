/*
 * Lists the user's saved items from the server and offers an edit toggle on the title bar.
 * httpRequest clears collectionList and posts type and user_id with the shared handler. A what-0
 * message passes the JSON to getData, which fills the list, builds a fresh CollectionAdapter, and
 * only then attaches the right-hand title button's listener. The edit toggle sets the same edit
 * state on every entry and redraws through the adapter. Item taps are routed by target type: 1 and
 * 6 open a promotion screen chosen by discount_type, 3 opens goods details, and any other type
 * does nothing.
 */
package app.privorix.cybergo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.privorix.cybergo.adapter.CollectionAdapter;
import app.privorix.cybergo.bean.MyCollection;
import app.privorix.cybergo.net.HttpSendMothod;
import app.privorix.cybergo.util.CyberGoCanst;
import app.privorix.cybergo.util.CyberGoUtil;
import app.privorix.cybergo.util.MyActivityManager;

import com.talrolor.go.jp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectionActivity extends MyActivity implements View.OnClickListener {
	private TextView title_center;
	private ImageView title_left;
	private ImageView title_right;
	private ListView listView;
	private Intent intent;
	/**
	 * It is created in initView before httpRequest runs. httpRequest clears it and getData appends
	 * to it.
	 */
	private List<MyCollection> collectionList;
	/**
	 * It starts false and is flipped on each tap of title_right.
	 */
	private boolean isEdit;
	private CollectionAdapter adapter;
	private CyberGoUtil cyberGoUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_collection);
		MyActivityManager mam = MyActivityManager.getInstance();
		mam.pushOneActivity(this);
		cyberGoUtil = new CyberGoUtil(this);
		initView();
	}

	// 控件初始化
	private void initView() {
		title_center = (TextView) findViewById(R.id.title_center);
		listView = (ListView) findViewById(R.id.service_list);
		title_left = (ImageView) findViewById(R.id.title_left);
		title_right = (ImageView) findViewById(R.id.title_right);

		title_center.setText(getResources().getString(R.string.sy_mycollection_mycollection));
		title_right.setImageDrawable(getResources().getDrawable(R.drawable.djx_mine_change));
		title_right.setVisibility(View.VISIBLE);
		title_left.setImageDrawable(getResources().getDrawable(R.drawable.back));
		collectionList = new ArrayList<MyCollection>();

		listView.setOnItemClickListener(new CollectionOnItemClick());
		// title_right gets no listener here. click() attaches it only after a successful parse, so
		// changeEdit is reached only once the adapter exists.
		httpRequest();
		title_left.setOnClickListener(this);
	}

	// 获取数据
	private void httpRequest() {
		collectionList.clear();
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", "usercollection");
		params.put("user_id", CyberGoCanst.userId + "");
		// Message 1 shows the loading dialog, and message 2 closes it if posting throws.
		handler.sendEmptyMessage(1);
		try {
			HttpSendMothod.requestPost(getResources().getString(R.string.request_url) + "/service.do", handler,
					params);
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(2);
		}
	}

	// 解析返回的数据
	public void getData(String jsonStr) {
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			// The "[]" default turns a missing message key into an empty array, which leads to the
			// placeholder entry.
			String message = "[]";
			if (jsonObject.has("message")) {
				message = jsonObject.getString("message");
			}
			JSONArray array = new JSONArray(message);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				MyCollection bean = new MyCollection();
				bean.setId(object.has("id")?object.getInt("id"):0);
				bean.setThingId(object.has("target_id")?object.getInt("target_id"):0);
				bean.setType(object.has("target_type")?object.getInt("target_type"):0);
				// The image path is prefixed with request_url, so a missing target_img leaves only
				// the base URL.
				bean.setImageUrl(getResources().getString(R.string.request_url) + (object.has("target_img")?object.getString("target_img"):""));
				bean.setInfo(object.has("info")?object.getString("info"):"");
				bean.setName(object.has("name")?object.getString("name"):"");
				bean.setDiscount_type(object.has("discount_type")?object.getString("discount_type"):"");
				collectionList.add(bean);
			}
			// The placeholder sets only info; its type defaults from the bean, while real entries
			// with no target_type get 0 from the ternary above.
			if (collectionList.size() == 0) {
				MyCollection bean = new MyCollection();
				bean.setInfo(getResources().getString(R.string.sy_mycollection_no_collection));
				collectionList.add(bean);
			}
			handler.sendEmptyMessage(2);
			// A new adapter is built for every response instead of notifying the old one.
			adapter = new CollectionAdapter(this, collectionList, R.layout.collection_item);
			listView.setAdapter(adapter);
			click();
		} catch (JSONException e) {
			handler.sendEmptyMessage(2);
			e.printStackTrace();
		}
	}

	// 控件点击事件
	private void click() {
		title_right.setOnClickListener(this);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				cyberGoUtil.startProgressDialogCancel(getResources().getString(R.string.sy_mycollection_loading));
				break;
			case 0:
				String json = (String) msg.obj;
				getData(json);
				break;
			case 2:
				cyberGoUtil.stopProgressDialog();
				break;
			// Case 6 only closes the dialog, by posting message 2.
			case 6:
				handler.sendEmptyMessage(2);
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;

		case R.id.title_right:
			// isEdit still holds the old mode here. Entering edit mode swaps the icon and keeps
			// the button shown, so the same button leaves edit mode.
			if (!isEdit) {
				title_right.setImageDrawable(getResources().getDrawable(R.drawable.white_quxiao));
				title_right.setVisibility(View.VISIBLE);
			}else{
				title_right.setImageDrawable(getResources().getDrawable(R.drawable.djx_mine_change));
			}
			isEdit = !isEdit;
			changeEdit(isEdit);
			break;

		default:
			break;
		}
	}

	// 编辑后的回掉事件
	private void changeEdit(boolean isEdit) {
		// Every entry gets the flag, the placeholder included, before the adapter redraws.
		for (int i = 0; i < collectionList.size(); i++) {
			collectionList.get(i).setEdit(isEdit);
		}
		adapter.notifyDataSetChanged();
	}

	// item点击事件
	private final class CollectionOnItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			if (collectionList.get(arg2).getType() == 1) {
					// A discount_type of "1" opens PromotionCardActivity. Any other value,
					// including "" when the field was missing, opens PromotionWifiActivity.
					if (collectionList.get(arg2).getDiscount_type().equals("1")) {					
						intent = new Intent(MyCollectionActivity.this, PromotionCardActivity.class);
					}else {
						intent = new Intent(MyCollectionActivity.this, PromotionWifiActivity.class);
					}
					// The target id is passed as a String extra, not an int.
					intent.putExtra("id", collectionList.get(arg2).getThingId() + "");
					startActivity(intent);
			}else if (collectionList.get(arg2).getType() == 2) {
				
			}else if (collectionList.get(arg2).getType() == 3) {
					// Goods details get both the target id and the name.
					intent = new Intent(MyCollectionActivity.this, GoodsInfoActivity.class);
					intent.putExtra("id", collectionList.get(arg2).getThingId() + "");
					intent.putExtra("name", collectionList.get(arg2).getName());
					startActivity(intent);
			}else if (collectionList.get(arg2).getType() == 6) {
					// Type 6 uses the same discount_type routing as type 1.
					if (collectionList.get(arg2).getDiscount_type().equals("1")) {
						intent = new Intent(MyCollectionActivity.this,PromotionCardActivity.class);
					}else {
						intent = new Intent(MyCollectionActivity.this, PromotionWifiActivity.class);
					}
					intent.putExtra("id", collectionList.get(arg2).getThingId() + "");
					startActivity(intent);
			}
		}
	}
}
