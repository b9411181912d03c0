/*
 * Stand-in for the UMeng social SDK (com.umeng.socialize, 4.x controller API) -- not the library.
 * No UMeng service answers here: only the members the app calls, as plain holders.
 */
package com.umeng.socialize.sso;

import android.app.Activity;

/**
 * QQ登录的SSO handler（requestCode 5658，LoginActivity按它取回）
 */
public class UMQQSsoHandler extends UMSsoHandler {
	private String appId;
	private String appKey;

	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}

	@Override
	public int getRequestCode() {
		return 5658;
	}

	/**
	 * 清除QQ授权缓存：这里没有缓存
	 */
	public void cleanQQCache() {
	}
}
