/*
 * Runs a barcode scan end to end: scan starts the app, calls scanZebra, takes the intent the main
 * activity started for a result, builds the capture activity from it and reports the preview
 * surface as created, then returns the camera that activity holds. Tests then feed preview frames
 * to the camera shadow or press back. result hands the capture activity's result code and intent
 * back to the main activity so the callback script can be read.
 */
package com.zendetro.jszx.barcode;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ralviria.zhjs.AppTest;
import com.zendetro.zhjs.R;

import java.util.Arrays;
import java.util.Collections;

import org.apache.cordova.ZebraCaptureActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

/** ZebraScaner.scanZebra through the bridge, with the camera shadow as the device. */
public class ZebraScanTest extends AppTest {
	private Intent request;
	private ActivityController<ZebraCaptureActivity> capture;

	private Camera scan() {
		start();
		exec("ZebraScaner", "scanZebra");
		// The intent is kept so that result can deliver the reply to this same request.
		request = shadowOf(activity).getNextStartedActivityForResult().intent;
		capture = Robolectric.buildActivity(ZebraCaptureActivity.class, request).setup();
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(
				(SurfaceView) capture.get().findViewById(R.id.preview_view)).getFakeSurfaceHolder();
		// Calling surfaceCreated on every registered callback runs the capture activity's surface
		// handling before its camera field is read.
		for (SurfaceHolder.Callback c : holder.getCallbacks()) {
			c.surfaceCreated(holder);
		}
		return ((CaptureActivity) capture.get()).camera;
	}

	private String result() {
		shadowOf(activity).receiveResult(request, shadowOf(capture.get()).getResultCode(),
				shadowOf(capture.get()).getResultIntent());
		return lastScript();
	}

	@Test
	public void aFrameWithACodeGivesItsTextToThePage() throws Exception {
		Camera camera = scan();
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The frame is sized as YUV 4:2:0, width times height luma bytes plus half as many again,
		// for example 640 by 480 gives 460800; an all-white frame holds no code, so the screen
		// stays open.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 255);
		shadowOf(camera).invokePreviewCallback(frame);
		assertFalse(capture.get().isFinishing());

		// The QR code is size.height pixels square and is written only into the top-left of the
		// luma plane, row by row at stride size.width, dark modules as 0 and light as 255, so the
		// preview must be at least as wide as it is tall.
		BitMatrix code = new QRCodeWriter().encode("货架B7：苹果12箱", BarcodeFormat.QR_CODE, size.height, size.height,
				Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.height; x++) {
				frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		// Decoding the code finishes the capture activity and releases the camera, and the page
		// gets the decoded text with status 1.
		assertTrue(capture.get().isFinishing());
		assertTrue(shadowOf(camera).isReleased());
		assertTrue(result().startsWith("cordova.callbackSuccess('cb',{status:1,message:\"货架B7：苹果12箱\""));
	}

	@Test
	public void backCancelsWithOneAndTheCameraIsReleased() {
		Camera camera = scan();
		// Back sets RESULT_CANCELED; the test pauses and stops the activity before checking the
		// camera was released, and the page gets an error callback with status 4 and message 1.
		capture.get().onBackPressed();
		assertTrue(shadowOf(capture.get()).getResultCode() == Activity.RESULT_CANCELED);
		capture.pause().stop();
		assertTrue(shadowOf(camera).isReleased());
		assertTrue(result().startsWith("cordova.callbackError('cb',{status:4,message:\"1\""));
	}

	@Test
	public void withoutTheResourceMapTheScreenStillShowsThePreview() {
		// No main activity has filled the application's resource map.
		ZebraCaptureActivity a = Robolectric.buildActivity(ZebraCaptureActivity.class).setup().get();
		SurfaceView preview = a.findViewById(R.id.preview_view);
		// A preview surface callback is registered even with the resource map empty.
		assertFalse(shadowOf(preview).getFakeSurfaceHolder().getCallbacks().isEmpty());
	}
}
