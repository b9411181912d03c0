/*
 * Shows the guide screen: a fixed grid of six category tiles and a grid of featured articles
 * loaded from the server. Tapping a tile opens MoreActivity for that category, and tapping an
 * article opens MoreDetailActivityweb. The article request posts to the service endpoint, and the
 * shared handler receives the outcome, drives the progress dialog and fills moreList through
 * getData. The isFinish flag lets the retry text start a new request only after the previous one
 * has either answered or failed.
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
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import app.privorix.cybergo.adapter.AboutMoreAdapter;
import app.privorix.cybergo.bean.IndexBean;
import app.privorix.cybergo.layout.MyGridView;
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

public class RaidersActivity extends MyActivity  implements View.OnClickListener{
	/**
	 * Featured articles shown in moreGridView; httpRequest empties it before every request so a
	 * retry does not append duplicates.
	 */
	private List<IndexBean> moreList = new ArrayList<IndexBean>();
	private Intent intent;
	private TextView getMoreInfo;
	private MyGridView gridView;
	private MyGridView moreGridView;
	private CyberGoUtil cyberGoUtil;
	private TextView title_center;
	private ImageView title_left;
	/**
	 * Gate for the retry click: set false when a retry starts, and set true again by handler
	 * messages 0 and 6.
	 */
	private boolean isFinish;
	/**
	 * Localized category titles, in the same order as the tile images in initView, so a tile
	 * position indexes its title.
	 */
	private String [] titleStrs = new String [6];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_raiders);
		
		titleStrs[0] = getResources().getString(R.string.sy_raiders_shopping);
		titleStrs[1] = getResources().getString(R.string.sy_raiders_culture);
		titleStrs[2] = getResources().getString(R.string.sy_raiders_food);
		titleStrs[3] = getResources().getString(R.string.sy_raiders_tour);
		titleStrs[4] = getResources().getString(R.string.sy_raiders_science);
		titleStrs[5] = getResources().getString(R.string.sy_raiders_forced);
		
		isFinish = true;
		MyActivityManager mam=MyActivityManager.getInstance();
	    mam.pushOneActivity(this);
		
		cyberGoUtil= new  CyberGoUtil(this);
		initView();
	}
	
	private void initView() {
		getMoreInfo = (TextView)findViewById(R.id.getMoreInfo);
		gridView  =(MyGridView)findViewById(R.id.gridView);
		
		title_left = (ImageView)findViewById(R.id.title_left);
		title_center = (TextView)findViewById(R.id.title_center);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)gridView.getLayoutParams();
		lp.width = CyberGoCanst.screenWidth;
		// Divides before multiplying, so the height is two thirds of the width rounded down to a
		// multiple of 2, e.g. width 1000 gives 333*2 = 666.
		lp.height = CyberGoCanst.screenWidth/3*2;
		gridView.setLayoutParams(lp);
		title_left.setOnClickListener(new Back());
		title_center.setText("攻略");
		moreGridView = (MyGridView)findViewById(R.id.more_gridview);
		getMoreInfo.setOnClickListener(this);
		
		
		ArrayList<HashMap<String,Integer>> meumList =new ArrayList<HashMap<String,Integer>>();
		// The order here must match titleStrs and the server's type numbering, because a tile
		// position is the only key that is passed on.
		int [] tabs = {R.drawable.gl_gw,R.drawable.gl_wh,R.drawable.gl_ms,R.drawable.gl_ly
						,R.drawable.gl_kj,R.drawable.gl_bg};
		for(int i=0;i<tabs.length;i++){
			HashMap<String,Integer> map = new HashMap<String, Integer>();
			map.put("ItemImage", tabs[i]);
			// Stored with each tile but not bound by the adapter below, which maps only ItemImage.
			map.put("num", i);
			meumList.add(map);
		}

		SimpleAdapter saMenuItem = new SimpleAdapter(this,meumList,
		    R.layout.more_item,
		    new String[]{"ItemImage"},
		    new int[]{R.id.ItemImage}
		);
		gridView.setAdapter(saMenuItem);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position,long id) {
				intent = new Intent(RaidersActivity.this, MoreActivity.class);
				// Addition runs before string concatenation, so position 2 sends type "3"; types
				// are therefore 1 to 6.
				intent.putExtra("type", position+1+"");
				intent.putExtra("title", titleStrs[position]);
				startActivity(intent);
			}
		});
		
		httpRequest();
		moreGridView.setOnItemClickListener(new ListViewItemClick());

	}
	
	private void httpRequest() {
		moreList.clear();
		Map<String,String> params = new HashMap<String, String>();
		params.put("type", "articleList");
		params.put("isindex", "true");
		// Shows the progress dialog before posting, so message 2 from the failure paths always has
		// a dialog to close.
		handler.sendEmptyMessage(1);
		try {
			HttpSendMothod.requestPost(getResources().getString(R.string.request_url)+"/service.do"
					, handler, params);
		} catch (Exception e) {
			e.printStackTrace();
			// A synchronous exception only hides the dialog; it does not set isFinish or show the
			// retry text.
			handler.sendEmptyMessage(2);
		}
	}
	
	// 0: response received, 1: show progress, 2: hide progress, 6: request failed
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				getMoreInfo.setVisibility(View.GONE);
				// Re-enables the retry click; the retry text is hidden because an answer arrived,
				// even if that answer later fails to parse.
				isFinish =true;
				getData((String)msg.obj);
				break;
			case 6:
				isFinish  =true;
				getMoreInfo.setVisibility(View.VISIBLE);
				// Closes the progress dialog through the same handler instead of calling
				// stopProgressDialog directly.
				handler.sendEmptyMessage(2);
				break;
			case 1:
				cyberGoUtil.startProgressDialogCancel(getResources().getString(R.string.sy_loading));
				break;
			case 2:
				cyberGoUtil.stopProgressDialog();
				break;
			default:
				break;
			}
		}
	};

	public void getData(String jsonStr){
		try {
			JSONObject object = new JSONObject(jsonStr);
			String messagee = object.getString("message");
			// The message field holds the article list as a JSON-encoded string, so it is parsed a
			// second time as an array.
			JSONArray array = new JSONArray(messagee);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object2 = array.getJSONObject(i);
				IndexBean bean = new IndexBean();
				bean.setId(object2.getInt("id"));
				bean.setTitle(object2.getString("title"));
				// The server sends a relative image path, which is joined to the base request URL.
				bean.setImageUrl(getResources().getString(R.string.request_url) + object2.getString("img_main_small"));
				moreList.add(bean);
			}
			
			if (moreList.size() == 0) {
				IndexBean more = new IndexBean();
				// An empty result becomes one placeholder whose image URL is a localized no-data
				// text, so the grid is never empty.
				more.setImageUrl(getResources().getString(R.string.sy_raiders_no_data));
				moreList.add(more);
			}
			handler.sendEmptyMessage(2);
			moreGridView.setAdapter(new AboutMoreAdapter(this, moreList));
		} catch (JSONException e) {
			handler.sendEmptyMessage(2);
			e.printStackTrace();
		}
	}
	
	public final class ListViewItemClick implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
        	// Entries with id -1 are not opened.
        	if (moreList.get(position).getId()!=-1) {
        		intent = new Intent(RaidersActivity.this, MoreDetailActivityweb.class);
				intent.putExtra("id", moreList.get(position).getId()+"");
				intent.putExtra("name", moreList.get(position).getTitle()+"");
				startActivity(intent);
			}
        }
	}

	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}

	public class Back implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			RaidersActivity.this.finish();
		}
	}

	@Override
	public void onClick(View v) {
		// Ignores taps while a retry is still pending, so only one request runs at a time.
		if (isFinish) {
			isFinish = false;
			httpRequest();
		}
	}
}
