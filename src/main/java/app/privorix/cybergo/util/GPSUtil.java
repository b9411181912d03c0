/*
 * Keeps the latest known position as latitude and longitude text in static fields. initGPS first
 * stops any earlier session, seeds the position from each provider's last known fix, and registers
 * one shared listener for network and GPS updates. That listener stores each fix and forwards
 * every callback to the optional external listener. stopGPS unregisters and drops the external
 * listener but keeps the position.
 */
package app.privorix.cybergo.util;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * 定位工具类：保存当前位置（纬度，经度）
 */
public class GPSUtil {

	// 没有定位时都是"0"
	private static String lat = "0";
	private static String lng = "0";

	private static LocationManager manager;
	// 外部传入的监听，可以为null
	private static LocationListener otherListener;

	private static LocationListener listener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			setLocation(location);
			if (otherListener != null) {
				otherListener.onLocationChanged(location);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			if (otherListener != null) {
				otherListener.onStatusChanged(provider, status, extras);
			}
		}

		@Override
		public void onProviderEnabled(String provider) {
			if (otherListener != null) {
				otherListener.onProviderEnabled(provider);
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			if (otherListener != null) {
				otherListener.onProviderDisabled(provider);
			}
		}
	};

	/**
	 * 开始定位（GPS和网络），先用最后一次的位置。重复调用时先停止上一次的定位。
	 */
	public static void initGPS(LocationManager locationManager, LocationListener locationListener) {
		stopGPS();
		if (locationManager == null) {
			return;
		}
		manager = locationManager;
		otherListener = locationListener;
		// Network is read first, so a last known GPS fix, when present, overwrites it whatever its
		// age. Each provider is wrapped separately, so a missing provider or a denied permission
		// skips only that one.
		String[] providers = { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER };
		for (String provider : providers) {
			try {
				Location last = locationManager.getLastKnownLocation(provider);
				if (last != null) {
					setLocation(last);
				}
				// Asks for updates no more often than every 5000 ms and 10 m.
				locationManager.requestLocationUpdates(provider, 5000, 10, listener);
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				// 没有这个定位方式
				e.printStackTrace();
			}
		}
	}

	/**
	 * 停止定位，保留已经得到的位置
	 */
	public static void stopGPS() {
		if (manager != null) {
			try {
				manager.removeUpdates(listener);
			} catch (SecurityException e) {
				e.printStackTrace();
			}
			manager = null;
		}
		otherListener = null;
	}

	/**
	 * 当前位置，0是纬度，1是经度；没有定位时是{"0", "0"}
	 */
	public static String[] getCurLoc() {
		// A new array is built on each call, so changing it does not touch the stored values.
		return new String[] { lat, lng };
	}

	private static void setLocation(Location location) {
		lat = String.valueOf(location.getLatitude());
		lng = String.valueOf(location.getLongitude());
	}
}
