/*
 * Robolectric tests of the suit editor activity, run with native graphics so that bitmaps hold
 * real pixels. They cover the camera preview, capture, flash and camera swap, suit stepping,
 * gallery import, touch transforms, saving and back navigation. setUp registers a back and a front
 * camera with the shadow camera. start waits until the preview frame holds exactly one child: the
 * camera view or the picture, in turn. takeShot drives a capture by passing a small JPEG straight
 * to the editor's picture callback.
 */
package com.dorraro.photosuit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorraro.man.photo.suit.maker.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {

    private NeedHardWorkActivity editor;

    @Before
    public void setUp() {
        TestSupport.app();
        TestSupport.grantAll();
        // Facings 0 and 1 are registered under ids 0 and 1, so the back camera is id 0 and the
        // front is id 1. The swap test's id check relies on this.
        for (int facing = 0; facing <= 1; facing++) { // back, front
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
    }

    private void start(Intent intent) {
        editor = Robolectric.buildActivity(NeedHardWorkActivity.class, intent).setup().get();
        TestSupport.idleUntil(() -> shown() != null);
    }

    private void startFromMenu() {
        start(new Intent().putExtra("init", true));
    }

    private View view(int id) {
        return editor.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
    }

    private View shown() {
        FrameLayout preview = (FrameLayout) view(R.id.preview);
        // Returns null while the frame is empty or holds more than one child, so the wait in start
        // keeps idling until a single view is shown.
        return preview.getChildCount() == 1 ? preview.getChildAt(0) : null;
    }

    private boolean showsResource(int id, int drawable) {
        // Compares pixels rather than drawable objects. getCurrent picks the state-list frame
        // shown now, so a button's toggled icon can be checked.
        return ((BitmapDrawable) ((ImageView) view(id)).getDrawable().getCurrent()).getBitmap()
                .sameAs(((BitmapDrawable) editor.getDrawable(drawable)).getBitmap());
    }

    private Camera camera() {
        // The editor keeps the open camera in a private field, read here by reflection so the
        // shadow camera can be inspected.
        return ReflectionHelpers.getField(editor, "mCamera");
    }

    /** The camera hands its shot to the editor's JPEG callback. */
    private Bitmap takeShot() throws Exception {
        click(R.id.camera_capute_btn);
        // The click only asks for autofocus and disables the button. The shadow delivers no
        // picture, so the test calls the JPEG callback itself with a 64×48 frame.
        assertTrue(shadowOf(camera()).hasRequestedAutoFocus());
        assertFalse(view(R.id.camera_capute_btn).isEnabled());
        ((ANeedHardWorkActivity) editor).cameraPictureCallbackJpeg.onPictureTaken(TestSupport.jpeg(64, 48), camera());
        // Waits for layout so that the bitmap read next has its final size.
        TestSupport.idleUntil(() -> shown().isLaidOut());
        return ((BitmapDrawable) ((ImageView) shown()).getDrawable()).getBitmap();
    }

    @Test
    public void cameraPreviewSwapFlashCaptureAndRetake() throws Exception {
        startFromMenu();
        CameraView preview = (CameraView) shown();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // The fake holder never calls back by itself, so surfaceCreated is fired by hand to start
        // the preview.
        holder.getCallbacks().forEach(c -> c.surfaceCreated(holder));
        assertTrue(shadowOf(camera()).isPreviewing());
        // The editor opened the back camera, id 0, by default.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        click(R.id.camera_flash_btn);
        // One press of the flash button switches its icon to the flash-off image.
        assertTrue(showsResource(R.id.camera_flash_btn, R.drawable.flashoff_normal));

        Bitmap back = takeShot();
        // the landscape frame is turned upright: its left (red) half on top
        assertEquals(view(R.id.preview).getWidth(), back.getWidth());
        assertEquals(view(R.id.preview).getHeight(), back.getHeight());
        // The 64×48 test frame is assumed to be red on its left half and blue on its right half,
        // which halves() reads back.
        assertEquals("red above blue", "RB", halves(back));
        assertEquals(View.VISIBLE, view(R.id.camera_retake_btn).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.camera_capute_btn).getVisibility());

        click(R.id.camera_retake_btn);
        assertTrue(shown() instanceof CameraView);
        assertEquals(View.VISIBLE, view(R.id.camera_capute_btn).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.camera_retake_btn).getVisibility());

        click(R.id.camera_swap_btn);
        // After the swap the last camera opened is the front one, id 1.
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
        assertTrue(showsResource(R.id.camera_swap_btn, R.drawable.back_normal));
        // a front shot is mirrored as well: red at the bottom
        Bitmap front = takeShot();
        assertEquals("BR", halves(front));
    }

    /**
     * Samples the column at a quarter of the width, at a quarter and at three quarters of the
     * height. Each sample becomes R or B by the stronger channel, so red on top and blue below
     * gives "RB".
     */
    private static String halves(Bitmap shot) {
        String colours = "";
        for (int y : new int[] {shot.getHeight() / 4, shot.getHeight() * 3 / 4}) {
            int pixel = shot.getPixel(shot.getWidth() / 4, y);
            colours += Color.red(pixel) > Color.blue(pixel) ? "R" : "B";
        }
        return colours;
    }

    @Test
    public void suitsStepAndWrapAtBothEnds() {
        startFromMenu();
        assertTrue(showsResource(R.id.image_suit, R.drawable.sofusuit1));
        click(R.id.left_btn);
        assertTrue(showsResource(R.id.image_suit, R.drawable.sofusuit20));
        click(R.id.right_btn);
        click(R.id.right_btn);
        assertTrue(showsResource(R.id.image_suit, R.drawable.sofusuit2));
        for (int i = 0; i < 19; i++)
            click(R.id.right_btn);
        assertTrue(showsResource(R.id.image_suit, R.drawable.sofusuit1));
    }

    @Test
    public void galleryPictureIsScaledToTheScreenAndBackReturnsToTheCamera() throws Exception {
        startFromMenu();
        click(R.id.gallery_camera_btn);
        Intent pick = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        // A 1600×1200 picture is wider than 1.2 screen widths, so the editor has to shrink it.
        File big = TestSupport.writeFile(new File(editor.getCacheDir(), "big.jpg"), TestSupport.jpeg(1600, 1200));
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(TestSupport.mediaUri(big)));
        ImageView picture = (ImageView) shown();
        TestSupport.idleUntil(() -> picture.getDrawable() != null);
        // the narrow screen decides: the width fits 1.2 screen widths
        int maxWidth = (int) (editor.getResources().getDisplayMetrics().widthPixels * 1.2f);
        // A one-pixel tolerance allows for rounding in the scaled width.
        assertEquals(maxWidth, picture.getDrawable().getIntrinsicWidth(), 1);
        assertEquals(View.VISIBLE, view(R.id.camera_back_btn).getVisibility());

        click(R.id.camera_back_btn);
        assertTrue(shown() instanceof CameraView);
        assertEquals(View.VISIBLE, view(R.id.camera_capute_btn).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.camera_back_btn).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.camera_save_btn).getVisibility());
    }

    @Test
    public void photoIsMovedZoomedAndTurnedByTouch() throws Exception {
        startFromMenu();
        takeShot();
        float[] unit = {1, 0};
        // dragAndPinch returns the matrix after its gestures. mapVectors ignores translation, so
        // {1,0} coming out as {0,2} means a scale of 2 and a turn of 90 degrees.
        TestSupport.dragAndPinch((ImageView) shown()).mapVectors(unit);
        assertEquals(0, unit[0], 0.01);
        assertEquals(2, unit[1], 0.01);
    }

    @Test
    public void saveWritesTheComposedPictureAndTheGridListsIt() throws Exception {
        startFromMenu();
        takeShot();
        click(R.id.camera_save_btn);
        TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // The saved path is the toast text after its fixed prefix.
        String path = ShadowToast.getTextOfLatestToast().substring("Picture saved at ".length());
        File saved = new File(path);
        assertEquals(TestSupport.savedDir(), saved.getParentFile());
        // Names follow IMG_ plus an eight-digit date and a six-digit time, with a .jpeg suffix.
        assertTrue(saved.getName().matches("IMG_\\d{8}_\\d{6}\\.jpeg"));
        Bitmap written = BitmapFactory.decodeFile(path);
        // The written image is as wide as the capture view, so the whole composition was saved.
        assertEquals(view(R.id.capture).getWidth(), written.getWidth());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));
        // back to the camera for the next shot
        assertTrue(shown() instanceof CameraView);

        click(R.id.saved_folder_btn);
        Intent grid = shadowOf(editor).getNextStartedActivity();
        assertEquals(ImageSavedActivity.class.getName(), grid.getComponent().getClassName());
        AImageSavedActivity list = Robolectric.buildActivity(ImageSavedActivity.class, grid).setup().get();
        android.widget.GridView cells = list.findViewById(R.id.grid_saved);
        // The grid lists files in the background, so the test idles until its single entry
        // appears.
        TestSupport.idleUntil(() -> cells.getAdapter().getCount() == 1);
    }

    @Test
    public void saveThatCannotWriteSaysNothingAndKeepsThePicture() throws Exception {
        startFromMenu();
        takeShot();
        // folders stand where the picture would go
        for (int second = 0; second < 30; second++)
            new File(TestSupport.savedDir(), new SimpleDateFormat("'IMG_'yyyyMMdd_HHmmss'.jpeg'")
                    .format(new Date(new Date().getTime() + second * 1000))).mkdirs();
        // A directory is made for each of the next 30 seconds. Whatever timestamp the save uses
        // then names an existing folder, and the write cannot succeed.
        click(R.id.camera_save_btn);
        // Waits until the latest dialog has closed, then checks that no toast came up and that the
        // save button is still offered.
        TestSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, view(R.id.camera_save_btn).getVisibility());
    }

    @Test
    public void pictureSharedFromAnotherAppOpensInTheEditor() throws Exception {
        File sent = TestSupport.writeFile(new File(TestSupport.app().getCacheDir(), "sent.jpg"), TestSupport.jpeg(40, 30));
        Uri uri = TestSupport.mediaUri(sent);
        start(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, uri));
        // A shared image the media store knows opens as the picture view, with its bitmap loaded.
        assertTrue(shown() instanceof ImageViewZoomRotate);
        assertNotNull(((ImageView) shown()).getDrawable());

        // one that the media store does not know leaves the camera
        start(new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://" + TestSupport.AUTHORITY + "/images/2")));
        assertTrue(shown() instanceof CameraView);
        assertEquals(View.VISIBLE, view(R.id.camera_capute_btn).getVisibility());
    }

    @Test
    public void backGoesFromAPictureToTheCameraThenLeaves() throws Exception {
        startFromMenu();
        takeShot();
        // The first back turns a picture back into the camera without finishing the activity.
        editor.onBackPressed();
        assertTrue(shown() instanceof CameraView);
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        // Started from the menu with the init extra, the second back finishes and starts nothing.
        assertTrue(editor.isFinishing());
        assertEquals(null, shadowOf(editor).getNextStartedActivity());

        // Started without that extra, back opens the main menu with CLEAR_TOP as its only flag and
        // then finishes.
        start(new Intent());
        editor.onBackPressed();
        Intent menu = shadowOf(editor).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, menu.getFlags());
        assertTrue(editor.isFinishing());
    }
}
