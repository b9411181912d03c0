/*
 * Stand-in for the UMeng social SDK (com.umeng.socialize, 4.x controller API) -- not the library.
 * No UMeng service answers here: only the members the app calls, as plain holders.
 */
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

/**
 * 微信（好友或朋友圈）handler（requestCode是这个替身自己的，好友和朋友圈分开）
 */
public class UMWXHandler extends UMSsoHandler {
	private String appId;
	private String appSecret;
	private boolean toCircle;
	private boolean refreshTokenAvailable = true;

	/**
	 * Only stores the IDs; UMeng's handler registers them with WeChat's SDK, which never happens
	 * here.
	 */
	public UMWXHandler(Context context, String appId, String appSecret) {
		this.appId = appId;
		this.appSecret = appSecret;
	}

	public void setToCircle(boolean toCircle) {
		this.toCircle = toCircle;
	}

	public void setRefreshTokenAvailable(boolean refreshTokenAvailable) {
		this.refreshTokenAvailable = refreshTokenAvailable;
	}

	@Override
	public int getRequestCode() {
		return toCircle ? 10087 : 10086;
	}
}
