/*
 * Builds a screen skeleton in code: a white vertical root holding a TitleView header above a
 * ScrollView, which wraps a vertical content layout. createView must run first, because the
 * getters return null until it has created the views. Callers then add their own children to the
 * content layout so they scroll under the fixed title.
 */
package app.privorix.cybergo.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;

import app.privorix.cybergo.util.TitleView;

public class ScrollRootView {
	private Context context;
	private LinearLayout rootLayout;
	private View titleLayout;
	private ScrollView scrollView;
	private LinearLayout contentLayout;
	private int left_img;
	private String title;
	private int right_img;
	
	private TitleView titleView;
	
	public ScrollRootView(Context context, int left_img, int right_img, String title) {
		this.context = context;
		this.left_img = left_img;
		this.right_img = right_img;
		this.title = title;
	}
	
	public View createView() {
		// One MATCH_PARENT params object is shared by the root, the scroll view and the content
		// layout.
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		rootLayout = new LinearLayout(context);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setBackgroundColor(Color.WHITE);
		rootLayout.setLayoutParams(lp);
		
		scrollView = new ScrollView(context);
		scrollView.setLayoutParams(lp);
		
		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setLayoutParams(lp);
		
		//標題
		titleView = new TitleView(context, left_img, right_img, title);
		// The header is built from the icons and title passed to the constructor.
		titleLayout = titleView.create();
		
		//佈局添加
		rootLayout.addView(titleLayout);
		rootLayout.addView(scrollView);
		
		// A ScrollView takes a single child, so all page content belongs in contentLayout.
		scrollView.addView(contentLayout);
		
		
		return rootLayout;
	}
	
	public LinearLayout getRootLayout() {
		return rootLayout;
	}

	public ScrollView getScrollView() {
		return scrollView;
	}
	
	public LinearLayout getContentLayout() {
		return contentLayout;
	}
	public TitleView getTitleView(){
		return titleView;
	}
}
