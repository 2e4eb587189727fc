// Stand-in for the Baidu location SDK's LocationClient, a device stand-in: start and
// requestLocation report the position given by the system properties location.latitude,
// location.longitude, location.province and location.city to the listeners on the main
// thread; without latitude and longitude nothing is reported. The options are ignored.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler main = new Handler(Looper.getMainLooper());
	private boolean started;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			String lat = System.getProperty("location.latitude");
			String lng = System.getProperty("location.longitude");
			if (!started || lat == null || lng == null) {
				return;
			}
			BDLocation location = new BDLocation(Double.parseDouble(lat), Double.parseDouble(lng),
					System.getProperty("location.province"), System.getProperty("location.city"));
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
		}
	};

	/**
	 * The context is ignored in this stub; the Baidu SDK's client uses it to bind its location
	 * service.
	 */
	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		started = true;
		requestLocation();
	}

	public void requestLocation() {
		main.removeCallbacks(report);
		main.post(report);
	}

	public void stop() {
		started = false;
		main.removeCallbacks(report);
	}
}
