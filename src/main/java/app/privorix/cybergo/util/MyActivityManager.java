/*
 * A lazily created singleton keeps weak references to pushed Activities in order, so it never
 * keeps a closed screen alive.
 */
package app.privorix.cybergo.util;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * 记录打开过的Activity（单例）
 */
public class MyActivityManager {

	private static MyActivityManager instance;
	// 只保存弱引用，界面关闭后可以被回收
	private LinkedList<WeakReference<Activity>> activityStack = new LinkedList<WeakReference<Activity>>();

	private MyActivityManager() {
	}

	public static synchronized MyActivityManager getInstance() {
		if (instance == null) {
			instance = new MyActivityManager();
		}
		return instance;
	}

	/**
	 * 压入一个Activity
	 */
	public void pushOneActivity(Activity activity) {
		// 顺便清掉已经回收的
		Iterator<WeakReference<Activity>> it = activityStack.iterator();
		while (it.hasNext()) {
			Activity a = it.next().get();
			// Drops cleared references and any earlier entry for the same Activity, so pushing A
			// onto [A, B] gives [B, A].
			if (a == null || a == activity) {
				it.remove();
			}
		}
		activityStack.add(new WeakReference<Activity>(activity));
	}
}
