/*
 * Shows a pull-down scroll view under a top bar, where back finishes the screen and the right
 * button opens login or the personal center depending on whether userId is 0. getUrl turns the
 * JSON array text held in CyberGoCanst.imageList into full image URLs by prefixing REQUEST_URL to
 * each element's img_url. onCreate registers the screen with the shared activity manager before
 * building the views.
 */
package app.privorix.cybergo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import app.privorix.cybergo.layout.PullDownScrollView;
import app.privorix.cybergo.layout.SildingFinishLayout;
import app.privorix.cybergo.listener.SildingListener;
import app.privorix.cybergo.util.CyberGoCanst;
import app.privorix.cybergo.util.MyActivityManager;

import com.talrolor.go.jp.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PullDownActivity extends MyActivity {
	/** The buttons of the top bar */
	private ImageView title_left,title_right;

	/** 下拉放大快照主页面 */
	private PullDownScrollView scrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photopull);
		MyActivityManager mam = MyActivityManager.getInstance();
		mam.pushOneActivity(this);
		initViews();
	}
	/**
	 * On a JSON error, it returns the URLs collected before the failure, which is an empty list if
	 * the text itself does not parse.
	 */
	public List<String> getUrl(){
		List<String> imageList=new ArrayList<String>();
		
		try {
			String imageUrl = CyberGoCanst.imageList;
			// Logs the raw JSON text at error level each time this is called.
			Log.e("imageList",imageUrl);
			JSONArray imageArray=new JSONArray(imageUrl);
			for (int i = 0; i < imageArray.length(); i++) {
				JSONObject object=imageArray.getJSONObject(i);	
				imageList.add(CyberGoCanst.REQUEST_URL+object.getString("img_url"));
			}	
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return imageList;
	}
	/**
	 * 初始化View界面
	 */
	private void initViews() {
		title_left = (ImageView) findViewById(R.id.title_left);
		title_right = (ImageView) findViewById(R.id.title_right);
		
		scrollView = (PullDownScrollView) findViewById(R.id.pullDownScrollView);

		// A slide gesture finishes the activity, with the pull-down scroll view registered as the
		// touch view.
		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.pullDownSilding);
		mSildingFinishLayout
				.setOnSildingFinishListener(new SildingListener(this));
		mSildingFinishLayout.setTouchView(scrollView);

		title_left.setImageDrawable(getResources()
				.getDrawable(R.drawable.back));

		if (CyberGoCanst.userId == 0) {
			title_right.setImageDrawable(getResources().getDrawable(R.drawable.login_btn));
		} else {
			title_right.setImageDrawable(getResources().getDrawable(R.drawable.vip_btn));
		}
		
		
		
		// One listener instance serves both title buttons and switches on the view id.
		ClickListener cl = new ClickListener();
		title_left.setOnClickListener(cl);
		title_right.setOnClickListener(cl);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}

	/**
	 * 点击事件监听器
	 */
	private final class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(final View v) {
			switch (v.getId()) {
			case R.id.title_left:
				PullDownActivity.this.finish();
				break;
			case R.id.title_right:
				// Checks userId again at click time, so logging in while this screen is open
				// changes where the button leads.
				if (CyberGoCanst.userId == 0) {
					Intent intent = new Intent(PullDownActivity.this,
							LoginActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(PullDownActivity.this,
							PersionCenterActivity.class);
					startActivity(intent);
				}
				break;
			default:
				break;
			}
		}
	}
}
