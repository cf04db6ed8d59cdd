/*
 * Shows the signed-in user's followed vehicles as a list and as markers on a Baidu map, and lets
 * the user add, open, track or unfollow a vehicle. The follow list is loaded by WSAsyncTask into
 * arraylist, one HashMap per vehicle. A repeating task on the shared static timer calls
 * GetRealtimeData, which merges each vehicle's latest coordinates, time and status into those same
 * maps and redraws every marker. Choosing a row stores its index in Position_index; a second timer
 * task then keeps centring the map on that vehicle until some other tap resets the index. Network
 * work runs off the UI thread, and its results reach the views through handler posts.
 */
package com.example.kaslbs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.Android.ShareLib.Alert;
import com.Android.ShareLib.BindDView;
import com.Android.ShareLib.CustSimpleAdapter;
import com.Android.ShareLib.NetWork_Request;
import com.ObvoLor.MD5;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapStatusChangeListener;
import com.baidu.mapapi.map.BaiduMap.OnMapTouchListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.ixmeza.config.AppConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttentionActivity extends Activity {
	/**
	 * Static, so it is shared by every instance; the server tasks swap address and address_backup
	 * on it when a request gets no response.
	 */
	public static  AppConfig appConfig;
	private Context mContext;
	private Handler handler = new Handler();
	private TextView txtUserName;
	private Button btnAbout;
	private Button btnTabList;
	private Button btnTabMap;
	private Button btnAdd;
	private ImageView btnUser;
	private Button btnMapLocation;
	private ListView listData;

	private RelativeLayout layout;
	private ViewFlipper vf;
	private ProgressDialog myDialog;
	private NetWork_Request m_Request;
	private CustSimpleAdapter cAdapter = null;
	private int maplist = 1;// 列表或是地图，默认为列表1，地图是2
	private MapView mMapView = null;
	private BaiduMap mBaiduMap = null;

	/**
	 * Vehicle rows in list order. Reloads replace the whole list, and GetRealtimeData adds the
	 * keys x, y, b_x, b_y, time and status to the existing maps.
	 */
	ArrayList<HashMap<String, Object>> arraylist = new ArrayList<HashMap<String, Object>>();
	public ProgressDialog pBar;
	/**
	 * 定位请求回调接口
	 */
	// 定位数据
	public MyLocationListenner myListener = new MyLocationListenner();
	// 定位相关
	private LocationClient mLocClient;
	private BitmapDescriptor mCurrentMarker;
	private MyLocationConfiguration.LocationMode mCurrentMode;
	/**
	 * Marker icons: mIconMaker1 is used when a vehicle's status is "1", and mIconMaker0 for any
	 * other status, including a missing one.
	 */
	private BitmapDescriptor mIconMaker0 = BitmapDescriptorFactory
			.fromResource(R.drawable.car0);
	private BitmapDescriptor mIconMaker1 = BitmapDescriptorFactory
			.fromResource(R.drawable.car1);

	boolean isFirstLoc = true;// 是否首次定位
	/**
	 * The row most recently chosen by a list, locate, delete or tracking action; several handlers
	 * overwrite it.
	 */
	private HashMap<String, Object> medData;

	/**
	 * Binds the views and wires every button. Map and location setup is posted to the handler, so
	 * mBaiduMap stays null until that runnable runs. The list load and the real-time timer both
	 * start before onCreate returns; the timer's first run comes 1000 ms later.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.win_attention); // 指定当前窗口使用win_attention.xml文件
												// 里定义的组件

		this.mContext = AttentionActivity.this;
		KasLbsApp m_app = (KasLbsApp) getApplication();
		appConfig = m_app.GetAppConfig();
		m_Request = new NetWork_Request();
		
		layout = (RelativeLayout) findViewById(R.id.layout);
		vf = (ViewFlipper) findViewById(R.id.vfContent);
		listData = (ListView) findViewById(R.id.listData);
		txtUserName = (TextView) findViewById(R.id.txtUserName);
		txtUserName.setText(appConfig.nickname);
		btnAbout = (Button) findViewById(R.id.btnAbout);
		btnTabList = (Button) findViewById(R.id.btnTabList);
		btnTabMap = (Button) findViewById(R.id.btnTabMap);
		btnAdd = (Button) findViewById(R.id.btnAdd);
		btnUser = (ImageView) findViewById(R.id.imgUserPic);
		btnMapLocation = (Button) findViewById(R.id.btnMapLocation);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;

		// mBaiduMap is assigned only here, and the marker click and map-change listeners are
		// attached only here.
		handler.post(new Runnable() {
			public void run() {
				mBaiduMap = mMapView.getMap();
				mBaiduMap
						.setMyLocationConfigeration(new MyLocationConfiguration(
								mCurrentMode, true, null));
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder()
                .zoom(17).build()));
				mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
				mBaiduMap.setMyLocationEnabled(true);
				mLocClient = new LocationClient(mContext);
				mLocClient.registerLocationListener(myListener); // 注册监听函数
				LocationClientOption option = new LocationClientOption();
				option.setOpenGps(true);// 打开gps
				option.setCoorType("bd09ll"); // 设置坐标类型
				// Requests a location fix every 1000 ms in bd09ll coordinates, the same system as
				// the b_Longitude and b_Latitude values drawn by SetPositionPic.
				option.setScanSpan(1000);
				mLocClient.setLocOption(option);
				mLocClient.start();
				
				// 当地图移动时
				mBaiduMap.setOnMapStatusChangeListener(new OnMapStatusChangeListener() {
					@Override
					public void onMapStatusChangeStart(MapStatus arg0) {
					}

					@Override
					public void onMapStatusChangeFinish(MapStatus arg0) {
						// After each pan or zoom ends, any open info window is closed. A touch
						// listener is installed that stops tracking, so a user who drags the map
						// is no longer pulled back to the tracked vehicle.
						mBaiduMap.hideInfoWindow();
						mBaiduMap
								.setOnMapTouchListener(new OnMapTouchListener() {

									@Override
									public void onTouch(MotionEvent arg0) {
										if (Position_index > -1) {
											Position_index = -1;
										}
									}
								});
					}

					@Override
					public void onMapStatusChange(MapStatus arg0) {
					}
				});
				mBaiduMap.setOnMarkerClickListener(marker_onclick);
			}
		});

		// Opens DetaileActivity in add mode with request code 0; onActivityResult reloads the list
		// when that screen returns result code 1.
		btnAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent inner = new Intent(mContext, DetaileActivity.class);
				inner.putExtra("isadd", true);
				// 用startActivityForResult启动Intent
				startActivityForResult(inner, 0);
				overridePendingTransition(R.layout.push_left_in_main,
						R.layout.push_left_out_main);
			}
		});

		// TabList also reloads the data when the list tab is already showing.
		btnTabList.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TabList();
				Position_index = -1;
			}
		});
		btnTabMap.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TabMap();
				Position_index = -1;
			}
		});
		// The list load and the real-time polling start in parallel. Until the list arrives,
		// arraylist is empty, so the first poll sends an empty strTerminalID.
		GetDataList();
		RefreshLocation();

		btnAbout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Position_index = -1;
				Intent intent = new Intent();
				intent.setClass(mContext, AboutActivity.class);
				startActivity(intent);
				overridePendingTransition(R.layout.push_left_in_main,
						R.layout.push_left_out_main);
			}

		});

		btnMapLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Position_index = -1;
				// getLocationData stays null until MyLocationListenner has delivered a fix.
				MyLocationData location = mBaiduMap.getLocationData();
				// No own location before the first fix: nothing to centre on yet.
				if (location == null)
					return;
				LatLng ll = new LatLng(location.latitude, location.longitude);
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
				
			}

		});
		
		btnUser.setOnClickListener(user_click);
		
		txtUserName.setOnClickListener(user_click);
		
	}

	/**
	 * Shared by the avatar image and the user name text; both open UserActivity.
	 */
	private View.OnClickListener user_click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Position_index = -1;
			Intent intent = new Intent();
			intent.setClass(mContext, UserActivity.class);
			startActivity(intent);
			overridePendingTransition(R.layout.push_left_in_main, R.layout.push_left_out_main);
		}
	};

	/**
	 * Opens DetaileActivity in edit mode for the row whose index is stored in the button's tag. An
	 * index outside arraylist is caught and reported with a toast.
	 */
	private OnClickListener btnLocation_click = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int index = Integer.parseInt(v.getTag() + "");
			try {
				medData = arraylist.get(index);
				Intent inner = new Intent(mContext, DetaileActivity.class);
				inner.putExtra("data", medData);
				inner.putExtra("isadd", false);
				// 用startActivityForResult启动Intent
				startActivityForResult(inner, 0);
				overridePendingTransition(R.layout.push_left_in_main,
						R.layout.push_left_out_main);
			} catch (Exception e) {
				Alert.ShowToast(mContext, 2000, Gravity.BOTTOM, null,
						"暂未获取到该车辆详细信息!");
			}
		}
	};

	/**
	 * Row position in arraylist of the vehicle being tracked; -1 means none. Tapping a tab, the
	 * user area, the about button, the locate button or the map resets it to -1, and so does a
	 * reload that replaces arraylist; then CarLocation does nothing.
	 */
	private int Position_index = -1;

	/**
	 * Starts tracking the tapped vehicle. The follow-list rows carry no b_x or b_y until
	 * GetRealtimeData has filled them. Before that, medData.get("b_x") + "" is "null", parseDouble
	 * throws, and the catch shows the no-position toast.
	 */
	private OnItemClickListener OnItemClick = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Position_index = position;
			try {
				medData = arraylist.get(position);
				final Double b_x = Double.parseDouble(medData.get("b_x") + "");
				final Double b_y = Double.parseDouble(medData.get("b_y") + "");

				handler.post(new Runnable() {
					public void run() {
						// Both coordinates must be positive; a zero or negative value counts as no
						// position, and tracking is not started.
						if (b_x > 0 && b_y > 0) {
							CarTracking();
							TabMap();
						} else {
							Alert.ShowToast(mContext, 2000, Gravity.BOTTOM,
									null, "暂未获取到该车辆位置!");
						}
					}
				});
			} catch (Exception e) {
				Alert.ShowToast(mContext, 2000, Gravity.BOTTOM, null,
						"暂未获取到该车辆位置!");
			}
		}
	};

	/**
	 * Reads the row from the adapter's own data, not from arraylist, using the index stored in the
	 * delete button's tag. The t_id is captured before the confirmation dialog opens.
	 */
	private OnClickListener btnDel_click = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int index = Integer.parseInt(v.getTag() + "");
			List<HashMap<String, Object>> list = cAdapter.getmData();
			medData = list.get(index);
			final String tid = medData.get("t_id") + "";

			Alert.alertDialog(mContext, "系统提示", "确定取消对该车的关注吗?",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// 点击确定弹出提示信息
							String strDialogBody = "删除中...";

							// This progress dialog stays up, and cannot be cancelled, until
							// WSAsyncTaskDel dismisses it at the end of its background work.
							myDialog = new ProgressDialog(mContext);
							myDialog.setMessage(strDialogBody);
							myDialog.setIndeterminate(true);
							myDialog.setCancelable(false);
							myDialog.show();
							new WSAsyncTaskDel().execute(tid);
						}
					},

					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
		}
	};

	// 点击车辆标注时在其上方弹出时间信息
	private BaiduMap.OnMarkerClickListener marker_onclick = new BaiduMap.OnMarkerClickListener() {
		@Override
		public boolean onMarkerClick(Marker marker) {
			// Shows the time saved in the marker's "info" extra, which SetPositionPic fills, in a
			// popup just above the marker. Returning true marks the click as handled.
			TextView location = new TextView(getApplicationContext());
			location.setTextColor(Color.BLACK);
			location.setBackgroundResource(R.drawable.popup);
			location.setPadding(10, 10, 10, 10);
			location.setText(marker.getExtraInfo().getString("info"));
			LatLng ll = marker.getPosition();
			Point p = mBaiduMap.getProjection().toScreenLocation(ll);
			// The marker is projected to screen pixels, moved up 64 px, and projected back. The
			// window's anchor therefore sits 64 px above the car icon, whatever the zoom level.
			p.y -= 64;
			LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
			InfoWindow mInfoWindow = new InfoWindow(location, llInfo, 1);
			mBaiduMap.showInfoWindow(mInfoWindow);
			return true;
		}
	};

	/**
	 * Hides the soft keyboard. With no focused view, getCurrentFocus returns null, and the
	 * resulting exception is swallowed.
	 */
	private void HidInput() {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(AttentionActivity.this.getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception ex) {
		}
	}

	/**
	 * Only result code 1 triggers a reload; the request code is ignored, so the add and the edit
	 * launches behave the same.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 1:
			GetDataList();
			break;
		default:
			break;
		}
	}

	/**
	 * maplist makes this a no-op when the map is already shown. With the flipper's two pages,
	 * showPrevious moves to the other page.
	 */
	private void TabMap() {
		if (maplist != 2) {
			vf.setInAnimation(AnimationUtils.loadAnimation(mContext,
					R.layout.push_left_in));
			vf.setOutAnimation(AnimationUtils.loadAnimation(mContext,
					R.layout.push_left_out));
			vf.showPrevious();
			maplist = 2;
			btnTabMap.setBackgroundColor(Color.parseColor("#00A0E9"));
			btnTabList.setBackgroundColor(Color.parseColor("#EEEEEE"));
			btnTabMap.setTextColor(Color.parseColor("#ffffff"));
			btnTabList.setTextColor(Color.parseColor("#000000"));
		}
	}

	private void TabList() {
		if (maplist != 1) {
			vf.setInAnimation(AnimationUtils.loadAnimation(mContext,
					R.layout.push_right_in));
			vf.setOutAnimation(AnimationUtils.loadAnimation(mContext,
					R.layout.push_right_out));
			vf.showNext();
			maplist = 1;
			btnTabList.setBackgroundColor(Color.parseColor("#00A0E9"));
			btnTabMap.setBackgroundColor(Color.parseColor("#EEEEEE"));
			btnTabMap.setTextColor(Color.parseColor("#000000"));
			btnTabList.setTextColor(Color.parseColor("#ffffff"));
		} else {
			// Tapping the list tab while the list is already showing reloads it from the server.
			GetDataList();
		}
	}

	/**
	 * Each call makes a new progress dialog in myDialog, and WSAsyncTask dismisses whatever
	 * myDialog holds when it finishes.
	 */
	private void GetDataList() {
		// 点击弹出提示信息
		String strDialogBody = "正在获取数据...";

		myDialog = new ProgressDialog(mContext);
		myDialog.setMessage(strDialogBody);
		myDialog.setIndeterminate(true);
		myDialog.setCancelable(false);
		myDialog.show();
		new WSAsyncTask().execute();
	}

	/**
	 * Binds car_license, name and final_payment_time to the three row text views. It gives every
	 * row a locate button and a delete button, then keeps the adapter in cAdapter so btnDel_click
	 * can read its data.
	 */
	private void ShowListView(ArrayList<HashMap<String, Object>> listSource) {
		BindDView bdv1 = new BindDView(listData);
		String[] strSorc = { "car_license", "name", "final_payment_time" };
		int[] IdSorc = { R.id.txtLicense, R.id.txtName, R.id.txtTime };
		bdv1.SetDViewDataSource(this, listSource, strSorc, IdSorc,
				R.layout.lst_car_item, new int[] { R.id.btnLocation,
						R.id.btnDel }, new OnClickListener[] {
						btnLocation_click, btnDel_click });
		bdv1.SetItemOnClick(OnItemClick);
		cAdapter = bdv1.getAdapter();
		cAdapter.setmData(listSource);
		cAdapter.notifyDataSetChanged();

	}

	/**
	 * A single static Timer shared by RefreshLocation and CarTracking; its tasks run one after
	 * another on one background thread.
	 */
	private static Timer timer = null;
	
	// 车辆跟踪定时器
	private void CarTracking() {
		if (timer == null) {
			timer = new Timer();
		}
		// Each call adds one more repeating task to the shared timer. The period is upload_time ×
		// 1000 × point_number ms: for example, 10 × 1000 × 3 gives 30000 ms. A product of zero or
		// less makes Timer.schedule throw IllegalArgumentException.
		timer.schedule(new TimerTask() {
			public void run() {
				CarLocation(Position_index);
			}
		}, 1000, (appConfig.upload_time * 1000 * appConfig.point_number));
	}

	// 车辆跟踪定位
	private void CarLocation(int index) {
		// Runs on the timer thread. It reads the row there, then posts the map move to the UI
		// thread; an index of -1 means tracking is off.
		if (index > -1) {
			medData = arraylist.get(index);
			final Double b_x = Double.parseDouble(medData.get("b_x") + "");
			final Double b_y = Double.parseDouble(medData.get("b_y") + "");

			handler.post(new Runnable() {
				public void run() {
					if (b_x > 0 && b_y > 0) {
						TabMap();
						// LatLng takes latitude first, so b_y is used as latitude and b_x as
						// longitude.
						LatLng latLng = new LatLng(b_y, b_x);
						MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
						mBaiduMap.setMapStatus(u);
						
					}
				}
			});
		}
	}

	//获取实时位置数据
	private void RefreshLocation() {
		// Only schedules the polling task, at the same period as CarTracking; the polling itself
		// runs on the shared timer thread.
		Thread thread = new Thread() {
			public void run() {
				if (timer == null) {
					timer = new Timer();
				}
				timer.schedule(new TimerTask() {
					public void run() {
						GetRealtimeData();
					}
				}, 1000, (appConfig.upload_time * 1000 * appConfig.point_number));
			}
		};
		thread.start();
	}

	// 获取定位信息更新地图坐标
	private void GetRealtimeData() {
		// Runs on the timer thread. Builds one comma-separated list of terminal IDs, for example
		// rows with imei A and B give "A,B". It sends a signed GET, merges matching results into
		// arraylist, and posts a full map redraw.
		final ArrayList<HashMap<String, Object>> arrayListNewFinal;
		StringBuffer imei = new StringBuffer();
		for (int i = 0; i < arraylist.size(); i++) {
			imei.append(arraylist.get(i).get("imei"));
			if (i < (arraylist.size() - 1)) {
				imei.append(",");
			}
		}
		// The key parameter is the MD5 of the configured key followed by the method name, the same
		// scheme the other requests use.
		String Url = appConfig.address + "/GetRealtimeData?strTerminalID="
				+ imei + "&key="
				+ MD5.GetMD5Code(appConfig.key + "GetRealtimeData");

		JSONObject obj = m_Request.SendGetJsonObj(Url);
		if (obj == null) {// 数据获取失败
			// 切换到备用服务器地址
			handler.post(new Runnable() {
				public void run() {
					// No response swaps the main and backup addresses, so the next request tries
					// the other server; two failures in a row swap them back.
					String temp = appConfig.address;
					appConfig.address = appConfig.address_backup;
					appConfig.address_backup = temp;
				}
			});
		} else {
			try {
				JSONObject data = obj.getJSONObject("data");
				if (data != null) {
					try {
						String result = data.getString("ErrorCode");
						// Only ErrorCode "1" with a non-empty datalist updates rows and redraws;
						// any other outcome leaves the map as it is.
						if ("1".equals(result)) {
							JSONArray list = data.getJSONArray("datalist");
							if (list.length() > 0) {
								for (int i = 0; i < list.length(); i++) {
									JSONObject item = list.getJSONObject(i);
									// Each result is matched to rows by comparing its tid with the
									// stored imei through String.equals. The match holds only when
									// the stored value is an equal String.
									for (int j = 0; j < arraylist.size(); j++) {
										if (item.getString("tid").equals(
												arraylist.get(j).get("imei"))) {
											String license = arraylist.get(j)
													.get("car_license") + "";
											String status = item.getString("status");
											String time = item.getString("Time");
											String x = item
													.getString("Longitude");
											String y = item
													.getString("Latitude");
											String b_x = item
													.getString("b_Longitude");
											String b_y = item
													.getString("b_Latitude");

											// Writes into the shared row maps. The list view and
											// any later tracking read these same maps, so they see
											// the new coordinates.
											arraylist.get(j).put("x", x);
											arraylist.get(j).put("y", y);
											arraylist.get(j).put("b_x", b_x);
											arraylist.get(j).put("b_y", b_y);
											arraylist.get(j).put("time", time);
											arraylist.get(j).put("status", status);
										}
									}
								}

								arrayListNewFinal = arraylist;
								handler.post(new Runnable() {
									public void run() {
										ShowDataMap(arrayListNewFinal);
									}
								});
							}
						}
					} catch (Exception ex) {
						Log.w("location", ex.getMessage());
					}
				} else {
					Log.w("location", "未获取到位置信息");
				}
			} catch (Exception e) {
				Log.w("location", "未获取到位置信息!" + e.getMessage());
			}
		}
	}

	/**
	 * Back key behaviour: the first press shows a toast and arms IsExitStatus for 2000 ms. A
	 * second press inside that window goes to the home screen and finishes this activity.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (appConfig.IsExitStatus)
			{
				Intent home = new Intent(Intent.ACTION_MAIN);   
                home.addCategory(Intent.CATEGORY_HOME);   
                startActivity(home); 
				finish();
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}
			else
			{
				Alert.ShowToast(mContext, 2000, Gravity.BOTTOM, null, "再次按下退出系统", 0, 75);
				appConfig.IsExitStatus = true;
				// A one-shot local timer that clears the exit flag after 2000 ms and then cancels
				// itself.
				final Timer timer = new Timer();
				timer.schedule(new TimerTask()
				{
					public void run() 
					{
						appConfig.IsExitStatus = false;
						timer.cancel();
					}
				},2000);
			}
		}
		return false;
	}

	/**
	 * The map view and the analytics agent each get the lifecycle call.
	 */
	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Stops location updates and releases the map. Setting mMapView to null makes
	 * MyLocationListenner ignore any fix that arrives afterwards.
	 */
	@Override
	protected void onDestroy() {
		try {
			mLocClient.stop();
			mBaiduMap.setMyLocationEnabled(false);
			mBaiduMap.clear();
			mMapView.onDestroy();
			mMapView = null;
			// System.exit ends the whole process.
			System.exit(0);
		} catch (Exception ex) {
			ex.getMessage();
		}
		super.onDestroy();
	}

	/**
	 * Clears every overlay, including any open info window, then draws each row's marker and
	 * label. A row whose b_x or b_y does not parse is logged and skipped. For example, a row with
	 * no real-time data yet gives the string "null", which makes parseDouble throw
	 * NumberFormatException.
	 */
	private void ShowDataMap(ArrayList<HashMap<String, Object>> listSource) {
		mBaiduMap.clear();
		if (listSource.size() > 0) {
			for (int i = 0; i < listSource.size(); i++) {
				String time = listSource.get(i).get("time") + "";
				String x = listSource.get(i).get("x") + "";
				String y = listSource.get(i).get("y") + "";
				String b_x = listSource.get(i).get("b_x") + "";
				String b_y = listSource.get(i).get("b_y") + "";
				String license = listSource.get(i).get("car_license") + "";
				String name = listSource.get(i).get("name") + "";
				String status = listSource.get(i).get("status") + "";
				try {
					// 坐标点定位
					SetPositionPic(Double.parseDouble(b_x),Double.parseDouble(b_y), name + "["
							+ license + "]", time, false,status);
				} catch (Exception ex) {
					Log.w("ShowDataMap", ex.getMessage() + ",b_x:" + b_x
							+ ",b_y:" + b_y + "," + name + "[" + license
							+ "],time:" + time);
				}
			}
		}
	}
	
	/**
	 * Adds a car icon at zIndex 6 over a name label at zIndex 5, then stores _time in the marker's
	 * "info" extra for marker_onclick to read. The map moves to the point only when IsMoveMap is
	 * true; ShowDataMap passes false.
	 */
	private void SetPositionPic(Double _x,Double _y ,String _name,String _time,Boolean IsMoveMap,String status)
	{
		LatLng latLng = new LatLng(_y, _x);

		// The status argument picks the icon: "1" selects mIconMaker1, and any other value selects
		// mIconMaker0.
		OverlayOptions overlayOptions = new MarkerOptions().position(latLng)
				.icon("1".equals(status)?mIconMaker1:mIconMaker0).zIndex(6).title(_name);
		Marker marker = (Marker) mBaiduMap.addOverlay(overlayOptions);

		overlayOptions = new TextOptions()
	    .align(4, 8)
		.position(latLng)
        .text(" "+_name+" ")
        .zIndex(5)
        .fontSize(24)
        .typeface(Typeface.DEFAULT_BOLD)
        .fontColor(Color.parseColor("#ffffff"))
        .bgColor(Color.parseColor("#00AAE8"));

        mBaiduMap.addOverlay(overlayOptions);
		Bundle bundle = new Bundle();
		bundle.putSerializable("info", _time);
		marker.setExtraInfo(bundle);

		if (IsMoveMap)
		{
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
			mBaiduMap.setMapStatus(u);
		}
	}


	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		/**
		 * Called about every 1000 ms, as set by setScanSpan. Each fix updates the own-location dot
		 * with a fixed direction of 100. Only the first fix moves the camera.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;

			MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
							// 此处设置开发者获取到的方向信息，顺时针0-360
							.direction(100).latitude(location.getLatitude())
							.longitude(location.getLongitude()).build();
					mBaiduMap.setMyLocationData(locData);
            // 首次定位时，移动到当前位置
            if (isFirstLoc) {
                // Clearing the flag before animating means later fixes update the dot but never
                // move the map.
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(),
                        location.getLongitude());
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                mBaiduMap.animateMapStatus(u);
            }
		}
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	// 获取关注车辆列表
	class WSAsyncTask extends AsyncTask<Object, Object, Object> {
		/**
		 * Unused by the shown code; the parsing code declares its own local result.
		 */
		String result = "";

		@Override
		protected Object doInBackground(Object... params) {
			// uid selects the user's follow list; strWhere is sent empty.
			String Url = appConfig.address
					+ "/GetTerminalAssociationList?uid="
					+ appConfig.userId
					+ "&strWhere=&key="
					+ MD5.GetMD5Code(appConfig.key
							+ "GetTerminalAssociationList");
			JSONObject obj = m_Request.SendGetJsonObj(Url);
			if (obj == null) {// 数据获取失败
				// 加载失败弹出提示信息，并切换到备用服务器地址
				handler.post(new Runnable() {
					public void run() {
						Alert.ShowToast(mContext, 2000, Gravity.BOTTOM, null,
								"无法连接到服务器,请检查网络设置和服务器地址设置!");
						String temp = appConfig.address;
						appConfig.address = appConfig.address_backup;
						appConfig.address_backup = temp;
					}
				});
			} else {
				try {
					// The response is fetched here, but its parsing is posted to the UI thread.
					// arraylist and Position_index are therefore replaced on the UI thread, while
					// the timer thread may still be reading them.
					final JSONObject data = obj.getJSONObject("data");
					if (data != null) {
						handler.post(new Runnable() {
							public void run() {
								try {
									String result = data.getString("ErrorCode");
									// The server's "-1" code carries its message in "mess"; if
									// that field is missing, a generic failure toast is shown
									// instead.
									if ("-1".equals(result)) {
										handler.post(new Runnable() {
											public void run() {
												try {
													Alert.ShowToast(mContext,
															2000,
															Gravity.BOTTOM,
															null, data.getString("mess"));
												}
												catch (JSONException ex1) {
													Alert.ShowToast(mContext,
															2000,
															Gravity.BOTTOM,
															null, "获取数据失败,请联系管理员!");
												}
											}
										});
									} else if ("1".equals(result)) {
										JSONArray list = data
												.getJSONArray("data");
										if (list.length() > 0) {
											// A non-empty result replaces arraylist here. An
											// empty one clears the rows and the map below and
											// shows the toast.
											arraylist = new ArrayList<HashMap<String, Object>>();
											// Tracking stops on every reload, because the old row
											// index may point at a different vehicle in the new
											// list.
											Position_index = -1;
											for (int i = 0; i < list.length(); i++) {
												JSONObject item = list
														.getJSONObject(i);
												HashMap<String, Object> hashmap = new HashMap<String, Object>();
												hashmap.put("id", item.get("id"));
												hashmap.put("code",
														item.get("code"));
												hashmap.put("imei",
														item.get("imei"));
												hashmap.put("delivery_date",
														item.get("delivery_date"));
												hashmap.put("name", item.get("name"));
												hashmap.put("car_license",
														item.get("car_license"));
												hashmap.put("stats",
														item.get("stats"));
												hashmap.put("t_id",
														item.get("t_id"));
												hashmap.put("sort",
														item.get("sort"));
												hashmap.put("start_date",
														item.get("start_date"));
												hashmap.put("end_date",
														item.get("end_date"));
												hashmap.put("balance",
														item.get("balance"));
												hashmap.put(
														"final_payment_time",
														item.get("final_payment_time"));
												arraylist.add(hashmap);
											}
											// The rows are copied into a final local so the posted
											// runnable binds exactly this list.
											final ArrayList<HashMap<String, Object>> arrayListNewFinal = arraylist;
											handler.post(new Runnable() {
												public void run() {
													ShowListView(arrayListNewFinal);
												}
											});
											return;
										}
										arraylist = new ArrayList<HashMap<String, Object>>();
										Position_index = -1;
										ShowListView(arraylist);
										ShowDataMap(arraylist);
										handler.post(new Runnable() {
											public void run() {
												Alert.ShowToast(mContext, 2000,
														Gravity.BOTTOM,
														null, "暂未获取到关注信息,请先添加关注!");
											}
										});
									}
								} catch (Exception ex) {
									handler.post(new Runnable() {
										public void run() {
											Alert.ShowToast(mContext, 2000,
													Gravity.BOTTOM, null,
													"暂未获取到关注信息,请先添加关注!");
										}
									});
								}
							}
						});
					} else {
						handler.post(new Runnable() {
							public void run() {
								Alert.ShowToast(mContext, 2000,
										Gravity.BOTTOM, null, "暂未获取到关注信息,请先添加关注!");
							}
						});
					}
				} catch (Exception e) {
					handler.post(new Runnable() {
						public void run() {
							Alert.ShowToast(mContext, 2000, Gravity.BOTTOM,
									null, "暂未获取到关注信息,请先添加关注!");
						}
					});
				}
			}
			// This dismissal runs when doInBackground ends, which can come before the posted
			// parsing runnable has run.
			myDialog.dismiss();
			myDialog = null;
			return null;
		}

	}

	// 取消对车辆的关注
	class WSAsyncTaskDel extends AsyncTask<Object, Object, Object> {
		String result = "";

		@Override
		protected Object doInBackground(Object... params) {
			// params[0] is the t_id captured by btnDel_click.
			String Url = appConfig.address
					+ "/RemoveTerminalAssociation?uid="
					+ appConfig.userId + "&tid=" + params[0] + "&key="
					+ MD5.GetMD5Code(appConfig.key
							+ "RemoveTerminalAssociation");
			JSONObject obj = m_Request.SendGetJsonObj(Url);
			if (obj == null) {// 数据获取失败
				// 加载失败弹出提示信息，并切换到备用服务器地址
				handler.post(new Runnable() {
					public void run() {
						Alert.ShowToast(mContext, 2000, Gravity.BOTTOM, null,
								"无法连接到服务器,请检查网络设置和服务器地址设置!");
						String temp = appConfig.address;
						appConfig.address = appConfig.address_backup;
						appConfig.address_backup = temp;
					}
				});
			} else {
				try {
					final JSONObject data = obj.getJSONObject("data");
					if (data != null) {
						handler.post(new Runnable() {
							public void run() {
								try {
									String result = data.getString("ErrorCode");
									if ("-1".equals(result)) {
										handler.post(new Runnable() {
											public void run() {
												try{
													Alert.ShowToast(mContext,
														2000, Gravity.BOTTOM,
														null, data.getString("mess"));
												}
												catch(JSONException ex1){
													Alert.ShowToast(mContext,
															2000,
															Gravity.BOTTOM,
															null, "获取数据失败,请联系管理员!");
												}
												}
											});
									} else if ("1".equals(result)) {
										// Whether or not isdelete is true, the list is reloaded so
										// the rows match the server.
										boolean isdelete=data.getBoolean("isdelete");
										if(isdelete)
										{
											handler.post(new Runnable() {
												public void run() {
													Alert.ShowToast(mContext, 2000,
															Gravity.BOTTOM, null,
															"删除成功!");
													GetDataList();
												}
											});
										}else
										{
											handler.post(new Runnable() {
												public void run() {
													Alert.ShowToast(mContext, 2000,
															Gravity.BOTTOM, null,
															"删除失败!");
													GetDataList();
												}
											});
										}
									}
								} catch (Exception ex) {
									handler.post(new Runnable() {
										public void run() {
											Alert.ShowToast(mContext, 2000,
													Gravity.BOTTOM, null,
													"删除失败!");
										}
									});
								}
							}
						});
					} else {
						handler.post(new Runnable() {
							public void run() {
								Alert.ShowToast(mContext, 2000,
										Gravity.BOTTOM, null, "暂未获取到关注信息,请先添加关注!");
							}
						});
					}
				} catch (Exception e) {
					handler.post(new Runnable() {
						public void run() {
							Alert.ShowToast(mContext, 2000, Gravity.BOTTOM,
									null, "暂未获取到关注信息,请先添加关注!");
						}
					});
				}
			}
			myDialog.dismiss();
			myDialog = null;
			return null;
		}

	}

}
