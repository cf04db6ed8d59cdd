/*
 * Robolectric test that feeds CaptureActivity one camera preview frame drawn from a QR code and
 * checks that the decoded text comes back as the result. The frame is built at the camera's own
 * preview size, so the activity decodes it as a full image.
 */
package com.zxing.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

	/** A QR code in a preview frame comes back under "result". */
	@Test
	public void previewFrameWithQrCodeReturnsItsText() throws Exception {
		ActivityController<CaptureActivity> c = Robolectric.buildActivity(CaptureActivity.class).setup();
		CaptureActivity activity = c.get();
		// The activity's private camera field is read by reflection. It gives the preview size and
		// is used to invoke the preview callback.
		Camera camera = ReflectionHelpers.getField(activity, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		BitMatrix m = new QRCodeWriter().encode("ABCDEFGHIJKLMNOP#x", BarcodeFormat.QR_CODE, size.width, size.height);
		// This is the NV21 size: width times height luminance bytes, plus half as many again for
		// chroma. A 640x480 preview, for example, would take 460800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// 128 gives neutral chroma, so only the luminance plane written below carries the code.
		java.util.Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < size.height; y++)
			for (int x = 0; x < size.width; x++)
				frame[y * size.width + x] = (byte) (m.get(x, y) ? 0 : 255);
		shadowOf(camera).invokePreviewCallback(frame);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("ABCDEFGHIJKLMNOP#x", shadowOf(activity).getResultIntent().getStringExtra("result"));
	}
}
