/*
 * Screen that posts an empty parameter map to the index service when created and logs each
 * HttpRequest.Result callback under its own tag. The load callback also opens a loading dialog
 * built in code from an animated image and a message line.
 */
package app.privorix.cybergo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.privorix.cybergo.net.HttpRequest;

import com.talrolor.go.jp.R;

import java.util.HashMap;

public class TestActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dayshop);
		httpRequest();
	}

	/**
	 * The URL is the request_url resource with /service!index.do appended, and result receives the
	 * outcome.
	 */
	public void httpRequest() {
		HashMap<String, String> map = new HashMap<String, String>();
		HttpRequest.httpPost(
				result,
				getResources().getString(R.string.request_url)
						+ "/service!index.do", map);
	}
	
	HttpRequest.Result result = new HttpRequest.Result() {

		@Override
		public void successResult(String objStr) {
			Log.e("successResult", objStr);
		}

		@Override
		public void loadResult(String objStr) {
			Log.e("loadResult", objStr);
			// A new dialog is built and shown on every loadResult call.
			showNoticeDialog(TestActivity.this, true, getResources().getString(R.string.sy_loading));
		}

		@Override
		public void failResult(String objStr) {
			Log.e("failResult", objStr);
		}
	};
	
	/**
	 * Builds a vertical, centered layout with the animated loading image above the message text
	 * and shows it in an AlertDialog. isCancel decides whether the user can cancel it.
	 */
	public void showNoticeDialog(Context context, boolean isCancel,String messageStr) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		LinearLayout layout = new LinearLayout(context);
		layout.setPadding(0, 30, 0, 30);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setLayoutParams(params);
		
		ImageView logoImage = new ImageView(context);
		logoImage.setImageDrawable(getResources().getDrawable(R.drawable.loading_img));
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
		logoImage.startAnimation(hyperspaceJumpAnimation);
		
		TextView msgText = new TextView(context);
		msgText.setPadding(10, 30, 10, 0);
		msgText.setGravity(Gravity.CENTER);
		msgText.setText(messageStr);
		msgText.setLayoutParams(params);
		
		layout.addView(logoImage);
		layout.addView(msgText);
		
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setView(layout);
		alertDialog.setCancelable(isCancel);
		alertDialog.show();
	}
}
