/*
 * Robolectric tests that drive CaptureActivity through a shadowed camera. open starts the activity
 * and keeps the camera returned by surfaceCreated, and send feeds that camera's preview callback a
 * frame built from a format and a text. The tests cover the result page with its beep and
 * vibration, the tabs that choose what is decoded, image recognition, decoding again after a
 * result, pause and resume, the flash button, a failing camera, and the framing size given by a
 * scan intent. setUp clears the Globals these tests change.
 */
package com.daltalin.client.android.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.daltalin.client.android.scan.ScanScreen.*;
import static com.google.zxing.BarcodeFormat.QR_CODE;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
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
	private ActivityController<CaptureActivity> controller;
	private CaptureActivity activity;
	private Camera camera;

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

	private void open(Intent intent) throws Exception {
		controller = start(intent);
		activity = controller.get();
		// This handle stays valid until pause releases it; after resume the test asks camera() for
		// the new one.
		camera = surfaceCreated(activity);
	}

	private void send(BarcodeFormat format, String text) throws Exception {
		shadowOf(camera).invokePreviewCallback(frame(format, text));
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	@Test
	public void qrFrameBeepsVibratesAndShowsResult() throws Exception {
		ShadowToneGenerator.reset();
		open(null);
		// A frame with null text first, then one with text; the result must be the browser page
		// titled with the format name QR_CODE.
		send(QR_CODE, null);
		send(QR_CODE, "hello scanner");
		Intent result = nextStarted(activity, 100);
		assertEquals(BrowserActivity.class.getName(), result.getComponent().getClassName());
		assertEquals("QR_CODE", result.getStringExtra("title_text"));
		assertFalse(ShadowToneGenerator.getPlayedTones().isEmpty());
		// The tone and vibrator shadows record the beep and the 200 ms vibration.
		assertEquals(200L, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}

	@Test
	public void oneDimTabReadsEan13AndNotQr() throws Exception {
		open(null);
		// On the one-dimensional tab the QR frame must start nothing, so the next started intent
		// comes from the EAN-13 frame.
		click(R.id.oneCode_title);
		send(QR_CODE, "not one-dim");
		send(BarcodeFormat.EAN_13, "5901234123457");
		assertEquals("EAN_13", nextStarted(activity, 100).getStringExtra("title_text"));
	}

	@Test
	public void hAndColourCodeTabsGoThroughSpecialReader() throws Exception {
		open(null);
		click(R.id.h);
		send(QR_CODE, "H0001");
		// On the H tab a QR frame goes to /hcode with scan=true.
		assertTrue(waitFor(() -> backend.requests.contains("/hcode?code=H0001&scan=true&share=false ")));
		RectF[] drawn = new RectF[1];
		// This Canvas keeps only the last drawRect call, compared with an expected viewfinder box
		// 210 wide (265 - 55) and 362.25 high.
		activity.getViewfinderView().onDraw(new Canvas() {
			public void drawRect(float left, float top, float right, float bottom, Paint paint) {
				drawn[0] = new RectF(left, top, right, bottom);
			}
		});
		assertEquals(new RectF(55, 25.875f, 265, 388.125f), drawn[0]);
		click(R.id.dm);
		// Restarts decoding, which the restart test shows stays off after a result, before the
		// colour code frame.
		activity.restartPreviewAfterDelay(0);
		waitFor(() -> true);
		send(QR_CODE, "C0001");
		assertTrue(waitFor(() -> backend.requests.contains("/colorcode?code=C0001 ")));
	}

	@Test
	public void imageTabHandsNextFrameToImageRecognition() throws Exception {
		open(null);
		click(R.id.image);
		click(R.id.image_barcode);
		// The back key opens a dialog and its negative button is pressed; the next frame must then
		// reach /identify, logged as JPEG.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		send(QR_CODE, null);
		assertTrue(waitFor(() -> backend.requests.contains("/identify JPEG")));
	}

	@Test
	public void decodingRestartsAfterResultAndCameraFollowsPauseAndResume() throws Exception {
		open(null);
		send(QR_CODE, "again");
		nextStarted(activity, 100);
		send(QR_CODE, "again");
		// An identical frame right after a result must start nothing until
		// restartPreviewAfterDelay(0) re-arms decoding.
		assertNull(nextStarted(activity, 10));
		activity.restartPreviewAfterDelay(0);
		waitFor(() -> true);
		send(QR_CODE, "again");
		assertEquals(BrowserActivity.class.getName(), nextStarted(activity, 100).getComponent().getClassName());
		controller.pause();
		// Pausing must release the camera, and resuming must open one that is previewing.
		assertTrue(shadowOf(camera).isReleased());
		controller.resume();
		assertTrue(shadowOf(camera()).isPreviewing());
	}

	@Test
	public void flashButtonFollowsFlashFeatureAndChannel() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		open(null);
		ImageView flash = (ImageView) activity.findViewById(R.id.flash_button);
		// With the flash feature present, each click toggles between torch and off, and the icon
		// switches to the background for the opposite action.
		flash.performClick();
		assertEquals("torch", camera.getParameters().getFlashMode());
		assertEquals(R.drawable.flash_off_background, shadowOf(flash.getDrawable()).getCreatedFromResId());
		flash.performClick();
		assertEquals("off", camera.getParameters().getFlashMode());
		assertEquals(R.drawable.flash_on_background, shadowOf(flash.getDrawable()).getCreatedFromResId());
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
		flash = (ImageView) start(null).get().findViewById(R.id.flash_button);
		// Without the feature the button gets no click handling, and with the channel set below it
		// is hidden.
		assertFalse(flash.isClickable() || flash.hasOnClickListeners());
		Globals.CHLID = "meizumi";
		assertEquals(View.GONE, start(null).get().findViewById(R.id.flash_button).getVisibility());
	}

	/**
	 * Shadow whose open throws, so the activity's attempt to open the camera fails.
	 */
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
		open(null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The failure must show the camera error message, and its positive button must finish the
		// activity.
		assertEquals(activity.getString(R.string.msg_camera_framework_bug), shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> activity.isFinishing()));
	}

	@Test
	public void scanIntentSizeSetsFramingRect() throws Exception {
		Intent intent = new Intent("com.google.zxing.client.android.SCAN").putExtra("SCAN_WIDTH", 0)
				.putExtra("SCAN_HEIGHT", -5);
		open(intent);
		// Width 0 and height -5 still give a 420 by 420 rect. Both expected rects are centred in
		// 640 by 480: (640 - 420) / 2 = 110 and (640 - 200) / 2 = 220.
		assertEquals(new Rect(110, 30, 530, 450), CameraManager.get().getFramingRect());
		// Releases the camera so that the second open can get it.
		controller.pause();
		open(intent.putExtra("SCAN_WIDTH", 200).putExtra("SCAN_HEIGHT", 100));
		assertEquals(new Rect(220, 190, 420, 290), CameraManager.get().getFramingRect());
	}
}
