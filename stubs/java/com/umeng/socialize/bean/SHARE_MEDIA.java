/*
 * Stand-in for the UMeng social SDK (com.umeng.socialize, 4.x controller API) -- not the library.
 * No UMeng service answers here: only the members the app calls, as plain holders.
 */
package com.umeng.socialize.bean;

/**
 * 平台（只有应用用到的几个）
 */
public enum SHARE_MEDIA {
	QQ, WEIXIN, WEIXIN_CIRCLE, SINA
}
