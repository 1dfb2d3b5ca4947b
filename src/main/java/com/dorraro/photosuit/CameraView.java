package com.dorraro.photosuit;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Live camera preview. The activity opens and releases the camera; this view only shows it,
 * turned upright for the portrait screen.
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {

	private final Camera mCamera;

	/**
	 * The caller opens and releases the camera; this view never does either, so the camera must
	 * stay open as long as the surface lives.
	 */
	public CameraView(Context context, Camera camera) {
		super(context);
		mCamera = camera;
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		startPreview(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (holder.getSurface() == null)
			return;
		try {
			// A running preview is stopped before it is started on the changed surface. Stopping
			// throws if the camera was already released, hence the catch.
			mCamera.stopPreview();
		} catch (RuntimeException e) {
			// the camera may have been released already
		}
		startPreview(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	private void startPreview(SurfaceHolder holder) {
		try {
			// The turn is set again before every start, so a restart after a size change keeps the
			// picture upright.
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (IOException | RuntimeException e) {
			// Failures are only logged. The view stays blank and the activity goes on.
			Log.d("CameraView", "preview failed: " + e);
		}
	}
}
