/*
 * Builds list rows from a list of maps, with its own getView in place of SimpleAdapter's row
 * logic. For each row, it inflates the layout through the Activity's inflater when no recycled
 * view is given, then applies a conditional background and auto-sizing. It binds each from key to
 * the view id at the same index in to, wires button listeners tagged with the row position, and
 * sets alternating even and odd backgrounds. Settings arrive through setters before the adapter is
 * attached, usually from BindDView. Destory drops its references and empties the data list.
 */
package com.Android.ShareLib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 公共 SimpleAdapter，可以自定义VIEW
 * 
 */
public class CustSimpleAdapter extends SimpleAdapter {

	private LayoutInflater mInflater;
	/**
	 * setmData replaces only this field. getCount and getView read it, while the superclass keeps
	 * the list given to the constructor.
	 */
	private ArrayList<HashMap<String, Object>> mData;
	private final Context context;
	private String[] viewType;
	private static final String TAG = "HD";
	/**
	 * Position of the row built most recently, not the row the user touched, since getView runs
	 * for every row shown or recycled.
	 */
	private int position;
	private int[] buttons;
	private android.view.View.OnClickListener[] onButtonClickListener;
	private int[] rowDrawable = null;
	private int ViewBId;
	private String filed;
	private String codition;
	private int resourcsId;
	private boolean isSetViewBackgroun = false;
	private int resourcsIdDefault;
	private int[] autoSizeViweId;
	private String autoSizefileds;
	private String autoSizecondtion;
	int resource;
	private String[] from;
	int[] to;

	public CustSimpleAdapter(Context context,
			ArrayList<HashMap<String, Object>> data, int resource,
			String[] from, int[] to) {
		super(context, data, resource, from, to);
		this.context = context;
		this.mData = data;
		this.mInflater = LayoutInflater.from(context);
		this.resource = resource;
		this.from = from;
		this.to = to;
	}

	public int GetPosition() {
		return position;
	}

	public ArrayList<HashMap<String, Object>> getmData() {
		return mData;
	}

	public void setmData(ArrayList<HashMap<String, Object>> listData) {
		mData = listData;
	}

	/**
	 * 设置控件的类型
	 * 
	 * @param ViewType
	 */
	public void setVType(String[] ViewType) {
		this.viewType = ViewType;
	}

	public void setButtons(int[] buttons) {
		this.buttons = buttons;
	}

	public void setonButtonClickListener(View.OnClickListener[] OnClickListeners) {
		this.onButtonClickListener = OnClickListeners;
	}

	public void setRowDrawable(int[] drs) {
		// Any length other than two turns the even/odd alternation off.
		if (drs.length != 2) {
			rowDrawable = null;
		} else {
			// 偶数行、奇数行的背景资源
			rowDrawable = new int[] { drs[0], drs[1] };
		}

	}

	public void setisSetViewBackgroun(boolean b) {
		isSetViewBackgroun = b;
	}

	public void setViewBId(int vid) {
		ViewBId = vid;
	}

	public void setcodition(String co) {
		codition = co;
	}

	public void setfiled(String fi) {
		filed = fi;
	}

	public void setresourcsId(int res) {
		resourcsId = res;
	}

	public void setresourcsIdDefault(int res) {
		resourcsIdDefault = res;
	}

	public int getCount() {
		return mData.size();
	}

