/*
 * Lets the user choose a place query, either typed text or one of five preset category labels, and
 * searches for it around the current GPS position. onCreate registers the activity with
 * MyActivityManager and creates the CollectionPraise helper. initView then keeps the launching
 * intent and wires the click listeners, and init fills the text box from that intent. A click goes
 * through onClick to returnLocation, which saves the query in locationName and passes handler to
 * collectionPraise.getLocation. When handler receives message 20, it opens LocationSearchActivity
 * with the message payload and uses locationName as the title.
 */
package app.privorix.cybergo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.privorix.cybergo.util.CollectionPraise;
import app.privorix.cybergo.util.GPSUtil;
import app.privorix.cybergo.util.MyActivityManager;

import com.talrolor.go.jp.R;

/**
 * 获取当前地点
 * 
 */
@SuppressWarnings("deprecation")
public class GetLocationActivity extends MyActivity implements View.OnClickListener{
	private EditText location;
	private ImageView search,titleLeft;
	private TextView titleCenter,location_jd,location_gw,location_yl,location_food,location_dh;
	/**
	 * Holds the launching intent until returnLocation replaces it with a new one, so init has to
	 * read its extras before any click.
	 */
	private Intent intent;
	private CollectionPraise collectionPraise;
	/**
	 * Set by returnLocation and read by handler as the result page title; it stays null until a
	 * non-blank query is submitted.
	 */
	private String locationName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getlocation);
		MyActivityManager mam = MyActivityManager.getInstance();
		mam.pushOneActivity(GetLocationActivity.this);
		collectionPraise=new CollectionPraise(GetLocationActivity.this);
		initView();
		init();
	}

	public void initView(){
		// Must run before init, because init reads the extras from this field.
		intent=getIntent();
		location=(EditText) findViewById(R.id.location);
		search=(ImageView) findViewById(R.id.search);
		
		location_gw=(TextView) findViewById(R.id.location_gw);
		location_food=(TextView) findViewById(R.id.location_food);
		location_yl=(TextView) findViewById(R.id.location_yl);
		location_dh=(TextView) findViewById(R.id.location_dh);
		location_jd=(TextView) findViewById(R.id.location_jd);

		titleLeft=(ImageView) findViewById(R.id.title_left);
		titleCenter=(TextView) findViewById(R.id.title_center);
		
		
		// Each label comes from the same string resource that onClick sends as the query, so a
		// button's visible text is the exact text it searches for.
		location_jd.setText(getResources().getString(R.string.sy_getlocion_hotel));
		location_dh.setText(getResources().getString(R.string.sy_getlocion_japan_money));
		location_yl.setText(getResources().getString(R.string.sy_getlocion_fun));
		location_food.setText(getResources().getString(R.string.sy_getlocion_food));
		location_gw.setText(getResources().getString(R.string.sy_getlocion_shopping));
		titleCenter.setText(getResources().getString(R.string.sy_getlocion_search));
		
		location_jd.setOnClickListener(this);
		location_dh.setOnClickListener(this);
		location_yl.setOnClickListener(this);
		location_food.setOnClickListener(this);
		location_gw.setOnClickListener(this);
		
		search.setOnClickListener(this);
		titleLeft.setOnClickListener(this);
	}
	public void init(){
		// A missing extra gives null, so the box starts empty and has no hint unless the caller
		// supplies them.
		location.setText(intent.getStringExtra("location"));
		location.setHint(intent.getStringExtra("hint"));
	}
	// 返回键退出该activity
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// 退出该activity
		finish();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
			
		case R.id.search:
			// The typed text is checked for null or blank inside returnLocation, not here.
			returnLocation(location.getText().toString(),R.id.search);
			break;
		case R.id.location_gw:
			returnLocation(getResources().getString(R.string.sy_getlocion_shopping),R.id.location_gw);
			break;
		case R.id.location_yl:
			returnLocation(getResources().getString(R.string.sy_getlocion_fun),R.id.location_yl);
			break;
		case R.id.location_food:
			returnLocation(getResources().getString(R.string.sy_getlocion_food),R.id.location_dh);
			break;
		case R.id.location_jd:
			returnLocation(getResources().getString(R.string.sy_getlocion_hotel),R.id.location_jd);
			break;
		case R.id.location_dh:
			returnLocation(getResources().getString(R.string.sy_getlocion_japan_money),R.id.location_dh);
			break;
			default:
				break;
		}
	}
	/**
	 * Trims only for the blank check and searches with the untrimmed string, so "  cafe " is sent
	 * as typed. Null or whitespace-only input clears the box and starts no search. An id with no
	 * matching case still searches, but adds no extras to the new intent.
	 */
	public void returnLocation(String locationStr,int id){
		intent=new Intent();
		if(locationStr!=null&&!locationStr.trim().equals("")){
			switch (id) {
			case R.id.search:
				intent.putExtra("location_name", locationStr);
				intent.putExtra("location_type", "");
				break;
			case R.id.location_gw:
				intent.putExtra("location_name", locationStr);
				intent.putExtra("location_type", "21");
				break;
			case R.id.location_yl:
				intent.putExtra("location_name", locationStr);
				intent.putExtra("location_type", "24");
				break;
			case R.id.location_food:
				intent.putExtra("location_name", locationStr);
				intent.putExtra("location_type", "8");
				break;
			case R.id.location_jd:
				intent.putExtra("location_name", locationStr);
				intent.putExtra("location_type", "23");
				break;
			case R.id.location_dh:
				intent.putExtra("location_name", locationStr);
				intent.putExtra("location_type", "22");
				break;
			default:
				break;
			}
			locationName=locationStr;
			// getCurLoc is called once for each coordinate (index 0 and 1), and each value is
			// turned into a string by appending "". Results come back through handler rather than
			// as a return value.
			collectionPraise.getLocation(GPSUtil.getCurLoc()[0]+"", GPSUtil.getCurLoc()[1]+"", "", locationStr, 0, 0, handler);
		}else {
			location.setText("");
		}
	}
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// The payload in msg.obj is cast to String, and any other message code is ignored.
			case 20:
				// 搜索结果返回后打开结果页面
				Intent intent=new Intent(GetLocationActivity.this, LocationSearchActivity.class);
				intent.putExtra("locInfo", (String) msg.obj);
				// Uses the query from the most recent returnLocation call.
				intent.putExtra("title", locationName);
				startActivity(intent);
				break;

			default:
				break;
			}
		}
	};
}
