/*
 * Runs a camera screen that lays a chosen suit drawable over either a live camera preview or a
 * still picture, then saves the combined view as a PNG file. Two fields steer everything: mMode
 * says whether the picture comes from the camera or from a gallery or shared file, and mState says
 * whether the user is still framing (CAPTURE) or looking at a finished picture (SAVE);
 * changeingModes and changeingStates only set button visibility to match them. A shot goes through
 * autoFocus, takePicture and onCaputreingDone into an ImageViewZoomRotate that replaces the
 * preview, while outside images enter through onGalleryImage. Saving goes through onSaveing and
 * MyThread, which hand the rendering back to the UI thread and pass the file path to a listener.
 * Subclasses fill imagesuit and supply the intents for the main screen and the saved-images
 * screen.
 */
package com.dorraro.photosuit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public abstract class ANeedHardWorkActivity extends Activity {

	private enum MODE {
		CAMERA, GALLERY
	};

	private enum STATE {
		CAPTURE, SAVE
	};

	/**
	 * Gets the absolute path of the written PNG, or null when nothing was written; it is always
	 * called on the UI thread.
	 */
	private interface ISaveListeners {
		public void onSaveDone(String path);
	}

	/**
	 * Static, so all instances share it; onGalleryImage lowers it to 1.2 times the preview height
	 * whenever it is larger, and nothing here raises it again.
	 */
	public static int size = 2048;

	/**
	 * Drawable ids of the overlays; a subclass must give it at least one entry before onCreate,
	 * which reads imagesuit[cIndex], and the left and right stepping divide by its length.
	 */
	protected static int[] imagesuit = new int[] {};

	/**
	 * The camera this activity opened and must release; every release path also sets it to null so
	 * later checks skip it.
	 */
	private Camera mCamera;
	private CameraView mCameraPreview;
	private FrameLayout mMainPreview;
	private ImageViewZoomRotate mImageHolder;
	private ImageView mImageOverlay;
	/**
	 * Only holds the instance handed back by the JPEG callback; each path that releases mCamera
	 * clears it too.
	 */
	private Camera camera;

	private boolean isFront = false;
	private boolean isFlashOn = false;
	/**
	 * Starts as the screen height and is replaced by the preview's laid-out height in onCreate's
	 * posted task; both sizes bound the decoded pictures.
	 */
	private int height;
	private int width;
	/**
	 * Index into imagesuit, kept in the range 0 to length-1 by the left and right handlers.
	 */
	private int cIndex = 0;

	private MODE mMode = MODE.CAMERA;
	private STATE mState = STATE.CAPTURE;

	/**
	 * The latest save thread; onSaveing refuses to start another while it is alive, and onDestroy
	 * interrupts it.
	 */
	private MyThread mThread;
	/**
	 * Static, so clicks from every instance of this activity are handled one at a time.
	 */
	private static Object mLocks = new Object();

	private class MyThread extends Thread {
		private final ISaveListeners listener;

		private ProgressDialog dialog;

		MyThread(ISaveListeners listener, ProgressDialog dialog) {
			this.listener = listener;
			this.dialog = dialog;
		}

		@Override
		public void run() {
			// The picture is drawn from the view tree, so it is saved on the UI thread, and the
			// result goes to the listener there.
			runOnUiThread(new Runnable() {
				public void run() {
					final String path = getSavedPath();
					if (dialog != null)
						dialog.dismiss();

					// Clearing the dialog lets onDestroy see there is nothing left to dismiss.
					dialog = null;

					listener.onSaveDone(path);
				}
			});
		}
	};

	ImageButton camera_swap_btn, camera_capute_btn, camera_flash_btn,
			saved_folder_btn, camera_back_btn, camera_save_btn,
			camera_retake_btn, gallery_camera_btn, left_btn, right_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The buttons must be found before changeingStates runs, since it sets their visibility.
		setContentView(R.layout.activity_cemerasuit);
		
		// Without the "init" extra, the ad SDK is set up here; onBackPressed uses the same extra
		// to choose between plain back and opening the main screen.
		if(!getIntent().hasExtra("init")){
			  StartAppSDK.init(this, getString(R.string.startapp_id), false);
			  AdCollector.getInstance().initads(this);
		}
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		height = dm.heightPixels;
		width = dm.widthPixels;

		mMainPreview = findViewById(R.id.preview);

		mImageOverlay = findViewById(R.id.image_suit);

		mImageOverlay.setImageResource(imagesuit[cIndex]);

		camera_swap_btn = findViewById(R.id.camera_swap_btn);
		camera_capute_btn = findViewById(R.id.camera_capute_btn);
		camera_flash_btn = findViewById(R.id.camera_flash_btn);
		camera_back_btn = findViewById(R.id.camera_back_btn);
		saved_folder_btn = findViewById(R.id.saved_folder_btn);
		camera_save_btn = findViewById(R.id.camera_save_btn);
		camera_retake_btn = findViewById(R.id.camera_retake_btn);
		gallery_camera_btn = findViewById(R.id.gallery_camera_btn);
		right_btn = findViewById(R.id.right_btn);
		left_btn = findViewById(R.id.left_btn);
		mState = STATE.CAPTURE;
		camera_swap_btn.setImageResource(R.drawable.frontcemera_selector);
		camera_flash_btn.setImageResource(R.drawable.flashon_selector);

		changeingStates(mState);

		// Posted so it runs after layout, when getHeight returns the real preview height; it then
		// loads an image shared with ACTION_SEND or opened by data URI, and an unresolved path
		// keeps the camera mode.
		mMainPreview.post(new Runnable() {
			public void run() {
				height = mMainPreview.getHeight();
				Log.e("height", "" + height);

				if (getIntent().getAction() != null
						&& Intent.ACTION_SEND.equals(getIntent().getAction())) {
					if (getIntent().getExtras() != null) {
						Bundle extras = getIntent().getExtras();
						if (extras.containsKey(Intent.EXTRA_STREAM)) {
							Uri uri = Uri.parse(extras.get(Intent.EXTRA_STREAM).toString());
							String path = FilePathCreateuri.createFilePathFromUri(
									ANeedHardWorkActivity.this, uri);
							if (path != null)
								onGalleryImage(path);
							else {
								mMode = MODE.CAMERA;
								changeingModes(true);
							}
							return;
						}
					}
					
				}else if (getIntent().getData() != null) {
					Uri uri = getIntent().getData();
					String path = FilePathCreateuri.createFilePathFromUri(ANeedHardWorkActivity.this, uri);
					
					if (path != null){
						onGalleryImage(path);
					}else {
						mMode = MODE.CAMERA;
						changeingModes(true);
					}
					return;
				}
			}
		});
	}
	
	/**
	 * Releases the camera and sets GALLERY mode and SAVE state before showing the picture, so the
	 * CameraOnClick(null) in onResume returns early instead of replacing it.
	 */
	private void onGalleryImage(String path) {

		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}

		if (camera != null) {
			camera = null;
		}

		if (mState == STATE.SAVE && mMode == MODE.CAMERA) {
			mState = STATE.CAPTURE;
			changeingStates(mState);
		}
		camera = null;
		mMode = MODE.GALLERY;
		changeingModes(false);
		mState = STATE.SAVE;
		changeingStates(mState);

		if (mCameraPreview != null)
			mMainPreview.removeView(mCameraPreview);
		mCameraPreview = null;

		mMainPreview.removeAllViews();

		mImageHolder = new ImageViewZoomRotate(this);
		Bitmap map;
		try {
			// decodeFile returns null when the file can't be decoded; map.getWidth then throws,
			// and the catch hands the file to Picasso with fit() instead.
			map = BitmapFactory.decodeFile(path);
			int maxwidth = (int) (width * 1.2f);
			int maxheight = (int) (height * 1.2f);

			if (size > maxheight) {
				size = maxheight;
			}

			// When either side is over 1.2 times the screen, the larger of the two side ratios
			// scales it, so both sides fit; for example, a 4000x3000 picture on a 1080-wide screen
			// whose preview is 1800 high gives ratio about 3.09 and a 1296x972 load.
			if (map.getWidth() > maxwidth || map.getHeight() > maxheight) {
				float ratio = Math.max(1.0f * map.getWidth() / maxwidth,
						1.0f * map.getHeight() / maxheight);
				int scaledWidth = (int) (map.getWidth() / ratio);
				int scaledHeight = (int) (map.getHeight() / ratio);
				// The full-size bitmap is dropped because Picasso decodes the file again at the
				// scaled size.
				map.recycle();
				Picasso.with(ANeedHardWorkActivity.this).load(new File(path))
						.centerCrop().resize(scaledWidth, scaledHeight).into(mImageHolder);
			} else
				mImageHolder.setImageBitmap(map);

		} catch (Exception e) {

			Picasso.with(ANeedHardWorkActivity.this).load(new File(path)).fit()
					.centerCrop().into(mImageHolder);
			e.printStackTrace();
		}
		mMainPreview.addView(mImageHolder);
	}

	@Override
	protected void onResume() {
		// Reopens the camera each time the activity comes forward; CameraOnClick skips this in
		// SAVE state or outside camera mode.
		super.onResume();
		CameraOnClick(null);
	}

	@Override
	protected void onPause() {
		// The camera is released so it is free while paused, and an unsaved camera shot is dropped
		// back to capture state.
		super.onPause();

		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}

		if (camera != null) {
			camera = null;
		}
		if (mState == STATE.SAVE && mMode == MODE.CAMERA) {
			mState = STATE.CAPTURE;
			changeingStates(mState);
		}
	}

	@SuppressLint("NewApi")
	private Camera openCameraView() {
		Camera opened = null;
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		int numberOfCameras = Camera.getNumberOfCameras();
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
					&& isFront) {
				try {
					opened = Camera.open(i);
				} catch (RuntimeException e) {
					e.printStackTrace();
					isFront = false;
				}
			} else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK
					&& !isFront) {
				try {
					opened = Camera.open(i);
				} catch (RuntimeException e) {
					e.printStackTrace();
					isFront = true;
				}
			}
		}
		camera_swap_btn.setEnabled(numberOfCameras > 1);
		return opened;
	}

	/**
	 * Request code of the image picker, matched in onActivityResult.
	 */
	public final int GALLERY_PHOTO = 0x02;
    
	public void openGalleryImage() {
		try {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent, GALLERY_PHOTO);
		} catch (Exception e) {
			// no app picks images: the preview that GalleryOnClick stopped runs again
			if (mCamera != null)
				mCamera.startPreview();
		}
	}

	@Override
	public void onBackPressed() {
		if (mState == STATE.SAVE) {
			mState = STATE.CAPTURE;
			mMode = MODE.CAMERA;
			changeingStates(mState);
			CameraOnClick(null);

		} else {
			if(getIntent().hasExtra("init")){
				super.onBackPressed();	
     			  AdCollector.getInstance().showAds(this);
			}else{
			Intent intent = getMainIntent();
			startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			finish();
			}
		}
	}

	protected abstract Intent getMainIntent();

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Resets to capture state without opening the camera; onResume, which runs after this,
		// reopens it.
		if (requestCode == 200) {
			mState = STATE.CAPTURE;
			camera = null;
			changeingStates(mState);
			return;
		} else if (requestCode == GALLERY_PHOTO) {
			if (resultCode == RESULT_OK) {

				String path = FilePathCreateuri.createFilePathFromUri(
						ANeedHardWorkActivity.this, data.getData());
				if (path != null)
					onGalleryImage(path);
				return;
			}

		}
	}

	public void onClick(View v) {
		synchronized (mLocks) {
			switch (v.getId()) {

			case R.id.camera_save_btn:
				 SaveonData();
				break;
			case R.id.camera_retake_btn:
				onBackPressed();
     			// Retake is only visible in SAVE state, where onBackPressed returns to the live
     			// camera.
     			AdCollector.getInstance().showAds(this);

				break;
			case R.id.saved_folder_btn:
				saveFolder();
				break;

			case R.id.camera_flash_btn:
				FlashChecking();
				break;
			case R.id.camera_back_btn:
				cemeraBackBtn(v);
				break;
			case R.id.camera_swap_btn:
				onSwapCondition();
				break;
			case R.id.camera_capute_btn:
				onCapturePhoto(v);
				break;
			case R.id.gallery_camera_btn:
				GalleryOnClick();
				break;
			case R.id.right_btn:
				onRightNext();
				AdCollector.maybeShowAds(this);
				break;
			case R.id.left_btn:
				onLeftPrevius();
				AdCollector.maybeShowAds(this);
				break;
			}
		}

	}

	/**
	 * The back button is shown in gallery mode; passing a non-null view stops CameraOnClick from
	 * skipping because the mode isn't CAMERA.
	 */
	private void cemeraBackBtn(View v) {
		mState = STATE.CAPTURE;
		changeingStates(mState);
		CameraOnClick(v);
	}

	private void saveFolder() {
		startActivityForResult(getImageSavedIntent(), 210);
	}

	protected abstract Intent getImageSavedIntent();

	/**
	 * Returns early only when the state is SAVE and the mode is GALLERY together. The icon shows
	 * flashoff while the light is on.
	 */
	public void FlashChecking() {
		if (mState != STATE.CAPTURE && mMode != MODE.CAMERA)
			return;
		isFlashOn = !isFlashOn;
		int imageid = R.drawable.flashon_selector;

		if (isFlashOn) {
			imageid = R.drawable.flashoff_selector;
		}

		camera_flash_btn.setImageResource(imageid);

		if (mCamera != null)
			flashLight();
	}

	/**
	 * Torch is set only when asked for and supported; when the flash is on but torch is not in the
	 * list, the mode stays as it was.
	 */
	private void flashLight() {
		Camera.Parameters param = mCamera.getParameters();
		List<String> flashModes = param.getSupportedFlashModes();
		if(!isFlashOn || flashModes == null){
			param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		}
		else
		{
			if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)){
				param.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			}
		}
		mCamera.setParameters(param);
	}

	/**
	 * Wraps forward, for example with three suits index 2 goes to 0.
	 */
	public void onRightNext() {
		cIndex++;
		cIndex = cIndex % imagesuit.length;
		int id = imagesuit[cIndex];
		mImageOverlay.setImageResource(id);
	}

	/**
	 * Wraps backward, for example with three suits index 0 goes to 2.
	 */
	public void onLeftPrevius() {
		cIndex--;
		if (cIndex < 0)
			cIndex = imagesuit.length - 1;
		else
			cIndex = cIndex % imagesuit.length;
		int id = imagesuit[cIndex];
		mImageOverlay.setImageResource(id);
	}

	public void onSwapCondition() {
		// Flips isFront before reopening, and the new CameraView takes the place of the old one in
		// the preview frame.
		if (mState != STATE.CAPTURE && mMode != MODE.CAMERA)
			return;
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}

		if (camera != null) {
			camera = null;
		}
		if (mState == STATE.SAVE && mMode == MODE.CAMERA) {
			mState = STATE.CAPTURE;
			changeingStates(mState);
		}

		isFront = !isFront;
		int id = R.drawable.frontcemera_selector;
		if (isFront)
			id = R.drawable.backcemera_selector;
		camera_swap_btn.setImageResource(id);
		mCamera = openCameraView();

		if (mCamera != null) {
			if (mCameraPreview != null)
				mMainPreview.removeView(mCameraPreview);
			mCameraPreview = new CameraView(this, mCamera);
			mMainPreview.addView(mCameraPreview);
		}
	}

	/**
	 * Takes the picture whether focus succeeded or not, and skips it if the camera was released
	 * while focusing.
	 */
	Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera focusedCamera) {
			if (null != mCamera) {
				mCamera.cancelAutoFocus();
				mCamera.takePicture(null, null, cameraPictureCallbackJpeg);
			}
		}
	};

	public void onCapturePhoto(View v) {
		if (mState != STATE.CAPTURE && mMode != MODE.CAMERA)
			return;
		if (mCamera != null) {
			// The button stays disabled until the JPEG callback enables it again, so a second tap
			// can't start another capture.
			v.setEnabled(false);
			mCamera.autoFocus(autoFocusCB);
		}
	}

	/**
	 * Only stops the preview; openGalleryImage restarts it if no picker can be opened, and
	 * onResume reopens the camera after a cancelled pick.
	 */
	public void GalleryOnClick() {
		if (mState != STATE.CAPTURE && mMode != MODE.CAMERA) {
			openGalleryImage();
			return;
		}
		if (mCamera != null)
			mCamera.stopPreview();
		openGalleryImage();
	}

	/**
	 * A null view marks calls from onResume, save and back, which must not replace a gallery
	 * picture; a real click from the back button may.
	 */
	public void CameraOnClick(View v) {
		if (mState != STATE.CAPTURE)
			return;
		if (v == null && mMode != MODE.CAMERA)
			return;
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}

		if (camera != null) {
			camera = null;
		}
		if (mState == STATE.SAVE && mMode == MODE.CAMERA) {
			mState = STATE.CAPTURE;
			changeingStates(mState);
		}
		mCamera = openCameraView();
		// Cleared even when no camera opened, which leaves the preview area empty.
		mMainPreview.removeAllViews();
		if (mCamera != null) {
			mState = STATE.CAPTURE;
			mMode = MODE.CAMERA;
			changeingModes(true);

			mCameraPreview = new CameraView(this, mCamera);
			mMainPreview.addView(mCameraPreview);
		}
	}

	/**
	 * Does nothing outside SAVE state, so a save tap while framing is ignored.
	 */
	public void SaveonData() {
		if (mState != STATE.SAVE)
			return;
		onSaveing(new ISaveListeners() {

			public void onSaveDone(String path) {
				if (path != null) {
					UtilsFolderName.scanMedia(ANeedHardWorkActivity.this, path);
					Toast.makeText(ANeedHardWorkActivity.this,
							String.format("Picture saved at %s", path),
							Toast.LENGTH_SHORT).show();

					// In gallery mode the state stays SAVE, so the saved picture stays on screen.
					if (mMode == MODE.CAMERA) {
						mState = STATE.CAPTURE;
						CameraOnClick(null);
					}
					if (mImageHolder != null)
						mImageHolder.setEnabled(true);

					changeingStates(mState);
				}
			}
		});

	}

	Camera.PictureCallback cameraPictureCallbackJpeg = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// Keeps the camera that took the shot so the release paths can clear it.
			ANeedHardWorkActivity.this.camera = camera;
			if (camera != null)
				camera.stopPreview();

			onCaputreingDone(data);
			camera_capute_btn.setEnabled(true);
		}

	};

	@Override
	protected void onDestroy() {
		try {
			if (mThread != null && mThread.isAlive()) {
				if (mThread.dialog != null)
					mThread.dialog.dismiss();
				mThread.interrupt();
			}
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	/**
	 * Renders the view with id capture, photo and overlay together, through its drawing cache;
	 * returns null outside SAVE state.
	 */
	public String getSavedPath() {
		if (mState != STATE.SAVE)
			return null;

		String path = null;

		View capture = findViewById(R.id.capture);
		capture.setDrawingCacheEnabled(true);

		capture.buildDrawingCache();

		Bitmap bitmap = capture.getDrawingCache();

		File imagefile = CreateFolderName.getOutputMediaFile(this);
		try (FileOutputStream outputstream = new FileOutputStream(imagefile)) {
			if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputstream))
				throw new IOException("PNG not written");
			outputstream.flush();
		} catch (IOException | NullPointerException e) {
			// imagefile is null when the folder could not be made
			Log.d("In Saving File", "" + e);
			imagefile = null;
		}
		bitmap.recycle();
		capture.setDrawingCacheEnabled(false);

		// The path comes back only when the picture was written.
		if (imagefile != null)
			path = imagefile.getAbsolutePath();

		return path;
	}

	private void onSaveing(final ISaveListeners listener) {
		// A save already running makes this return, so repeated taps write only one file.
		if (mThread != null && mThread.isAlive())
			return;

		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("Saving image Please wait...");
		dialog.setCancelable(false);
		dialog.setIndeterminate(true);

		// The dialog's show is posted first, so it is queued ahead of the save task that MyThread
		// posts.
		runOnUiThread(new Runnable() {
			public void run() {
				dialog.show();
			}
		});
		mThread = new MyThread(listener, dialog);

		mThread.start();

	}

	/**
	 * Camera mode shows capture, swap and flash and hides back; gallery mode does the opposite.
	 */
	public void changeingModes(boolean cameraMode) {
		if (cameraMode) {

			camera_capute_btn.setEnabled(true);
			camera_swap_btn.setVisibility(View.VISIBLE);
			camera_flash_btn.setVisibility(View.VISIBLE);
			camera_capute_btn.setVisibility(View.VISIBLE);

			camera_back_btn.setVisibility(View.INVISIBLE);

		} else {
			camera_capute_btn.setVisibility(View.INVISIBLE);
			camera_swap_btn.setVisibility(View.INVISIBLE);
			camera_flash_btn.setVisibility(View.INVISIBLE);
			camera_back_btn.setVisibility(View.VISIBLE);

		}

	}

	/**
	 * CAPTURE also resets the flash to off, both the flag and its icon; SAVE shows save and retake
	 * and hides capture, swap and flash.
	 */
	public void changeingStates(STATE state) {
		if (state == STATE.CAPTURE) {
			camera_save_btn.setVisibility(View.INVISIBLE);
			camera_retake_btn.setVisibility(View.INVISIBLE);

			saved_folder_btn.setVisibility(View.VISIBLE);
			camera_capute_btn.setVisibility(View.VISIBLE);

			left_btn.setVisibility(View.VISIBLE);
			right_btn.setVisibility(View.VISIBLE);

			camera_flash_btn.setImageResource(R.drawable.flashon_selector);
			isFlashOn = false;

		} else {
			camera_swap_btn.setVisibility(View.INVISIBLE);
			camera_retake_btn.setVisibility(View.VISIBLE);
			camera_swap_btn.setVisibility(View.INVISIBLE);
			camera_save_btn.setVisibility(View.INVISIBLE);
			camera_flash_btn.setVisibility(View.INVISIBLE);
			camera_save_btn.setVisibility(View.VISIBLE);
			camera_retake_btn.setVisibility(View.VISIBLE);
			camera_capute_btn.setVisibility(View.INVISIBLE);
			saved_folder_btn.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * Releases the camera, switches to SAVE state and puts the decoded shot in a new
	 * ImageViewZoomRotate in place of the preview.
	 */
	private void onCaputreingDone(byte[] data) {
		if (data == null)
			return;

		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}

		if (camera != null) {
			camera = null;
		}

		if (mState == STATE.SAVE && mMode == MODE.CAMERA) {
			mState = STATE.CAPTURE;
			changeingStates(mState);
		}

		camera = null;
		mState = STATE.SAVE;
		changeingStates(mState);

		if (mCameraPreview != null)
			mMainPreview.removeView(mCameraPreview);
		mCameraPreview = null;
		mMainPreview.removeAllViews();
		mImageHolder = new ImageViewZoomRotate(this);

		Bitmap map;
		Matrix matrix;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.RGB_565;

			map = BitmapFactory.decodeByteArray(data, 0, data.length, options);

			// Width and height are passed swapped because the 90 degree rotation below turns them
			// back; with a 1080 wide screen and an 1800 high preview the bitmap is 1800x1080 and
			// ends as 1080x1800.
			map = Bitmap.createScaledBitmap(map, height, width, false);

			matrix = new Matrix();
			if (isFront) {
				// mirror front camera pictures horizontally
				float[] mirrorY = { -1, 0, 0, 0, 1, 0, 0, 0, 1 };
				Matrix matrixMirrorY = new Matrix();
				matrixMirrorY.setValues(mirrorY);

				matrix.postConcat(matrixMirrorY);
			}
			// Applied after any mirroring, so a front shot is flipped first and then turned
			// upright.
			matrix.postRotate(90);

			Bitmap rotated = Bitmap.createBitmap(map, 0, 0, map.getWidth(),
					map.getHeight(), matrix, true);

			mImageHolder.setImageBitmap(rotated);

			if (!map.isRecycled())
				map.recycle();
		} catch (Exception e) {
			// a shot that cannot be decoded gives the live camera back
			mState = STATE.CAPTURE;
			changeingStates(mState);
			CameraOnClick(null);
			return;
		}
		// Reached only when decoding worked; the catch above has already reopened the camera.
		mMainPreview.addView(mImageHolder);

	}

};
