/*
 * Robolectric tests of what CaptureActivity does with decoded text under different starting
 * intents. decode starts the activity, hands it a QR_CODE Result directly and returns the next
 * activity it started. storeType saves one code type through ParserTableService at version 1. The
 * tests cover plain scans, results returned to a caller through the SCAN action, web scan links,
 * and the caller toolbar turned on by HandleScanQrcode.
 */
package com.daltalin.client.android.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.daltalin.client.android.scan.ScanScreen.*;
import static com.google.zxing.BarcodeFormat.QR_CODE;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.daltalin.client.android.config.Globals;
import com.daltalin.client.android.update.dbservice.ParserTableService;
import com.daltalin.client.android.update.dbservice.ParserTableServiceTest;
import com.daltalin.client.android.x86.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DecodeResultTest {

	private static Intent decode(Intent start, String text) {
		CaptureActivity activity = start(start).get();
		// Skips the camera: the Result carries only the text and the format, and null is passed in
		// place of the barcode image.
		activity.handleDecode(new Result(text, null, null, QR_CODE), null);
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void storeType(String id, String regex, String type, int order) {
		new ParserTableService(RuntimeEnvironment.getApplication(), false)
				.updateRegularContent(ParserTableServiceTest.regular(id, regex, type, order), 1);
	}

	@Test
	public void plainScanShowsLinkOrTypedTextPage() throws Exception {
		// Clears the static list so that no code types left by an earlier test remain in Globals.
		Globals.regularContentList = null;
		storeType("text", ".*", "文本", 2);
		// number has the lower order, so for 12345 it is expected ahead of text even though .*
		// matches as well.
		storeType("number", "\\d+", "数字", 1);
		assertEquals("http://example.com/a", decode(null, "http://example.com/a").getStringExtra("url"));
		assertEquals("数字", decode(null, "12345").getStringExtra("title_text"));
		Intent page = decode(null, "a<b");
		assertEquals("文本", page.getStringExtra("title_text"));
		// Text that is not a link is written to an HTML file named by the url extra, with the type
		// as title and a<b escaped to a&lt;b.
		String html = new String(Files.readAllBytes(new File(Uri.parse(page.getStringExtra("url")).getPath()).toPath()), "UTF-8");
		assertTrue(html.contains("文本") && html.contains("a&lt;b"));
	}

	@Test
	public void scanIntentReturnsResultToCaller() throws Exception {
		Intent scan = new Intent("com.google.zxing.client.android.SCAN").putExtra("SCAN_MODE", "QR_CODE_MODE")
				.putExtra("CHARACTER_SET", "UTF-8");
		CaptureActivity activity = start(scan).get();
		shadowOf(surfaceCreated(activity)).invokePreviewCallback(frame(QR_CODE, "4006381333931"));
		// A SCAN intent makes the activity finish with RESULT_OK, passing the text and format name
		// as extras instead of opening a page.
		waitFor(() -> activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("4006381333931", shadowOf(activity).getResultIntent().getStringExtra("SCAN_RESULT"));
		assertEquals("QR_CODE", shadowOf(activity).getResultIntent().getStringExtra("SCAN_RESULT_FORMAT"));
		// SCAN_FORMATS is a comma list kept in order; a scan link with no format parameters gives
		// null.
		assertEquals(Arrays.asList(BarcodeFormat.EAN_8, BarcodeFormat.EAN_13),
				DecodeFormatManager.parseDecodeFormats(scan.putExtra("SCAN_FORMATS", "EAN_8,EAN_13")));
		assertNull(DecodeFormatManager.parseDecodeFormats(Uri.parse("http://zxing.appspot.com/scan")));
	}

	@Test
	public void linksSendCodeOnOrHandleItThemselves() {
		Intent product = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com/m/products/scan?src=app"));
		// A product search link gets q=code in place of its query.
		assertEquals("http://www.google.com/m/products/scan?q=123", decode(product, "123").getDataString());
		Intent zxing = new Intent(Intent.ACTION_VIEW, Uri.parse("http://zxing.appspot.com/scan?ret="
				+ Uri.encode("http://example.com/p?c={CODE}")));
		// {CODE} in the ret parameter is replaced by the encoded text, so a b becomes a%20b.
		assertEquals("http://example.com/p?c=a%20b", decode(zxing, "a b").getDataString());
		Intent plain = new Intent(Intent.ACTION_VIEW, Uri.parse("http://zxing.appspot.com/scan"));
		assertEquals("http://example.com/x", decode(plain, "http://example.com/x").getStringExtra("url"));
	}

	@Test
	public void callerToolbarReturnsRawResult() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		// This extra shows the bottom_kms toolbar and hides the two usual bars.
		Intent kms = new Intent().putExtra("HandleScanQrcode", true);
		CaptureActivity activity = start(kms).get();
		assertEquals(View.GONE, activity.findViewById(R.id.linear_layout).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.bottom).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_kms).getVisibility());
		surfaceCreated(activity);
		activity.findViewById(R.id.ll_flash_button_kms).performClick();
		assertEquals("关灯", ((TextView) activity.findViewById(R.id.tv_flash_button_kms)).getText().toString());
		// The decoded text comes back as rawResult and the activity finishes.
		activity.handleDecode(new Result("kms code", null, null, QR_CODE), null);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("kms code", shadowOf(activity).getResultIntent().getStringExtra("rawResult"));
		assertTrue(activity.isFinishing());

		activity = start(kms).get();
		// The exit button and a full back-key press each finish the activity at once, and here the
		// back key shows no dialog.
		activity.findViewById(R.id.exit_kms).performClick();
		assertTrue(activity.isFinishing());
		activity = start(kms).get();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		waitFor(() -> true);
		assertTrue(activity.isFinishing());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
