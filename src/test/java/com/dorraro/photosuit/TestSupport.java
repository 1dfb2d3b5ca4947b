package com.dorraro.photosuit;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** What the tests share: the device's parts that Robolectric leaves to the test. */
final class TestSupport {

    static final String AUTHORITY = "test.media";

    private TestSupport() {
    }

    /** Accepts the privacy policy and keeps Picasso off the network, as each screen test starts. */
    static Context app() {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("privacy", 0).edit().putBoolean("privacypolicy_accepted", true).commit();
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(app).downloader(new Downloader() {
                @Override
                public Response load(Uri uri, int networkPolicy) throws IOException {
                    throw new IOException("no network in tests: " + uri);
                }

                @Override
                public void shutdown() {
                }
            }).build());
        } catch (IllegalStateException alreadySet) {
            // set by an earlier test of this sandbox
        }
        return app;
    }

    static void grantAll() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A real JPEG, as a camera or a gallery holds it. */
    static byte[] jpeg(int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++)
            for (int y = 0; y < height; y++)
                image.setRGB(x, y, x < width / 2 ? Color.RED.getRGB() : Color.BLUE.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    static File savedDir() {
        return new File(Environment.getExternalStorageDirectory(), CreateFolderName._BASE_PATH_NAME);
    }

    static File writeFile(File file, byte[] data) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    /** A picture in the media store: a content URI that the store resolves to the file. */
    static Uri mediaUri(File file) {
        Robolectric.setupContentProvider(MediaProvider.class, AUTHORITY);
        MediaProvider.path = file.getAbsolutePath();
        return Uri.parse("content://" + AUTHORITY + "/images/1");
    }

    /** Presses a dialog's button as the user does; its listener runs from the main looper. */
    static void press(android.app.AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A touch event with one pointer for each x, y pair. */
    static android.view.MotionEvent touch(int action, float... xy) {
        int n = xy.length / 2;
        android.view.MotionEvent.PointerProperties[] props = new android.view.MotionEvent.PointerProperties[n];
        android.view.MotionEvent.PointerCoords[] coords = new android.view.MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new android.view.MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new android.view.MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return android.view.MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Drags, then pinches two fingers apart to twice their distance while turning them 90 degrees. */
    static android.graphics.Matrix dragAndPinch(android.widget.ImageView view) {
        view.dispatchTouchEvent(touch(android.view.MotionEvent.ACTION_DOWN, 100, 100));
        view.dispatchTouchEvent(touch(android.view.MotionEvent.ACTION_MOVE, 130, 150));
        float[] origin = {0, 0};
        view.getImageMatrix().mapPoints(origin);
        if (origin[0] != 30 || origin[1] != 50)
            throw new AssertionError("drag did not move the picture");
        view.dispatchTouchEvent(touch(android.view.MotionEvent.ACTION_POINTER_DOWN
                | (1 << android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100));
        view.dispatchTouchEvent(touch(android.view.MotionEvent.ACTION_MOVE, 100, 100, 100, 300));
        view.dispatchTouchEvent(touch(android.view.MotionEvent.ACTION_UP, 100, 100));
        return view.getImageMatrix();
    }

    /** Runs the main looper, frames and delayed messages too, until the condition holds. */
    static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The media store's part: one picture, id 1, at {@link #path}; other ids are unknown. */
    public static class MediaProvider extends ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            if ("1".equals(uri.getLastPathSegment()))
                cursor.addRow(new Object[] {path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
