/*
 * Scans a QR code from the camera preview. surfaceCreated opens the camera, records the preview
 * size, starts the preview and asks for a single preview frame. onPreviewFrame decodes that frame
 * on a new thread and posts the outcome to the main thread through handler. A decoded text
 * finishes the activity with that text as the result. A miss requests the next single frame, so
 * frames are decoded one after another and never overlap. surfaceDestroyed releases the camera and
 * nulls the field, which ends that retry chain.
 */
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.example.kidproject.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.List;

import utils.common.LogUtils;

/**
 * 扫描二维码：相机预览帧逐帧在后台线程解码，解出后以 RESULT_OK 和 "result" 返回。
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	/**
	 * Null before surfaceCreated and after surfaceDestroyed; the main-thread retry checks it so no
	 * frame is requested from a released camera.
	 */
	Camera camera;
	private int width;
	private int height;
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The preview is turned for a portrait screen, so the screen stays portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_capture);
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			Camera.Parameters parameters = camera.getParameters();
			List<String> focusModes = parameters.getSupportedFocusModes();
			if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			}
			Camera.Size size = parameters.getPreviewSize();
			// Preview frame size, kept for decode, which needs it to read the luminance plane out
			// of each frame.
			width = size.width;
			height = size.height;
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			// A one-shot callback rather than a repeating one, so a new frame is only requested
			// after the previous one has been decoded.
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			// No camera, or it is in use
			LogUtils.e("CaptureActivity", "open camera: " + e);
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera c) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Decoding runs off the main thread; this thread only reads the frame array.
				final String text = decode(data);
				// The result goes back to the main thread, where setResult, finish and the camera
				// calls are made.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (text != null) {
							setResult(RESULT_OK, new Intent().putExtra("result", text));
							finish();
						} else if (camera != null) {
							// 未识别，取下一帧
							camera.setOneShotPreviewCallback(CaptureActivity.this);
						}
					}
				});
			}
		}).start();
	}

	/** NV21 帧的前 width*height 字节即亮度 */
	private String decode(byte[] data) {
		// Crops the whole frame from (0,0) with no horizontal flip; for a 640x480 preview only the
		// first 307200 bytes are read.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		try {
			// Any ReaderException means no code was read from this frame; it becomes null so the
			// caller asks for another frame.
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			return null;
		}
	}
}
