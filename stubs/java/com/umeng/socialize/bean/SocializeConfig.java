/*
 * Stand-in for the UMeng social SDK (com.umeng.socialize, 4.x controller API) -- not the library.
 * No UMeng service answers here: only the members the app calls, as plain holders.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * 全局配置：SSO handler（按requestCode）和分享面板的平台
 */
public class SocializeConfig {
	private static final SocializeConfig config = new SocializeConfig();

	private Map<Integer, UMSsoHandler> ssoHandlers = new HashMap<Integer, UMSsoHandler>();
	private SHARE_MEDIA[] platforms = new SHARE_MEDIA[0];

	public static SocializeConfig getSocializeConfig() {
		return config;
	}

	public void setSsoHandler(UMSsoHandler handler) {
		ssoHandlers.put(handler.getRequestCode(), handler);
	}

	public UMSsoHandler getSsoHandler(int requestCode) {
		return ssoHandlers.get(requestCode);
	}

	public void setPlatforms(SHARE_MEDIA... platforms) {
		this.platforms = platforms;
	}

	public SHARE_MEDIA[] getPlatforms() {
		return platforms;
	}
}
