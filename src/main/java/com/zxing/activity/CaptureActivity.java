/*
 * Runs a camera preview on a surface and tries each preview frame as a QR code. It returns the
 * first decoded text with RESULT_OK, or RESULT_CANCELED when the cancel button is pressed. The
 * camera is opened in onResume and released in onPause, while the surface comes through the
 * SurfaceHolder callbacks. hasSurface and the camera field let the preview start once both exist,
 * whichever comes first.
 */
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.example.kaslbs.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Scans a QR code from the camera's preview frames and returns its text as the "result" extra.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	private Camera camera;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed; onResume reads it to know whether the
	 * display can be attached yet.
	 */
	private boolean hasSurface = false;
	private SurfaceHolder holder;
	private final QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.win_camera);
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.addCallback(this);
		((Button) findViewById(R.id.btn_cancel_scan)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		camera = Camera.open();
		// Every preview frame is handed to onPreviewFrame on this activity.
		camera.setPreviewCallback(this);
		if (hasSurface)
			startPreview();
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// The callback is dropped before the camera is stopped and released, so no frame is
			// handed over for a camera that is gone. The field is then nulled so that
			// surfaceCreated does not start a preview on it.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 预览帧(NV21)的亮度部分按二维码解码,成功则返回结果
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		Camera.Size size = cam.getParameters().getPreviewSize();
		// In NV21 the first width*height bytes are the luminance plane, which is all the reader
		// needs. A 640x480 preview uses bytes 0 to 307199 and ignores the colour data after them.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width,
				size.height, 0, 0, size.width, size.height, false);
		try {
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			Intent intent = new Intent();
			intent.putExtra("result", result.getText());
			setResult(RESULT_OK, intent);
			finish();
		} catch (ReaderException e) {
			// 本帧未识别,等待下一帧
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		hasSurface = true;
		// Covers the order where the camera was opened in onResume before the surface existed.
		if (camera != null)
			startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		hasSurface = false;
	}
}
