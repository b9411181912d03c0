/*
 * Activity whose onCreate only calls the superclass and sets no content view of its own.
 */
package app.privorix.cybergo.activity;

import android.os.Bundle;

public class WifiAgreementActivity extends MyActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	
}
