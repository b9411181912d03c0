/*
 * Stand-in for the UMeng social SDK (com.umeng.socialize, 4.x controller API) -- not the library.
 * No UMeng service answers here: only the members the app calls, as plain holders.
 */
package com.umeng.socialize.controller.listener;

import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.exception.SocializeException;

public class SocializeListeners {

	/**
	 * 授权（第三方登录）回调
	 */
	public static interface UMAuthListener {
		public void onStart(SHARE_MEDIA platform);

		public void onComplete(Bundle value, SHARE_MEDIA platform);

		public void onError(SocializeException e, SHARE_MEDIA platform);

		public void onCancel(SHARE_MEDIA platform);
	}

	/**
	 * 分享回调，eCode为200表示成功
	 */
	public static interface SnsPostListener {
		public void onStart();

		public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity);
	}
}
