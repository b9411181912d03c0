/*
 * Shows the on-sale screen by setting activity_on_sale as its content view; onCreate does nothing
 * else.
 */
package app.privorix.cybergo.activity;

import android.os.Bundle;

import com.talrolor.go.jp.R;

public class OnSaleActivity extends MyActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_on_sale);
	}

	private void initView() {
		
	}

}
