/*
 * Shows the home menu as a grid of nine image tiles and sends each tap to another screen,
 * sometimes after setting static fields on CyberGoCanst that the started screen reads. onCreate
 * inflates the layout, hands the activity to the MyActivityManager singleton and builds the grid
 * in initView. GridViewTab then maps the tapped position to an intent. Pressing Back twice within
 * two seconds closes the screen.
 */
package app.privorix.cybergo.activity;

import android.content.Context;
import android.content.Intent;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import app.privorix.cybergo.layout.MyGridView;
import app.privorix.cybergo.util.CyberGoCanst;
import app.privorix.cybergo.util.MyActivityManager;

import com.talrolor.go.jp.R;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.FinalActivity;

public class IndexActivityCopy extends FinalActivity implements View.OnClickListener {

	private TextView getMoreInfo;
	protected LocationManager locationManager;
	private Intent intent;
	protected LocationListener locationListener;
	private long firstBack;
	private boolean isFinish;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);
		isFinish = true;
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		MyActivityManager mam = MyActivityManager.getInstance();
		mam.pushOneActivity(this);
		initView();
	}

	public void initView() {
		getMoreInfo = (TextView) findViewById(R.id.getMoreInfo);
		MyGridView gridViewTab = (MyGridView) findViewById(R.id.gridView);
		getMoreInfo.setOnClickListener(this);
		// 图形化生成九个小项
		// 生成动态数组，并且转载数据
		ArrayList<HashMap<String, Object>> meumList = new ArrayList<HashMap<String, Object>>();
		// 图片
		int[] tabs = { R.drawable.mynear, R.drawable.foodrecommended,
				R.drawable.shoprecommended, R.drawable.cnpeople,
				R.drawable.jpmoney, R.drawable.mycard,
				R.drawable.apprecommended, R.drawable.jplife,
				R.drawable.bustime };

		// Each map holds only the drawable ID under "ItemImage", which SimpleAdapter binds to
		// R.id.ItemImage in index_item. The order of tabs fixes the positions GridViewTab switches
		// on, so reordering the images means reordering those cases too.
		for (int i = 0; i < tabs.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", tabs[i]);// 添加图像资源的ID
			meumList.add(map);
		}
		// 生成适配器，数组===》ListItem
		SimpleAdapter saMenuItem = new SimpleAdapter(this, meumList,// 数据来源
				R.layout.index_item,
				// 动态数组与ImageItem对应的子项
				new String[] { "ItemImage" },
				// ImageItem的XML文件里面的一个ImageView ID
				new int[] { R.id.ItemImage });
		gridViewTab.setAdapter(saMenuItem);
		// 添加点击事件
		gridViewTab.setOnItemClickListener(new GridViewTab());

	}

	@Override
	public void onBackPressed() {
		// firstBack starts at 0, so the first press always takes the else branch and shows the
		// reminder toast. A second press less than 2000 ms later, say at 1500 ms, finishes the
		// activity; one at 2500 ms only restarts the window.
		if (System.currentTimeMillis() - firstBack < 2000) {
			finish();
		} else {
			firstBack = System.currentTimeMillis();
			Toast.makeText(
					this,
					getResources().getString(
							R.string.sy_index_copy_activity_remainder),
					Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onClick(View v) {
		if (isFinish) {
			isFinish = false;
		}
	}

	/**
	 * Dispatches grid taps by adapter position arg2, which matches the index in initView's tabs
	 * array; positions 3, 7 and 8 do nothing.
	 */
	public class GridViewTab implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {

			switch (arg2) {
			case 0:// 附近商家
				// Sets the shared tab ID and clears both map search fields, so MainActivity gets
				// no leftover search. This screen is then finished, whereas the recommendation
				// cases leave it on the back stack.
				CyberGoCanst.mCurTabId = R.id.shopMapImage;
				intent = new Intent(IndexActivityCopy.this, MainActivity.class);
				CyberGoCanst.map_search_type = "";
				CyberGoCanst.map_search_name = "";
				startActivity(intent);
				IndexActivityCopy.this.finish();
				break;
			case 1:// 美食推荐
				intent = new Intent(IndexActivityCopy.this,
						FoodRecommendActivity.class);
				// Food and shopping both open FoodRecommendActivity; only the "type" extra ("3"
				// here, "1" below) and the CyberGoCanst.recommend string differ.
				intent.putExtra("type", "3");
				CyberGoCanst.recommend = getResources().getString(
						R.string.sy_index_copy_activity_foods);
				startActivity(intent);
				break;
			case 2:// 购物推荐
				intent = new Intent(IndexActivityCopy.this,
						FoodRecommendActivity.class);
				intent.putExtra("type", "1");
				CyberGoCanst.recommend = getResources().getString(
						R.string.sy_index_copy_activity_shopping);
				startActivity(intent);
				break;
			case 3:// 为中国人打造

				break;
			case 4:

				CyberGoCanst.mCurTabId = R.id.shopMapImage;
				intent = new Intent(IndexActivityCopy.this, MainActivity.class);
				CyberGoCanst.recommend = getResources().getString(
						R.string.sy_index_copy_activity_yen);
				// Same route as position 0, but map_search_type "4" and the yen string in
				// CyberGoCanst.recommend are left for MainActivity to read.
				CyberGoCanst.map_search_type = "4";
				CyberGoCanst.map_search_name = "";
				startActivity(intent);
				IndexActivityCopy.this.finish();
				break;
			case 5:// 我的卡券
				// A userId of 0 is treated as not signed in, so the user goes to LoginActivity
				// instead of MyCardActivity.
				if (CyberGoCanst.userId == 0) {
					intent = new Intent(IndexActivityCopy.this,
							LoginActivity.class);
					startActivity(intent);
				} else {
					intent = new Intent(IndexActivityCopy.this,
							MyCardActivity.class);
					startActivity(intent);
				}
				break;
			case 6:// 应用推荐
				intent = new Intent(IndexActivityCopy.this,
						AppRecommendedActivity.class);
				startActivity(intent);
				break;
			case 7:// 日本生活

				break;
			case 8:// 公车时间

				break;
			default:
				break;
			}
		}

	}

}
