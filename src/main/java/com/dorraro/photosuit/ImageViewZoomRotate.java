/*
 * Turns touch gestures into the image matrix. Each gesture snapshots the current matrix, and every
 * move rebuilds the matrix from that snapshot plus what the fingers have done since the gesture
 * began, so move events never compound. One finger translates. A second finger switches to zoom,
 * which scales about the fingers' starting midpoint and, while rotate is set, also turns about
 * that midpoint.
 */
package com.dorraro.photosuit;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * The photo under the suit: one finger moves it, two fingers zoom it and turn it about their
 * midpoint.
 */
public class ImageViewZoomRotate extends ImageView {

	private static final int NONE = 0, DRAG = 1, ZOOM = 2;

	/** Whether two fingers also turn the picture. */
	protected boolean rotate = true;

	private final Matrix matrix = new Matrix();
	private final Matrix savedMatrix = new Matrix();
	private final PointF start = new PointF();
	private final PointF mid = new PointF();
	private int mode = NONE;
	private float oldDist = 1f;
	private float oldAngle = 0f;

	public ImageViewZoomRotate(Context context) {
		this(context, null);
	}

	public ImageViewZoomRotate(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// Fingers under 10 pixels apart leave the mode unchanged, so a near-zero starting
			// distance never becomes the divisor of the scale.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				oldAngle = angle(event);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
			} else if (mode == ZOOM && event.getPointerCount() > 1) {
				// Current spacing over starting spacing, for example 200 / 100 gives a scale of 2.
				float scale = spacing(event) / oldDist;
				matrix.set(savedMatrix);
				matrix.postScale(scale, scale, mid.x, mid.y);
				if (rotate)
					matrix.postRotate(angle(event) - oldAngle, mid.x, mid.y);
			}
			setImageMatrix(matrix);
			break;
		case MotionEvent.ACTION_UP:
		// Lifting any finger ends the gesture; a finger still down does not drag again until a new
		// first touch.
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			break;
		}
		// Returning true keeps the rest of each gesture coming to this view.
		return true;
	}

	private static float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	private static float angle(MotionEvent event) {
		double dx = event.getX(1) - event.getX(0);
		double dy = event.getY(1) - event.getY(0);
		// The angle from finger 0 to finger 1, from -180 to 180 degrees; finger 1 straight below
		// finger 0 gives 90, since screen y grows downward.
		return (float) Math.toDegrees(Math.atan2(dy, dx));
	}
}
