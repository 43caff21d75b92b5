/*
 * Runs the capture screen's decode loop. Preview frames are requested one at a time from
 * CameraManager and decoded on a private "decode" thread. Each outcome is posted back to this
 * handler, which asks for the next frame after a failure and hands the first success to
 * CaptureActivity. The decoding flag gates the loop: handling a result clears it, and only a
 * restart sets it again. quitSynchronously stops the preview and ends the thread.
 */
package com.daltalin.client.android.scan;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.daltalin.client.android.config.SpecialCodeType;
import com.daltalin.client.android.scan.camera.CameraManager;
import com.daltalin.client.android.utils.ImageCache;
import com.daltalin.client.android.x86.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * Handles the messages of the capture screen. Preview frames are decoded on the handler's own
 * background thread; the next frame is asked for until one decodes.
 */
public final class CaptureActivityHandler extends Handler {

	private final CaptureActivity activity;
	private final String characterSet;
	private final HandlerThread decodeThread;
	private final Handler decodeHandler;
	private final MultiFormatReader multiFormatReader = new MultiFormatReader();
	/**
	 * decode reads this once per frame, and setDecodeFormats replaces it whole, so a change made
	 * from another thread never alters the set a running frame uses.
	 */
	private volatile Vector<BarcodeFormat> decodeFormats;
	/**
	 * Set by a restart and cleared when a result is handled or by quitSynchronously. While it is
	 * false, decode_failed asks for no further frame.
	 */
	private boolean decoding;

	CaptureActivityHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats,
			String characterSet, boolean bulkMode) {
		this.activity = activity;
		this.characterSet = characterSet;
		setDecodeFormats(decodeFormats);
		// The thread must be started before its looper is taken for decodeHandler. decodeHandler
		// must exist before the first frame request below passes it to the camera.
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {

			@Override
			public void handleMessage(Message message) {
				decode((byte[]) message.obj, message.arg1, message.arg2);
			}
		};
		restartPreviewAndDecode();
	}

	/**
	 * The formats take effect on the next frame.
	 */
	public void setDecodeFormats(Vector<BarcodeFormat> decodeFormats) {
		// The formats are copied, so later edits to the caller's Vector (including
		// DecodeFormatManager's shared presets) do not reach the decoder. Null means no format
		// restriction.
		this.decodeFormats = decodeFormats == null ? null : new Vector<BarcodeFormat>(decodeFormats);
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.restart_preview) {
			restartPreviewAndDecode();
		} else if (message.what == R.id.decode_failed) {
			if (decoding) {
				CameraManager.get().requestPreviewFrame(decodeHandler, R.id.decode);
			}
		} else if (decoding) {
			decoding = false;
			if (message.what == R.id.decode_succeeded) {
				activity.handleDecode((Result) message.obj, message.getData().getParcelable("barcode_bitmap"));
			} else if (message.what == R.id.decode_image_sj) {
				activity.handleDecodeImageSj((Bitmap) message.obj);
			} else if (message.what == R.id.decode_special_code) {
				activity.handleDecodeSpecialCode((String) message.obj, message.getData().getString("type"));
			}
		}
	}

	public void quitSynchronously() {
		decoding = false;
		CameraManager.get().stopPreview();
		decodeThread.quit();
		try {
			// Waits at most 500 ms for the decode thread. An interrupt is ignored and shutdown
			// carries on.
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			// continue
		}
		// Drops results already queued, so none reaches the activity after quitting.
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
		removeMessages(R.id.decode_image_sj);
		removeMessages(R.id.decode_special_code);
	}

	private void restartPreviewAndDecode() {
		// The guard keeps repeated restarts from starting a second chain of frame requests.
		if (!decoding) {
			decoding = true;
			CameraManager.get().requestPreviewFrame(decodeHandler, R.id.decode);
			activity.drawViewfinder();
		}
	}

	private void decode(byte[] data, int width, int height) {
		Vector<BarcodeFormat> formats = decodeFormats;
		PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(data, width, height);
		Message message;
		// The order of checks picks the path: IMAGE_SJ_TYPE first, then H_CODE_TYPE or COLOR_CODE,
		// then ordinary ZXing decoding. For example, a set holding both H_CODE_TYPE and COLOR_CODE
		// goes to SpecialCodeReader and is labelled hcode.
		if (formats != null && formats.contains(BarcodeFormat.IMAGE_SJ_TYPE)) {
			message = obtainMessage(R.id.decode_image_sj, toBitmap(source));
		} else if (formats != null && (formats.contains(BarcodeFormat.H_CODE_TYPE)
				|| formats.contains(BarcodeFormat.COLOR_CODE))) {
			String text = SpecialCodeReader.read(source);
			// A null text from the special reader becomes decode_failed, so the next frame is
			// tried.
			message = obtainMessage(text == null ? R.id.decode_failed : R.id.decode_special_code, text);
			message.getData().putString("type", formats.contains(BarcodeFormat.H_CODE_TYPE)
					? SpecialCodeType.hcode.toString() : SpecialCodeType.colorcode.toString());
		} else {
			Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
			// With no formats, the hint is left out and the reader tries every format it supports.
			if (formats != null && !formats.isEmpty()) {
				hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
			}
			if (characterSet != null) {
				hints.put(DecodeHintType.CHARACTER_SET, characterSet);
			}
			try {
				Result result = multiFormatReader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
				message = obtainMessage(R.id.decode_succeeded, result);
				message.getData().putParcelable("barcode_bitmap", toBitmap(source));
			} catch (ReaderException re) {
				message = obtainMessage(R.id.decode_failed);
			} finally {
				multiFormatReader.reset();
			}
		}
		message.sendToTarget();
	}

	/**
	 * Renders the cropped framing-rect area as an ARGB thumbnail and adds it to ImageCache before
	 * returning it.
	 */
	private static Bitmap toBitmap(PlanarYUVLuminanceSource source) {
		Bitmap bitmap = Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
				source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
		ImageCache.addImage(bitmap);
		return bitmap;
	}
}
