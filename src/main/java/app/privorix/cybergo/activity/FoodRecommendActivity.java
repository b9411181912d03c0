/*
 * Shows a paged list of places fetched from the server's location service, narrowed by the zone,
 * category and sort spinners and by the type string the Intent carries. Each request is built in
 * httpRequest from curPage, the spinner ids and the device location. The handler passes a reply
 * string to requestFinish, which goes on to getData, and a failure to requestFailed. The flags
 * isUpdate, isLoad and isScreening record which kind of request is in flight (header pull, footer
 * pull or spinner change) and decide which views change and whether rows replace or extend the
 * list. The first reply also fills the spinners, and filtering starts only after their three
 * initial selections.
 */
package app.privorix.cybergo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.privorix.cybergo.adapter.FoodRecommendAdapter;
import app.privorix.cybergo.bean.FoodRecommendBean;
import app.privorix.cybergo.bean.SpinnerBean;
import app.privorix.cybergo.layout.PullToRefreshView;
import app.privorix.cybergo.net.HttpSendMothod;
import app.privorix.cybergo.util.CyberGoCanst;
import app.privorix.cybergo.util.CyberGoUtil;
import app.privorix.cybergo.util.GPSUtil;
import app.privorix.cybergo.util.JsonUtil;
import app.privorix.cybergo.util.MyActivityManager;

