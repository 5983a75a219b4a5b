// Stand-in for the Baidu location SDK's LocationClient: delivers the location a run has set in kdx.location.* properties.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;
	private boolean started;

	public LocationClient(Context context) {
	}

	/**
	 * Kept but never read, so GPS, coordinate type and scan span change nothing here, unlike the
	 * Baidu SDK.
	 */
	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	/** Delivers the run's location (null when none is set) on the main thread, unless stopped before. */
	public void start() {
		started = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				BDLocation location = current();
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(location);
				}
			}
		});
	}

	/** Stops locating: a delivery still pending is dropped. */
	public void stop() {
		started = false;
	}

	private static BDLocation current() {
		String lat = System.getProperty("kdx.location.lat");
		String lng = System.getProperty("kdx.location.lng");
		if (lat == null || lng == null) {
			return null;
		}
		Address address = new Address();
		address.province = System.getProperty("kdx.location.province", "");
		address.city = System.getProperty("kdx.location.city", "");
		address.district = System.getProperty("kdx.location.district", "");
		return new BDLocation(Double.parseDouble(lat), Double.parseDouble(lng),
				System.getProperty("kdx.location.addr", ""), address);
	}
}
