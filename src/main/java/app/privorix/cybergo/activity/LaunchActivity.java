/*
 * Splash screen: it stores the request URL, screen size, default tab and the saved user id and
 * account in CyberGoCanst's shared static fields, then shows the launch image. After three seconds
 * it opens the next screen and finishes itself.
 */
package app.privorix.cybergo.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import app.privorix.cybergo.util.CyberGoCanst;

import com.talrolor.go.jp.R;

import java.io.InputStream;

/**
 * 程序启动界面
 * 
 * 
 */
public class LaunchActivity extends MyActivity {

	private ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launch);
		CyberGoCanst.REQUEST_URL = CyberGoCanst.getUrl(getApplicationContext());
		CyberGoCanst.screenWidth = getWindowManager().getDefaultDisplay()
				.getWidth();
		CyberGoCanst.screenHeight = getWindowManager().getDefaultDisplay()
				.getHeight();
		imageView = (ImageView) findViewById(R.id.launchImage);
		CyberGoCanst.mCurTabId = R.id.indexImage;
		// 启动时间(3秒种)显示的图片
		InputStream is = getResources().openRawResource(R.drawable.launchs);
		Bitmap mBitmap = BitmapFactory.decodeStream(is);
		imageView.setImageBitmap(mBitmap);
		// 获取用户登录信息
		SharedPreferences sharedPreferences = getSharedPreferences("user.db", Context.MODE_PRIVATE);
		// 初始化用户账号
		CyberGoCanst.userId = sharedPreferences.getInt("UserID", 0);
		CyberGoCanst.account = sharedPreferences.getString("UserAccount", "");
		//延迟(3秒)加载下一个Activity
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 跳转到应用程序主页面
				Intent intent = null;
				SharedPreferences sp = getSharedPreferences("helps.db", Context.MODE_PRIVATE);
				int helps = sp.getInt("helps", 0);
				// A nonzero helps value in helps.db opens the main screen, and 0 or no stored
				// value opens the ViewPager screen.
				if(helps!=0){
					intent = new Intent(LaunchActivity.this, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}else{
					intent = new Intent(LaunchActivity.this,ViewPagerActivity.class);
				}
				
				
				startActivity(intent);
				// Finishing removes the splash from the back stack, so Back does not return to it.
				finish();
			}
		}, 3000);
	}

}
