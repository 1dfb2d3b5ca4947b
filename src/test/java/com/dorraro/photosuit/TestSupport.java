/*
 * Holds the shared setup for the Robolectric tests. app() marks the privacy policy as accepted,
 * installs a Picasso whose downloads always fail, and drops FileProvider's cached paths;
 * grantAll() grants camera and storage permissions. Other helpers build JPEG bytes, write files
 * under the saved folder, and serve a file through a content URI backed by MediaProvider's static
 * path. They also synthesize touch events from coordinate pairs and pump the main looper until a
 * condition holds.
 */
package com.dorraro.photosuit;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_POINTER_DOWN;
import static android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** What the tests share: the device's parts that Robolectric leaves to the test. */
final class TestSupport {

    /**
     * mediaUri registers MediaProvider under this authority, and every URI it returns starts with
     * it.
     */
    static final String AUTHORITY = "test.media";

    /** Accepts the privacy policy and keeps Picasso off the network. */
    static Context app() {
        Context app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the flag is stored before any activity reads it.
        app.getSharedPreferences("privacy", 0).edit().putBoolean("privacypolicy_accepted", true).commit();
        try {
            // Picasso throws IllegalStateException once a singleton exists; the catch below keeps
            // the first instance for later calls in the same process.
            Picasso.setSingletonInstance(new Picasso.Builder(app).downloader(new Downloader() {
                public Response load(Uri uri, int networkPolicy) throws IOException {
                    // Every load fails, so image requests take Picasso's error path instead of
                    // reaching the network.
                    throw new IOException("no network in tests");
                }

                public void shutdown() {
                }
            }).build());
        } catch (IllegalStateException setByAnEarlierTest) {
        }
        // each test has its own external storage
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        return app;
    }

    static void grantAll() {
        // Granting on the shadow application lets the app's permission checks pass without any
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A real JPEG, its left half red and its right half blue. */
    static byte[] jpeg(int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // Columns below width / 2 are red; for width 5 that is columns 0 and 1, so blue gets the
        // extra column on odd widths.
        for (int x = 0; x < width; x++)
            for (int y = 0; y < height; y++)
                image.setRGB(x, y, x < width / 2 ? 0xFF0000 : 0x0000FF);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG is lossy, so pixels near the red/blue boundary may not be pure colors after
        // decoding.
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    static File savedDir() {
        // The folder hangs off the current external storage root, so it follows each test's own
        // storage.
        return new File(Environment.getExternalStorageDirectory(), CreateFolderName._BASE_PATH_NAME);
    }

    static File writeFile(File file, byte[] data) throws IOException {
        // Parent folders are created first; if that fails, opening the stream throws
        // FileNotFoundException.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    /** The media store's URI of the file, id 1; other ids are unknown to it. */
    static Uri mediaUri(File file) {
        // path is static, so the most recent call decides which file id 1 resolves to.
        Robolectric.setupContentProvider(MediaProvider.class, AUTHORITY);
        MediaProvider.path = file.getAbsolutePath();
        return Uri.parse("content://" + AUTHORITY + "/images/1");
    }

    static void press(AlertDialog dialog, int which) {
        // AlertDialog delivers a button's listener and dismissal as main-looper messages, so
        // idling runs them before the caller goes on.
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MotionEvent touch(int action, float... xy) {
        // xy holds one x,y pair per pointer; with four values there are two pointers, and a
        // trailing odd value is dropped by the integer division.
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < props.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down and event times are 0 and both precisions are 1; meta, button, device, edge, source
        // and flags are all 0.
        return MotionEvent.obtain(0, 0, action, props.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Drags by (30, 50), then moves two fingers to twice their distance, turned 90 degrees. */
    static Matrix dragAndPinch(ImageView view) {
        view.dispatchTouchEvent(touch(ACTION_DOWN, 100, 100));
        view.dispatchTouchEvent(touch(ACTION_MOVE, 130, 150));
        float[] origin = {0, 0};
        // Mapping (0, 0) through the image matrix yields the picture's translation, which is (30,
        // 50) after moving from (100, 100) to (130, 150).
        view.getImageMatrix().mapPoints(origin);
        if (origin[0] != 30 || origin[1] != 50)
            throw new AssertionError("the drag did not move the picture");
        // Pointer index 1 is packed into the action bits; the second finger lands at (200, 100),
        // 100 pixels right of the first.
        view.dispatchTouchEvent(touch(ACTION_POINTER_DOWN | (1 << ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100));
        // The second finger moves to (100, 300) while the first stays at (100, 100), so their
        // distance goes from 100 to 200 and their direction turns from horizontal to vertical.
        view.dispatchTouchEvent(touch(ACTION_MOVE, 100, 100, 100, 300));
        return view.getImageMatrix();
    }

    /** Runs the main looper, frames and delayed messages too, until the condition holds. */
    static void idleUntil(BooleanSupplier condition) {
        // The wall-clock limit is ten seconds from the first step.
        long end = System.currentTimeMillis() + 10000;
        do {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            // Each step runs main-looper work due within the next 20 ms, then waits 10 ms of real
            // time so other threads can progress; at least one step runs even if the condition
            // already holds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            LockSupport.parkNanos(10_000_000);
        } while (!condition.getAsBoolean());
    }

    /**
     * Answers each query with a single _data column, whose only row holds path for id 1.
     */
    public static class MediaProvider extends ContentProvider {
        static String path;

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"_data"});
            // For .../images/1 the last segment is "1"; comparing from the literal side also
            // handles a URI with no segments.
            if ("1".equals(uri.getLastPathSegment()))
                cursor.addRow(new Object[] {path});
            return cursor;
        }

        public String getType(Uri uri) {
            // No type is reported, and insert, delete and update change nothing.
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
