/*
 * Robolectric tests for KLD_PhoneManager, Location_GPS and AppConfig against shadowed system
 * services. They cover the network type from Wi-Fi and the mobile APN, IMEI and SIM reads into
 * byte buffers, and the Wi-Fi signal as a percentage. Neighbouring cell data, GPS readings
 * reaching both the wrapper and the config, the UTC clock, and settings that outlast one AppConfig
 * instance are covered too. Two tests swap in shadows through Config to supply what Robolectric
 * lacks.
 */
package com.Android.ShareLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;

import com.Android.ShareLib.KLD_PhoneManager.ENUM_NetWork_TYPE;
import com.ixmeza.config.AppConfig;

import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class PhoneAndLocationTest {
	/**
	 * All tests use the one application context, so service shadows changed through it are seen by
	 * every KLD_PhoneManager built on it.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

	/**
	 * Both network infos are set on every call, so no state from an earlier call lingers; a
	 * negative type leaves both disconnected.
	 */
	private void connect(int type, String apn) {
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED);
		NetworkInfo on = type == ConnectivityManager.TYPE_WIFI ? wifi : mobile;
		if (type >= 0) {
			shadowOf(on).setConnectionStatus(NetworkInfo.State.CONNECTED);
			// The APN travels as the network's extra info; the test expects "CMWAP" to count as
			// WAP and "ctnet" as NT_CT_NET.
			shadowOf(on).setExtraInfo(apn);
		}
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
	}

	/** The network type follows Wi-Fi and the mobile APN, and so does the config's network check. */
	@Test
	public void networkTypeFromWifiAndApn() {
		KLD_PhoneManager phone = new KLD_PhoneManager(context);
		// The config is built before any connection state is set and still follows later changes,
		// so IsConnectNetWork reads the state on each call.
		AppConfig config = new AppConfig(context, phone);
		connect(ConnectivityManager.TYPE_WIFI, null);
		assertEquals(ENUM_NetWork_TYPE.NT_WIFI, phone.GetNetworkConnType());
		connect(ConnectivityManager.TYPE_MOBILE, "CMWAP");
		assertEquals(ENUM_NetWork_TYPE.NT_GPRS_WAP, phone.GetNetworkConnType());
		// isWap is expected to give 1 for the WAP type and 0 for NT_CT_NET.
		assertEquals(1, KLD_PhoneManager.isWap(phone.GetNetworkConnType()));
		connect(ConnectivityManager.TYPE_MOBILE, "ctnet");
		assertEquals(ENUM_NetWork_TYPE.NT_CT_NET, phone.GetNetworkConnType());
		assertEquals(0, KLD_PhoneManager.isWap(phone.GetNetworkConnType()));
		assertTrue(config.IsConnectNetWork());
		connect(-1, null);
		assertEquals(ENUM_NetWork_TYPE.NT_UNKNOWN, phone.GetNetworkConnType());
		assertEquals(false, config.IsConnectNetWork());
	}

	/** Wi-Fi signal in percent, and the IMEI copied without spaces. */
	@Test
	public void wifiSignalAndImei() {
		// The spaces are planted so the test can check that they are dropped in the copy.
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("35 12 34");
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		wm.setWifiEnabled(true);
		KLD_PhoneManager phone = new KLD_PhoneManager(context);
		byte[] imei = new byte[8];
		assertEquals(0, phone.getImeiNum(imei));
		// The six digits fill the start of the eight-byte buffer, and the call is expected to
		// return 0.
		assertEquals("351234", new String(imei, 0, 6));
		assertEquals(0, phone.getSimSerialNumber(new byte[20]));
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setBSSID("00:11:22:33:44:55");
		shadowOf(wm).setConnectionInfo(info);
		// The pairs fit a straight line from -100 dBm at 0 to -45 dBm at 100, with the fraction
		// dropped: (-70 + 100) * 100 / 55 = 54.5, which gives 54.
		int[][] rssiToPercent = {{-45, 100}, {-70, 54}, {-100, 0}};
		for (int[] r : rssiToPercent) {
			shadowOf(info).setRssi(r[0]);
			assertEquals(r[1], phone.getWifiRssi());
		}
	}

	/** Test shadow: Robolectric's TelephonyManager has no neighbouring cells to give. */
	@Implements(TelephonyManager.class)
	public static class NeighbourCells extends ShadowTelephonyManager {
		@Implementation
		protected List<NeighboringCellInfo> getNeighboringCellInfo() {
			// NeighboringCellInfo takes the signal first and the cell id second, so the first cell
			// has signal 17 and id 4321; only the first entry is expected to be used.
			return Arrays.asList(new NeighboringCellInfo(17, 4321), new NeighboringCellInfo(9, 8765));
		}
	}

	/** The first neighbouring cell's id and signal. */
	@Test
	@Config(shadows = NeighbourCells.class)
	public void neighbourCellIdAndSignal() {
		KLD_PhoneManager phone = new KLD_PhoneManager(context);
		assertEquals(4321, phone.getGsmNBCid());
		assertEquals(17, phone.getGsmNBRssi());
	}

	/** Fixes reach the GPS wrapper and the config until it is closed. */
	@Test
	@Config(shadows = LegacyGpsLocationManager.class)
	public void gpsKeepsFixesUntilClosed() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		AppConfig config = new AppConfig(context, new KLD_PhoneManager(context));
		Location_GPS gps = new Location_GPS(context);
		gps.SetAppLocation(config);
		assertTrue(gps.OpenGps());
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9);
		fix.setLongitude(116.4);
		shadowOf(lm).simulateLocation(fix);
		// Location updates are delivered through the main looper, so idle has to run before the
		// checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(39.9, gps.GetLocation().getLatitude(), 0);
		assertEquals(116.4, config.CurrLocation.getLongitude(), 0);
		// Once CloseGps has run, the later reading at 31.2 must leave the last known latitude at
		// 39.9.
		assertTrue(gps.CloseGps());
		Location later = new Location(LocationManager.GPS_PROVIDER);
		later.setLatitude(31.2);
		shadowOf(lm).simulateLocation(later);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(39.9, gps.GetLocation().getLatitude(), 0);
	}

	/** The UTC time is the epoch time, whatever the time zone. */
	@Test
	public void utcTimeIsEpochTime() {
		TimeZone zone = TimeZone.getDefault();
		// Shanghai is eight hours from UTC, so any local-time offset would show up as 28,800,000
		// ms, far beyond the 5000 ms allowed.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		try {
			long now = System.currentTimeMillis();
			assertEquals(now, new AppConfig(context, new KLD_PhoneManager(context)).GetUTCTime(), 5000);
		} finally {
			// The default zone is process-wide, so it is put back even when the assertion fails.
			TimeZone.setDefault(zone);
		}
	}

	/** Saved settings come back in a new config. */
	@Test
	public void settingsComeBackInNewConfig() {
		AppConfig config = new AppConfig(context, new KLD_PhoneManager(context));
		// A fresh config starts with an upload time of 15.
		assertEquals(15, config.upload_time);
		config.SetSetting("http://a/main", "http://b/backup");
		config.SetSetting(3, 20);
		config.SetService("http://a/update", "http://a/agreement.html");
		// A second config built on the same context reads back the saved values, so they are
		// stored outside the instance.
		AppConfig again = new AppConfig(context, new KLD_PhoneManager(context));
		assertEquals("http://a/main", again.address);
		assertEquals("http://b/backup", again.address_backup);
		assertEquals(3, again.point_number);
		assertEquals(20, again.upload_time);
		// updateUrl and agreement are static fields, so they are read from the class.
		assertEquals("http://a/update", AppConfig.updateUrl);
		assertEquals("http://a/agreement.html", AppConfig.agreement);
	}
}
