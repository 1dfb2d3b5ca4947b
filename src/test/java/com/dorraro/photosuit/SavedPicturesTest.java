/*
 * Robolectric tests, with native graphics, of the saved-pictures grid, the share screen and the
 * full-screen viewer. setUp writes a 32×48 JPEG named IMG_1.jpeg into the saved folder. show
 * starts a screen with that file's absolute path as the "image" extra. The helpers follow the
 * set-as, share and WhatsApp actions and check that the receiver can read the whole file through
 * the granted URI.
 */
package com.dorraro.photosuit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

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

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SavedPicturesTest {

    private File picture;

    @Before
    public void setUp() throws Exception {
        TestSupport.app();
        picture = TestSupport.writeFile(new File(TestSupport.savedDir(), "IMG_1.jpeg"), TestSupport.jpeg(32, 48));
    }

    private Activity show(Class<? extends Activity> screen) {
        Intent intent = new Intent().putExtra("image", picture.getAbsolutePath());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static Intent chosen(Activity screen, int button) {
        screen.findViewById(button).performClick();
        // Clicks the button, takes the activity it started for a result, and unwraps the chooser's
        // EXTRA_INTENT.
        return started(screen).getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Started for a result, so that onActivityResult runs on the way back. */
    private static Intent started(Activity screen) {
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        // A plain startActivity is recorded with request code -1, so a code of 0 or more shows
        // that the screen asked for a result.
        assertTrue(started.requestCode >= 0);
        return started.intent;
    }

    /** The receiver may read the picture through the URI. */
    private void opens(Activity screen, Intent sent, Uri uri) throws Exception {
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Reading the full file length through the content resolver shows that the URI resolves to
        // this very picture.
        assertEquals(picture.length(), screen.getContentResolver().openInputStream(uri).readAllBytes().length);
    }

    @Test
    public void gridListsSavedPicturesOpensOneAndReloadsAfterADelete() throws Exception {
        // Adds a one-byte .png and .jpg beside IMG_1.jpeg, plus a text file. Three cells means the
        // text file is left out.
        for (String name : new String[] {"a.png", "b.jpg", "notes.txt"})
            TestSupport.writeFile(new File(TestSupport.savedDir(), name), new byte[] {1});
        ImageSavedActivity grid = Robolectric.buildActivity(ImageSavedActivity.class).setup().get();
        GridView cells = grid.findViewById(R.id.grid_saved);
        TestSupport.idleUntil(() -> cells.getAdapter().getCount() == 3 && cells.getChildCount() == 3);
        assertEquals(View.GONE, grid.findViewById(R.id.emptyShow).getVisibility());

        cells.performItemClick(cells.getChildAt(0), 0, 0);
        Intent share = shadowOf(grid).getNextStartedActivity();
        assertEquals(ShareSuitActivity.class.getName(), share.getComponent().getClassName());
        // The share screen receives the full list of all three paths.
        assertEquals(3, share.getStringArrayListExtra("list").size());
        assertTrue(new File(share.getStringExtra("image")).delete());
        shadowOf(grid).receiveResult(share, Activity.RESULT_OK, null);
        // the grid's list changes on the UI thread only, after the listing
        ((Thread) ReflectionHelpers.getField(grid, "mThread")).join();
        // Just after the join the adapter still reports 3, because the new list is applied on the
        // main thread. Idling the looper then lets it drop to 2.
        assertEquals(3, cells.getAdapter().getCount());
        TestSupport.idleUntil(() -> cells.getAdapter().getCount() == 2);
    }

    @Test
    public void emptyGridShowsTheEmptyView() {
        // With the only picture gone, the grid must show its empty view.
        picture.delete();
        Activity grid = Robolectric.buildActivity(ImageSavedActivity.class).setup().get();
        TestSupport.idleUntil(() -> grid.findViewById(R.id.emptyShow).getVisibility() == View.VISIBLE);
    }

    @Test
    public void shareScreenOpensTheViewerSetsAsSharesAndDeletes() throws Exception {
        Activity screen = show(ShareSuitActivity.class);
        TestSupport.idleUntil(() -> ((ImageView) screen.findViewById(R.id.imgv_show)).getDrawable() != null);
        screen.findViewById(R.id.imgv_show).performClick();
        Intent viewer = started(screen);
        assertEquals(SingleImageShowActivity.class.getName(), viewer.getComponent().getClassName());
        // Tapping the picture opens the viewer for a result, passing along the same path.
        assertEquals(picture.getAbsolutePath(), viewer.getStringExtra("image"));
        checkSetAsShareAndWhatsApp(screen, R.id.txtv_setas, R.id.txtv_share, R.id.txtv_whatsaap);

        screen.findViewById(R.id.txtv_delete).performClick();
        TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Confirming the delete removes the file, sets RESULT_OK and finishes, which is the result
        // the grid reloads on.
        TestSupport.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(picture.exists());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    private void checkSetAsShareAndWhatsApp(Activity screen, int setAs, int share, int whatsApp) throws Exception {
        Intent attach = chosen(screen, setAs);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        opens(screen, attach, attach.getData());
        Intent sent = chosen(screen, share);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        opens(screen, sent, sent.getParcelableExtra(Intent.EXTRA_STREAM));

        screen.findViewById(whatsApp).performClick();
        // Without the WhatsApp package a toast is shown. Once the package is installed, the click
        // starts an intent aimed at it.
        assertEquals("WhatsApp not Installed", ShadowToast.getTextOfLatestToast());
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(screen.getPackageManager()).installPackage(whatsapp);
        screen.findViewById(whatsApp).performClick();
        Intent toWhatsApp = started(screen);
        assertEquals("com.whatsapp", toWhatsApp.getPackage());
        opens(screen, toWhatsApp, toWhatsApp.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void promotedAppsFillTenSlotsWithoutThisAppAndHideOffline() {
        Activity screen = show(ShareSuitActivity.class);
        for (int i = 1; i <= 10; i++) {
            // Looks up the ids linClick1 to linClick10 by name. Each slot's tag is a package other
            // than this app, and a click opens that package's market page.
            View slot = screen.findViewById(screen.getResources().getIdentifier("linClick" + i, "id", screen.getPackageName()));
            assertNotEquals(screen.getPackageName(), slot.getTag());
            slot.performClick();
            assertEquals("market://details?id=" + slot.getTag(), started(screen).getDataString());
        }
        assertFalse(((TextView) screen.findViewById(R.id.lodeText10)).getText().toString().isEmpty());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lin_visible).getVisibility());

        ConnectivityManager network = screen.getSystemService(ConnectivityManager.class);
        // Types 0 and 1 are the mobile and Wi-Fi types. Both are marked disconnected before the
        // mobile entry is removed.
        for (int type = 0; type <= 1; type++)
            shadowOf(network).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        shadowOf(network).setNetworkInfo(0, null); // a Wi-Fi-only tablet
        // A new share screen, started while offline, hides the promoted block.
        assertEquals(View.GONE, show(ShareSuitActivity.class).findViewById(R.id.lin_visible).getVisibility());
    }

    @Test
    public void viewerZoomsAndMovesThePictureAndShares() throws Exception {
        Activity viewer = show(SingleImageShowActivity.class);
        ImageView shown = viewer.findViewById(R.id.single_imgv);
        TestSupport.idleUntil(() -> shown.getDrawable() != null);
        float[] unit = {1, 0};
        TestSupport.dragAndPinch(shown).mapVectors(unit);
        // The viewer maps {1,0} to {2,0}, a scale of 2 with no turn, because it clears rotate.
        assertEquals(2, unit[0], 0.01);
        assertEquals(0, unit[1], 0.01);
        checkSetAsShareAndWhatsApp(viewer, R.id.ib_wallpaper, R.id.ib_share, R.id.ib_whatsapp);
    }
}
