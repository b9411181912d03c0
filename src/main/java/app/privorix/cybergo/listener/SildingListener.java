package app.privorix.cybergo.listener;

import android.app.Activity;

import app.privorix.cybergo.layout.SildingFinishLayout;

/**
 * 右滑关闭页面的监听：滑动布局滑出屏幕后结束当前Activity
 */
public class SildingListener implements SildingFinishLayout.OnSildingFinishListener {
	private Activity activity;

	public SildingListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onSildingFinish() {
		activity.finish();
		// 页面已经滑出，不再播放关闭动画
		activity.overridePendingTransition(0, 0);
	}
}
