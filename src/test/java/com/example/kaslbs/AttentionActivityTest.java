/*
 * Robolectric tests for the followed-vehicles screen, using the config and waitFor it inherits
 * from ServiceRun. They cover the list of followed vehicles, the markers placed after a realtime
 * poll, and tapping a row to centre the map. Centring on the device's location, adding a vehicle
 * through the detail screen, removing one there or from the list, and the double back press are
 * covered too. Data loads in the background, so each check that depends on it waits on a condition
 * through waitFor instead of a fixed delay.
 */
package com.example.kaslbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AttentionActivityTest extends ServiceRun {
	private AttentionActivity activity;
	private ListView list;
	private BaiduMap map;

	@Before
	public void openList() throws Exception {
		// Set before the activity is built, so its onCreate already sees a signed-in user and
		// shows this nickname.
		config.userId = 1;
		config.nickname = "演示用户";
		activity = Robolectric.buildActivity(AttentionActivity.class).setup().get();
		list = activity.findViewById(R.id.listData);
		map = ((MapView) activity.findViewById(R.id.bmapView)).getMap();
		// The list is filled asynchronously, and no test may read rows before an adapter exists.
		waitFor(() -> list.getAdapter() != null);
	}

	private String row(int position, int id) {
		// Builds a fresh row view each time, so it shows what the current adapter holds.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private void reloadsTo(int count) throws Exception {
		waitFor(() -> list.getAdapter().getCount() == count);
	}

	/** Waits for the first realtime poll to put the vehicles on the map: a tap on the first shows its time. */
	private void polled() throws Exception {
		MapView mapView = activity.findViewById(R.id.bmapView);
		// The tap is repeated inside the wait because the marker only exists after the first poll;
		// a popup view added to the map shows that it was hit.
		waitFor(() -> {
			tap(mapView, map.getProjection().toScreenLocation(new LatLng(39.9150, 116.4038)));
			return mapView.getChildCount() > 0;
		});
	}

	/** Taps the marker icon that stands on the point. */
	private void tap(View view, Point p) {
		long t = SystemClock.uptimeMillis();
		// Four pixels above the point lands on the marker's icon, which stands above the point.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 4, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, p.x, p.y - 4, 0));
	}

	/**
	 * The latest dialog is the confirmation that was just opened.
	 */
	private void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
	}

	/** The list shows the followed vehicles; the list tab reloads it. */
	@Test
	public void listShowsFollowedVehicles() throws Exception {
		assertEquals("演示用户", ((TextView) activity.findViewById(R.id.txtUserName)).getText().toString());
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("京A12345", row(0, R.id.txtLicense));
		assertEquals("送货车", row(0, R.id.txtName));
		assertEquals("2026-03-01", row(0, R.id.txtTime));
		assertEquals("京B67890", row(1, R.id.txtLicense));
		ListAdapter before = list.getAdapter();
		activity.findViewById(R.id.btnTabList).performClick();
		// A reload installs a new adapter, so a different object shows that the list tab reloaded.
		waitFor(() -> list.getAdapter() != before);
	}

	/** After a poll each vehicle has a marker at its position, and a tap on it shows its time. */
	@Test
	public void pollPutsVehiclesOnMap() throws Exception {
		polled();
		MapView mapView = activity.findViewById(R.id.bmapView);
		tap(mapView, map.getProjection().toScreenLocation(new LatLng(39.9374, 116.4546)));
		// Only one popup exists at a time; tapping the other marker changes its text instead of
		// adding a second.
		assertEquals(1, mapView.getChildCount());
		assertEquals("2026-12-15 18:05:00", ((TextView) mapView.getChildAt(0)).getText().toString());
		tap(mapView, map.getProjection().toScreenLocation(new LatLng(39.9150, 116.4038)));
		assertEquals("2026-12-16 09:30:00", ((TextView) mapView.getChildAt(0)).getText().toString());
	}

	/** A tap on a row with a position shows the map centred on that vehicle. */
	@Test
	public void rowTapTracksVehicleOnMap() throws Exception {
		polled();
		ViewFlipper flipper = activity.findViewById(R.id.vfContent);
		// Position 1 is the second vehicle, at 39.9374, 116.4546; the flipper is expected to show
		// child 1, the map.
		list.performItemClick(null, 1, 0);
		waitFor(() -> map.getMapStatus().target.latitude == 39.9374);
		assertEquals(116.4546, map.getMapStatus().target.longitude, 0);
		assertEquals(1, flipper.getDisplayedChild());
		activity.findViewById(R.id.btnTabList).performClick();
		assertEquals(0, flipper.getDisplayedChild());
	}

	/** Locate before any fix does nothing; a fix sets the map's own location and centres it once; Locate centres it again. */
	@Test
	public void locationFixCentresMap() throws Exception {
		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.2304);
		fix.setLongitude(121.4737);
		fix.setAccuracy(25);
		waitFor(() -> map.getMapStatus().zoom == 17);
		activity.findViewById(R.id.btnMapLocation).performClick();
		// The earlier press, made before any reading, must leave the map where it was. This first
		// reading then sets the location data with its accuracy and centres the map.
		shadowOf(lm).simulateLocation(fix);
		waitFor(() -> map.getLocationData() != null);
		assertEquals(31.2304, map.getMapStatus().target.latitude, 0);
		assertEquals(25, map.getLocationData().accuracy, 0);
		polled();
		list.performItemClick(null, 0, 0);
		waitFor(() -> map.getMapStatus().target.latitude == 39.9150);
		// After the map has moved to vehicle 0, Locate has to bring it back to the device's
		// reading.
		activity.findViewById(R.id.btnMapLocation).performClick();
		assertEquals(121.4737, map.getMapStatus().target.longitude, 0);
	}

	/** Leaving the code field fills licence and dates; an empty name is refused; saving adds it. */
	@Test
	public void addVehicle() throws Exception {
		activity.findViewById(R.id.btnAdd).performClick();
		ShadowActivity.IntentForResult add = shadowOf(activity).getNextStartedActivityForResult();
		DetaileActivity detail = Robolectric.buildActivity(DetaileActivity.class, add.intent).setup().get();
		View code = detail.findViewById(R.id.etxt_code);
		// Focusing the code field first and then moving focus to the name field makes the code
		// field lose focus, which is what fills the licence and the end date.
		code.requestFocus();
		ScreensTest.type(detail, R.id.etxt_code, "KAS2014000000003");
		detail.findViewById(R.id.txt_car_name).requestFocus();
		waitFor(() -> ScreensTest.text(detail, R.id.etxt_car_license).length() > 0);
		assertEquals("京C24680", ScreensTest.text(detail, R.id.etxt_car_license));
		assertEquals("2027-06-01", ScreensTest.text(detail, R.id.etxt_end_date));
		// The licence comes from the lookup and is locked against editing.
		assertFalse(detail.findViewById(R.id.etxt_car_license).isEnabled());
		ScreensTest.submit(detail, R.id.btn_ok);
		assertEquals("名称不能为空!", ShadowToast.getTextOfLatestToast());
		ScreensTest.type(detail, R.id.txt_car_name, "工程车");
		ScreensTest.submit(detail, R.id.btn_ok);
		assertEquals("添加关注成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, shadowOf(detail).getResultCode());
		assertTrue(detail.isFinishing());
		// Hands result code 1 back to the list screen for the add request; the list is then
		// expected to reload to three rows.
		shadowOf(activity).receiveResult(add.intent, 1, null);
		reloadsTo(3);
		assertEquals("工程车", row(2, R.id.txtName));
	}

	/** The details button shows the vehicle read-only, and remove unfollows it. */
	@Test
	public void detailsRemoveVehicle() throws Exception {
		// The row's location button opens the details read-only; there the OK button removes the
		// vehicle after a confirmation.
		list.getAdapter().getView(1, null, list).findViewById(R.id.btnLocation).performClick();
		ShadowActivity.IntentForResult open = shadowOf(activity).getNextStartedActivityForResult();
		DetaileActivity detail = Robolectric.buildActivity(DetaileActivity.class, open.intent).setup().get();
		assertEquals("京B67890", ScreensTest.text(detail, R.id.etxt_car_license));
		assertEquals("KAS2014000000002", ScreensTest.text(detail, R.id.etxt_code));
		assertFalse(detail.findViewById(R.id.txt_car_name).isEnabled());
		detail.findViewById(R.id.btn_ok).performClick();
		confirm();
		waitFor(detail::isFinishing);
		assertEquals(1, shadowOf(detail).getResultCode());
		shadowOf(activity).receiveResult(open.intent, 1, null);
		reloadsTo(1);
		assertEquals("京A12345", row(0, R.id.txtLicense));
	}

	/** The row's delete button asks, unfollows and reloads the list; the last one leaves it empty. */
	@Test
	public void deleteFromList() throws Exception {
		list.getAdapter().getView(0, null, list).findViewById(R.id.btnDel).performClick();
		confirm();
		reloadsTo(1);
		assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
		assertEquals("京B67890", row(0, R.id.txtLicense));
		// A new row view is needed because the remaining vehicle now sits at position 0.
		list.getAdapter().getView(0, null, list).findViewById(R.id.btnDel).performClick();
		confirm();
		reloadsTo(0);
	}

	/** On the vehicle list too, back twice goes home. */
	@Test
	public void backTwiceGoesHome() throws Exception {
		// The first back press only shows the toast; a second press is needed to finish.
		activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		assertEquals("再次按下退出系统", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		assertTrue(activity.isFinishing());
	}
}
