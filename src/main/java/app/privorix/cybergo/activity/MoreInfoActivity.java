/*
 * Shows a block of HTML passed in the "more_info" extra in a WebView, with the "shopName" extra as
 * the title and a back button that closes the screen. It extends Activity rather than MyActivity,
 * so it does not register the home-key receiver.
 */
package app.privorix.cybergo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrolor.go.jp.R;

public class MoreInfoActivity extends Activity implements View.OnClickListener {
	private ImageView title_left;
	private WebView more_info;
	private TextView titleCenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_info);
		initView();
	}

	private void initView() {
		title_left = (ImageView) findViewById(R.id.title_left);
		more_info = (WebView) findViewById(R.id.more_info);
		more_info.loadData(getIntent().getStringExtra("more_info"), "text/html; charset=UTF-8", null);
		title_left.setOnClickListener(this);
		titleCenter = (TextView) findViewById(R.id.title_center);
		// Without the extra the title stays empty.
		titleCenter.setText(getIntent().hasExtra("shopName") ? getIntent().getStringExtra("shopName") : "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;

		default:
			break;
		}
	}
}
