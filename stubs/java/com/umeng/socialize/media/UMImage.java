/*
 * Stand-in for the UMeng social SDK (com.umeng.socialize, 4.x controller API) -- not the library.
 * No UMeng service answers here: only the members the app calls, as plain holders.
 */
package com.umeng.socialize.media;

import android.content.Context;

/**
 * 分享的图片：网络地址或drawable资源
 */
public class UMImage {
	private String imageUrl;
	private int imageRes;

	public UMImage(Context context, String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public UMImage(Context context, int imageRes) {
		this.imageRes = imageRes;
	}
}
