/*
 * Process-wide camera holder, reached through init and then get. openDriver opens the camera once
 * and starts its preview, and requestPreviewFrame delivers single frames to a handler. The framing
 * rect is computed from the preview size and cached until the camera closes or a manual size is
 * set. buildLuminanceSource, called from the decode thread, reads that rect through the
 * synchronized getFramingRect.
 */
package com.daltalin.client.android.scan.camera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * Opens the camera, runs its preview and hands preview frames to the decoder. The framing rect is
 * in preview-frame coordinates.
 */
public final class CameraManager {

	private static CameraManager cameraManager;

	private final Context context;
	private Camera camera;
	private Rect framingRect;
	private int manualWidth;
	private int manualHeight;

	private CameraManager(Context context) {
		this.context = context;
	}

	public static void init(Context context) {
		// A different context replaces the instance with a fresh one, which has no camera and no
		// manual size.
		if (cameraManager == null || cameraManager.context != context) {
			cameraManager = new CameraManager(context);
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	public synchronized void openDriver(SurfaceHolder holder) throws IOException {
		// Later calls reuse the open camera and only restart its preview.
		if (camera == null) {
			camera = Camera.open();
			if (camera == null) {
				// Camera.open returns null on a device without a back-facing camera.
				throw new IOException("No camera");
			}
			camera.setPreviewDisplay(holder);
		}
		camera.startPreview();
	}

	public synchronized void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
			framingRect = null;
		}
	}

	public synchronized void stopPreview() {
		if (camera != null) {
			camera.stopPreview();
		}
	}

	/**
	 * Asks for one preview frame; it reaches handler as message (data, width, height).
	 */
	public synchronized void requestPreviewFrame(final Handler handler, final int message) {
		// Does nothing while the camera is closed, so no frame and no decode message follow.
		if (camera != null) {
			camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {

				@Override
				public void onPreviewFrame(byte[] data, Camera camera) {
					Camera.Size size = camera.getParameters().getPreviewSize();
					handler.obtainMessage(message, size.width, size.height, data).sendToTarget();
				}
			});
		}
	}

	public synchronized Rect getFramingRect() {
		if (framingRect == null && camera != null) {
			Camera.Size size = camera.getParameters().getPreviewSize();
			// The default rect is a centred square, 7/8 of the shorter side. A 1280x720 preview
			// gives 630, so Rect(325, 45, 955, 675). A manual 800x600 gives Rect(240, 60, 1040,
			// 660) instead, with each side capped at the preview size.
			int width = Math.min(size.width, size.height) * 7 / 8;
			int height = width;
			if (manualWidth > 0 && manualHeight > 0) {
				width = Math.min(manualWidth, size.width);
				height = Math.min(manualHeight, size.height);
			}
			int left = (size.width - width) / 2;
			int top = (size.height - height) / 2;
			framingRect = new Rect(left, top, left + width, top + height);
		}
		return framingRect;
	}

	public synchronized Camera.Size getPreviewSize() {
		return camera.getParameters().getPreviewSize();
	}

	public synchronized void setManualFramingRect(int width, int height) {
		manualWidth = width;
		manualHeight = height;
		// Dropping the cached rect makes the next getFramingRect use the new size. Zero or
		// negative values bring back the default square.
		framingRect = null;
	}

	/**
	 * Crops the frame to the framing rect without mirroring. The camera must be open, or the rect
	 * is null.
	 */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		Rect rect = getFramingRect();
		return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
				rect.width(), rect.height(), false);
	}

	public boolean chechHasFlash() {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
	}

	public synchronized void openFlash() {
		setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
	}

	public synchronized void closeFlash() {
		setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
	}

	private void setFlashMode(String mode) {
		// Flash changes are ignored while the camera is closed. Torch mode keeps the light on
		// until it is switched off.
		if (camera != null) {
			Camera.Parameters parameters = camera.getParameters();
			parameters.setFlashMode(mode);
			camera.setParameters(parameters);
		}
	}
}
