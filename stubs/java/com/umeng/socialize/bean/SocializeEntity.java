/*
 * Stand-in for the UMeng social SDK (com.umeng.socialize, 4.x controller API) -- not the library.
 * No UMeng service answers here: only the members the app calls, as plain holders.
 */
package com.umeng.socialize.bean;

/**
 * 一个分享/登录服务的实体，回调里传给SnsPostListener（应用只把它当参数类型）
 */
public class SocializeEntity {
	private String mDescriptor;

	public SocializeEntity(String descriptor) {
		this.mDescriptor = descriptor;
	}
}
