/*
 * Robolectric tests of the CaptureActivity tasks that call the backend, each run against a fresh
 * TestBackend. Its answers map decides success or failure, since a path with no answer gets 404.
 * Globals fields are static, so setUp resets the flags these tests read, and tearDown stops the
 * server.
 */
package com.daltalin.client.android.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.daltalin.client.android.scan.ScanScreen.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Build;

import com.daltalin.client.android.TestBackend;
import com.daltalin.client.android.config.Globals;
import com.daltalin.client.android.update.bean.DisplayEngineBean;
import com.daltalin.client.android.update.bean.RegularContentBean;
import com.daltalin.client.android.update.bean.ResBean;
import com.daltalin.client.android.update.bean.ResourceBean;
import com.daltalin.client.android.update.dbservice.ParserTableService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BackendTasksTest {

	private TestBackend backend;

	@Before
	public void setUp() throws Exception {
		Globals.isScanningImage = false;
		Globals.showUpdateResource = true;
		Globals.regularContentList = null;
		backend = new TestBackend();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	private void waitForToast(String text) throws Exception {
		assertTrue(waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void startPostsDeviceInfoAndSavesStartImageOnlyWithNetwork() throws Exception {
		backend.answers.put("/mobileinfo", "ok");
		backend.answers.put("/startimage", "PNG");
		File image = new File(RuntimeEnvironment.getApplication().getFilesDir(), "start_image.png");
		start(null);
		// The answer PNG is three bytes, so a length of 3 shows the start image was saved.
		assertTrue(waitFor(() -> image.length() == 3));
		// TestBackend URL-decodes the form, so the model and release appear as plain text, with
		// chlid expected empty.
		assertTrue(backend.requests.contains("/mobileinfo model=" + Build.MODEL + "&version=" + Build.VERSION.RELEASE + "&chlid="));
		backend.requests.clear();
		// With no active network, a second start must send nothing; the sleep gives any request
		// time to arrive before the emptiness check.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		start(null);
		Thread.sleep(300);
		assertTrue(backend.requests.isEmpty());
	}

	@Test
	public void imageRecognitionShowsAnswerOnceAtATime() throws Exception {
		CaptureActivity activity = start(null).get();
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		backend.answers.put("/identify", "图像 8x8");
		// Two calls in a row with the same bitmap, and the test expects a single /identify request
		// and one result page titled for image recognition.
		activity.handleDecodeImageSj(bitmap);
		activity.handleDecodeImageSj(bitmap);
		assertEquals("图像识别", nextStarted(activity, 100).getStringExtra("title_text"));
		assertEquals(1, backend.requests.stream().filter(r -> r.startsWith("/identify")).count());
		assertFalse(Globals.isScanningImage);
		// With no answers the next request gets 404, which must end in the failure toast.
		backend.answers.clear();
		activity.handleDecodeImageSj(bitmap);
		waitForToast("图像识别失败，请重试");
	}

	@Test
	public void specialCodesAreResolvedByBackend() throws Exception {
		CaptureActivity activity = start(null).get();
		backend.answers.put("/hcode", "H码内容");
		activity.handleDecodeSpecialCode("H1", "hcode");
		assertEquals("H码", nextStarted(activity, 100).getStringExtra("title_text"));
		// Going straight to the H-code result sends a GET with scan=false and share=false; the
		// trailing space marks its empty body.
		activity.navToHCodeQRResult("H2");
		nextStarted(activity, 100);
		assertTrue(backend.requests.contains("/hcode?code=H2&scan=false&share=false "));
		// colorcode has no answer here, so the 404 must surface as the unrecognised colour code
		// toast.
		activity.handleDecodeSpecialCode("C9", "colorcode");
		waitForToast("未能识别该彩码");
		// An unknown type must reach no backend path; the sleep lets any stray request arrive
		// first.
		activity.handleDecodeSpecialCode("X1", "other");
		Thread.sleep(200);
		assertFalse(backend.requests.stream().anyMatch(r -> r.contains("X1")));
	}

	@Test
	public void updateDialogStoresResourcesOrIsDeclined() throws Exception {
		CaptureActivity activity = start(null).get();
		DisplayEngineBean bean = new DisplayEngineBean();
		bean.setRes(new ResourceBean());
		// With neither list set on the bean, no dialog appears.
		activity.showUpdateDialog(bean);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		RegularContentBean content = new RegularContentBean();
		content.setIdStr("url");
		content.setType_ch("网址");
		bean.setRegularContentList(Collections.singletonList(content));
		ResBean res = new ResBean();
		res.setId("r1");
		res.setBaseurl(backend.url());
		res.setRes_url("img/a.png");
		bean.getRes().setBaseResList(Collections.singletonList(res));
		backend.answers.put("/img/a.png", "A");
		// Confirming must fetch /img/a.png (the one-byte body A) into filesDir under the same
		// relative path, store r1 as a display resource, and replace Globals.regularContentList.
		activity.showUpdateDialog(bean);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("扫码资源更新成功");
		assertTrue(new ParserTableService(activity, false).checkHasDisplayResource("r1"));
		assertEquals("网址", Globals.regularContentList.get(0).getType_ch());
		assertEquals(1, new File(activity.getFilesDir(), "img/a.png").length());
		// Clears the latest dialog so the next lookup can only find a new one.
		ShadowAlertDialog.reset();
		activity.showUpdateDialog(bean);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(() -> true);
		// Declining clears showUpdateResource, after which showUpdateDialog shows nothing.
		assertFalse(Globals.showUpdateResource);
		ShadowAlertDialog.reset();
		activity.showUpdateDialog(bean);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
