/*
 * Tracks the device position through the LocationManager. OpenGps registers NMEA, GPS-status and
 * location listeners on the best enabled fine-accuracy provider, and each fix is stored both
 * locally and in the AppConfig given to SetAppLocation. CloseGps removes all three listeners and
 * also runs when opening fails or the provider is disabled. SetAppLocation must be called before
 * the first fix arrives, because onLocationChanged dereferences appConfig.
 */
package com.Android.ShareLib;

import android.content.Context;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.ixmeza.config.AppConfig;

public class Location_GPS {
    private LocationManager GPS_locatManager = null;
    private final static int MIN_LOCUPDATE_INTERVAL = 1000;// gps，网络更新时间为1秒更新一次

    /**
     * Static, so every instance shares the context of the last one built with a non-null context.
     */
    private static Context mContext = null;
    private long mNMinTime = 20000;
    private long MAX_AGPSUPDATE_DELAY = 1 * 60 * 1000;
    private boolean mIsAGpsMonitorThreadRunning = false;
    private Thread mAGpsMonitorThread = null;
    private long mAGpsMonitorCounter = (30 * 1000) / MIN_LOCUPDATE_INTERVAL;

    private long mLocLastUpdateTime = 0;
    private long mMinTime = 1000L;
    private float mMinDistance = 0.0f;
    private String mLocationProvider;
    public boolean GPS_Opened = false;
    private Location Curr_Location = null;
    private AppConfig appConfig;

    /**
     * With a null context no manager is obtained; OpenGps then throws inside its try, its CloseGps
     * call fails the same way, and OpenGps returns false.
     */
    public Location_GPS(Context context) {
        if (context != null) {
            mContext = context;
            GPS_locatManager = (LocationManager) mContext
                    .getSystemService(Context.LOCATION_SERVICE);
        }
    }

    public boolean OpenGps() {
        boolean opened = false;
        try {
            GPS_locatManager.addNmeaListener(mNmeaListener);
            GPS_locatManager.addGpsStatusListener(mGPSStatusListener);
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(true);
            criteria.setSpeedRequired(true);
            criteria.setCostAllowed(true);
            criteria.setPowerRequirement(Criteria.POWER_LOW);
            // Only enabled providers are considered. If none qualifies, the next call throws, the
            // exception is caught, the listeners are removed again, and OpenGps returns false.
            mLocationProvider = GPS_locatManager.getBestProvider(criteria, true);
            // Updates are requested every mMinTime, 1000 ms, and with mMinDistance 0 fixes are not
            // filtered by distance.
            GPS_locatManager.requestLocationUpdates(mLocationProvider, mMinTime,
                                                    mMinDistance, mLocationListener);
            GPS_Opened = true;
            opened = true;
        } catch (Exception e) {
            e.printStackTrace();
            CloseGps();
        }
        return opened;
    }

    /**
     * Returns true only when all three removals succeed; GPS_Opened is cleared only on that path.
     */
    public boolean CloseGps() {
        boolean closed = false;
        try {
            GPS_locatManager.removeNmeaListener(mNmeaListener);
            GPS_locatManager.removeGpsStatusListener(mGPSStatusListener);
            GPS_locatManager.removeUpdates(mLocationListener);
            mLocationProvider = null;
            GPS_Opened = false;
            closed = true;
        } catch (Exception Ex) {
            Ex.printStackTrace();
        }
        return closed;
    }

    private GpsStatus.NmeaListener mNmeaListener = new GpsStatus.NmeaListener() {
        public void onNmeaReceived(long timestamp, String nmea) {
        }
    };

    private GpsStatus.Listener mGPSStatusListener = new GpsStatus.Listener() {
        public void onGpsStatusChanged(int event) {

        }
    };

    private LocationListener mLocationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            // Each fix replaces the previous one; GetLocation returns this last fix, or null
            // before any arrives.
            Curr_Location = location;
            appConfig.CurrLocation = location;
        }

        public void onProviderDisabled(String provider) {
            // Disabling the provider tears everything down, and re-enabling it does nothing here,
            // so a new OpenGps call is needed.
            CloseGps();
        }


        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
    };

    public Location GetLocation() {
        return Curr_Location;
    }

    public void SetAppLocation(AppConfig application) {
        appConfig = application;
    }

    /**
     * Overwrites the stored fix directly and leaves appConfig untouched, unlike the listener.
     */
    public void SetLocation(Location in_Location) {
        Curr_Location = in_Location;
    }
}
