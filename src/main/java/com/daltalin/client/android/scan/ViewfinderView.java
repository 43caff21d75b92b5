package com.daltalin.client.android.scan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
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
			canvas.drawRect(frame, paint);
		}
	}

	public void drawViewfinder() {
		invalidate();
	}
}
