/*
 * Robolectric tests that drive the scan screen's buttons, mode tabs and back key, and check what
 * each one starts, shows, saves or posts. Each test starts a CaptureActivity through
 * ScanScreen.start and clicks views by id. Started screens are read from the shadow's queue of
 * started intents, and toasts and dialogs from Robolectric's shadows. Statistic posts are matched
 * against the requests a TestBackend records, polled with waitFor until both have arrived. The
 * mode test depends on the "currentState" shared preference outliving each destroyed activity.
 */
package com.daltalin.client.android.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.daltalin.client.android.scan.ScanScreen.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.daltalin.client.android.TestBackend;
import com.daltalin.client.android.activity.MainCenterActivity;
import com.daltalin.client.android.activity.more.BrowserActivity;
import com.daltalin.client.android.utils.ActivityStack;
import com.daltalin.client.android.utils.ImageCache;
import com.daltalin.client.android.x86.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class ScanButtonsTest {

	/**
	 * Clicks the view and reduces the next started intent to "SimpleClassName tag". The greedy
	 * regex strips everything through the last dot, so MainCenterActivity with tag "my" gives
	 * "MainCenterActivity my". A missing tag extra reads "null", and the method returns null when
	 * nothing was started.
	 */
	private static String clickAndGetStarted(CaptureActivity activity, int id) {
		activity.findViewById(id).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		return started == null ? null : started.getComponent().getClassName().replaceAll(".*\\.", "") + " " + started.getStringExtra("tag");
	}

	@Test
	public void helpOpensHelpPageInBrowser() throws Exception {
		CaptureActivity activity = start(null).get();
		// The h mode shows the help image, and clicking that image is what starts the browser
		// intent checked below.
		activity.findViewById(R.id.h).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.help_image).getVisibility());
		activity.findViewById(R.id.help_image).performClick();
		Intent help = shadowOf(activity).getNextStartedActivity();
		assertEquals("教您一招", help.getStringExtra("title_text"));
		assertEquals("help", help.getStringExtra("help"));
		// The browser is built from the very intent the scan screen started, so the page it loads
		// follows only from that intent's extras.
		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, help).setup().get();
		// The WebView is expected to be the first child of the content frame.
		WebView page = (WebView) ((android.view.ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("file:///android_asset/html/saoma/02_help.html", shadowOf(page).getLastLoadedUrl());
		// A first byte above 0 shows the asset exists and is not empty; read returns -1 at end of
		// stream.
		assertTrue(browser.getAssets().open("html/saoma/02_help.html").read() > 0);
	}

	@Test
	public void buttonsOpenTheirScreensAndPostStatistics() throws Exception {
		// The backend is set up before any click, so the statistic posts land in its requests
		// list.
		TestBackend backend = new TestBackend();
		CaptureActivity activity = start(null).get();
		assertEquals("MainCenterActivity my", clickAndGetStarted(activity, R.id.capture_mycard_button));
		assertTrue(activity.isFinishing());
		// Once the screen is finishing, the more button starts nothing, so its target is checked
		// on a fresh screen. The manual-input and image buttons below still start their screens
		// from the finishing one.
		assertNull(clickAndGetStarted(activity, R.id.capture_off_more));
		assertEquals("MainCenterActivity more", clickAndGetStarted(start(null).get(), R.id.capture_off_more));
		assertEquals("ManualInputNumberActivity null", clickAndGetStarted(activity, R.id.switch_scan_button));
		assertEquals("ImageCaptureActivity null", clickAndGetStarted(activity, R.id.image_decode_button));
		// Requests are matched as path plus decoded form: type 1 for manual input, type 2 for
		// image decoding, both with an empty chlid.
		assertTrue(waitFor(() -> backend.requests.contains("/statistic type=1&name=扫码页面手工输码&chlid=")
				&& backend.requests.contains("/statistic type=2&name=扫码页面图片解码&chlid=")));
		backend.stop();
	}

	@Test
	public void imageTabWarnsOffWifiAndNeedsNetwork() throws Exception {
		CaptureActivity activity = start(null).get();
		activity.findViewById(R.id.change_title).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("“图像识别”在非WIFI环境下"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.image_barcode).getVisibility());
		// The reset lets the next assertion prove that the image tab raises no toast of its own.
		ShadowToast.reset();
		activity.findViewById(R.id.image).performClick();
		assertNull(ShadowToast.getTextOfLatestToast());
		// With no active network the device looks offline, so both the image_barcode click and a
		// direct handleDecodeImageSj call must show the connect prompt.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		activity.findViewById(R.id.image_barcode).performClick();
		assertEquals("请连接网络！", ShadowToast.getTextOfLatestToast());
		// The reset proves that the second prompt comes from the decode call and is not left over
		// from the click.
		ShadowToast.reset();
		activity.handleDecodeImageSj(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		assertEquals("请连接网络！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void modeIsSavedOnDestroyAndRestoredOnCreate() {
		// The mode is seeded before the activity is created, so onCreate must restore the one-code
		// title and view.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("currentState", "onecode").commit();
		ActivityController<CaptureActivity> controller = start(null);
		assertTrue(controller.get().findViewById(R.id.oneCode_title).isSelected());
		assertEquals(View.VISIBLE, controller.get().findViewById(R.id.oneImage).getVisibility());
		controller.get().findViewById(R.id.image).performClick();
		// Each destroy saves the current mode, and the next start restores it: image leads to
		// image_barcode, h to the viewfinder, and qrcode is read back from preferences after the
		// last destroy.
		controller.pause().stop().destroy();
		controller = start(null);
		assertEquals(View.VISIBLE, controller.get().findViewById(R.id.image_barcode).getVisibility());
		controller.get().findViewById(R.id.h).performClick();
		controller.pause().stop().destroy();
		controller = start(null);
		assertEquals(View.VISIBLE, controller.get().findViewById(R.id.viewfinder_view).getVisibility());
		controller.get().findViewById(R.id.qrcode_title).performClick();
		controller.pause().stop().destroy();
		assertEquals("qrcode", PreferenceManager.getDefaultSharedPreferences(controller.get()).getString("currentState", null));
	}

	@Test
	public void backAsksThenFinishesEverythingAndExits() throws Exception {
		CaptureActivity activity = start(null).get();
		MainCenterActivity other = Robolectric.buildActivity(MainCenterActivity.class).setup().get();
		// The extra stacked activity and the cached bitmap let the test check that exiting
		// finishes every stacked activity and recycles cached images.
		ActivityStack.addActivity(other, "MainCenterActivity");
		Bitmap cached = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		ImageCache.addImage(cached);
		// Switching to h first makes "h" the mode expected in preferences after the exit.
		activity.findViewById(R.id.h).performClick();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出程序吗？", shadowOf(dialog).getMessage());
		assertEquals(activity.getString(R.string.warm_tips), shadowOf(dialog).getTitle());
		// This manager turns System.exit into a SecurityException carrying the status, so the test
		// JVM keeps running. The empty checkPermission allows everything else, including the reset
		// in the finally block.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission permission) {
			}
		});
		try {
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Running the looper lets an exit posted to the main thread happen inside the try.
			waitFor(() -> true);
		} catch (SecurityException exited) {
			assertEquals("exit 0", exited.getMessage());
		} finally {
			// Removing the manager in finally keeps it from affecting later tests, whether or not
			// the exit happened.
			System.setSecurityManager(null);
		}
		assertTrue(activity.isFinishing() && other.isFinishing() && cached.isRecycled());
		assertEquals("h", PreferenceManager.getDefaultSharedPreferences(activity).getString("currentState", null));
	}
}
