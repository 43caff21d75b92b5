/*
 * Static helpers shared by the scan tests. start builds a fully set-up CaptureActivity.
 * surfaceCreated fires the fake surface's callbacks and then reads CameraManager's private camera
 * by reflection. waitFor and nextStarted pump the main looper with short sleeps so that work
 * finishing on other threads becomes visible. frame builds synthetic NV21 preview data to feed the
 * decoder.
 */
package com.daltalin.client.android.scan;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.daltalin.client.android.scan.camera.CameraManager;
import com.daltalin.client.android.x86.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Test helper: starts the scan screen from an intent, creates its surface and reaches its camera.
 */
public class ScanScreen {

	/**
	 * A null intent is replaced by the app's launch intent.
	 */
	public static ActivityController<CaptureActivity> start(Intent intent) {
		if (intent == null) {
			intent = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		}
		return Robolectric.buildActivity(CaptureActivity.class, intent).setup();
	}

	public static Camera surfaceCreated(CaptureActivity activity) throws Exception {
		SurfaceView view = (SurfaceView) activity.findViewById(R.id.preview_view);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		// Looping over a copy means a callback that adds or removes callbacks on the holder cannot
		// disturb the loop.
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
		return camera();
	}

	public static Camera camera() throws Exception {
		// The private camera field of the CameraManager singleton is read by reflection.
		Field field = CameraManager.class.getDeclaredField("camera");
		field.setAccessible(true);
		return (Camera) field.get(CameraManager.get());
	}

	/** Runs the main looper until the condition holds, while background threads work; tells if it held. */
	public static boolean waitFor(Callable<Boolean> condition) throws Exception {
		// The loop runs at most 200 rounds of 25 ms, about five seconds. The idle and check after
		// it still report a condition that became true during the last sleep.
		for (int i = 0; i < 200 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return condition.call();
	}

	/** A 640x480 NV21 preview frame with the code drawn in its centre; null text: a blank frame. */
	public static byte[] frame(BarcodeFormat format, String text) throws Exception {
		// The frame holds 640*480 = 307200 luma bytes followed by 153600 interleaved chroma bytes.
		// Chroma 128 means no colour.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		Arrays.fill(frame, (byte) 128);
		// Luma 235 is the white background; dark modules below are written as luma 16.
		Arrays.fill(frame, 0, 640 * 480, (byte) 235);
		if (text != null) {
			BitMatrix matrix = new MultiFormatWriter().encode(text, format, 300,
					format == BarcodeFormat.QR_CODE ? 300 : 120);
			// The symbol is centred: a 300x300 matrix gives left = (640-300)/2 = 170 and top =
			// (480-300)/2 = 90.
			int left = (640 - matrix.getWidth()) / 2, top = (480 - matrix.getHeight()) / 2;
			for (int y = 0; y < matrix.getHeight(); y++) {
				for (int x = 0; x < matrix.getWidth(); x++) {
					frame[(top + y) * 640 + left + x] = matrix.get(x, y) ? (byte) 16 : (byte) 235;
				}
			}
		}
		return frame;
	}

	/**
	 * The method polls up to tries rounds of looper idling and sleeping, and returns null if no
	 * activity was started in that time.
	 */
	public static Intent nextStarted(final CaptureActivity activity, int tries) throws Exception {
		final Intent[] started = new Intent[1];
		for (int i = 0; i < tries && started[0] == null; i++) {
			waitFor(() -> true);
			Thread.sleep(25);
			started[0] = shadowOf(activity).getNextStartedActivity();
		}
		return started[0];
	}
}
