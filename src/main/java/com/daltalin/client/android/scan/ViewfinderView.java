package com.daltalin.client.android.scan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;

import com.daltalin.client.android.scan.camera.CameraManager;

/**
 * Drawn over the camera preview: marks the framing rect the codes are read from.
 */
public final class ViewfinderView extends View {

	private final Paint paint = new Paint();

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0xff00c853);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4.0f);
	}

	@Override
	public void onDraw(Canvas canvas) {
		Rect frame = CameraManager.get().getFramingRect();
		if (frame != null) {
			// The frame is in preview-frame coordinates: scale it to this view's size.
			Camera.Size preview = CameraManager.get().getPreviewSize();
			float scaleX = getWidth() / (float) preview.width;
			float scaleY = getHeight() / (float) preview.height;
			canvas.drawRect(frame.left * scaleX, frame.top * scaleY, frame.right * scaleX, frame.bottom * scaleY,
					paint);
		}
	}

	public void drawViewfinder() {
		invalidate();
	}
}
