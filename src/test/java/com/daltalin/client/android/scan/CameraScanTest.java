package com.daltalin.client.android.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Vibrator;
import android.widget.ImageView;

import com.daltalin.client.android.TestBackend;
import com.daltalin.client.android.activity.more.BrowserActivity;
import com.daltalin.client.android.config.Globals;
import com.daltalin.client.android.scan.camera.CameraManager;
import com.daltalin.client.android.x86.R;
import com.google.zxing.BarcodeFormat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToneGenerator;

@RunWith(RobolectricTestRunner.class)
public class CameraScanTest {

	private TestBackend backend;

	@Before
	public void setUp() throws Exception {
		Globals.CHLID = "";
		Globals.isScanningImage = false;
		Globals.regularContentList = null;
		backend = new TestBackend();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** Waits for the next activity the scan screen starts; null when none comes. */
	static Intent nextStarted(final CaptureActivity activity, int tries) throws Exception {
		final Intent[] started = new Intent[1];
		for (int i = 0; i < tries && started[0] == null; i++) {
			ScanScreen.waitFor(() -> true);
			Thread.sleep(25);
			started[0] = shadowOf(activity).getNextStartedActivity();
		}
		return started[0];
	}

	@Test
	public void qrFrameBeepsVibratesAndShowsResult() throws Exception {
		ShadowToneGenerator.reset();
		CaptureActivity activity = ScanScreen.start(null).get();
		Camera camera = ScanScreen.surfaceCreated(activity);
		shadowOf(camera).invokePreviewCallback(ScanScreen.frame(BarcodeFormat.QR_CODE, null));
		shadowOf(camera).invokePreviewCallback(ScanScreen.frame(BarcodeFormat.QR_CODE, "hello scanner"));
		Intent result = nextStarted(activity, 100);
		assertEquals(BrowserActivity.class.getName(), result.getComponent().getClassName());
		assertEquals("QR_CODE", result.getStringExtra("title_text"));
		assertFalse(ShadowToneGenerator.getPlayedTones().isEmpty());
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(200L, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void oneDimTabReadsEan13AndNotQr() throws Exception {
		CaptureActivity activity = ScanScreen.start(null).get();
		Camera camera = ScanScreen.surfaceCreated(activity);
		activity.findViewById(R.id.oneCode_title).performClick();
		shadowOf(camera).invokePreviewCallback(ScanScreen.frame(BarcodeFormat.QR_CODE, "not one-dim"));
		shadowOf(camera).invokePreviewCallback(ScanScreen.frame(BarcodeFormat.EAN_13, "5901234123457"));
		assertEquals("EAN_13", nextStarted(activity, 100).getStringExtra("title_text"));
	}

	@Test
	public void hAndColourCodeTabsGoThroughSpecialReader() throws Exception {
		CaptureActivity activity = ScanScreen.start(null).get();
		Camera camera = ScanScreen.surfaceCreated(activity);
		activity.findViewById(R.id.h).performClick();
		shadowOf(camera).invokePreviewCallback(ScanScreen.frame(BarcodeFormat.QR_CODE, "H0001"));
		ScanScreen.waitFor(() -> backend.requests.contains("/hcode?code=H0001&scan=true&share=false "));
		activity.findViewById(R.id.dm).performClick();
		activity.restartPreviewAfterDelay(0);
		ScanScreen.waitFor(() -> true);
		shadowOf(camera).invokePreviewCallback(ScanScreen.frame(BarcodeFormat.QR_CODE, "C0001"));
		ScanScreen.waitFor(() -> backend.requests.contains("/colorcode?code=C0001 "));
		assertTrue(backend.requests.contains("/hcode?code=H0001&scan=true&share=false "));
		assertTrue(backend.requests.contains("/colorcode?code=C0001 "));
	}

	@Test
	public void imageTabHandsNextFrameToImageRecognition() throws Exception {
		CaptureActivity activity = ScanScreen.start(null).get();
		Camera camera = ScanScreen.surfaceCreated(activity);
		activity.findViewById(R.id.image).performClick();
		activity.findViewById(R.id.image_barcode).performClick();
		shadowOf(camera).invokePreviewCallback(ScanScreen.frame(BarcodeFormat.QR_CODE, null));
		ScanScreen.waitFor(() -> backend.requests.contains("/identify JPEG"));
		assertTrue(backend.requests.contains("/identify JPEG"));
	}

	@Test
	public void decodingRestartsAfterResultAndCameraFollowsPauseAndResume() throws Exception {
		ActivityController<CaptureActivity> controller = ScanScreen.start(null);
		CaptureActivity activity = controller.get();
		Camera camera = ScanScreen.surfaceCreated(activity);
		byte[] qr = ScanScreen.frame(BarcodeFormat.QR_CODE, "again");
		shadowOf(camera).invokePreviewCallback(qr);
		nextStarted(activity, 100);
		shadowOf(camera).invokePreviewCallback(qr);
		assertNull(nextStarted(activity, 10));
		activity.restartPreviewAfterDelay(0);
		ScanScreen.waitFor(() -> true);
		shadowOf(camera).invokePreviewCallback(qr);
		assertEquals(BrowserActivity.class.getName(), nextStarted(activity, 100).getComponent().getClassName());
		controller.pause();
		assertTrue(shadowOf(camera).isReleased());
		controller.resume();
		assertTrue(shadowOf(ScanScreen.camera()).isPreviewing());
	}

	@Test
	public void flashButtonFollowsFlashFeatureAndChannel() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		CaptureActivity activity = ScanScreen.start(null).get();
		Camera camera = ScanScreen.surfaceCreated(activity);
		ImageView flash = (ImageView) activity.findViewById(R.id.flash_button);
		flash.performClick();
		assertEquals("torch", camera.getParameters().getFlashMode());
		assertEquals(R.drawable.flash_off_background, shadowOf(flash.getDrawable()).getCreatedFromResId());
		flash.performClick();
		assertEquals("off", camera.getParameters().getFlashMode());
		assertEquals(R.drawable.flash_on_background, shadowOf(flash.getDrawable()).getCreatedFromResId());

		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
		flash = (ImageView) ScanScreen.start(null).get().findViewById(R.id.flash_button);
		assertFalse(flash.isClickable());
		assertFalse(flash.hasOnClickListeners());

		Globals.CHLID = "meizumi";
		assertEquals(android.view.View.GONE, ScanScreen.start(null).get().findViewById(R.id.flash_button).getVisibility());
	}

	@Implements(Camera.class)
	public static class BrokenCamera {
		@Implementation
		protected static Camera open() {
			throw new RuntimeException("Fail to connect to camera service");
		}
	}

	@Test
	@Config(shadows = BrokenCamera.class)
	public void cameraFailureShowsDialogThatFinishes() throws Exception {
		CaptureActivity activity = ScanScreen.start(null).get();
		ScanScreen.surfaceCreated(activity);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.msg_camera_framework_bug), shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ScanScreen.waitFor(() -> true);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void scanIntentSizeSetsFramingRect() throws Exception {
		Intent intent = new Intent("com.google.zxing.client.android.SCAN").putExtra("SCAN_WIDTH", 0)
				.putExtra("SCAN_HEIGHT", -5);
		ActivityController<CaptureActivity> controller = ScanScreen.start(intent);
		ScanScreen.surfaceCreated(controller.get());
		assertEquals(new Rect(110, 30, 530, 450), CameraManager.get().getFramingRect());
		controller.pause();
		intent.putExtra("SCAN_WIDTH", 200).putExtra("SCAN_HEIGHT", 100);
		ScanScreen.surfaceCreated(ScanScreen.start(intent).get());
		assertEquals(new Rect(220, 190, 420, 290), CameraManager.get().getFramingRect());
	}
}