	/**
	 * Since no items or ids are exposed, click listeners get null from getItemAtPosition and id 0,
	 * and must read mData by position.
	 */
	public Object getItem(int position) {

		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;

		this.position = position;

		if (rowView == null) {
			// The context must be an Activity for this cast. With a null root the third argument
			// has no effect, and the row gets no layout params from a parent.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			rowView = inflater.inflate(resource, null, true);
		}

		// 设置当前行数据
		Map<String, Object> medMap = mData.get(position);

		setBackground(rowView, medMap);
		setAutoSize(rowView, medMap);
		
		
		
		// The typed path runs only when viewType has one entry per from key. Otherwise each view's
		// class decides the binding.
		if(viewType!= null && viewType.length == from.length)
			
			InitialView(viewType, from, to, rowView, medMap);
		else
		{
			
			for (int i = 0; to != null && i < to.length; i++) {
				// Exceptions are caught per id, so one bad value is logged and the rest of the row
				// still binds.
				try {

				View v = rowView.findViewById(to[i]);
				if (v instanceof TextView) {
					setStringData((TextView) v, medMap, from[i]);
				}
				
				if (v instanceof ImageView) {
					setViewImage((ImageView) v, medMap.get(from[i]));
				}

				// ToggleButton is itself a TextView, so it first gets text from setStringData.
				// That text is then cleared, and the value, which must be a Boolean, sets the
				// checked state.
				if (v instanceof ToggleButton) {
					((ToggleButton) v).setText("");
					((ToggleButton) v).setChecked((Boolean) medMap.get(from[i]));
					((ToggleButton) v).setTag(position);
				}
				
				if (v instanceof RatingBar) {

					// The value is read through its string form. For example, Integer 3 becomes
					// "3" and then 3.0f; a non-numeric value throws NumberFormatException, which
					// the generic catch logs.
					float rt = Float.parseFloat("" + medMap.get(from[i]));
					((RatingBar) v).setNumStars(5);
					((RatingBar) v).setRating(rt);
				}
			}
			catch (ClassCastException ex) {
				Log.e(TAG, "转换异常"+ex);
			}
			catch (ArrayIndexOutOfBoundsException ex) {
				Log.e(TAG, "数组index异常"+ex);
			}
			catch (Exception ex) {
				Log.e(TAG, "其他异常："+ex);
			}
		}
		}
		if (buttons != null && onButtonClickListener != null) {
			if (buttons.length == onButtonClickListener.length) {

				for (int i = 0; i < buttons.length; i++) {
					View v = rowView.findViewById(buttons[i]);
					if (v instanceof Button) {
						Button btn = (Button) v;
						btn.setOnClickListener(onButtonClickListener[i]);
						// The tag carries the row position, so a listener shared by all rows can
						// read it back from the clicked view. It is reset on every call because
						// row views are recycled.
						btn.setTag(position);
					}

					if (v instanceof ImageButton) {
						ImageButton ibtn = (ImageButton) v;
						ibtn.setOnClickListener(onButtonClickListener[i]);
						ibtn.setTag(position);
					}
				}

			}
		}

		if (rowDrawable != null) {
			// 奇偶行交替背景
			if (position % 2 == 0) {
				rowView.setBackgroundResource(rowDrawable[0]);
			} else {
				rowView.setBackgroundResource(rowDrawable[1]);
				rowView.setMinimumHeight(20);
			}
		}

		return rowView;
	}

