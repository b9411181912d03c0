/*
 * Subclasses register the home-key receiver on resume and drop it on pause, so it is active only
 * while they are in front.
 */
package app.privorix.cybergo.activity;

import app.privorix.cybergo.util.HomeListener;

import net.tsz.afinal.FinalActivity;

public class MyActivity extends FinalActivity
{
	@Override
	protected void onResume()
	{
		super.onResume();
		HomeListener.registerHomeKeyReceiver(this);
	}
	@Override
	protected void onPause()
	{
		HomeListener.unregisterHomeKeyReceiver(this);
		super.onPause();
	}
}
