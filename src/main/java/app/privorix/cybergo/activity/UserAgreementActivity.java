/*
 * Shows the terms of use. A ScrollRootView supplies the title bar and content area, the title bar
 * is restyled, and a WebView that loads the address from the "agreement" extra is added to the
 * content area.
 */
package app.privorix.cybergo.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import app.privorix.cybergo.layout.ScrollRootView;
import app.privorix.cybergo.util.TitleView;

import com.talrolor.go.jp.R;

/**
 * @Activity: 用户条款
 */
public class UserAgreementActivity extends MyActivity {

	private ScrollRootView scrollRootView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		scrollRootView=new ScrollRootView(this, R.drawable.back, R.drawable.back, getResources().getString(R.string.sy_useragressment_user));
		setContentView(scrollRootView.createView());
		initView();
	}
	private void initView() {
		TitleView titleView=scrollRootView.getTitleView();
		titleView.leftOnClick();	
		// INVISIBLE hides the right title item but keeps its space in the bar.
		titleView.titleRight().setVisibility(View.INVISIBLE);
		 titleView.getTitleLayout().setBackgroundColor(Color.parseColor("#E50013"));
		titleView.titleCenter().setTextSize(12);
		// The WebView keeps its default settings, so JavaScript stays off.
		WebView webView=new WebView(this);
		webView.loadUrl(getIntent().getStringExtra("agreement"));
		scrollRootView.getContentLayout().addView(webView);
	}

}
