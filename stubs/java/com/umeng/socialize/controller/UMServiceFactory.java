/*
 * Stand-in for the UMeng social SDK (com.umeng.socialize, 4.x controller API) -- not the library.
 * No UMeng service answers here: only the members the app calls.
 */
package com.umeng.socialize.controller;

public class UMServiceFactory {

	/**
	 * 每次调用得到一个新的服务对象（它的分享回调只属于这次调用者）；配置是全局的
	 */
	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService(descriptor);
	}
}
