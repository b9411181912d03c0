/*
 * Shows a fixed service complaint page whose only actions are the title back button and swiping to
 * close; the right title button is hidden.
 */
package app.privorix.cybergo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import app.privorix.cybergo.layout.SildingFinishLayout;
import app.privorix.cybergo.listener.SildingListener;

import com.talrolor.go.jp.R;

/**
 * 服务投诉处理
 */
public class ServiceErrorActivity extends MyActivity {
	private ImageView title_left;
	private ImageView title_right;
	private ScrollView scrollview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_service_error);

		// 获取页面控件
		title_left = (ImageView) findViewById(R.id.title_left);
		title_right = (ImageView) findViewById(R.id.title_right);
		scrollview = (ScrollView) findViewById(R.id.scrollview);

		title_left.setImageDrawable(getResources().getDrawable(R.drawable.back));
		// Back just finishes the activity.
		title_left.setOnClickListener(new Back());

		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.reportDetailSilding);
		mSildingFinishLayout.setOnSildingFinishListener(new SildingListener(
				this));
		// The scroll view is set as the touch view so a swipe that starts on it still closes the
		// page.
		mSildingFinishLayout.setTouchView(scrollview);
		title_right.setVisibility(View.GONE);
	}

	/**
	 *返回函数 
	 */
	public class Back implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}
}
