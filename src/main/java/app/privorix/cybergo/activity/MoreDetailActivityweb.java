/*
 * Shows one article in a WebView, loaded from the server's getArticleContent page for the intent's
 * "id" extra, with the "name" extra as the header title. The WebViewClient opens a loading dialog
 * when a page starts and closes it when the page finishes, and it also sets isLoadFinish, which
 * onBackPressed reads. The header buttons go back, or to the login screen or the personal centre
 * depending on whether a user id is set. The layout's slide events are handed to a
 * SildingListener.
 */
package app.privorix.cybergo.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import app.privorix.cybergo.layout.SildingFinishLayout;
import app.privorix.cybergo.listener.SildingListener;
import app.privorix.cybergo.util.CyberGoCanst;
import app.privorix.cybergo.util.CyberGoUtil;
import app.privorix.cybergo.util.MyActivityManager;

import com.talrolor.go.jp.R;

public class MoreDetailActivityweb extends MyActivity implements View.OnClickListener {

	private TextView title_center;

	private WebView attractions;
	private ImageView title_left;
	private ImageView title_right;
	private CyberGoUtil cyberGoUtil;
	/**
	 * Stays false until the first page finishes loading and is not cleared after that.
	 */
	private boolean isLoadFinish;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attractions_detail);
		MyActivityManager mam = MyActivityManager.getInstance();
		mam.pushOneActivity(this);
		intent = getIntent();
		initView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void initView() {

		title_left = (ImageView) findViewById(R.id.title_left);
		title_right = (ImageView) findViewById(R.id.title_right);
		title_center = (TextView) findViewById(R.id.title_center);
		attractions = (WebView) findViewById(R.id.attractions);
		cyberGoUtil = new CyberGoUtil(this);
		attractions.getSettings().setJavaScriptEnabled(true);
		attractions.setWebViewClient(new CWebViewClient());
		// Any "type" extra, whatever its value, adds type=1 to the request; without it the URL
		// carries only the article id.
		if (getIntent().getStringExtra("type") == null) {
			attractions.loadUrl(getResources().getString(R.string.request_url) + "/service!getArticleContent.do?article_id=" + getIntent().getStringExtra("id"));
		} else {
			attractions.loadUrl(getResources().getString(R.string.request_url) + "/service!getArticleContent.do?article_id=" + getIntent().getStringExtra("id") + "&type=1");
		}

		title_left.setImageDrawable(getResources().getDrawable(R.drawable.back));

		if (CyberGoCanst.userId == 0) {
			title_right.setImageDrawable(getResources().getDrawable(R.drawable.login_btn));
		} else {
			title_right.setImageDrawable(getResources().getDrawable(R.drawable.vip_btn));
		}
		title_center.setText(intent.getStringExtra("name"));
		title_center.setVisibility(View.VISIBLE);
		title_left.setOnClickListener(this);
		title_right.setOnClickListener(this);
		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.promotionDetailSilding);
		mSildingFinishLayout.setOnSildingFinishListener(new SildingListener(this));
		mSildingFinishLayout.setTouchView(mSildingFinishLayout);
	}

	@Override
	public void onBackPressed() {
		// The default back handling runs first; while the page is still loading, the loading
		// dialog is also closed.
		super.onBackPressed();
		if (isLoadFinish) {
			finish();
		} else {
			cyberGoUtil.stopProgressDialog();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.title_right:
			if (CyberGoCanst.userId == 0) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, PersionCenterActivity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	public final class CWebViewClient extends WebViewClient {

		ProgressDialog prDialog;

		/**
		 * onPageStarted fires for each page the view navigates to, including links followed inside
		 * it, so each one brings the dialog back.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			cyberGoUtil.startProgressDialogCancel(getResources().getString(R.string.sy_moredetail_activity_loading));
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			isLoadFinish = true;
			cyberGoUtil.stopProgressDialog();
			super.onPageFinished(view, url);
		}
	}
}
