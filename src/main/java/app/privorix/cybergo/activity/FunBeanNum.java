/*
 * Shows the activity_funbeannum layout under a title set in code, with the left title icon closing
 * the screen and no other behavior.
 */
package app.privorix.cybergo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrolor.go.jp.R;

public class FunBeanNum extends Activity implements View.OnClickListener {
	private ImageView titleLeft;
	private TextView titleCenter;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_funbeannum);
		initview();
	}

	private void initview() {
		titleLeft = (ImageView) findViewById(R.id.title_left);
		titleCenter = (TextView) findViewById(R.id.title_center);
		titleCenter.setText("趣分&趣豆");
		titleLeft.setOnClickListener(this);
	}



	@Override
	public void onClick(View v) {
		// Only the back icon is registered with this listener, so every other id falls to the
		// default and does nothing.
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		default:
			break;
		}
	}	

}
