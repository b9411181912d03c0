/*
 * Stand-in for the UMeng social SDK (com.umeng.socialize, 4.x controller API) -- not the library.
 * No UMeng service answers here, so by default:
 *  - doOauthVerify reports onCancel (the user did not sign in);
 *  - openShare reports onComplete with a code other than 200 (the share did not happen).
 * A test may set the answer with the static setters setAuthAnswer(Bundle) / setShareAnswer(int);
 * then doOauthVerify reports onComplete(bundle, platform) and openShare reports that code.
 * Every report is posted to the main looper. Nothing signs in or shares for real.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

import java.util.ArrayList;
import java.util.List;

public class UMSocialService {
	/** 没有服务时分享回调的代码（不是200） */
	public static final int SHARE_NOT_DONE = 40000;

	/** 测试设置的授权结果，null表示用户取消 */
	private static volatile Bundle authAnswer;
	/** 测试设置的分享结果代码，0表示没有设置 */
	private static volatile int shareAnswer;

	private SocializeEntity entity;
	private List<BaseShareContent> shareMedias = new ArrayList<BaseShareContent>();
	private List<SocializeListeners.SnsPostListener> snsPostListeners = new ArrayList<SocializeListeners.SnsPostListener>();

	UMSocialService(String descriptor) {
		this.entity = new SocializeEntity(descriptor);
	}

	/**
	 * 测试用：设置第三方登录的结果（如含"openid"的Bundle）；null恢复为取消
	 */
	public static void setAuthAnswer(Bundle answer) {
		authAnswer = answer;
	}

	/**
	 * 测试用：设置分享的结果代码（200为成功）；0恢复为未分享
	 */
	public static void setShareAnswer(int code) {
		shareAnswer = code;
	}

	public SocializeConfig getConfig() {
		return SocializeConfig.getSocializeConfig();
	}

	public void setShareMedia(BaseShareContent shareContent) {
		shareMedias.add(shareContent);
	}

	public void registerListener(SocializeListeners.SnsPostListener listener) {
		if (!snsPostListeners.contains(listener)) {
			snsPostListeners.add(listener);
		}
	}

	/**
	 * 第三方授权：回调在主线程
	 */
	public void doOauthVerify(Context context, final SHARE_MEDIA platform,
			final SocializeListeners.UMAuthListener listener) {
		// The context is ignored and no sign-in screen opens; the answer is read when the call is
		// made, not when the callback runs.
		final Bundle answer = authAnswer;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onStart(platform);
				if (answer != null) {
					listener.onComplete(new Bundle(answer), platform);
				} else {
					listener.onCancel(platform);
				}
			}
		});
	}

	/**
	 * 打开分享面板：回调在主线程，报给到那时已注册的监听
	 */
	public void openShare(Activity activity, boolean forceLogin) {
		// The activity and forceLogin are ignored and no share panel appears; the reported
		// platform is the first configured one, or WEIXIN if none is set, not one a user picks.
		final int code = shareAnswer != 0 ? shareAnswer : SHARE_NOT_DONE;
		SHARE_MEDIA[] platforms = getConfig().getPlatforms();
		final SHARE_MEDIA platform = platforms.length > 0 ? platforms[0] : SHARE_MEDIA.WEIXIN;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				List<SocializeListeners.SnsPostListener> listeners = new ArrayList<SocializeListeners.SnsPostListener>(snsPostListeners);
				for (SocializeListeners.SnsPostListener listener : listeners) {
					listener.onStart();
					listener.onComplete(platform, code, entity);
				}
			}
		});
	}
}
