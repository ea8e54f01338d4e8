/*
 * Shows the camera preview, reads the colour at the centre of each frame into mColor and a tap
 * sends it to the light. The camera is opened in onResume and released in onPause. surfaceCreated
 * attaches the preview only when a camera is already open. Each preview frame overwrites mColor
 * and repaints the swatch. A click on the preview or the swatch sends the latest mColor as a
 * set-colour frame over SPP and stores it as the app's last colour.
 */
package com.renrelio.lenco.activity;

import android.app.Activity;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.renrelio.lenco.LencoApplication;
import com.renrelio.lenco.R;
import com.renrelio.lenco.bluetooth.CmdManager;
import com.renrelio.lenco.bluetooth.SPPService;
import com.renrelio.lenco.util.Logg;

import java.io.IOException;

/**
 * Picks the light's colour with the camera: shows the preview, reads the colour at the centre of
 * each preview frame, and a tap sends that colour to the light.
 */
public class CameraColorPickerActivity extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback, View.OnClickListener {

	public static final String TAG = "octopus.CameraColorPickerActivity";

	private Camera mCamera;
	private SurfaceHolder mHolder;
	private TextView swatch;
	/**
	 * Holds the latest centre colour; it stays black until the first frame arrives, so a tap
	 * before that sends 0, 0, 0.
	 */
	private int mColor = Color.BLACK;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_color_picker);
		SurfaceView preview = (SurfaceView) findViewById(R.id.camera_preview);
		mHolder = preview.getHolder();
		mHolder.addCallback(this);
		preview.setOnClickListener(this);
		swatch = (TextView) findViewById(R.id.camera_swatch);
		swatch.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The camera is held only between onResume and onPause, and the preview callback is set
		// here, before any frame can arrive.
		mCamera = Camera.open();
		mCamera.setPreviewCallback(this);
	}

	@Override
	protected void onPause() {
		// The callback is detached before release so that onPreviewFrame cannot run against a
		// released camera, and mCamera is set to null so that surfaceCreated skips it until
		// onResume opens a new one.
		mCamera.setPreviewCallback(null);
		mCamera.stopPreview();
		mCamera.release();
		mCamera = null;
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// With no open camera there is nothing to attach, and the preview does not start for this
		// surface.
		if (mCamera == null)
			return;
		try {
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (IOException e) {
			Logg.e(TAG, "preview failed: " + e.getMessage());
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/**
	 * Reads the centre pixel of an NV21 frame: the Y plane, then interleaved V and U at half
	 * resolution.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		int w = size.width;
		// For a 640 by 480 preview, x is 320 and y is 240, and the centre luma is at 240*640+320 =
		// 153920.
		int x = w / 2;
		int y = size.height / 2;
		int luma = data[y * w + x] & 0xff;
		// Chroma starts after the w*h luma bytes, with one row of w bytes per two luma rows, and x
		// & ~1 rounds down to the even byte of the pair; for 640 by 480 this is 307200 + 120*640 +
		// 320 = 384320.
		int uv = w * size.height + (y / 2) * w + (x & ~1);
		int v = (data[uv] & 0xff) - 128;
		int u = (data[uv + 1] & 0xff) - 128;
		// With Y 81, V 240 and U 90, v is 112 and u is -38, giving red 81+157.0=238, green
		// 81+13.1-80.0=14 and blue 81-67.3=14, each rounded and clamped to 0..255.
		mColor = Color.rgb(clamp(luma + 1.402 * v), clamp(luma - 0.344 * u - 0.714 * v), clamp(luma + 1.772 * u));
		swatch.setBackgroundColor(mColor);
		// The text is black on bright frames and white on dark ones, judged by luma alone; a luma
		// of exactly 128 gets white.
		swatch.setTextColor(luma > 128 ? Color.BLACK : Color.WHITE);
	}

	private static int clamp(double value) {
		// Math.round returns a long, so the clamp to 0..255 happens before the narrowing int cast.
		return (int) Math.max(0, Math.min(255, Math.round(value)));
	}

	@Override
	public void onClick(View v) {
		// Channels above 127 become negative bytes but keep their bit pattern, so 238 is sent as
		// 0xEE.
		byte[] para = new byte[] { (byte) Color.red(mColor), (byte) Color.green(mColor), (byte) Color.blue(mColor) };
		SPPService.getInstance().write(CmdManager.getSetColorCmd(para));
		LencoApplication.getInstance().setLastColor(mColor);
	}
}