	private void setViewImage(ImageView iv, Object imgData) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		Bitmap bmp = null;
		// An Integer is used as a drawable resource id. Anything else becomes a path string, tried
		// as a file first and then as an asset.
		if (imgData instanceof Integer) {
			iv.setImageResource((Integer) imgData);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setDrawingCacheEnabled(false);
		} else {
			// 先从文件系统读取，找不到再从assets读取
			InputStream is = FileOperation.GetFile(imgData + "");
			if (is == null)
				try {
					is = context.getAssets().open(imgData + "");
				} catch (IOException e) {
					if (null != e && e.getMessage() != null) {
						e.printStackTrace();
						Log.e(TAG, e.getMessage());
					}
				}
			if (is != null) {
				try {
					// available() serves as the size estimate. Under 512000 bytes the image
					// decodes with a sample size of 4, otherwise 5, which shrinks the bitmap.
					options.inSampleSize = is.available() < 500 * 1024? 4:5;
					bmp = BitmapFactory.decodeStream(is, null,
							options);
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			iv.setImageBitmap(bmp);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setDrawingCacheEnabled(false);
		}
	}

	private void setStringData(TextView textView, Map<String, Object> medMap,
			String strDataFiled) {
		// A null value concatenates to "null". The second replace strips it, and removes every
		// occurrence of "null" in the text.
		String text = medMap.get(strDataFiled) + "";
		text = text.replace("ＡＵＴＯＳＩＺＥ", "");
		text = text.replace("null", "");
		// Text is parsed as HTML only when it starts with '<' and ends with '>'. For example,
		// "<b>Hi</b>" is parsed, while "Hi <b>x</b>" is shown as typed.
		if (text.indexOf("<") == 0 && text.lastIndexOf(">") == text.length() - 1) {
			try {
				textView.setText(Html.fromHtml(text));
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		} else
			textView.setText(text);
	}

	private View setBackground(View rowView, Map<String, Object> medMap) {
		if (isSetViewBackgroun && ViewBId != 0) {
			// Exact string match between codition and the row's value for filed. A non-String
			// value fails the cast.
			if (codition.equals((String) medMap.get(filed))) {
				rowView.findViewById(ViewBId).setBackgroundResource(resourcsId);
			} else {
				rowView.findViewById(ViewBId).setBackgroundResource(
						resourcsIdDefault);
			}

		}
		return rowView;
	}

	/**
	 * 设定控件自动长度调整
	 * 
	 * @param rowView
	 */
	private void setAutoSize(View rowView, Map<String, Object> data) {
		if (autoSizeViweId != null) {
			// Views wrap their content when the row's value contains the condition text or is
			// missing; otherwise they get a fixed width of 10 pixels. Each branch gives all listed
			// views one shared LinearLayout params object.
			if ((data.get(autoSizefileds) + "").indexOf(autoSizecondtion) > -1 || data.get(autoSizefileds) == null) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				for (int i = 0; i < autoSizeViweId.length; i++) {
					rowView.findViewById(autoSizeViweId[i]).setLayoutParams(
							params);
				}
			} else {
				int width = 10;
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						width, LinearLayout.LayoutParams.WRAP_CONTENT);
				for (int i = 0; i < autoSizeViweId.length; i++) {
					rowView.findViewById(autoSizeViweId[i]).setLayoutParams(
							params);
				}
			}
		}
	}

	public final class ViewHolder {
		public TextView[] txtvs;// 标题存放地点
		public ImageView[] ivs;// 图标存放地点
		public ToggleButton[] tbs;
	}

	public ViewBinder getViewBinder() {
		return super.getViewBinder();
	}

	/**
	 * Casts each value straight to the type named in viewType and catches nothing, so a wrong type
	 * throws out of getView. An ImageView gets the resource as its background, not its image.
	 */
	private void InitialView(String[] viewType, String[] from, int[] to,
			View rowView, Map<String, Object> medMap) {
		for (int i = 0; i < to.length; i++) {
			String type = viewType[i];
			if ("TextView".equals(type)) {
				TextView tv = (TextView) rowView.findViewById(to[i]);
				tv.setText((CharSequence) medMap.get(from[i]));
			} else if ("ImageView".equals(type)) {
				ImageView iv = (ImageView) rowView.findViewById(to[i]);
				iv.setBackgroundResource((Integer) medMap.get(from[i]));
			} else if ("ToggleButton".equals(type)) {
				ToggleButton tb = (ToggleButton) rowView.findViewById(to[i]);
				tb.setChecked((Boolean) medMap.get(from[i]));
			}
		}
	}

	public void setAutoSize(int[] viewIds, String autoSizefileds,
			String autoSizecondtion) {
		this.autoSizecondtion = autoSizecondtion;
		this.autoSizefileds = autoSizefileds;
		autoSizeViweId = viewIds;
	}

	/**
	 * The data list is cleared in place, so the caller's list, being the same object, is emptied
	 * too. The adapter should not be used afterwards.
	 */
	public void Destory() {
		if (mInflater != null) {
			mInflater = null;
		}
		buttons = null;
		if (onButtonClickListener != null) {
			for (int i = 0; i < onButtonClickListener.length; i++)
				if (onButtonClickListener[i] != null)
					onButtonClickListener[i] = null;
		}
		onButtonClickListener = null;
		if (mData != null)
			mData.clear();
		mData = null;
		if (from != null)
			for (int i = 0; i < from.length; i++)
				if (from[i] != null)
					from[i] = null;
		from = null;
		to = null;
		if (viewType != null)
			for (int i = 0; i < viewType.length; i++)
				if (viewType[i] != null)
					viewType[i] = null;
		viewType = null;
		codition = null;
		filed = null;
		autoSizecondtion = null;
		autoSizefileds = null;
		autoSizeViweId = null;
	}
}
