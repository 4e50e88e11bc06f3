/*
 * Shows a live camera preview and scans every preview frame for a barcode. onCreate asks
 * conViewInterface to lay out the screen and registers for the surface's callbacks. surfaceCreated
 * opens the camera and sends its frames to onPreviewFrame; on the first successful decode, that
 * method releases the camera, beeps and finishes with the text. The camera can be released after a
 * decode, when the surface is destroyed, or in onStop, so releaseCamera nulls the field and does
 * nothing on later calls.
 */
package com.zendetro.jszx.barcode;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

/**
 * Barcode capture screen: shows the camera preview on the SurfaceView surfaceviewid, decodes its
 * frames with ZXing and, on a hit, plays the sound soundid and finishes with the text in
 * SCAN_RESULT. Back finishes with RESULT_CANCELED.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	public interface ContentViewInterface {
		void setContentView();
	}

	/**
	 * Nothing in this class assigns these fields. onCreate uses conViewInterface and surfaceviewid
	 * without checks, so both must be set before it runs.
	 */
	protected int surfaceviewid;
	protected int soundid;
	protected int viewfinder_view;
	protected ContentViewInterface conViewInterface;

	Camera camera;
	/**
	 * Read once when the camera opens; every frame is assumed to have this size.
	 */
	private Camera.Size size;
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		conViewInterface.setContentView();
		((SurfaceView) findViewById(surfaceviewid)).getHolder().addCallback(this);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			size = camera.getParameters().getPreviewSize();
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			Log.e("CaptureActivity", "camera", e);
			finish();
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	public void onPreviewFrame(byte[] data, Camera c) {
		String text;
		try {
			// Wraps the whole frame, uncropped and unrotated, as a luminance source of the preview
			// size.
			text = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
					data, size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
		} catch (ReaderException e) {
			// no code in this frame: keep scanning
			return;
		} finally {
			// Reset after every attempt, hit or miss, so that decodeWithState starts fresh on the
			// next frame.
			reader.reset();
		}
		// Clearing the preview callback first means no later frame can decode again and overwrite
		// the result.
		releaseCamera();
		MediaPlayer beep = MediaPlayer.create(this, soundid);
		if (beep != null) {
			beep.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			beep.start();
		}
		setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
		finish();
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onStop() {
		releaseCamera();
		super.onStop();
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
