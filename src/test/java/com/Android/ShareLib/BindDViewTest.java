/*
 * Robolectric test for BindDView, which binds the keys of HashMap rows to view ids in a ListView
 * adapter. RowsActivity replaces inflation so that every row, whatever layout is asked for, holds
 * six plain views with ids 1 to 6, one per kind the binder fills. The test builds three rows and
 * checks the text, the resource image, the file image, the toggle, the rating, the alternating row
 * backgrounds, one view's conditional background, and the row position handed to a button
 * listener.
 */
package com.Android.ShareLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.example.kaslbs.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BindDViewTest {
	/**
	 * Ids of the six views in the order they are added, so TEXT is the TextView and BUTTON the
	 * Button.
	 */
	static final int TEXT = 1, RES = 2, FILE = 3, TOGGLE = 4, STARS = 5, BUTTON = 6;

	/** An activity whose item layout holds one view of each kind the adapter binds. */
	public static class RowsActivity extends Activity {
		@Override
		public LayoutInflater getLayoutInflater() {
			return new LayoutInflater(this) {
				public LayoutInflater cloneInContext(Context c) {
					// Returning itself keeps the replaced inflate in use when the framework asks
					// for a clone for another context.
					return this;
				}

				public View inflate(int resource, ViewGroup root, boolean attach) {
					LinearLayout row = new LinearLayout(RowsActivity.this);
					View[] views = { new TextView(RowsActivity.this), new ImageView(RowsActivity.this),
							new ImageView(RowsActivity.this), new ToggleButton(RowsActivity.this),
							new RatingBar(RowsActivity.this), new Button(RowsActivity.this) };
					for (int i = 0; i < views.length; i++) {
						// i + 1 matches the constants: index 0 becomes TEXT = 1 and index 5
						// becomes BUTTON = 6.
						views[i].setId(i + 1);
						row.addView(views[i]);
					}
					return row;
				}
			};
		}
	}

	/**
	 * Every row gets the same drawable id under "res" and the same file path, so only the text,
	 * toggle state, stars and kind differ.
	 */
	private static HashMap<String, Object> item(String text, boolean on, String stars, String kind, String file) {
		HashMap<String, Object> m = new HashMap<String, Object>();
		m.put("text", text);
		m.put("res", R.drawable.car1);
		m.put("file", file);
		m.put("on", on);
		m.put("stars", stars);
		m.put("kind", kind);
		return m;
	}

	/** Each kind of view gets its row's value; rows alternate and match the condition. */
	@Test
	public void rowsBindEveryKindOfView() throws Exception {
		RowsActivity activity = Robolectric.buildActivity(RowsActivity.class).setup().get();
		File png = File.createTempFile("pic", ".png");
		// A 40x40 PNG on disk gives the file-image binding something to decode.
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100,
				new FileOutputStream(png));
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		// Only this row's kind equals the condition "vip", and its text is HTML.
		data.add(item("<b>京A12345</b>", true, "3.5", "vip", png.getPath()));
		data.add(item(null, false, "1", "normal", png.getPath()));
		data.add(item("车 <b>x</b>", false, "2", "normal", png.getPath()));
		ArrayList<Object> tags = new ArrayList<Object>();
		ListView list = new ListView(activity);
		BindDView bind = new BindDView(list);
		// Rows take these two drawables in turn: row 0 gets car0 and row 1 gets car1.
		bind.setRowDrawable(new int[] { R.drawable.car0, R.drawable.car1 });
		bind.setIsSetViewBackgroun(true);
		// TEXT is the view whose background follows the condition: popup when the row's "kind"
		// equals "vip", ic_launcher otherwise.
		bind.setViewBId(TEXT);
		bind.setfiled("kind");
		bind.setcodition("vip");
		bind.setResourcsId(R.drawable.popup);
		bind.setResourcsIdDefault(R.drawable.ic_launcher);
		// Keys and ids pair by position, so "stars" goes to STARS; the listener array pairs with
		// BUTTON and records each clicked view's tag.
		bind.SetDViewDataSource(activity, data, new String[] { "text", "res", "file", "on", "stars" },
				new int[] { TEXT, RES, FILE, TOGGLE, STARS }, 0, new int[] { BUTTON },
				new View.OnClickListener[] { v -> tags.add(v.getTag()) });
		View row0 = list.getAdapter().getView(0, null, list), row1 = list.getAdapter().getView(1, null, list);
		TextView text0 = row0.findViewById(TEXT);
		// Row 0's bold tags are turned into styling, so its text is a Spanned whose plain
		// characters leave the tags out.
		assertTrue(text0.getText() instanceof Spanned);
		assertEquals("京A12345", text0.getText().toString());
		// A null text binds as empty text.
		assertEquals("", ((TextView) row1.findViewById(TEXT)).getText().toString());
		// Row 2, whose kind does not match, keeps its tags as literal characters.
		assertEquals("车 <b>x</b>", ((TextView) list.getAdapter().getView(2, null, list).findViewById(TEXT))
				.getText().toString());
		assertEquals(R.drawable.car1, shadowOf(((ImageView) row0.findViewById(RES)).getDrawable()).getCreatedFromResId());
		Bitmap fromFile = ((BitmapDrawable) ((ImageView) row0.findViewById(FILE)).getDrawable()).getBitmap();
		// The 40-pixel-wide file comes back 10 pixels wide, so an image read from a file is shrunk
		// to a quarter of its width.
		assertEquals(10, fromFile.getWidth());
		assertTrue(((ToggleButton) row0.findViewById(TOGGLE)).isChecked());
		// The string "3.5" is parsed into the rating.
		assertEquals(3.5f, ((RatingBar) row0.findViewById(STARS)).getRating(), 0);
		assertEquals(R.drawable.car0, shadowOf(row0.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.car1, shadowOf(row1.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.popup, shadowOf(text0.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.ic_launcher, shadowOf(row1.findViewById(TEXT).getBackground()).getCreatedFromResId());
		// Clicking in reverse row order gives tags 1 then 0, which shows that each button carries
		// its own row's position.
		row1.findViewById(BUTTON).performClick();
		row0.findViewById(BUTTON).performClick();
		assertEquals(java.util.List.of(1, 0), tags);
	}
}
