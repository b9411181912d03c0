/*
 * Uses one static receiver for the system-dialog-close broadcast and stops GPSUtil location
 * updates when its reason extra is homekey; any other reason is ignored. Because the receiver is
 * one shared object, register and unregister are paired on the same Context. Unregistering a
 * receiver that was never registered is caught and only logged.
 */
package app.privorix.cybergo.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 监听Home键：按Home键离开程序时停止定位
 */
public class HomeListener {

	private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
	private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

	private static BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
				String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
				if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
					GPSUtil.stopGPS();
				}
			}
		}
	};

	public static void registerHomeKeyReceiver(Context context) {
		IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		context.registerReceiver(homeKeyReceiver, filter);
	}

	public static void unregisterHomeKeyReceiver(Context context) {
		try {
			context.unregisterReceiver(homeKeyReceiver);
		} catch (IllegalArgumentException e) {
			// 没有注册过
			e.printStackTrace();
		}
	}
}
