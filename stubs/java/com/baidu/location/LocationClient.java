package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's client, a location service: it asks Android's
 * LocationManager for updates from its enabled providers every scanSpan ms and hands each fix to
 * the registered listeners.
 */
public class LocationClient {
	private final LocationManager manager;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private final LocationListener fixes = new LocationListener() {
		public void onLocationChanged(Location location) {
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners))
				l.onReceiveLocation(new BDLocation(location));
		}
	};

	public LocationClient(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		for (String provider : manager.getProviders(true)) {
			if (option.openGps || !LocationManager.GPS_PROVIDER.equals(provider))
				manager.requestLocationUpdates(provider, option.scanSpan, 0, fixes, Looper.getMainLooper());
		}
	}

	public void stop() {
		manager.removeUpdates(fixes);
	}
}