import com.talrolor.go.jp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoodRecommendActivity extends MyActivity
{

	private ImageView title_left, title_right;
	private TextView title_center;
	/**
	 * Rows shown by the list view; a clicked row's position indexes into it.
	 */
	private List<FoodRecommendBean> list;
	/**
	 * Staging list for one reply's rows before they are appended to list.
	 */
	private List<FoodRecommendBean> tempList;
	/**
	 * Kept parallel to the shop spinner's entries, so a spinner position maps straight to a zone
	 * id; entry 0 has id 0 and stands for all zones.
	 */
	private List<SpinnerBean> shopList;
	private List<SpinnerBean> typeList;
	private ArrayAdapter<String> shopAdapter;
	private ArrayAdapter<String> typeAdapter;
	private FoodRecommendAdapter adapter;
	private ListView listView;

	/**
	 * Shared request map, filled by httpRequest and cleared after each post.
	 */
	private Map<String, String> params;
	/**
	 * Location type from the Intent; it must be non-null, since init, getData and item clicks call
	 * equals on it.
	 */
	private String getType;
	private CyberGoUtil cyberGoUtil;
	/**
	 * isLoad marks a footer (next page) request, isUpdate a header refresh, isScreening a spinner
	 * filter, and isFinish guards the retry layout against overlapping requests.
	 */
	private boolean isLoad, isUpdate, isScreening, isFinish;

	private Spinner shop, type, sorts;
	private int curPage;
	/**
	 * Ids chosen in the shop and type spinners; 0 means no filter, and the key is then left out of
	 * the request.
	 */
	private int shopId, typeId;
	private String[] shopStrs, typeStrs;
	private PullToRefreshView mPullToRefreshView;
	private LinearLayout httpError;
	/**
	 * Sort choices in sort spinner order, each with the sortBy code sent to the server.
	 */
	private List<Sort> sortList = new ArrayList<Sort>();
	private String[] sortStr = new String[4];
	/**
	 * Becomes true once the three spinners have each reported their initial selection; until then
	 * a selection sends no request.
	 */
	private boolean isNotFirst = false;
	private List<String> sortListStr = new ArrayList<String>();
	/**
	 * Server sort code sent as sortBy; it stays 0 until the sort spinner reports a choice.
	 */
	private int sortBy = 0;
	ArrayAdapter<String> sortAdapter;

	/**
	 * Bound to the main thread; message 0 carries the reply text, 1 and 2 show and hide the
	 * progress dialog, 6 reports a failed request, and other codes are ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case 0:
					requestFinish((String) msg.obj);
					break;
				case 1:
					cyberGoUtil.startProgressDialogCancel(getResources()
							.getString(R.string.sy_loading));
					break;
				case 2:
					cyberGoUtil.stopProgressDialog();
					break;
				case 6:
					requestFailed();
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_foodrecommend);
		initViews();
		init();
	}

	/**
	 * Binds views and listeners; it must run before init, which reads sortStr and the spinners set
	 * here.
	 */
	private void initViews()
	{
		sortStr[0] = getResources().getString(R.string.quwanertuijian);
		sortStr[1] = getResources().getString(R.string.ankeyuding);
		sortStr[2] = getResources().getString(R.string.anjuli);
		sortStr[3] = getResources().getString(R.string.anrenqi);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.parentLayout);
		httpError = (LinearLayout) findViewById(R.id.http_error);

		title_left = (ImageView) findViewById(R.id.title_left);
		title_right = (ImageView) findViewById(R.id.title_right);
		title_center = (TextView) findViewById(R.id.title_center);

		listView = (ListView) findViewById(R.id.foodRecommendlistView);
		shop = (Spinner) findViewById(R.id.shop_spinner);
		type = (Spinner) findViewById(R.id.type_spinner);
		sorts = (Spinner) findViewById(R.id.sorts);

		title_right.setVisibility(View.INVISIBLE);
		title_left.setVisibility(View.VISIBLE);
		title_left.setImageDrawable(getResources().getDrawable(
				R.drawable.back));
		// The right icon follows login state, and ClickListener picks its target with the same
		// userId test.
		if (CyberGoCanst.userId == 0)
			title_right.setImageDrawable(getResources().getDrawable(R.drawable.login_btn));
		else
			title_right.setImageDrawable(getResources().getDrawable(R.drawable.vip_btn));
		// The title arrives through a static field and is cleared at once, so only this screen
		// consumes it.
		title_center.setText(CyberGoCanst.recommend);
		CyberGoCanst.recommend = "";
		title_center.setVisibility(View.VISIBLE);

		ClickListener cl = new ClickListener();
		title_left.setOnClickListener(cl);
		title_right.setOnClickListener(cl);

		listView.setOnItemClickListener(new FoodOnItemClick());
		mPullToRefreshView
				.setOnHeaderRefreshListener(new ScrollViewHeaderRefreshListener());
		mPullToRefreshView
				.setOnFooterRefreshListener(new ScrollViewFooterRefreshListener());
		httpError.setOnClickListener(new AfreshRequest());

	}

	@SuppressWarnings("static-access")
	private void init()
	{

		// Starts from page 1 with isFinish true, so the retry layout accepts its first tap.
		curPage = 1;
		isFinish = true;
		mPullToRefreshView.setLoad(true);

		params = new HashMap<String, String>();
		getType = getIntent().getStringExtra("type");
		cyberGoUtil = new CyberGoUtil(this);
		MyActivityManager mam = MyActivityManager.getInstance();
		mam.pushOneActivity(this);

		list = new ArrayList<FoodRecommendBean>();
		tempList = new ArrayList<FoodRecommendBean>();
		shopList = new ArrayList<SpinnerBean>();
		typeList = new ArrayList<SpinnerBean>();

		SpinnerItemClickListener scl = new SpinnerItemClickListener();
		shop.setOnItemSelectedListener(scl);
		type.setOnItemSelectedListener(scl);
		sorts.setOnItemSelectedListener(scl);
		// The four labels get sort codes 0, 3, 1, 2: index 1 gets 3, index 0 gets 0, and indexes 2
		// and 3 get i - 1, that is 1 and 2.
		for (int i = 0; i < sortStr.length; i++)
		{
			Sort s = new Sort();
			if (i == 1)
			{
				s.setId(3);
				s.setName(sortStr[i]);
				sortListStr.add(sortStr[i]);
				sortList.add(s);
			}
			else
			{
				s.setId(i == 0 ? 0 : i - 1);
				s.setName(sortStr[i]);
				sortListStr.add(sortStr[i]);
				sortList.add(s);
			}

		}

		// Type 1 drops the second entry (code 3), leaving codes 0, 1, 2; type 4 keeps only a
		// single nearest entry with code 1.
		if (getType.equals("1"))
		{
			sortList.remove(1);
			sortListStr.remove(1);
		}else if (getType.equals("4"))
		{

			sortList.clear();
			sortListStr.clear();
			Sort s = new Sort();
			s.setId(1);
			s.setName(getString(R.string.nearest));
			sortListStr.add(getString(R.string.nearest));
			sortList.add(s);
		}
		
		// The first request runs with isScreening false, so it sends no zone or category filter.
		httpRequest();
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		finish();
	}

	private void httpRequest()
	{

		// Filter keys go out only on a spinner-driven request and only for a nonzero id; with both
		// ids 0 the page is forced back to 1.
		if (isScreening)
		{
			if (shopId > 0)
			{
				params.put("classify_zone", String.valueOf(shopId));
			}
			if (typeId > 0)
			{
				params.put("classify", String.valueOf(typeId));
			}
			if (shopId == 0 && typeId == 0)
				curPage = 1;
		}

		params.put("loc_type", getType);
		params.put("sortBy", String.valueOf(sortBy));

		// getCurLoc is read as latitude at index 0 and longitude at index 1; with no fix both
		// coordinates are sent as "0".
		if (GPSUtil.getCurLoc() != null)
		{
			params.put("loc_lng_google", GPSUtil.getCurLoc()[1]);
			params.put("loc_lat_google", GPSUtil.getCurLoc()[0]);
		} else
		{
			params.put("loc_lng_google", "0");
			params.put("loc_lat_google", "0");
		}

		params.put("curPage", String.valueOf(curPage));
		// Pull refreshes show their own indicator, so only other requests open the progress
		// dialog.
		if (!isUpdate && !isLoad)
			handler.sendEmptyMessage(1);
		// If posting throws, only the progress dialog is closed; the mode flags and isFinish keep
		// their values.
		try
		{
			HttpSendMothod
					.requestPost(getResources().getString(R.string.request_url)
							+ "/service!location.do", handler, params);
		} catch (Exception e)
		{
			e.printStackTrace();
			handler.sendEmptyMessage(2);
		}
		// Clearing the shared map keeps keys such as classify from carrying over; each call
		// rebuilds them from the fields.
		params.clear();
	}

	/**
	 * Ends the pull animation that started the request, or for a plain load shows the list and
	 * hides the error layout, then allows retries again and parses the reply.
	 */
	private void requestFinish(String jsonStr)
	{
		if (isUpdate)
			mPullToRefreshView.onHeaderRefreshComplete();
		else if (isLoad)
			mPullToRefreshView.onFooterRefreshComplete();
		else if (!isScreening)
		{
			mPullToRefreshView.setVisibility(View.VISIBLE);
			httpError.setVisibility(View.GONE);
		}
		isFinish = true;
		getData(jsonStr);
	}

	/**
	 * Returns the screen to a usable state: footer pulls give back their page number, plain loads
	 * swap the list for the tappable error layout, and filter requests just close the dialog.
	 */
	private void requestFailed()
	{
		isFinish = true;
		if (isUpdate)
			mPullToRefreshView.onHeaderRefreshComplete();
		else if (isLoad)
		{
			curPage--; // 这一页没有加载到, 下次上拉重新加载
			mPullToRefreshView.onFooterRefreshComplete();
		}
		else if (!isScreening)
		{
			mPullToRefreshView.setVisibility(View.GONE);
			handler.sendEmptyMessage(2);
			httpError.setVisibility(View.VISIBLE);
		} else
			handler.sendEmptyMessage(2); // 筛选失败: 关闭进度条
		// The pull has ended, as in getData; a filter, once chosen, stays in force.
		isUpdate = isLoad = false;
	}

	/**
	 * Parses one reply into list, replacing it on page 1 and appending on later pages, and
	 * rebuilds the list adapter; while isNotFirst is false it also builds the two filter spinners.
	 * A JSONException stops parsing where it occurs, but the dialog is still closed at the end.
	 */
	@SuppressLint("NewApi")
	public void getData(String jsonStr)
	{

		if (curPage == 1)
			list.clear();
		try
		{
				JSONObject jsonObject = new JSONObject(jsonStr);
				String message;
				// A reply without a message key is treated as "[]"; the text then passes through
				// two CyberGoUtil transforms before being parsed as an object holding locationList
				// and the filter lists.
				if (jsonObject.has("message"))
				{
					message = jsonObject.getString("message");
				}
				else
				{
					message = "[]";
				}
				message = CyberGoUtil.changLocInfoNull(CyberGoUtil.changLocInfo(message));
				JSONObject resultJson = new JSONObject(message);
				String locationListStr = resultJson.getString("locationList");
				JSONArray array = new JSONArray(locationListStr);
				for (int i = 0; i < array.length(); i++)
				{
					JSONObject object = array.getJSONObject(i);
					FoodRecommendBean bean = new FoodRecommendBean();
					// Missing fields fall back to defaults: id 0, empty image and names, a fixed
					// distance label, and a level of at least 1, so loc_star 0 gives 1 while 4
					// stays 4.
					bean.setId(object.has("id") ? object.getInt("id") : 0);
					// The image path is prefixed with the request_url string.
					bean.setImageId(object.has("loc_img") ? getResources()
							.getString(R.string.request_url)
							+ object.getString("loc_img") : "");
					bean.setStore(object.has("loc_name_cn") ? object
							.getString("loc_name_cn") : "");
					bean.setAddress(object.has("loc_address_cn") ? object
							.getString("loc_address_cn") : "");
					bean.setDistance(object.has("distance") ? object
							.getString("distance") : ">500米");
					bean.setLevel(object.has("loc_star")
							&& object.getInt("loc_star") > 1 ? object
							.getInt("loc_star") : 1);
					bean.setDiscount_type(JsonUtil.json2Str(object, "discount_type"));

					tempList.add(bean);
				}
				// An empty page shows the no-data toast and calls setLoad(false) on the pull view;
				// a page with rows calls setLoad(true) again if it was off.
				if (tempList.size() == 0)
				{
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(
									R.string.sy_no_data), Toast.LENGTH_SHORT).show();
					mPullToRefreshView.setLoad(false);
				} else
				{
					list.addAll(tempList);
					tempList.clear();
					if (!mPullToRefreshView.isLoad())
						mPullToRefreshView.setLoad(true);
				}
				// A new adapter is built over list on every reply, so from page 2 on it shows
				// every row loaded so far.
				adapter = new FoodRecommendAdapter(this,
						R.layout.foodrecommend_item, list);
				listView.setAdapter(adapter);
		
			// Each pass through this block appends to shopList and typeList.
			if (!isNotFirst)
			{
				String classifySellerListStr = resultJson.getString("classifyZoneList");
				JSONArray shopArray = new JSONArray(classifySellerListStr);
				// Index 0 is an all entry with id 0, so spinner positions match shopList; for
				// zones [{id 7, name A}] the labels are [all, A] and the ids [0, 7].
				shopStrs = new String[shopArray.length() + 1];
				shopStrs[0] = getResources().getString(
						R.string.sy_foodreconmend_all_area);
				SpinnerBean beans = new SpinnerBean();
				beans.setId(0);
				shopList.add(beans);
				for (int i = 0; i < shopArray.length(); i++)
				{
					JSONObject object = shopArray.getJSONObject(i);
					SpinnerBean bean = new SpinnerBean();
					bean.setId(object.getInt("id"));
					bean.setName(object.getString("name"));
					shopStrs[i + 1] = object.getString("name");
					shopList.add(bean);
				}
				String classifyListStr = resultJson.getString("classifyList");
				JSONArray typeArray = new JSONArray(classifyListStr);
				typeStrs = new String[typeArray.length() + 1];
				typeStrs[0] = getResources().getString(
						R.string.sy_foodreconmend_all_classify);
				SpinnerBean sbean = new SpinnerBean();
				sbean.setId(0);
				typeList.add(sbean);
				for (int i = 0; i < typeArray.length(); i++)
				{
					JSONObject object = typeArray.getJSONObject(i);
					SpinnerBean bean = new SpinnerBean();
					bean.setId(object.getInt("id"));
					bean.setName(object.getString("name"));
					typeStrs[i + 1] = object.getString("name");
					typeList.add(bean);
				}

				// Only a plain first load attaches the spinner adapters and sets the default
				// category.
				if (!isUpdate && !isLoad && !isScreening)
				{
					shopAdapter = new ArrayAdapter<String>(
							FoodRecommendActivity.this,
							R.layout.sy_spinner_text, shopStrs);
					typeAdapter = new ArrayAdapter<String>(
							FoodRecommendActivity.this,
							R.layout.sy_spinner_text, typeStrs);
					shop.setAdapter(shopAdapter);
					type.setAdapter(typeAdapter);
					// The sort spinner is backed by a copy of sortListStr, so its positions still
					// match sortList.
					sortListStr2.addAll(sortListStr);
					sortAdapter = new ArrayAdapter<String>(
							FoodRecommendActivity.this,
							R.layout.sy_spinner_text, sortListStr2);
					sorts.setAdapter(sortAdapter);
					
					// The initial category position depends on type: 3 selects 1, 1 selects 2, 4
					// selects 3, 5 selects 4, and 2 or any other value selects 0; the position
					// indexes typeList in the server's order.
					int id = 0;
					if (getType.equals("3"))
					{
						id = 1;
					}
					else if (getType.equals("1"))
					{
						id = 2;
					}
					else if (getType.equals("4"))
					{
						id = 3;
					}
					else if (getType.equals("2"))
					{
						id = 0;
					}
					else if (getType.equals("5"))
					{
						id = 4;
					}

					type.setSelection(id, true);

				} else
				{
					// The first load sets up the spinners instead of clearing the mode flags.
					isUpdate = isLoad = isScreening = false;
					adapter.notifyDataSetChanged();
				}
			} else
			{
				// Later refresh and next-page replies end their pull here; a filter, once chosen,
				// stays in force.
				isUpdate = isLoad = false;
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		handler.sendEmptyMessage(2);
	}

	/**
	 * Pairs a sort label with the sortBy code sent to the server.
	 */
	public class Sort
	{
		private int id;
		private String name;

		public int getId()
		{
			return id;
		}

		public void setId(int id)
		{
			this.id = id;
		}

		public String getName()
		{
			return name;
		}

		public void setName(String name)
		{
			this.name = name;
		}
	}

	/**
	 * A header pull waits one second, then reloads page 1 with isUpdate set, so the reply replaces
	 * the list and ends the header animation.
	 */
	private final class ScrollViewHeaderRefreshListener implements
			PullToRefreshView.OnHeaderRefreshListener
	{

		@Override
		public void onHeaderRefresh(PullToRefreshView view)
		{
			mPullToRefreshView.postDelayed(new Runnable()
			{

				@Override
				public void run()
				{
					curPage = 1;
					isUpdate = true;
					httpRequest();
				}
			}, 1000);
		}
	}

	/**
	 * A footer pull waits one second, then asks for the next page with isLoad set; requestFailed
	 * takes the page number back if that request fails.
	 */
	private final class ScrollViewFooterRefreshListener implements
			PullToRefreshView.OnFooterRefreshListener
	{

		@Override
		public void onFooterRefresh(PullToRefreshView view)
		{
			mPullToRefreshView.postDelayed(new Runnable()
			{

				@Override
				public void run()
				{
					curPage++;
					isLoad = true;
					httpRequest();
				}
			}, 1000);
		}
	}

	/**
	 * Retry handler for the error layout; isFinish stays false while a retry is outstanding, so
	 * repeated taps send one request until requestFinish or requestFailed sets it again.
	 */
	public class AfreshRequest implements View.OnClickListener
	{

		@Override
		public void onClick(View arg0)
		{
			if (isFinish)
			{
				isFinish = false;
				httpRequest();
			}
		}
	}

	/**
	 * The detail screen follows type: 3, 1, 4 and 2 each open their own activity, and any other
	 * value opens the shop screen with type 5; the row's id is sent as both id and shopId.
	 */
	private final class FoodOnItemClick implements AdapterView.OnItemClickListener
	{

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3)
		{
			Intent intent = null;
			if (getType.equals("3"))
			{
				intent = new Intent(FoodRecommendActivity.this,
						FoodInfoActivity.class);
			} else if (getType.equals("1"))
			{
				intent = new Intent(FoodRecommendActivity.this,
						ShopInfoActivity.class);
			} else if (getType.equals("4"))
			{
				intent = new Intent(FoodRecommendActivity.this,
						ATMInfoActivity.class);
			} else if (getType.equals("2"))
			{
				intent = new Intent(FoodRecommendActivity.this,
						SceenInfoActivity.class);
			} else
			{
				intent = new Intent(FoodRecommendActivity.this,
						ShopInfoActivity.class);
				intent.putExtra("type", "5");
			}
			// arg2 is the clicked position, which indexes list because the adapter is built over
			// it.
			intent.putExtra("id", list.get(arg2).getId() + "");
			intent.putExtra("shopId", list.get(arg2).getId() + "");
			startActivity(intent);
		}
	}

	boolean flag = true;

	/**
	 * Shared by all three spinners; the position is mapped to an id through the list kept parallel
	 * to that spinner.
	 */
	private final class SpinnerItemClickListener implements
			AdapterView.OnItemSelectedListener
	{
		int count = 0;

		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position,
				long id)
		{
			
			Spinner spinner = (Spinner) parent;
			if (spinner == shop)
			{
				shopId = shopList.get(position).getId();
			} else if (spinner == type)
			{
				typeId = typeList.get(position).getId();
			} else if (spinner == sorts)
			{
				sortBy = sortList.get(position).getId();
			}

			// After the initial selections, any change empties the list, restarts from page 1 and
			// sets isScreening, so the filter ids are sent.
			if (isNotFirst)
			{
				list.clear();
				curPage = 1;
				isScreening = true;
				httpRequest();
			}
			count++;
			// the initial selection of each of the three spinners is not a user filter
			if (count == 3)
			{
				isNotFirst = true;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0)
		{

		}
	}

	/**
	 * The back arrow closes the screen; the right icon opens login when userId is 0 and the
	 * personal center otherwise.
	 */
	private final class ClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.title_left:
					finish();
					break;
				case R.id.title_right:
					if (CyberGoCanst.userId == 0)
					{
						Intent intent = new Intent(FoodRecommendActivity.this, LoginActivity.class);
						startActivity(intent);
					}else
					{
						Intent intent = new Intent(FoodRecommendActivity.this, PersionCenterActivity.class);
						startActivity(intent);
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Backing list for the sort spinner adapter, filled from sortListStr when the spinners are
	 * first set up.
	 */
	private List<String> sortListStr2 = new ArrayList<String>();
}
