/*
 * Stand-in for the UMeng social SDK (com.umeng.socialize, 4.x controller API) -- not the library.
 * No UMeng service answers here: only the members the app calls, as plain holders.
 */
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;

/**
 * SSO handler：addToSocialSDK后可以用requestCode从配置里取回
 */
public abstract class UMSsoHandler {

	/** onActivityResult里识别这个handler的requestCode */
	public abstract int getRequestCode();

	public void addToSocialSDK() {
		SocializeConfig.getSocializeConfig().setSsoHandler(this);
	}

	/**
	 * 授权页面返回：这里没有授权页面，也没有服务，不做任何事
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
