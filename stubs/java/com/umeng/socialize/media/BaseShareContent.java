/*
 * Stand-in for the UMeng social SDK (com.umeng.socialize, 4.x controller API) -- not the library.
 * No UMeng service answers here: only the members the app calls, as plain holders.
 */
package com.umeng.socialize.media;

/**
 * 分享内容的基类（微信、朋友圈的分享内容）
 */
public class BaseShareContent {
	private String targetUrl;
	private String title;
	private String shareContent;
	private UMImage shareImage;

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public void setShareMedia(UMImage shareImage) {
		this.shareImage = shareImage;
	}
}
