/*
 * Robolectric shadow that accepts GpsStatus listeners so that GPS code can register them; a test
 * takes it in through its Config shadows list.
 */
package com.Android.ShareLib;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * Test shadow: Android 15 takes GpsStatus listeners from an app that targets SDK 19, as this one
 * does, while Robolectric's LocationManager refuses them whatever the target.
 */
@Implements(LocationManager.class)
public class LegacyGpsLocationManager extends ShadowLocationManager {
	@Implementation
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		// Reports success without keeping the listener, so no GPS status event ever reaches it.
		return true;
	}

	@Implementation
	protected void removeGpsStatusListener(GpsStatus.Listener listener) {
	}
}
